// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.misc.IafSoundRegistry: the dragon breath sounds.
package com.github.alexthe666.iceandfire.misc;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class IafSoundRegistry {
    public static final SoundEvent FIREDRAGON_BREATH = sound("firedragon_breath");
    public static final SoundEvent ICEDRAGON_BREATH = sound("icedragon_breath");
    public static final SoundEvent LIGHTNINGDRAGON_BREATH = sound("lightningdragon_breath");

    private IafSoundRegistry() {
    }

    private static SoundEvent sound(String name) {
        return SoundEvent.m_262824_(new ResourceLocation("iceandfire", name));
    }
}
