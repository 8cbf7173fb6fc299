/*
 * Plans short detours for the dragon when flying straight toward a target is obstructed. steer
 * returns null to mean fly direct, the dragon's own m_20182_ position to mean hold, or a waypoint.
 * A plan is a first waypoint followed by a pass point beyond the obstacle, and it is kept across
 * calls. The plan is dropped when the command version changes, the target moves more than 4
 * blocks, the direct path clears, the pass point is reached, or the plan gets too old. Paths are
 * tested by sweeping the dragon's bounding box along a segment.
 */
package fensator.soulfire;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

final class SoulfireFlightAvoidance {
    /**
     * LOOK_AHEAD is the length of the first probe toward the target. MAX_PASS caps both the
     * forward pass width and the sideways offset. MAX_LIFT caps how far above the target a climb
     * may go.
     */
    private static final double LOOK_AHEAD = 12.0, MAX_PASS = 24.0, MAX_LIFT = 24.0;
    /**
     * RECHECK and RETRY are intervals in ticks: before replanning, and before trying again after a
     * failure. MAX_PLAN_AGE is the number of ticks a plan may be followed before it is abandoned.
     */
    private static final int RECHECK = 4, RETRY = 12, MAX_PLAN_AGE = 160;

    private Vec3 canonical;
    private Vec3 first;
    private Vec3 pass;
    private int version = -1;
    private int nextCheck;
    private int age;
    /**
     * True when first lies straight above or below the position, so reaching it is judged on
     * height alone.
     */
    private boolean rising;
    /**
     * Counts sweep samples within one steer call. Every sample after the 768th is treated as
     * blocked.
     */
    private int checks;

    void reset() {
        canonical = first = pass = null;
        version = -1;
        nextCheck = 0;
        age = 0;
        rising = false;
    }

    int age() { return age; }

    @Nullable Vec3 steer(SoulfireDragonEntity dragon, Vec3 canonicalTarget, int commandVersion) {
        Vec3 eye = dragon.m_20182_();
        checks = 0;
        // 16 is a squared distance, so moving the target more than 4 blocks discards the plan.
        if (version != commandVersion || canonical != null && canonical.m_82557_(canonicalTarget) > 16.0) reset();
        version = commandVersion;

        if (pass != null) {
            age++;
            // Every RECHECK ticks, if the straight path of up to 32 blocks toward the target is
            // clear, the plan is dropped and the dragon flies direct.
            if (dragon.f_19797_ % RECHECK == 0 && clear(
                dragon, eye, limited(eye, canonicalTarget, 32.0))) {
                pass = first = null;
                age = 0;
                return null;
            }
            // A rising waypoint counts as reached within 0.35 in height. Any other waypoint counts
            // as reached within 0.75 blocks.
            if (first != null && (rising ? Math.abs(eye.f_82480_ - first.f_82480_) < .35 : eye.m_82557_(first) < .75 * .75)) {
                first = null;
            }
            if (first == null && eye.m_82557_(pass) < 1.5 * 1.5) {
                pass = null;
                age = 0;
                nextCheck = 0; // replan right away once the pass point is reached
            } else {
                if (age > MAX_PLAN_AGE) {
                    pass = first = null;
                    age = 0;
                    nextCheck = dragon.f_19797_ + RETRY;
                    return eye;
                }
                // While rising, the target keeps the dragon's own x and z, so the climb is
                // vertical.
                return first == null ? pass : rising ? new Vec3(eye.f_82479_, first.f_82480_, eye.f_82481_) : first;
            }
        }
        // Between checks, hold position if an obstacle was recorded; otherwise fly direct.
        if (dragon.f_19797_ < nextCheck) return canonical == null ? null : eye;

        nextCheck = dragon.f_19797_ + RECHECK;
        Vec3 short_ = limited(eye, canonicalTarget, LOOK_AHEAD);
        double block = firstBlocked(dragon, eye, short_);
        if (block < 0) {
            canonical = null;
            return null;
        }
        canonical = canonicalTarget;
        Vec3 flat = new Vec3(canonicalTarget.f_82479_ - eye.f_82479_, 0, canonicalTarget.f_82481_ - eye.f_82481_);
        double flatLength = flat.m_82553_();
        // The target is almost straight above or below, so there is no horizontal direction to
        // build a detour from.
        if (flatLength < .1) {
            nextCheck = dragon.f_19797_ + RETRY;
            return eye;
        }
        Vec3 forward = flat.m_82490_(1 / flatLength);
        Vec3 side = new Vec3(-forward.f_82481_, 0, forward.f_82479_);
        // Example: a target 30 blocks away with a block at 5 gives min(30, min(24, 13)) = 13.
        double width = Math.min(flatLength, Math.min(MAX_PASS, block + 8.0));
        double bestCost = Double.MAX_VALUE;
        Vec3 bestFirst = null, bestPass = null;

        double ceiling = Math.min(dragon.m_9236_().m_151558_() - dragon.m_20206_() - 1, canonicalTarget.f_82480_ + MAX_LIFT);
        // Takes only the lowest clear height, starting 2.5 above and stepping by 2. Example: a
        // lift of 2.5 with width 13 costs 2.5/0.35 + 13/0.55 ≈ 30.8.
        for (double y = eye.f_82480_ + 2.5; y <= ceiling; y += 2.0) {
            Vec3 up = new Vec3(eye.f_82479_, y, eye.f_82481_);
            Vec3 over = up.m_82549_(forward.m_82490_(width));
            if (clear(dragon, eye, up) && clear(dragon, up, over)) {
                double cost = (y - eye.f_82480_) / .35 + width / .55;
                if (cost < bestCost) { bestCost = cost; bestFirst = up; bestPass = over; }
                break;
            }
        }
        // Tries sideways offsets of 4 to 24 on each side, at the higher of the dragon's and the
        // target's height. A candidate also needs a clear path of up to 32 blocks onward from its
        // pass point toward the target.
        for (int lateral = 4; lateral <= MAX_PASS; lateral += 4) {
            for (int sign : new int[] {-1, 1}) {
                Vec3 around = eye.m_82549_(side.m_82490_(lateral * sign));
                around = new Vec3(around.f_82479_, Math.max(eye.f_82480_, canonicalTarget.f_82480_), around.f_82481_);
                Vec3 over = around.m_82549_(forward.m_82490_(width));
                if (!clear(dragon, eye, around) || !clear(dragon, around, over)
                    || !clear(dragon, over, limited(over, canonicalTarget, 32.0))) continue;
                // The angles use atan2(−dx, dz) so they can be compared with the dragon's
                // m_146908_. Each leg's turn is passed through Mth.m_14177_ and summed as a
                // magnitude. Every 8 degrees costs the same as 0.55 blocks of travel.
                float approach = (float) Math.toDegrees(Math.atan2(-(around.f_82479_ - eye.f_82479_), around.f_82481_ - eye.f_82481_));
                float cross = (float) Math.toDegrees(Math.atan2(-forward.f_82479_, forward.f_82481_));
                float rejoin = (float) Math.toDegrees(Math.atan2(-(canonicalTarget.f_82479_ - over.f_82479_), canonicalTarget.f_82481_ - over.f_82481_));
                double turn = Math.abs(Mth.m_14177_(approach - dragon.m_146908_()))
                    + Math.abs(Mth.m_14177_(cross - approach)) + Math.abs(Mth.m_14177_(rejoin - cross));
                double cost = (lateral + width) / .55 + turn / 8.0;
                if (cost < bestCost) { bestCost = cost; bestFirst = around; bestPass = over; }
            }
        }
        // Neither kind of detour is clear, so hold and retry after RETRY ticks.
        if (bestFirst == null) {
            nextCheck = dragon.f_19797_ + RETRY;
            return eye;
        }
        first = bestFirst;
        pass = bestPass;
        // A squared horizontal offset under 0.01 means first was a climb candidate.
        rising = first.m_82546_(eye).m_165925_() < .01;
        age = 0;
        return first;
    }

    /**
     * Returns to, or the point exactly distance along the line toward it when to is farther away.
     */
    private static Vec3 limited(Vec3 from, Vec3 to, double distance) {
        Vec3 delta = to.m_82546_(from);
        return delta.m_82556_() > distance * distance ? from.m_82549_(delta.m_82541_().m_82490_(distance)) : to;
    }

    private boolean clear(SoulfireDragonEntity dragon, Vec3 from, Vec3 to) {
        return firstBlocked(dragon, from, to) < 0;
    }

    /**
     * Moves the dragon's box, shifted to start at from and grown by 1e-4, in steps of at most 0.5
     * blocks. Returns the distance to the first blocked step, or −1 if none is blocked. Example: a
     * length of 3 gives 6 samples, and a hit at sample 4 returns 2.
     */
    private double firstBlocked(SoulfireDragonEntity dragon, Vec3 from, Vec3 to) {
        Vec3 delta = to.m_82546_(from);
        double length = delta.m_82553_();
        int samples = Math.max(1, (int) Math.ceil(length / .5));
        AABB local = dragon.m_20191_().m_82383_(from.m_82546_(dragon.m_20182_())).m_82406_(1.0e-4);
        for (int i = 1; i <= samples; i++) {
            Vec3 offset = delta.m_82490_((double) i / samples);
            AABB box = local.m_82383_(offset);
            if (++checks > 768) return length * i / samples;
            if (delta.m_165925_() > .01) box = box.m_82363_(0, -offset.f_82480_, 0).m_82363_(0, delta.f_82480_ - offset.f_82480_, 0);
            // Leaving the level's height range, failing the world border test, or any of the box's
            // four bottom corners failing m_46805_ all count as blocked.
            if (box.f_82289_ < dragon.m_9236_().m_141937_() || box.f_82292_ >= dragon.m_9236_().m_151558_()
                || !dragon.m_9236_().m_6857_().m_61935_(box)
                || !dragon.m_9236_().m_46805_(BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_))
                || !dragon.m_9236_().m_46805_(BlockPos.m_274561_(box.f_82291_, box.f_82289_, box.f_82293_))
                || !dragon.m_9236_().m_46805_(BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82293_))
                || !dragon.m_9236_().m_46805_(BlockPos.m_274561_(box.f_82291_, box.f_82289_, box.f_82290_)))
                return length * i / samples;
            for (VoxelShape shape : dragon.m_9236_().m_186434_(dragon, box)) {
                // Any collision shape for which m_83281_ is false blocks the step.
                if (!shape.m_83281_()) return length * i / samples;
            }
        }
        return -1;
    }
}
