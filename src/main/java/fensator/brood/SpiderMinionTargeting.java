package fensator.brood;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;

import fensator.faction.QueenOwnerProtection;

/**
 * Who a unit is allowed to attack. Natural targeting follows the faction
 * rules; free-attack targeting allows any living, non-prop entity that is
 * not on the unit's own side.
 */
public final class SpiderMinionTargeting {
    private SpiderMinionTargeting() {}

    /**
     * Whether {@code candidate} is an enemy of {@code unit} under its current
     * order: none while combat is suppressed, free-attack rules for orders
     * that hunt freely, natural rules otherwise.
     */
    public static boolean isEnemy(CommandableMinion unit, LivingEntity candidate) {
        // Suppression overrides every order mode, including modes that hunt freely.
        if (unit.isCombatSuppressed()) {
            return false;
        }
        return unit.getOrderMode().huntsFreely()
                ? isFreeAttackEnemy(unit, candidate)
                : isNaturalEnemy(unit, candidate);
    }

    /**
     * Natural enemy: only while the unit has no forced target, and only when
     * its mob body would attack the candidate by the natural rules.
     */
    public static boolean isNaturalEnemy(CommandableMinion unit, LivingEntity candidate) {
        // While a forced target is set, natural targeting offers nothing else, so the unit stays
        // on that target.
        if (unit.getForcedTarget() != null) {
            return false;             // an explicit strike takes precedence
        }
        // A unit whose body is not a Mob never has natural enemies.
        return unit.asMinion() instanceof net.minecraft.world.entity.Mob body
                && isNaturalEnemyOf(body, candidate);
    }

    /** Entity-level core of {@link #isNaturalEnemy}. */
    public static boolean isNaturalEnemyOf(net.minecraft.world.entity.Mob body,
                                           LivingEntity candidate) {
        // Owner protection is checked first, so neither the villager option nor the faction rules
        // can override it.
        if (!QueenOwnerProtection.mayAttack(body, candidate)) {
            return false;
        }
        // Optionally leave village civilians alone.
        if (fensator.config.HungryCraftConfig.broodSpidersIgnoreVillagers()
                && candidate.m_6095_().m_204039_(
                        fensator.brood.BroodEntityTags.VILLAGE_CIVILIANS)) {
            return false;
        }
        return fensator.faction.FactionTargeting
                .shouldFactionGoalAttack(body, candidate);
    }

    /**
     * Free-attack enemy: only while the unit has no forced target; never the
     * unit itself.
     */
    public static boolean isFreeAttackEnemy(CommandableMinion unit, LivingEntity candidate) {
        // Follows the same forced-target rule as natural targeting. Null arguments return false
        // instead of throwing.
        if (unit == null || candidate == null || candidate == unit.asMinion()
                || unit.getForcedTarget() != null) {
            return false;
        }
        return isFreeAttackEnemyOf(unit.asMinion(), candidate);
    }

    /** Entity-level core of {@link #isFreeAttackEnemy}. */
    public static boolean isFreeAttackEnemyOf(LivingEntity body, LivingEntity candidate) {
        if (body == null || candidate == null || candidate == body) {
            return false;
        }
        // The order is owner protection, then own side, then prop, then presence. Any one of them
        // failing rejects the candidate.
        if (!QueenOwnerProtection.mayAttack(body, candidate)) {
            return false;
        }
        // Never the own side.
        if (isOwnSideOf(body, candidate)) {
            return false;
        }
        if (isProp(candidate)) {
            return false;
        }
        // Alive, present and in the same level; players only when neither
        // creative nor spectator.
        if (!candidate.m_6084_() || candidate.m_213877_()
                || candidate.m_9236_() != body.m_9236_()) {
            return false;
        }
        return !(candidate instanceof net.minecraft.world.entity.player.Player p
                && (p.m_7500_() || p.m_5833_()));
    }

    /** A prop is not pickable or is an armor stand. */
    public static boolean isProp(LivingEntity candidate) {
        // Per the doc above, an unpickable entity is a prop even when it is alive.
        return !candidate.m_6087_()
                || candidate instanceof net.minecraft.world.entity.decoration.ArmorStand;
    }

    /** True when both entities have the same known owner. */
    private static boolean isOwnSideOf(LivingEntity body, LivingEntity candidate) {
        // An entity without a known owner is never on anyone's own side, so two ownerless mobs may
        // still fight each other.
        UUID owner = QueenOwnerProtection.ownerOf(body);
        return owner != null && owner.equals(QueenOwnerProtection.ownerOf(candidate));
    }

    /**
     * The unit must be non-null, because there is no null check here.
     */
    public static boolean isOwnSide(CommandableMinion unit, LivingEntity candidate) {
        return isOwnSideOf(unit.asMinion(), candidate);
    }

    /** Whether the unit may be ordered to attack {@code candidate}: alive,
     *  present, in the same level, not a creative or spectator player, and
     *  allowed by owner protection. */
    public static boolean isAttackable(@javax.annotation.Nullable CommandableMinion unit,
                                       @javax.annotation.Nullable LivingEntity candidate) {
        // Unlike the free-attack rules, this does not exclude own-side units or props, and it
        // ignores forced targets and combat suppression.
        return unit != null && candidate != null
                && candidate.m_6084_() && !candidate.m_213877_()
                && candidate.m_9236_() == unit.asMinion().m_9236_()
                && !(candidate instanceof net.minecraft.world.entity.player.Player p
                        && (p.m_7500_() || p.m_5833_()))
                && QueenOwnerProtection.mayAttack(unit.asMinion(), candidate);
    }

}
