package fensator.sweatlord;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import fensator.entity.SweatlordSteveEntity;

/**
 * Keeps the mob mobile during ranged combat instead of standing still and
 * shooting every cooldown.
 *
 * <p>While it holds its shooting band the mob circle-strafes the target; when
 * it is too far it walks toward the target, and when it is too close it backs
 * off. Each step is snapped to footing that passes the shared
 * {@link EnvironmentSafety} checks.
 *
 * <p>State is intentionally tiny: a strafe side, a tick countdown until the
 * next side-switch, the destination it is currently walking to, and a count
 * of steps taken.
 */
public final class RangedCombatLocomotion {
    /** Walk speed while circling at range. */
    private static final double STRAFE_SPEED = 1.0;
    /** Closing speed when out of the shooting band; faster than strafing so it gets there. */
    private static final double CLOSE_SPEED = 1.1;
    /** Horizontal distance of each strafe step, in blocks. */
    private static final double STEP = 2.5;
    /** Ticks between randomised side-switches, so strafe direction is not a metronome. */
    private static final int MIN_SWITCH_TICKS = 12;
    private static final int MAX_SWITCH_TICKS = 28;
    /** Vertical range searched when snapping a step to footing. */
    private static final int MAX_STEP_UP = 1;
    private static final int MAX_STEP_DOWN = 3;

    public record Band(double nearest, double farthest) {
        /** Bow band. */
        public static final Band BOW = new Band(9.0, 20.0);
        /** Egg band. */
        public static final Band EGG = new Band(6.0, 12.0);
        /** Trident band. */
        public static final Band TRIDENT = new Band(7.0, 16.0);
    }

    private int strafeSign = 1;
    /**
     * Counts down only on in-band ticks; ticks spent closing in or backing off do not advance it.
     */
    private int switchIn = 12;
    private int sidesteps;
    @Nullable
    private Vec3 destination;

    public int sidesteps() {
        return sidesteps;
    }

    /**
     * One locomotion step. {@code band} is the distance range the attack wants
     * to hold.
     */
    public void tick(SweatlordSteveEntity mob, CombatContext context, Band band) {
        LivingEntity target = context.target();
        if (target == null) {
            return;
        }
        // Facing runs before the m_20096_ check, so it is updated even on ticks the step logic
        // skips.
        PlayerLikeActions.faceTowards(mob, target.m_20182_());
        if (!mob.m_20096_()) {
            return;
        }
        double distance = context.distance();
        if (distance > band.farthest()) {
            // Too far for the weapon: close in. Re-issue the follow order when
            // the old one finished so a moving target keeps being tracked.
            if (mob.m_21573_().m_26571_()) {
                destination = null;
                mob.m_21573_().m_5624_(target, CLOSE_SPEED);
            }
            return;
        }
        Vec3 toTarget = target.m_20182_().m_82546_(mob.m_20182_());
        Vec3 flat = new Vec3(toTarget.f_82479_, 0.0, toTarget.f_82481_);
        // Target straight above or below leaves no horizontal direction to normalise, so there is
        // no step this tick.
        if (flat.m_82556_() < 1.0e-4) {
            return;
        }
        Vec3 towards = flat.m_82541_();
        // Rotated 90 degrees in the horizontal plane: towards (1, 0, 0) gives sideways (0, 0, 1).
        Vec3 sideways = new Vec3(-towards.f_82481_, 0.0, towards.f_82479_);
        if (distance < band.nearest()) {
            // Too close: back off instead of strafing.
            stepChoosing(mob, towards.m_82490_(-1.0), sideways);
            return;
        }
        // In band: circle, switching direction on a randomised countdown so the
        // mob does not orbit perfectly.
        if (--switchIn <= 0) {
            strafeSign = -strafeSign;
            // Bound is 28 - 12 + 1 = 17, so a draw in [0, 17) restarts the countdown between 12
            // and 28 ticks.
            switchIn = MIN_SWITCH_TICKS + mob.m_217043_().m_188503_(MAX_SWITCH_TICKS - MIN_SWITCH_TICKS + 1);
            // Clearing destination makes step issue the new direction now instead of finishing the
            // old step.
            destination = null;
        }
        // The fallback side does not flip strafeSign, so the preferred side is retried on the next
        // step.
        stepChoosing(mob, sideways.m_82490_(strafeSign), sideways.m_82490_(-strafeSign));
    }

    /** Prefer {@code first}; fall back to {@code second} when it has no safe footing. */
    private void stepChoosing(SweatlordSteveEntity mob, Vec3 first, Vec3 second) {
        if (step(mob, first)) {
            return;
        }
        if (step(mob, second)) {
            return;
        }
        // Neither direction has safe footing — stop and hold position.
        destination = null;
        mob.m_21573_().m_26573_();
    }

    /** Try to walk {@code direction} one step; true when a safe footing was found. */
    private boolean step(SweatlordSteveEntity mob, Vec3 direction) {
        // Mid-step this returns true without checking footing, so stepChoosing never falls back
        // while a step is in progress.
        if (destination != null && !mob.m_21573_().m_26571_()) {
            return true; // still walking the previous step — do not pile orders on it.
        }
        Vec3 candidate = mob.m_20182_().m_82549_(direction.m_82541_().m_82490_(STEP));
        BlockPos footing = footingAt(mob.m_9236_(), candidate);
        if (footing == null) {
            return false;
        }
        destination = new Vec3(footing.m_123341_() + 0.5, footing.m_123342_(), footing.m_123343_() + 0.5);
        mob.m_21573_().m_26519_(destination.f_82479_, destination.f_82480_, destination.f_82481_, STRAFE_SPEED);
        // Counts every issued move order, back-off steps included.
        sidesteps++;
        return true;
    }

    /**
     * Snap a world point to a standable block within the step limits, or null
     * if the column has no safe footing. Candidates with a fall height above 1
     * are rejected.
     */
    @Nullable
    private static BlockPos footingAt(Level level, Vec3 column) {
        BlockPos base = BlockPos.m_274561_(column.f_82479_, column.f_82480_, column.f_82481_);
        // Scans five blocks, from 1 above to 3 below, and takes the highest standable block with
        // fallHeight of 1 or less.
        for (int dy = MAX_STEP_UP; dy >= -MAX_STEP_DOWN; dy--) {
            BlockPos candidate = base.m_7918_(0, dy, 0);
            if (!EnvironmentSafety.isStandable(level, candidate)) {
                continue;
            }
            if (EnvironmentSafety.fallHeight(level, candidate) <= 1) {
                return candidate;
            }
        }
        return null;
    }
}
