package fensator.brood.goal;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.phys.Vec3;

import fensator.brood.SpiderMinionEntity;

/**
 * Random-stroll wander for order modes that roam, kept within
 * {@value #PATROL_RADIUS} blocks of {@code orderAnchor}. Overrides the
 * stroll's position pick so each new wander target lies around the anchor.
 */
public class SpiderPatrolGoal extends RandomStrollGoal {
    public static final double PATROL_RADIUS = 8.0;

    private final SpiderMinionEntity spider;

    public SpiderPatrolGoal(SpiderMinionEntity spider) {
        // speedModifier 1.0 = walk speed; 60-tick interval so the spider pauses
        // between strolls.
        super(spider, 1.0, 60);
        this.spider = spider;
    }

    @Override
    public boolean m_8036_() {
        // The anchor is required to start but not to continue; the position pick below returns
        // null without one.
        return this.spider.getOrderMode().roams()
                && this.spider.getOrderAnchor() != null
                && this.spider.getMoveAnchor() == null
                && super.m_8036_();
    }

    @Override
    public boolean m_8045_() {
        // A move anchor appearing stops the stroll partway.
        return this.spider.getOrderMode().roams()
                && this.spider.getMoveAnchor() == null
                && super.m_8045_();
    }

    @Nullable
    @Override
    protected Vec3 m_7037_() {
        BlockPos anchor = this.spider.getOrderAnchor();
        if (anchor == null) return null;
        // Centre the wander on the anchor's bottom-centre.
        Vec3 centre = new Vec3(anchor.m_123341_() + 0.5, anchor.m_123342_(), anchor.m_123343_() + 0.5);
        // PATROL_RADIUS cast to int gives 8 blocks sideways and 7 vertically, biased toward the
        // anchor. A pick outside PATROL_RADIUS of the anchor walks back to the anchor instead. A
        // null result means no stroll starts.
        Vec3 pick = LandRandomPos.m_148492_(this.spider, (int) PATROL_RADIUS, 7, centre);
        if (pick != null && pick.m_82557_(centre) > PATROL_RADIUS * PATROL_RADIUS) return centre;
        return pick;
    }
}
