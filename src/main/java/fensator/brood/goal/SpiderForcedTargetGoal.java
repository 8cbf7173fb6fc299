/*
 * Makes a forced target override the spider's current target. The goal starts when a forced target
 * is set, is still attackable and is not yet the current target; it sets that target on start and
 * continues only while the two match. validForcedTarget clears the forced target when
 * SpiderMinionTargeting rejects it, so any start or continue check can end the order.
 */
package fensator.brood.goal;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

import fensator.brood.SpiderMinionEntity;
import fensator.brood.SpiderMinionTargeting;

/** Keeps the spider's target on its forced target while that target is still attackable. */
public class SpiderForcedTargetGoal extends Goal {
    private final SpiderMinionEntity spider;

    public SpiderForcedTargetGoal(SpiderMinionEntity spider) {
        this.spider = spider;
        m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity forced = validForcedTarget();
        // Starts only on a mismatch, so if another goal retargets the spider, this goal ends and
        // can start again to restore the forced target.
        return forced != null && spider.m_5448_() != forced;
    }

    @Override
    public boolean m_8045_() {
        LivingEntity forced = validForcedTarget();
        return forced != null && spider.m_5448_() == forced;
    }

    @Override
    public void m_8056_() {
        // Checks again here, since the forced target may have changed or been cleared since
        // m_8036_.
        spider.m_6710_(validForcedTarget());
    }

    @Nullable
    private LivingEntity validForcedTarget() {
        LivingEntity forced = spider.getForcedTarget();
        if (forced == null) return null;
        if (!SpiderMinionTargeting.isAttackable(spider, forced)) {
            // Clearing here makes a rejected forced target disappear for every later check, not
            // just this one.
            spider.clearForcedTarget();
            return null;
        }
        return forced;
    }
}
