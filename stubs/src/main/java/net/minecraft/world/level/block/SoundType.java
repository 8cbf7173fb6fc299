// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.SoundType: only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;

public class SoundType {
    /**
     * These constants carry a null hit sound here, while the game's carry real sounds.
     */
    public static final SoundType f_56742_ = new SoundType(null);
    public static final SoundType f_56745_ = new SoundType(null);
    public static final SoundType f_56751_ = new SoundType(null);
    public static final SoundType f_56725_ = new SoundType(null);

    private final SoundEvent hitSound;

    public SoundType(SoundEvent hitSound) {
        this.hitSound = hitSound;
    }

    public SoundEvent m_56778_() {
        return hitSound;
    }
}
