package fensator.brood;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.level.Level;

import fensator.brood.goal.BroodMeleeAttackGoal;

/**
 * Ordinary wall-climber movement, plus exactly one addition: once the path is
 * done but a live target is still within six blocks, in sight and not yet in
 * body contact, a running brood melee goal keeps the move control steering
 * straight at it.
 */
public class LargeSpiderNavigation extends WallClimberNavigation {
    private final SpiderMinionEntity spider;

    public LargeSpiderNavigation(SpiderMinionEntity spider, Level level) {
        super(spider, level);
        this.spider = spider;
    }

    @Override
    public void m_7638_() {
        // Ordinary path following runs first; the addition below only acts afterwards.
        super.m_7638_();
        final LivingEntity target = spider.m_5448_();
        // 36.0 is a squared distance, so the target must be within 6 blocks.
        if (!m_26571_() || target == null || !target.m_6084_() || spider.isCombatSuppressed()
                || spider.m_20280_(target) > 36.0D || !spider.m_142582_(target)
                || BroodMeleeAttackGoal.hasBodyContact(spider, target)) {
            return;
        }
        // Reassert the destination only when the brain actually chose to approach.
        // Owner follow and wander must remain ordinary navigation, not this contact window.
        final boolean biting = spider.f_21345_.m_148105_().stream()
            .anyMatch(g -> g.m_7620_() && g.m_26015_() instanceof BroodMeleeAttackGoal);
        // Steers at speed 1.0 straight toward the target's current position.
        if (biting) {
            spider.m_21566_().m_6849_(target.m_20185_(), target.m_20186_(), target.m_20189_(), 1.0D);
        }
    }
}
