/*
 * Walks a minion in HOLD mode back to its order anchor whenever its m_20275_ value to the anchor
 * block's centre exceeds HOLD_RADIUS × 2 = 4.0. It stands aside whenever a move anchor is pending.
 * While running it asks for a path to that centre on its first tick and then on a repeating
 * countdown.
 */
package fensator.brood.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;

import fensator.brood.SpiderMinionEntity;
import fensator.brood.SpiderOrderMode;

/** Walks back to the order anchor while the minion is in {@code HOLD} order mode. */
public class SpiderHoldAnchorGoal extends Goal {
    /** Close enough to the mark to stop for good. */
    public static final double HOLD_RADIUS = 2.0;

    private final SpiderMinionEntity spider;
    private int recalcTicks;

    public SpiderHoldAnchorGoal(SpiderMinionEntity spider) {
        this.spider = spider;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        // A pending move order takes precedence over holding.
        return spider.getOrderMode() == SpiderOrderMode.HOLD
                && spider.getMoveAnchor() == null && distanceToAnchor() > HOLD_RADIUS * 2.0;
    }

    @Override
    public boolean m_8045_() {
        return spider.getOrderMode() == SpiderOrderMode.HOLD
                && spider.getMoveAnchor() == null && distanceToAnchor() > HOLD_RADIUS * 2.0;
    }

    @Override
    public void m_8056_() {
        recalcTicks = 0;
    }

    @Override
    public void m_8041_() {
        // Clears the path so the spider stops where it is once back in range or when the mode
        // changes.
        spider.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        BlockPos anchor = spider.getOrderAnchor();
        if (anchor == null) return;
        // Post-decrement: with recalcTicks at 0 a path is requested on the first tick, then again
        // once the value from m_183277_(10) has counted down below zero.
        if (recalcTicks-- <= 0) {
            recalcTicks = this.m_183277_(10);
            spider.m_21573_().m_26519_(anchor.m_123341_() + 0.5, anchor.m_123342_(), anchor.m_123343_() + 0.5, 1.0);
        }
    }

    private double distanceToAnchor() {
        BlockPos anchor = spider.getOrderAnchor();
        // Aims at the block centre by adding 0.5 on x and z, keeping the block's bottom y.
        return anchor == null ? 0.0 : spider.m_20275_(anchor.m_123341_() + 0.5, anchor.m_123342_(), anchor.m_123343_() + 0.5);
    }
}
