// Stand-in for Minecraft 1.20.1's net.minecraft.sounds.Musics: only what the mod calls (the entries it names;
// their sound ids here are the field names).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class Musics {
    public static final Music f_11645_ = music("f_11645_");
    public static final Music f_11646_ = music("f_11646_");
    public static final Music f_11648_ = music("f_11648_");
    public static final Music f_11649_ = music("f_11649_");
    public static final Music f_11650_ = music("f_11650_");
    public static final Music f_11651_ = music("f_11651_");

    private Musics() {
    }

    private static Music music(String name) {
        return new Music(SoundEvent.m_262824_(new ResourceLocation("minecraft", name)));
    }
}
