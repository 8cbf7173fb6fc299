package fensator.brood;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

/**
 * Climbs when an order needs the spider to leave the floor.
 *
 * <p>With no ground route this navigation drives the body at the goal
 * directly, so wall contact climbs. A walked path always wins: climbing
 * only starts once no full path is found, and a cooldown keeps a failed climb
 * from being retried straight away.</p>
 */
public class SpiderClimbNavigation extends GroundPathNavigation {
    /** Only worth taking the body off the ground for real height. */
    private static final double CLIMB_HEIGHT = 0.5D;
    /** Ticks without rising before a climb is abandoned. */
    private static final int CLIMB_PATIENCE_TICKS = 10;
    /** Ticks before retrying a climb that just failed. */
    private static final int CLIMB_COOLDOWN_TICKS = 100;
    /** Rise that resets the patience. */
    private static final double CLIMB_PROGRESS = 0.05D;
    /** Footprints smaller than a block still need a touchable goal. */
    private static final double ARRIVE_RADIUS = 1.0D;

    @Nullable
    private BlockPos climbTarget;
    private int patienceTicks;
    private int cooldownTicks;
    private double climbBestY;

    public SpiderClimbNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    public boolean m_5624_(Entity target, double speed) {
        // A ground path that reaches the target is taken and ends a pending climb.
        Path path = m_6570_(target, 0);
        if (path != null && path.m_77403_()) {
            // An honest route beats any amount of climbing.
            climbTarget = null;
            return m_26536_(path, speed);
        }
        // A climb starts only after the cooldown expires, and only when the target is more than
        // 0.5 higher or the spider is already on a wall. It reports success with no path, so
        // callers treat the order as moving.
        if (cooldownTicks <= 0 && mayClimbTo(target)) {
            if (!target.m_20183_().equals(climbTarget)) {
                // A new mark starts the patience clock fresh.
                climbBestY = f_26494_.m_20186_();
                patienceTicks = 0;
            }
            climbTarget = target.m_20183_();
            // The speed is stored for the direct drive in the tick.
            f_26497_ = speed;
            return true;
        }
        climbTarget = null;
        return path != null && m_26536_(path, speed);
    }

    @Override
    public void m_7638_() {
        // The cooldown counts down every tick, including while a ground path runs.
        if (cooldownTicks > 0) {
            cooldownTicks--;
        }
        // The climb drive runs only when m_26571_ is true. Otherwise the ground path ticks as
        // usual.
        if (!m_26571_()) {
            super.m_7638_();
            return;
        }
        BlockPos target = climbTarget;
        if (target == null) {
            return;
        }
        // Progress resets the patience, and only a run of ticks that
        // gains no height gives up.
        if (f_26494_.m_20186_() > climbBestY + CLIMB_PROGRESS) {
            climbBestY = Math.max(climbBestY, f_26494_.m_20186_());
            patienceTicks = 0;
        } else if (++patienceTicks > CLIMB_PATIENCE_TICKS) {
            abandonClimb();
            return;
        }
        if (arrived(target)) {
            climbTarget = null;
            return;
        }
        // Drive straight at the mark; wall contact makes the spider climb.
        f_26494_.m_21566_().m_6849_(target.m_123341_(), target.m_123342_(), target.m_123343_(), f_26497_);
    }

    private boolean mayClimbTo(Entity target) {
        return target.m_20186_() > f_26494_.m_20186_() + CLIMB_HEIGHT || onWall();
    }

    @Override
    public void m_26573_() {
        super.m_26573_();
        // Stopping clears the climb but leaves the cooldown, so stopping never allows an early
        // retry.
        climbTarget = null;
        patienceTicks = 0;
    }

    private boolean onWall() {
        return f_26494_.f_19862_ || f_26494_ instanceof SpiderMinionEntity spider && spider.m_33816_();
    }

    private void abandonClimb() {
        climbTarget = null;
        patienceTicks = 0;
        cooldownTicks = CLIMB_COOLDOWN_TICKS;
    }

    /** Arrived when the mark is within reach, or when the spider is above
     *  the mark and within reach of the point straight over it. */
    private boolean arrived(BlockPos target) {
        // The reach is at least one block. Spiders wider than that use their own width.
        double radius = Math.max(f_26494_.m_20205_(), ARRIVE_RADIUS);
        if (target.m_203195_(f_26494_.m_20182_(), radius)) {
            return true;
        }
        // The second test checks the spider's own height straight over the mark's x and z, so
        // standing on top of the mark counts as arrived.
        return f_26494_.m_20186_() > target.m_123342_()
                && BlockPos.m_274561_(target.m_123341_(), f_26494_.m_20186_(), target.m_123343_()).m_203195_(f_26494_.m_20182_(), radius);
    }
}
