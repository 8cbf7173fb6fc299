// Stand-in for Minecraft 1.20.1's net.minecraft.client.resources.sounds.SoundInstance: only what the mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    static RandomSource m_235150_() {
        return RandomSource.create();
    }

    SoundSource m_8070_();

    boolean m_7775_();

    boolean m_7784_();

    Attenuation m_7438_();

    default boolean m_7767_() {
        return false;
    }

    enum Attenuation {
        NONE,
        LINEAR
    }
}
