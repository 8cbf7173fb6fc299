/*
 * Hooks three Forge events to enforce pardons. On join, each mob's f_21346_ selector gets one
 * StomachCoreTargetGoal at priority -1. On a target change, StomachPardon decides whether the new
 * target is cleared. On an attack, it decides whether the attack is cancelled. Each handler first
 * returns when m_5776_ on the level is true.
 */
package fensator.stomach;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 宽恕事件层。
 * <p>
 * 把核心的主动索敌 goal 注入每个生物的目标选择器，并对两类场景做拦截：
 * <ul>
 *     <li>生物尝试锁定一个已宽恕它的核心，或锁定已宽恕的盟友；</li>
 *     <li>已宽恕的盟友之间互相攻击.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class StomachPardonEvents {
    private StomachPardonEvents() {}

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        // EntityJoinLevelEvent can fire again for the same mob, so the noneMatch check keeps the
        // goal from being added twice.
        if (mob.f_21346_.m_148105_().stream()
                .noneMatch(g -> g.m_26015_() instanceof StomachCoreTargetGoal)) {
            mob.f_21346_.m_25352_(-1, new StomachCoreTargetGoal(mob));
        }
    }

    @SubscribeEvent
    public static void onTarget(LivingChangeTargetEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        LivingEntity newTarget = event.getNewTarget();
        if (newTarget instanceof StomachCoreEntity core
                && StomachPardon.isPardoned(event.getEntity(), core)) {
            // The return skips the ally check once the core case has already cleared the target.
            event.setNewTarget(null);
            return;
        }
        if (StomachPardon.arePardonedAllies(event.getEntity(), newTarget)) {
            event.setNewTarget(null);
        }
    }

    /**
     * HIGHEST priority cancels the attack before most other listeners would handle it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttack(LivingAttackEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        // m_7639_ is used when non-null, otherwise m_7640_.
        Entity attacker = event.getSource().m_7639_() != null
                ? event.getSource().m_7639_()
                : event.getSource().m_7640_();
        if (StomachPardon.arePardonedAllies(attacker, event.getEntity())) {
            event.setCanceled(true);
        }
    }
}
