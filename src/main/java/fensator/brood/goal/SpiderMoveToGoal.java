/*
 * Carries out a MOVE_TO temporary command. While a move anchor exists and m_20275_ to the anchor
 * block's centre exceeds 2.5² = 6.25, it paths there on a countdown. When the goal stops while the
 * command is still MOVE_TO and that bound is met, it calls reportMoveArrival. Other goals in this
 * package check MOVE_TO or the move anchor and stand aside.
 */
package fensator.brood.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;

import fensator.brood.SpiderMinionEntity;
import fensator.brood.SpiderTemporaryCommand;

/** Walks to the anchor of a temporary move order and reports arrival. */
public class SpiderMoveToGoal extends Goal {
    /**
     * Compared squared: 2.5 × 2.5 = 6.25.
     */
    public static final double ARRIVE_RADIUS = 2.5;

    private final SpiderMinionEntity spider;
    private int recalcTicks;

    public SpiderMoveToGoal(SpiderMinionEntity spider) {
        this.spider = spider;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        // A missing anchor fails the start, and distanceToAnchor never causes a start on its own
        // because it returns 0.0 for null.
        return spider.getTemporaryCommand() == SpiderTemporaryCommand.MOVE_TO
                && spider.getMoveAnchor() != null && distanceToAnchor() > ARRIVE_RADIUS * ARRIVE_RADIUS;
    }

    @Override
    public boolean m_8045_() {
        return spider.getTemporaryCommand() == SpiderTemporaryCommand.MOVE_TO
                && spider.getMoveAnchor() != null && distanceToAnchor() > ARRIVE_RADIUS * ARRIVE_RADIUS;
    }

    @Override
    public void m_8056_() {
        recalcTicks = 0;
    }

    @Override
    public void m_8041_() {
        spider.m_21573_().m_26573_();
        // A command change stops the goal without a report. If the anchor becomes null while
        // MOVE_TO is still set, distanceToAnchor gives 0.0 and arrival is reported.
        if (spider.getTemporaryCommand() == SpiderTemporaryCommand.MOVE_TO
                && distanceToAnchor() <= ARRIVE_RADIUS * ARRIVE_RADIUS) {
            spider.reportMoveArrival();
        }
    }

    @Override
    public void m_8037_() {
        BlockPos anchor = spider.getMoveAnchor();
        if (anchor == null) return;
        // Requests a path on the first tick, then again after the countdown from m_183277_(10)
        // passes zero.
        if (recalcTicks-- <= 0) {
            recalcTicks = this.m_183277_(10);
            spider.m_21573_().m_26519_(anchor.m_123341_() + 0.5, anchor.m_123342_(), anchor.m_123343_() + 0.5, 1.0);
        }
    }

    private double distanceToAnchor() {
        BlockPos anchor = spider.getMoveAnchor();
        // Null anchor counts as distance 0.0, which fails the start and continue tests but passes
        // the arrival test.
        return anchor == null ? 0.0 : spider.m_20275_(anchor.m_123341_() + 0.5, anchor.m_123342_(), anchor.m_123343_() + 0.5);
    }
}
