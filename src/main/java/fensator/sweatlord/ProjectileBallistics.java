package fensator.sweatlord;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Projectile physics stepped the way vanilla steps them: each tick
 * {@code position += velocity; velocity *= DRAG; velocity.y -= gravity}.
 *
 * <p>The flight is simulated rather than solved in closed form, so that landing can stop at the
 * first block with a collision shape.
 */
public final class ProjectileBallistics {

    /** Per-tick drag of vanilla projectiles. */
    public static final double DRAG = 0.99;

    /** Gravity per tick of thrown items such as eggs. */
    public static final double THROWN_GRAVITY = 0.03;

    /** Longest flight {@link #landingPoint} simulates, in ticks. */
    public static final int MAX_FLIGHT_TICKS = 200;

    /** How far from the destination a landing counts as on target. */
    public static final double LANDING_TOLERANCE = 1.0;

    private ProjectileBallistics() {
    }

    /** Gravity per tick of arrows. */
    public static final double ARROW_GRAVITY = 0.05;

    /** Where a projectile is after {@code ticks} steps. */
    public static Vec3 sample(Vec3 origin, Vec3 velocity, double gravity, int ticks) {
        Vec3 position = origin;
        Vec3 motion = velocity;
        for (int tick = 0; tick < ticks; tick++) {
            position = position.m_82549_(motion);
            // The order is move, then drag, then gravity, the same as in MovingTargetBallistics.
            // Both must stay in step.
            motion = new Vec3(motion.f_82479_ * DRAG, motion.f_82480_ * DRAG - gravity, motion.f_82481_ * DRAG);
        }
        return position;
    }

    /** Whether a stepped position lies in the box within the first {@code ticks} ticks. */
    public static boolean willHit(Vec3 origin, Vec3 velocity, double gravity, AABB targetBox, int ticks) {
        Vec3 position = origin;
        Vec3 motion = velocity;
        for (int tick = 0; tick < ticks; tick++) {
            position = position.m_82549_(motion);
            // Only end-of-tick points are tested, so a fast projectile can pass a thin box between
            // samples.
            if (targetBox.m_82390_(position)) {
                return true;
            }
            motion = new Vec3(motion.f_82479_ * DRAG, motion.f_82480_ * DRAG - gravity, motion.f_82481_ * DRAG);
            // Far below the box it cannot come back up
            if (position.f_82480_ < targetBox.f_82289_ - 64.0) {
                return false;
            }
        }
        return false;
    }

    /**
     * A launch velocity for throwing from {@code eye} at {@code destination}, found by sweeping the
     * pitch from 30 down to -60 degrees and keeping the one that lands closest; the sweep stops at the
     * first landing within {@link #LANDING_TOLERANCE}. Returns {@code null} if the best landing is
     * more than three tolerances off, or the destination is almost straight above or below.
     */
    @Nullable
    public static Vec3 solveThrow(Level level, Vec3 eye, Vec3 destination, double speed, double gravity) {
        Vec3 best = null;
        double bestError = Double.MAX_VALUE;
        double horizontalX = destination.f_82479_ - eye.f_82479_;
        double horizontalZ = destination.f_82481_ - eye.f_82481_;
        double horizontalDistance = Math.sqrt(horizontalX * horizontalX + horizontalZ * horizontalZ);
        // No usable yaw toward a point almost straight above or below
        if (horizontalDistance < 0.05) {
            return null;
        }
        double yaw = Math.atan2(horizontalZ, horizontalX);
        // This tries 37 pitches from 30 to -60 in 2.5-degree steps, each simulating up to 200
        // ticks. Higher pitches come first, so the highest one within tolerance wins.
        for (double degrees = 30.0; degrees >= -60.0; degrees -= 2.5) {
            double pitch = Math.toRadians(degrees);
            double horizontal = Math.cos(pitch) * speed;
            // Positive pitch is upward here, unlike entity pitch.
            Vec3 velocity = new Vec3(Math.cos(yaw) * horizontal, Math.sin(pitch) * speed, Math.sin(yaw) * horizontal);
            Vec3 landing = landingPoint(level, eye, velocity, gravity);
            // Pitches that never land are skipped rather than counted as errors.
            if (landing == null) {
                continue;
            }
            double error = landing.m_82554_(destination);
            if (error < bestError) {
                bestError = error;
                best = velocity;
            }
            if (error <= LANDING_TOLERANCE) {
                break;
            }
        }
        // A best landing up to 3 blocks off is accepted when none came within 1.
        return bestError <= LANDING_TOLERANCE * 3 ? best : null;
    }

    /**
     * The last position before a thrown entity enters a block with a collision shape, or
     * {@code null} if it falls below the world, reaches an unloaded chunk or is still flying after
     * {@link #MAX_FLIGHT_TICKS}.
     */
    @Nullable
    public static Vec3 landingPoint(Level level, Vec3 origin, Vec3 velocity, double gravity) {
        Vec3 position = origin;
        Vec3 motion = velocity;
        for (int tick = 0; tick < MAX_FLIGHT_TICKS; tick++) {
            Vec3 next = position.m_82549_(motion);
            // The whole block cell counts once its collision shape is non-empty, so a slab stops
            // the flight anywhere in its block.
            BlockPos at = BlockPos.m_274446_(next);
            // Dropping below the minimum build height or reaching an unloaded chunk gives no
            // landing.
            if (next.f_82480_ < level.m_141937_() || !level.m_46749_(at)) {
                return null;
            }
            if (!level.m_8055_(at).m_60812_(level, at).m_83281_()) {
                // This returns the point before entering the block, not the impact point.
                return position;
            }
            position = next;
            motion = new Vec3(motion.f_82479_ * DRAG, motion.f_82480_ * DRAG - gravity, motion.f_82481_ * DRAG);
        }
        return null;
    }

    public static Vec3 velocityOf(Entity projectile) {
        return projectile.m_20184_();
    }

    /** The body's eye position. */
    public static Vec3 eyeOf(LivingEntity body) {
        // This gives the feet x and z at eye height.
        return new Vec3(body.m_20185_(), body.m_20188_(), body.m_20189_());
    }

    /** The middle of the body's height above its position. */
    public static Vec3 aimPointOf(Entity body) {
        return body.m_20182_().m_82520_(0.0, body.m_20206_() * 0.5, 0.0);
    }
}
