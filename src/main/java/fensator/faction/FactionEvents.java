package fensator.faction;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.config.HungryCraftConfig;
import fensator.hostility.HumanProvocation;
import fensator.human.HumanEntityTypes;

/**
 * Server-side faction hooks:
 * <ul>
 *   <li>Join time: inject a {@link FactionTargetGoal} into mobs that need
 *       faction targeting.</li>
 *   <li>Target changes and a periodic re-check: a monster that is neutral
 *       towards a {@link FactionId#QUEEN} target and was not attacked by it
 *       drops that target.</li>
 *   <li>Damage: remember the attacker and provoke human mobs.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class FactionEvents {

    /** Re-check interval, 1 s. */
    private static final int TARGET_RECHECK_INTERVAL_TICKS = 20;

    private static final int INJECTED_GOAL_PRIORITY = 8;

    private FactionEvents() {}

    @SubscribeEvent
    public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
        // Client copies are ignored; every faction decision runs on the server.
        if (!(event.getEntity() instanceof Mob mob) || mob.m_9236_().m_5776_()) {
            return;
        }
        LivingEntity newTarget = event.getNewTarget();
        // The target is cleared and the change cancelled, so a neutral monster never takes the
        // queen as target through this path.
        if (newTarget != null && FactionTargeting.shouldSuppressExistingTarget(mob, newTarget)) {
            event.setNewTarget(null);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || mob.m_9236_().m_5776_()) {
            return;
        }
        // Rechecks once a second per mob. This catches targets set without a change event, and
        // queen targets whose remembered attack has since expired.
        if (mob.f_19797_ % TARGET_RECHECK_INTERVAL_TICKS != 0) {
            return;
        }
        LivingEntity target = mob.m_5448_();
        if (target != null && FactionTargeting.shouldSuppressExistingTarget(mob, target)) {
            mob.m_6710_(null);
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Hits that deal no damage neither start a memory nor provoke anyone.
        if (event.getEntity().m_9236_().m_5776_() || event.getAmount() <= 0.0F) {
            return;
        }
        Entity cause = event.getSource().m_7639_();
        Entity direct = event.getSource().m_7640_();
        // Prefer the causing entity, fall back to the direct one.
        LivingEntity attacker = cause instanceof LivingEntity living
                ? living
                : (direct instanceof LivingEntity directLiving ? directLiving : null);
        if (attacker != null) {
            FactionAggroMemory.remember(event.getEntity(), attacker);
            // Human mobs get provoked by the attacker unless humanBandAggro is off.
            if (HungryCraftConfig.humanBandAggro()
                    && HumanEntityTypes.isHumanMob(event.getEntity())) {
                // The damage type tag alone decides whether the provocation counts as a
                // projectile.
                boolean projectile = event.getSource().m_269533_(DamageTypeTags.f_268524_);
                HumanProvocation.provoke(event.getEntity(), attacker,
                        projectile ? HumanProvocation.Cause.PROJECTILE
                                : HumanProvocation.Cause.MELEE_OR_DAMAGE);
            }
        }
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        Level level = event.getLevel();
        if (level.m_5776_() || !(event.getEntity() instanceof Mob mob)) {
            return;
        }
        // Mobs with their own faction targeting don't get the injected goal.
        if (mob instanceof OwnFactionTargeting || !FactionTargeting.needsFactionGoal(mob)) {
            return;
        }
        // Don't stack a second instance if the mob joins again.
        if (hasFactionGoal(mob)) {
            return;
        }
        // Lower numbers win in the goal selector, so the mob's own target goals with smaller
        // numbers run ahead of this one.
        mob.f_21346_.m_25352_(INJECTED_GOAL_PRIORITY, new FactionTargetGoal(mob));
    }

    private static boolean hasFactionGoal(Mob mob) {
        for (WrappedGoal wrapped : mob.f_21346_.m_148105_()) {
            if (wrapped.m_26015_() instanceof FactionTargetGoal) {
                return true;
            }
        }
        return false;
    }
}
