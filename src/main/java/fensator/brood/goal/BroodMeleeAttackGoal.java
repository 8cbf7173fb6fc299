/*
 * Adapts the stock melee attack goal to spider size: a spider wider than 1.4 gets a reach computed
 * from both widths and lands a hit only when its slightly enlarged box overlaps the target's box.
 * Smaller spiders keep the parent's hit check with a reach of 4 plus the victim's width.
 */
package fensator.brood.goal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;

import fensator.brood.SpiderMinionEntity;

/**
 * Melee goal with size-scaled reach; a large spider only strikes once its body touches the target.
 */
public class BroodMeleeAttackGoal extends MeleeAttackGoal {
    private final SpiderMinionEntity spider;

    public BroodMeleeAttackGoal(SpiderMinionEntity spider) {
        super(spider, 1.0, true);
        this.spider = spider;
    }

    public static boolean hasBodyContact(SpiderMinionEntity spider, LivingEntity target) {
        // Grows the spider's box by 0.6 on each horizontal side and 0.25 vertically before testing
        // overlap with the target's box.
        return spider.m_20191_().m_82377_(0.6, 0.25, 0.6).m_82381_(target.m_20191_());
    }

    @Override
    public boolean m_8036_() {
        // Only the start test also refuses when m_20160_ is true; m_8045_ does not recheck it.
        return !spider.isCombatSuppressed() && !spider.m_20160_() && super.m_8036_();
    }

    @Override
    public boolean m_8045_() {
        return !spider.isCombatSuppressed() && super.m_8045_();
    }

    @Override
    protected double m_6639_(LivingEntity victim) {
        if (spider.m_20205_() > 1.4F) {
            // Spider width 2.0 and victim 0.6 give a radius of 1.3 + 0.6 = 1.9, so 1.9² × 2 =
            // 7.22; a small spider against the same victim gets 4.6.
            double radius = (spider.m_20205_() + victim.m_20205_()) * 0.5 + 0.6;
            return radius * radius * 2.0;
        }
        return 4.0 + victim.m_20205_();
    }

    @Override
    protected void m_6739_(LivingEntity victim, double reachSquared) {
        if (spider.isCombatSuppressed() || !spider.m_142582_(victim)) return;
        if (spider.m_20205_() > 1.4F) {
            // For large spiders, body contact alone decides the hit, and 0.0 is passed in place of
            // the received value.
            if (hasBodyContact(spider, victim)) super.m_6739_(victim, 0.0);
            return;
        }
        super.m_6739_(victim, reachSquared);
    }
}
