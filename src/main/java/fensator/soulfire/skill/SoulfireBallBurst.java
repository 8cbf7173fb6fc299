/*
 * Plays a burst's effects at a point: two particle clouds sent through the server level, one using
 * BURST_SPREAD and one using BURST_SOUL_SPREAD, each with its own count but the same speed, then a
 * sound there. It deals no damage; SoulfireBurstDamage does that, and SoulfireBallProjectile calls
 * both.
 */
package fensator.soulfire.skill;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

public final class SoulfireBallBurst {
	private SoulfireBallBurst() {
	}

	public static void play(ServerLevel level, Vec3 at) {
		level.m_8767_(ParticleTypes.f_123745_, at.f_82479_, at.f_82480_, at.f_82481_, SoulfireSkillConstants.BURST_FLAME_PARTICLES, SoulfireSkillConstants.BURST_SPREAD, SoulfireSkillConstants.BURST_SPREAD, SoulfireSkillConstants.BURST_SPREAD, SoulfireSkillConstants.BURST_SPEED);
		level.m_8767_(ParticleTypes.f_123746_, at.f_82479_, at.f_82480_, at.f_82481_, SoulfireSkillConstants.BURST_SOUL_PARTICLES, SoulfireSkillConstants.BURST_SOUL_SPREAD, SoulfireSkillConstants.BURST_SOUL_SPREAD, SoulfireSkillConstants.BURST_SOUL_SPREAD, SoulfireSkillConstants.BURST_SPEED);
		// Low pitch; no source player, so everyone nearby hears it.
		level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12404_, SoundSource.PLAYERS, 1.0F, 0.8F);
	}
}
