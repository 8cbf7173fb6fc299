/*
 * Chooses a spider minion's target with the superclass's nearest-target search, limited to
 * entities SpiderMinionTargeting.isEnemy accepts.
 */
package fensator.brood.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;

import fensator.brood.SpiderMinionEntity;
import fensator.brood.SpiderMinionTargeting;

/**
 * Finds enemies by minion faction.
 */
public class SpiderFactionTargetGoal extends NearestAttackableTargetGoal<LivingEntity> {
    private final SpiderMinionEntity spider;

    public SpiderFactionTargetGoal(SpiderMinionEntity spider) {
        // Considers any LivingEntity, with a random interval of 10 and no sight or reach
        // requirement, so the enemy predicate decides.
        super(spider, LivingEntity.class, 10, false, false,
                target -> SpiderMinionTargeting.isEnemy(spider, target));
        this.spider = spider;
        this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = this.spider.m_5448_();
        // A missing target, or one no longer an enemy, ends the goal before the superclass checks
        // run.
        if (target == null || !SpiderMinionTargeting.isEnemy(this.spider, target)) {
            return false;
        }
        return super.m_8045_();
    }
}
