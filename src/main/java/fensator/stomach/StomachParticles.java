package fensator.stomach;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

/**
 * Ambient particles inside a stomach cell, server side: particles in the air
 * of the cell and bubbles just above the acid.
 */
public final class StomachParticles {

    /** Per call, chance that an air particle spawns. */
    private static final double SPORE_CHANCE = 0.35;
    /** Per call, chance that an acid bubble spawns. */
    private static final double BUBBLE_CHANCE = 0.2;

    /** Spots tried per air particle before giving up. */
    private static final int SPHERE_TRIES = 8;

    private StomachParticles() {
    }

    /** Spawns one cell's ambient particles. */
    public static void ambient(ServerLevel stomach, StomachCell cell) {
        RandomSource random = stomach.m_213780_();

        // The two rolls are independent. About 35% of calls try an air particle, 20% a bubble, and
        // about 7% both.
        if (random.m_188500_() < SPORE_CHANCE) {
            // Only an air block inside the cell and above the acid is used.
            BlockPos spot = randomPointInside(stomach, cell, random);
            if (spot != null) {
                spread(stomach, ParticleTypes.f_123784_, spot,
                        1, 0.4, 0.4, 0.4, 0.0);
            }
        }

        if (random.m_188500_() < BUBBLE_CHANCE) {
            // A random spot within 4 blocks of the cell centre, just above the acid.
            BlockPos centre = cell.center();
            double angle = random.m_188500_() * Math.PI * 2.0;
            // The square root of a uniform value spreads spots evenly over the disc's area instead
            // of bunching them at the centre. The radius runs from 0 to 4.
            double spread = Math.sqrt(random.m_188500_()) * 4.0;
            double x = centre.m_123341_() + 0.5 + Math.cos(angle) * spread;
            double z = centre.m_123343_() + 0.5 + Math.sin(angle) * spread;
            spread(stomach, ParticleTypes.f_123772_, null,
                    x, 62.4, z,
                    1, 0.2, 0.0, 0.2, 0.01);
        }
    }

    private static BlockPos randomPointInside(ServerLevel stomach,
            StomachCell cell, RandomSource random) {
        BlockPos centre = cell.center();
        int reach = 4;

        for (int i = 0; i < SPHERE_TRIES; i++) {
            // Each axis offset is one of -4 to 4, so the candidates fill a 9 × 9 × 9 cube that
            // containsInner then trims.
            BlockPos point = centre.m_7918_(
                    random.m_188503_(reach * 2 + 1) - reach,
                    random.m_188503_(reach * 2 + 1) - reach,
                    random.m_188503_(reach * 2 + 1) - reach);
            if (point.m_123342_() <= 62) {
                continue; // at or below the acid surface
            }
            // The test uses the block's centre, so a block counts when its middle lies inside the
            // cell.
            if (cell.containsInner(point.m_123341_() + 0.5, point.m_123342_() + 0.5, point.m_123343_() + 0.5)
                    && stomach.m_8055_(point).m_60795_()) {
                return point;
            }
        }
        // If all 8 tries fail, the result is null and the caller skips the particle for this call.
        return null;
    }

    private static void spread(ServerLevel stomach, net.minecraft.core.particles.ParticleOptions particle,
            BlockPos anchor, int count, double dx, double dy, double dz, double speed) {
        // The anchor must be non-null here. Callers without a block use the coordinate overload.
        spread(stomach, particle, anchor, anchor.m_123341_() + 0.5, anchor.m_123342_() + 0.5, anchor.m_123343_() + 0.5,
                count, dx, dy, dz, speed);
    }

    private static void spread(ServerLevel stomach, net.minecraft.core.particles.ParticleOptions particle,
            BlockPos anchor, double x, double y, double z,
            int count, double dx, double dy, double dz, double speed) {
        stomach.m_8767_(particle, x, y, z, count, dx, dy, dz, speed);
    }
}
