package fensator.sweatlord;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import fensator.entity.SweatlordSteveEntity;

/**
 * Leads a moving target with a projectile solved for the projectile's own drag and gravity, and
 * steers the projectile slightly in flight while its current course would miss.
 *
 * <p>Both the aim and the impact test step the same flight model as {@link ProjectileBallistics}:
 * each tick the position moves by the velocity, then the velocity is multiplied by the drag and
 * loses the gravity on its vertical part.
 */
public final class MovingTargetBallistics {

    /** How far the target's box is grown when testing whether a flight segment touches it. */
    public static final double TARGET_INFLATION = 0.3;

    /** Below this speed a projectile is no longer steered. */
    private static final double MIN_GUIDED_SPEED = 0.05;

    /**
     * A course whose closest approach to the centre of the target's box is within this distance is
     * left alone.
     */
    private static final double NEAR_MISS_DISTANCE = 0.6;

    /** Corrections of at most this many degrees are skipped. */
    private static final double MIN_CORRECTION_DEGREES = 0.10;

    /** Ticks after attaching during which a shot may still be steered. */
    public static final int GUIDANCE_TICKS = 10;

    /** Largest turn applied in one tick, in degrees. */
    public static final double MAX_TURN_DEGREES_PER_TICK = 1.2;

    /** Largest total turn over a shot's life, in degrees. */
    public static final double MAX_TOTAL_TURN_DEGREES = 12.0;

    private MovingTargetBallistics() {
    }

    /** A projectile as the solver needs to see it. Gravity belongs to the projectile, not the world. */
    public record ProjectileProfile(String id, double launchSpeed, double gravity, double drag,
                                    double hitboxWidth, int maxFlightTicks) {

        /**
         * Drag and gravity here match ProjectileBallistics.DRAG and ARROW_GRAVITY. The egg below
         * uses THROWN_GRAVITY.
         */
        public static final ProjectileProfile BOW
                = new ProjectileProfile("bow", 3.0, 0.05, 0.99, 0.5, 120);

        public static final ProjectileProfile EGG
                = new ProjectileProfile("egg", 1.5, 0.03, 0.99, 0.25, 120);

        public static final ProjectileProfile TRIDENT
                = new ProjectileProfile("trident", 2.5, 0.05, 0.99, 0.5, 120);

        /**
         * This is the same profile with only the launch speed replaced. Guidance uses it to cap a
         * re-aim at the speed the projectile has left.
         */
        public ProjectileProfile withSpeed(double speed) {
            return new ProjectileProfile(id, speed, gravity, drag, hitboxWidth, maxFlightTicks);
        }

        public double halfWidth() {
            return hitboxWidth * 0.5;
        }
    }

    /** The velocity to fire, the tick the projectile arrives and the predicted target centre then. */
    public record Solution(Vec3 velocity, int flightTicks, Vec3 aimPoint) {
    }

    /**
     * Tries flight times from one tick up to the profile's cap and returns the first whose required
     * velocity is within the launch speed and whose simulated path touches the target's moving box,
     * or {@code null} if there is none.
     */
    @Nullable
    public static Solution solve(Vec3 from, Vec3 targetCenter, Vec3 targetVelocity, AABB targetBox,
                                 ProjectileProfile profile) {
        // Ticks are tried shortest first, so the earliest arrival wins. With a 120-tick cap and no
        // fit, touches steps 2 + 3 + ... + 121 = 7,380 segments.
        for (int ticks = 1; ticks <= profile.maxFlightTicks(); ticks++) {
            // The target is assumed to keep its current velocity. No gravity or acceleration is
            // applied to it.
            Vec3 movingTarget = targetCenter.m_82549_(targetVelocity.m_82490_(ticks));
            Vec3 velocity = requiredVelocity(from, movingTarget, ticks, profile);
            if (velocity != null && touches(from, velocity, profile, targetBox, targetVelocity, ticks)) {
                return new Solution(velocity, ticks, movingTarget);
            }
        }
        return null;
    }

    /** Convenience for callers that only need the velocity. */
    @Nullable
    public static Vec3 solveAim(Vec3 from, Vec3 targetCenter, Vec3 targetVelocity, AABB targetBox,
                                ProjectileProfile profile) {
        Solution solution = solve(from, targetCenter, targetVelocity, targetBox, profile);
        return solution == null ? null : solution.velocity();
    }

    /**
     * The launch velocity that carries the projectile from {@code from} to {@code destination} in
     * exactly {@code ticks} ticks, or {@code null} if it needs more than the launch speed.
     *
     * <p>After {@code t} ticks the projectile has moved {@code v * S(t)} minus the accumulated
     * gravity, with {@code S(t) = (1 - drag^t) / (1 - drag)}.
     */
    @Nullable
    private static Vec3 requiredVelocity(Vec3 from, Vec3 destination, int ticks,
                                         ProjectileProfile profile) {
        double dragPower = dragFactor(ticks, profile.drag());
        // Avoid dividing by a vanishing sum.
        if (dragPower < 1.0e-6) {
            return null;
        }
        Vec3 delta = destination.m_82546_(from);
        // Total drop caused by gravity over the flight, divided back into the launch velocity.
        double verticalCompensation = profile.gravity() * (ticks - dragPower) / (1.0 - profile.drag());
        Vec3 velocity = new Vec3(
                delta.f_82479_ / dragPower,
                (delta.f_82480_ + verticalCompensation) / dragPower,
                delta.f_82481_ / dragPower);
        // Any speed up to the limit is accepted, so the result can be slower than launchSpeed.
        // Callers fire it at its own length.
        return velocity.m_82553_() <= profile.launchSpeed() ? velocity : null;
    }

    /**
     * {@code (1 - drag^ticks) / (1 - drag)} — the geometric sum of the per-tick velocity damping,
     * i.e. the distance covered per unit of launch velocity after {@code ticks} ticks.
     */
    public static double dragFactor(int ticks, double drag) {
        // Drag must be below 1, because at exactly 1 this is 0 / 0. For 2 ticks and drag 0.99 this
        // gives 1.99.
        return (1.0 - Math.pow(drag, ticks)) / (1.0 - drag);
    }

    /**
     * Whether the projectile ever touches the target's box, tested the way it flies.
     *
     * <p>Each tick the flight is a segment, and the box moves with the target, so the segment is
     * tested against the box as it is at that tick, grown by {@link #TARGET_INFLATION}. A point test
     * would miss the projectile passing between two samples.
     */
    private static boolean touches(Vec3 from, Vec3 velocity, ProjectileProfile profile, AABB targetBox,
                                   Vec3 targetVelocity, int ticks) {
        Vec3 position = from;
        Vec3 move = velocity;
        // This runs one segment past the solved arrival, so a touch just after the predicted tick
        // still counts.
        for (int tick = 1; tick <= ticks + 1; tick++) {
            Vec3 next = position.m_82549_(move);
            // The given box is shifted by the target's velocity times this tick, then grown.
            if (targetBox.m_82383_(targetVelocity.m_82490_(tick)).m_82400_(TARGET_INFLATION)
                    .m_82371_(position, next).isPresent()) {
                return true;
            }
            position = next;
            // The order is move, then drag, then gravity, the same as requiredVelocity's sum
            // assumes. Reordering these steps makes the solve disagree with the simulated flight.
            move = new Vec3(move.f_82479_ * profile.drag(), move.f_82480_ * profile.drag() - profile.gravity(),
                    move.f_82481_ * profile.drag());
        }
        return false;
    }

    /** True if the projectile flies {@code ticks} ticks without a block collider in the way. */
    public static boolean pathIsClear(Level level, Vec3 from, Vec3 velocity, ProjectileProfile profile, int ticks) {
        Vec3 position = from;
        Vec3 move = velocity;
        for (int tick = 1; tick <= ticks; tick++) {
            Vec3 next = position.m_82549_(move);
            BlockHitResult block = level.m_45547_(new ClipContext(
                    position, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
            if (block.m_6662_() != HitResult.Type.MISS) {
                return false;
            }
            position = next;
            move = new Vec3(move.f_82479_ * profile.drag(), move.f_82480_ * profile.drag() - profile.gravity(),
                    move.f_82481_ * profile.drag());
        }
        return true;
    }

    /** One projectile in flight, steered a little toward its target for a short while. */
    public static final class GuidedShot {
        private final Entity projectile;
        private final LivingEntity target;
        private final ProjectileProfile profile;
        private int age;
        private double turnedDegrees;

        GuidedShot(Entity projectile, LivingEntity target, ProjectileProfile profile) {
            this.projectile = projectile;
            this.target = target;
            this.profile = profile;
        }

        /**
         * Applies at most one limited steering correction. Returns {@code false} once the shot should
         * no longer be followed.
         */
        boolean tick() {
            // The age is counted before the checks, so guidance runs on ages 1 to GUIDANCE_TICKS
            // and the next call ends it.
            age += 1;
            // Any of these conditions ends the shot for good, because tickGuidance drops it from
            // the list.
            if (projectile.m_213877_() || !target.m_6084_() || target.m_213877_()
                    || projectile.m_9236_() != target.m_9236_()
                    || age > GUIDANCE_TICKS || turnedDegrees >= MAX_TOTAL_TURN_DEGREES) {
                return false;
            }

            Vec3 velocity = projectile.m_20184_();
            double speed = velocity.m_82553_();
            if (speed < MIN_GUIDED_SPEED) {
                return false;
            }
            Vec3 toTarget = target.m_20191_().m_82399_().m_82546_(projectile.m_20182_());
            // A target on top of the projectile or behind its heading cannot be steered toward, so
            // following stops.
            if (toTarget.m_82556_() < 1.0e-4 || velocity.m_82526_(toTarget) <= 0.0) {
                return false;
            }

            Course course = followCurrentCourse();
            // A course that already hits or nearly hits is left unchanged, and the shot stays
            // tracked.
            if (course.reaches() || course.closestDistance() <= NEAR_MISS_DISTANCE) {
                return true;
            }

            // closestTick is 0 only if no distance beat Double.MAX_VALUE. The aim stays at least
            // one tick ahead.
            int aimTick = Math.max(1, course.closestTick());
            AABB currentBox = target.m_20191_();
            Vec3 currentVelocity = target.m_20184_();
            Vec3 predictedTarget = currentBox.m_82399_();
            // The current speed serves as the launch speed, so the re-aim never asks for more
            // speed than the projectile has.
            Solution solution = MovingTargetBallistics.solve(
                    projectile.m_20182_(), predictedTarget, currentVelocity,
                    currentBox, profile.withSpeed(speed));
            // With no fitting course, the shot stays tracked without turning this tick.
            if (solution == null) {
                return true;
            }

            Vec3 currentDirection = velocity.m_82541_();
            Vec3 desiredDirection = solution.velocity().m_82541_();
            // The dot product of two unit vectors can round past -1 or 1, which would make acos
            // return NaN.
            double correctionDegrees = Math.toDegrees(Math.acos(Mth.m_14008_(currentDirection.m_82526_(desiredDirection), -1.0, 1.0)));
            if (correctionDegrees <= MIN_CORRECTION_DEGREES) {
                return true;
            }
            // With 11.5 degrees already turned, a 3-degree correction becomes 0.5, and the total
            // check above then ends the shot. Ten ticks at 1.2 degrees reach the 12-degree cap
            // exactly.
            double step = Math.min(correctionDegrees, Math.min(MAX_TURN_DEGREES_PER_TICK,
                    MAX_TOTAL_TURN_DEGREES - turnedDegrees));
            // Only the direction changes. The speed is restored to what it was.
            projectile.m_20256_(rotateTowards(currentDirection, desiredDirection, step).m_82490_(speed));
            turnedDegrees += step;
            return true;
        }

        /**
         * Simulates the projectile's current course and reports whether it touches the target's
         * moving box, or else at which tick and how close it passes the box's centre.
         */
        private Course followCurrentCourse() {
            Vec3 position = projectile.m_20182_();
            Vec3 move = projectile.m_20184_();
            // The target's box and velocity are sampled once, so the whole course assumes a
            // constant target velocity.
            AABB currentBox = target.m_20191_();
            Vec3 targetVelocity = target.m_20184_();
            double closest = Double.MAX_VALUE;
            int closestTick = 0;
            for (int tick = 1; tick <= profile.maxFlightTicks(); tick++) {
                Vec3 next = position.m_82549_(move);
                AABB box = currentBox.m_82383_(targetVelocity.m_82490_(tick)).m_82400_(TARGET_INFLATION);
                if (box.m_82371_(position, next).isPresent()) {
                    return new Course(true, tick, 0.0);
                }
                // This measures from the box centre to the segment's end point only. A touch
                // reports distance 0.
                double distance = box.m_82399_().m_82554_(next);
                if (distance < closest) {
                    closest = distance;
                    closestTick = tick;
                }
                position = next;
                move = new Vec3(move.f_82479_ * profile.drag(), move.f_82480_ * profile.drag() - profile.gravity(),
                        move.f_82481_ * profile.drag());
            }
            return new Course(false, closestTick, closest);
        }

        public double turnedDegrees() {
            return turnedDegrees;
        }
    }

    /** Whether a course touches the target's inflated moving box, and its closest approach. */
    private record Course(boolean reaches, int closestTick, double closestDistance) {
    }

    public static void attach(SweatlordSteveEntity mob, Entity projectile, LivingEntity target,
                              ProjectileProfile profile) {
        // Client-side levels never track shots, and a null projectile or target is ignored.
        if (mob.m_9236_().f_46443_ || target == null || projectile == null) {
            return;
        }
        mob.guidedShots().add(new GuidedShot(projectile, target, profile));
    }

    public static void tickGuidance(SweatlordSteveEntity mob) {
        List<GuidedShot> active = mob.guidedShots();
        if (active.isEmpty()) {
            return;
        }
        // Each shot's tick runs once per call, and shots that return false are removed.
        active.removeIf(shot -> !shot.tick());
    }

    /**
     * Rotates the unit vector {@code from} toward {@code to} by at most {@code degrees}, in 3D, by
     * spherical interpolation.
     */
    static Vec3 rotateTowards(Vec3 from, Vec3 to, double degrees) {
        // Both arguments must be unit vectors. The dot product is clamped for the same rounding
        // reason as in tick.
        double angle = Math.acos(Mth.m_14008_(from.m_82526_(to), -1.0, 1.0));
        if (angle < 1.0e-6) {
            return to;
        }
        // The step is capped at the full angle, so the result never overshoots to. Degrees come in
        // and are converted to radians here.
        double step = Math.min(Math.toRadians(degrees), angle);
        double sine = Math.sin(angle);
        if (Math.abs(sine) < 1.0e-6) {
            return to; // opposite vectors have no stable rotation plane
        }
        // With from and to 90 degrees apart and a 30-degree step, the weights are sin 60 = 0.866
        // on from and sin 30 = 0.5 on to, giving a vector 30 degrees from from. The sum is
        // normalised to remove rounding drift.
        return from.m_82490_(Math.sin(angle - step) / sine).m_82549_(to.m_82490_(Math.sin(step) / sine)).m_82541_();
    }
}
