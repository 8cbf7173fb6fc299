package fensator.brood;

import javax.annotation.Nullable;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import fensator.FensaTor;

/**
 * Two explosion silhouettes for the creeper spider, both built from vanilla particle
 * types:
 *
 * <ul>
 *   <li><b>Death blast</b> — the same motifs scaled down by {@code DEATH_STRENGTH}:
 *   emitters, smoke, ground ring, column, flames and debris, with a single boom.</li>
 *   <li><b>Manual mega-blast</b> — full strength, an extra particle on every other ring
 *   point, and two booms at different pitches.</li>
 * </ul>
 *
 * All counts are derived from the explosion's {@code power}, so death blasts at
 * {@link CreeperSpiderExplosionUtil#DEATH_RADIUS} and mega blasts at
 * {@link CreeperSpiderExplosionUtil#MEGA_POWER} scale coherently.
 */
public final class CreeperSpiderExplosionFx {

	private static final double EMITTERS_PER_BLOCK = 1.35;
	private static final int MIN_EMITTERS = 3;
	private static final int MAX_EMITTERS = 24;
	private static final double EMITTER_SPREAD = 0.72;
	private static final double FLASH_LIFT = 0.35;

	private static final double POOFS_PER_BLOCK = 2.2;
	private static final int MAX_POOFS = 56;
	private static final double POOF_VERTICAL_SHARE = 0.75;

	private static final double RING_PER_BLOCK = 7.0;
	private static final int MIN_RING = 12;
	private static final int MAX_RING = 72;
	private static final double RING_RADIUS = 1.02;
	private static final double RING_LIFT = 0.16;
	private static final double RING_JITTER = 0.55;
	private static final double RING_SPEED = 0.02;

	private static final double COLUMN_PER_BLOCK = 1.7;
	private static final int MAX_COLUMN = 40;
	private static final double COLUMN_HEIGHT = 1.05;
	private static final double COLUMN_LIFT = 0.6;
	private static final double COLUMN_WIDEN = 0.55;
	private static final double COLUMN_SPEED = 0.06;

	private static final double FLAMES_PER_BLOCK = 3.0;
	private static final int MAX_FLAMES = 60;
	private static final double FLAME_LIFT = 0.45;
	private static final double FLAME_SPREAD = 0.45;

	private static final double DEBRIS_PER_BLOCK = 4.0;
	private static final int MAX_DEBRIS = 48;
	private static final double DEBRIS_SPREAD = 0.85;
	private static final double DEBRIS_LIFT = 0.4;
	private static final double DEBRIS_SPEED = 0.25;

	private static final float MEGA_BOOM_VOLUME = 7.0f;
	private static final float MEGA_BOOM_PITCH = 0.62f;
	private static final float DEEP_BOOM_VOLUME = 4.0f;
	private static final float DEEP_BOOM_PITCH = 0.82f;

	private static final double DEATH_STRENGTH = 0.45;
	private static final float DEATH_BOOM_VOLUME = 3.0f;
	private static final float DEATH_BOOM_PITCH = 0.75f;

	private CreeperSpiderExplosionFx() {
	}

	/**
	 * Manual scepter mega-detonation — full-strength silhouette. Scales with {@code power}.
	 */
	public static void megaBlast(ServerLevel level, double x, double y, double z, float power,
			@Nullable BlockState ground) {
		draw(level, x, y, z, power, ground, 1.0, true);
	}

	/**
	 * Death-time blast — same motifs at reduced counts and emitter radius, with a single
	 * boom.
	 */
	public static void deathBlast(ServerLevel level, double x, double y, double z, float power,
			@Nullable BlockState ground) {
		draw(level, x, y, z, power, ground, DEATH_STRENGTH, false);
	}

	/**
	 * Shared emitter: parameterised on {@code strength} (count + spread scale) and on
	 * {@code mega} (extra ring particles, plus two booms at different pitches rather
	 * than one).
	 */
	private static void draw(ServerLevel level, double x, double y, double z, float power, @Nullable BlockState ground,
			double strength, boolean mega) {
		RandomSource random = level.m_213780_();
		// The spread shrinks less than the counts. At strength 0.45 the factor is 0.55 + 0.45 ×
		// 0.45 = 0.7525, so a power-4 death blast gets radius 4 × 0.72 × 0.7525 ≈ 2.17. A power-8
		// mega blast gets 5.76.
		double radius = power * EMITTER_SPREAD * (0.55 + 0.45 * strength);
		// The clamp keeps at least 3 emitters. A power-4 death blast gives 4 × 1.35 × 0.45 = 2.43,
		// which is raised to 3. A power-8 mega blast gives 10.8, which rounds to 11.
		int emitters = scaled(power * EMITTERS_PER_BLOCK * strength, MIN_EMITTERS, MAX_EMITTERS);

		for (int i = 0; i < emitters; i++) {
			double[] at = ballPoint(random, radius);
			level.m_8767_(ParticleTypes.f_123812_, x + at[0], y + at[1] + FLASH_LIFT, z + at[2], 1,
					0.0, 0.0, 0.0, 0.0);
		}

		// Cloud around the core, slightly flattened vertically.
		int poofs = scaled(power * POOFS_PER_BLOCK * strength, 0, MAX_POOFS);
		// The minimum here is 0, so a low enough power gives no cloud and the call is skipped. A
		// power-4 death blast gives 3.96, which rounds to 4 poofs.
		if (poofs > 0) {
			level.m_8767_(ParticleTypes.f_123813_, x, y + FLASH_LIFT, z, poofs, radius,
					radius * POOF_VERTICAL_SHARE, radius, 0.0);
		}

		// Flat ground ring; mega blasts add a second particle on every other point.
		int ring = scaled(power * RING_PER_BLOCK * strength, MIN_RING, MAX_RING);
		// The rim ignores strength, so death and mega blasts of equal power draw the same-sized
		// ring. Only the point count differs: 13 points at power 4 death, 56 at power 8 mega.
		double rim = power * RING_RADIUS;
		for (int i = 0; i < ring; i++) {
			// Points are evenly spaced, and the ring count is never below 12, so the division is
			// always by a positive number.
			double angle = 2.0 * Math.PI * i / ring;
			double rx = x + Math.cos(angle) * rim;
			double rz = z + Math.sin(angle) * rim;
			level.m_8767_(ParticleTypes.f_123796_, rx, y + RING_LIFT, rz, 1,
					RING_JITTER, RING_JITTER * 0.5, RING_JITTER, RING_SPEED);
			// Only even indices pass this test. With 56 ring points, a mega blast adds 28 extra
			// particles.
			if (mega && (i & 1) == 0) {
				level.m_8767_(ParticleTypes.f_123759_, rx, y + RING_LIFT, rz, 1,
						RING_JITTER, RING_JITTER * 0.5, RING_JITTER, RING_SPEED);
			}
		}

		// Vertical smoke column, widening towards the top.
		int column = scaled(power * COLUMN_PER_BLOCK * strength, 0, MAX_COLUMN);
		// Unlike the rim, the column height does shrink with strength.
		double columnHeight = power * COLUMN_HEIGHT * strength;
		for (int i = 0; i < column; i++) {
			// A single particle pins t to 0 instead of dividing by zero. Otherwise t runs evenly
			// from 0 at the base to 1 at the top.
			double t = column <= 1 ? 0.0 : i / (double) (column - 1);
			double angle = random.m_188500_() * Math.PI * 2.0;
			// The drift scales with t, so the base stays on the axis and the top spreads up to rim
			// × 0.55.
			double drift = rim * COLUMN_WIDEN * t * random.m_188500_();
			level.m_8767_(ParticleTypes.f_123755_, x + Math.cos(angle) * drift,
					y + COLUMN_LIFT + columnHeight * t, z + Math.sin(angle) * drift, 1,
					0.2, 0.1, 0.2, COLUMN_SPEED);
		}

		// Flames rising off the cap.
		int flames = scaled(power * FLAMES_PER_BLOCK * strength, 0, MAX_FLAMES);
		if (flames > 0) {
			level.m_8767_(ParticleTypes.f_123744_, x, y + FLAME_LIFT, z, flames,
					radius * FLAME_SPREAD, 0.25, radius * FLAME_SPREAD, 0.02);
		}

		// Block-colored debris tossed from whatever the spider was standing on.
		if (ground != null && !ground.m_60795_()) {
			// The minimum is 1, so any ground that passes the check yields at least one debris
			// particle. A power-4 death blast gives 7.2, which rounds to 7.
			int debris = scaled(power * DEBRIS_PER_BLOCK * strength, 1, MAX_DEBRIS);
			level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground), x,
					y + DEBRIS_LIFT, z, debris, radius * DEBRIS_SPREAD, DEBRIS_LIFT,
					radius * DEBRIS_SPREAD, DEBRIS_SPEED);
		}

		if (mega) {
			level.m_6263_(null, x, y, z, SoundEvents.f_11913_, SoundSource.HOSTILE,
					MEGA_BOOM_VOLUME, MEGA_BOOM_PITCH);
			level.m_6263_(null, x, y, z, SoundEvents.f_11892_, SoundSource.HOSTILE,
					DEEP_BOOM_VOLUME, DEEP_BOOM_PITCH);
			FensaTor.LOGGER.info(
					"[creeper fx] mega blast of power {} at {} {} {}: {} emitters, {} poofs, {} ring, {} smoke, {} flames, ground={}",
					power, x, y, z, emitters, poofs, ring, column, flames, ground == null ? "air" : ground.m_60734_());
		} else {
			// Death blast: a single, quieter boom.
			level.m_6263_(null, x, y, z, SoundEvents.f_11913_, SoundSource.HOSTILE,
					DEATH_BOOM_VOLUME, DEATH_BOOM_PITCH);
			FensaTor.LOGGER.debug(
					"[creeper fx] death blast of power {} at {} {} {}: {} emitters, {} poofs, {} ring, {} smoke, {} flames, ground={}",
					power, x, y, z, emitters, poofs, ring, column, flames, ground == null ? "air" : ground.m_60734_());
		}
	}

	/** A uniform point inside a ball of {@code radius} — cube-root keeps the emitters from
	 * bunching at the very center. */
	private static double[] ballPoint(RandomSource random, double radius) {
		// A uniform z in [-1, 1] with a uniform angle gives a uniform direction. flat is the
		// horizontal part, so the direction has length 1 before it is scaled by r.
		double theta = random.m_188500_() * Math.PI * 2.0;
		double z = random.m_188500_() * 2.0 - 1.0;
		double flat = Math.sqrt(1.0 - z * z);
		double r = radius * Math.cbrt(random.m_188500_());
		return new double[] { Math.cos(theta) * flat * r, z * r, Math.sin(theta) * flat * r };
	}

	/**
	 * The value is clamped before rounding, so the result always lies in [min, max]. For example,
	 * 2.43 with min 3 becomes 3.
	 */
	private static int scaled(double value, int min, int max) {
		return (int) Math.round(Mth.m_14008_(value, min, max));
	}
}
