/*
 * Frees a spider that is stuck, with f_19862_ and m_33816_ true and no room 0.2 above its box.
 * When it has also moved under 0.2 blocks for 20 ticks, it finds the horizontal direction with the
 * most free space and pushes the spider that way. m_8036_ both tracks the stall and chooses the
 * direction that m_8037_ later uses. An escape lasts at least 10 and at most 30 ticks, and ends
 * after 10 once m_20096_ is true.
 */
package fensator.brood.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

import fensator.brood.SpiderMinionEntity;

/**
 * Lets a brood spider slip sideways out of a climb when it is stuck against a wall under a low ceiling.
 */
public final class SpiderCeilingEscapeGoal extends Goal {
    private final SpiderMinionEntity spider;
    /**
     * Where the current stall began; a squared distance of 0.04 means 0.2 blocks of movement.
     */
    private Vec3 lastPosition;
    private Vec3 direction;
    private int stalledSince;
    private int started;

    public SpiderCeilingEscapeGoal(SpiderMinionEntity spider) {
        this.spider = spider;
        m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.JUMP));
    }

    @Override
    public boolean m_8036_() {
        boolean trapped = spider.f_19862_
                && spider.m_33816_()
                && !spider.m_9236_().m_45756_(spider, spider.m_20191_().m_82386_(0.0, 0.2, 0.0));
        // Any movement or loss of the trapped condition restarts the stall clock from here.
        if (!trapped || lastPosition == null || spider.m_20182_().m_82557_(lastPosition) > 0.04) {
            lastPosition = spider.m_20182_();
            stalledSince = spider.f_19797_;
            return false;
        }
        if (spider.f_19797_ - stalledSince < 20) return false;
        double clearance = -1.0;
        // Clearance starts at -1, so the first direction is taken even if it has no free step.
        direction = null;
        // Probe 16 horizontal directions and pick the one with the most free room.
        for (int i = 0; i < 16; i++) {
            double angle = i * Math.PI / 8.0;
            Vec3 probe = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
            double reach = 0.0;
            // Steps of 0.2 up to 1.6, stopping at the first blocked step; reach keeps the last
            // free distance, or 0 if the first step is blocked.
            for (double distance = 0.2;
                    distance <= 1.6
                            && spider.m_9236_().m_45756_(spider, spider.m_20191_().m_82383_(probe.m_82490_(distance)));
                    distance += 0.2) {
                reach = distance;
            }
            // Strict comparison, so on a tie the earlier angle wins.
            if (reach > clearance) {
                clearance = reach;
                direction = probe;
            }
        }
        // At least one free 0.2 step is needed; otherwise the spider stays put.
        return clearance >= 0.2;
    }

    @Override
    public void m_8056_() {
        started = spider.f_19797_;
        spider.releaseBlockedClimb();
        spider.m_21573_().m_26573_();
    }

    @Override
    public boolean m_8045_() {
        int elapsed = spider.f_19797_ - started;
        // At tick 5 the escape continues regardless; at tick 15 it continues only while m_20096_
        // is false; at tick 30 it always ends.
        return elapsed < 30 && (elapsed < 10 || !spider.m_20096_());
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8037_() {
        spider.m_21573_().m_26573_();
        spider.m_6862_(false);
        Vec3 velocity = spider.m_20184_();
        // Horizontal speed is fixed at 0.16 along the chosen direction, and vertical speed is
        // clamped to zero or below so the push never lifts the spider.
        spider.m_20334_(direction.f_82479_ * 0.16, Math.min(velocity.f_82480_, 0.0), direction.f_82481_ * 0.16);
    }

    @Override
    public void m_8041_() {
        spider.m_21573_().m_26573_();
        // Clearing lastPosition forces a fresh 20-tick stall before the next escape.
        lastPosition = null;
    }
}
