package fensator.soulfire;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import fensator.brood.SpiderMinionTargeting;
import fensator.compat.modulargolems.ModularGolemsCompat;
import fensator.faction.QueenOwnerProtection;

/**
 * The dragon's single definition of an enemy: the owner/faction shield and Modular Golems
 * friendships always win over automatic targeting.
 */
public final class SoulfireTargeting {

    private SoulfireTargeting() {}

    /** True for null, protected entities, golem friends and creative or spectator players. */
    public static boolean isFriendOf(SoulfireDragonEntity dragon, @Nullable Entity target) {
        // Null is caught first, so the later checks never see it. Creative and spectator players
        // count as friends whatever their faction.
        return target == null
            || !QueenOwnerProtection.mayAttack(dragon, target)
            || ModularGolemsCompat.isFriendlyPair(dragon, target)
            || (target instanceof Player player && (player.m_7500_() || player.m_5833_()));
    }

    /** A living, same-level opponent that the dragon is allowed to harm in any mode. */
    public static boolean isHuntable(SoulfireDragonEntity dragon, @Nullable LivingEntity target) {
        // The cheap liveness and same-level checks run before isFriendOf, and the dragon never
        // counts as its own target.
        return target != null
            && target != dragon
            && target.m_6084_()
            && !target.m_213877_()
            && target.m_9236_() == dragon.m_9236_()
            && target.m_5789_()
            && !isFriendOf(dragon, target);
    }

    /** Automatic targeting, following the spider queen's faction rules for the current order mode. */
    public static boolean isAutomaticEnemy(SoulfireDragonEntity dragon, @Nullable LivingEntity target) {
        // isHuntable gates both branches, so friends and protected entities are never automatic
        // enemies, even in a free-hunting mode.
        return isHuntable(dragon, target) && (dragon.getOrderMode().huntsFreely()
            ? SpiderMinionTargeting.isFreeAttackEnemyOf(dragon, target)
            : SpiderMinionTargeting.isNaturalEnemyOf(dragon, target));
    }

    /**
     * A free target choice is only allowed while the dragon is alive, not steered by a rider and
     * has no breath, forced target or move order.
     */
    public static boolean mayChooseTarget(SoulfireDragonEntity dragon) {
        // Any rider control or pending breath, forced target or move order blocks free target
        // choice.
        return dragon.m_6084_()
            && !dragon.isRiderControlled()
            && !dragon.hasBreathOrder()
            && dragon.getForcedTarget() == null
            && dragon.getMoveTarget() == null;
    }
}
