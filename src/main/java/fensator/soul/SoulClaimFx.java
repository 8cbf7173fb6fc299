/*
 * Plays a claim effect on the server at an entity's middle height: three particle bursts followed
 * by the FIND_SOUL sound. SoulItem also calls it, passing the player who uses the item.
 */
package fensator.soul;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

import org.joml.Vector3f;

import fensator.registry.HungryCraftSounds;

/** Small golden burst and sound played where souls are claimed. */
public final class SoulClaimFx {

    /**
     * The colour channels 1.0, 0.84 and 0.26 give the golden tint, and 1.1 is the dust's scale.
     */
    private static final DustParticleOptions SOUL_DUST =
        new DustParticleOptions(new Vector3f(1.0F, 0.84F, 0.26F), 1.1F);
    private static final int FIREWORK_SPARKS = 60;
    private static final int DUST_SPARKS = 30;
    private static final double SPREAD = 0.3;
    private static final double SPEED = 0.08;
    private static final float SOUND_VOLUME = 1.0F;
    private static final float SOUND_PITCH = 1.0F;

    private SoulClaimFx() {}

    public static void play(final Entity remnant) {
        // Does nothing outside a ServerLevel, so callers on the client side need no guard of their
        // own.
        if (!(remnant.m_9236_() instanceof ServerLevel level)) return;
        final double x = remnant.m_20185_();
        final double y = remnant.m_20186_() + remnant.m_20206_() * 0.5;
        final double z = remnant.m_20189_();
        level.m_8767_(ParticleTypes.f_123747_, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
        level.m_8767_(ParticleTypes.f_123815_, x, y, z, FIREWORK_SPARKS,
            SPREAD, SPREAD, SPREAD, SPEED);
        // The dust moves at 0.048, slower than the sparks' 0.08, across the same 0.3 spread.
        level.m_8767_(SOUL_DUST, x, y, z, DUST_SPARKS, SPREAD, SPREAD, SPREAD, 0.048);
        level.m_6263_(null, x, y, z, (SoundEvent) HungryCraftSounds.FIND_SOUL.get(), SoundSource.PLAYERS,
            SOUND_VOLUME, SOUND_PITCH);
    }
}
