/*
 * Contract the queen's command code uses on every controllable unit: order mode, anchor, owner,
 * forced target and errand state, plus defaulted helpers for ability display fields and position
 * queries. Default methods assume the implementor is itself a LivingEntity, reached through
 * asMinion. They use Mob features only when it is a Mob, otherwise doing nothing or returning
 * null.
 */
package fensator.brood;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

/**
 * Command facts and intentions the queen needs from every controllable unit.
 */
public interface CommandableMinion {
    /** By default, automatic combat is suppressed while a move errand is active. */
    default boolean isCombatSuppressed() { return isMovingToPost(); }

    /**
     * Temporary command is cleared first, then the target, so no errand or fight survives the
     * switch to FOLLOW.
     */
    default void followQueen() {
        clearTemporaryCommand();
        setAttackTarget(null);
        setOrderMode(SpiderOrderMode.FOLLOW);
        // Current navigation is stopped so the unit does not keep walking toward an earlier
        // destination.
        if (asMinion() instanceof Mob body) body.m_21573_().m_26573_();
    }

    @Nullable UUID getQueenOwnerUUID();
    SpiderOrderMode getOrderMode();
    void setOrderMode(SpiderOrderMode orderMode);
    @Nullable BlockPos getOrderAnchor();
    default boolean isCarryable() { return true; }
    default LivingEntity asMinion() { return (LivingEntity) this; }
    /**
     * Looks the owner up among online players on a server level; returns null without an owner
     * UUID, on the client, or when the owner is offline.
     */
    default @Nullable Player getOwnerPlayer() {
        UUID ownerId = getQueenOwnerUUID();
        return ownerId != null && asMinion().m_9236_() instanceof ServerLevel level
                ? level.m_7654_().m_6846_().m_11259_(ownerId) : null;
    }

    default @Nullable LivingEntity getAttackTarget() {
        return asMinion() instanceof Mob body ? body.m_5448_() : null;
    }

    /**
     * Either the mob's own target or a forced target counts as combat.
     */
    default boolean isInCombat() {
        return getAttackTarget() != null || getForcedTarget() != null;
    }

    default SpiderRank getRank() { return SpiderRank.DEFAULT; }

    /**
     * Ability display defaults mean a unit with no ability returns no name, inactive, zero
     * cooldown and no detail.
     */
    default @Nullable Component getUnitAbilityName() { return null; }
    default boolean isUnitAbilityActive() { return false; }
    default int getUnitAbilityCooldownSeconds() { return 0; }
    default @Nullable Component getUnitAbilityDetail() { return null; }

    /**
     * Does nothing when the implementor is not a Mob.
     */
    default void setAttackTarget(@Nullable LivingEntity target) {
        if (asMinion() instanceof Mob body) body.m_6710_(target);
    }

    /** True while an explicit move errand has not reached its commanded ground. */
    default boolean isMovingToPost() { return false; }

    /**
     * No-op by default, paired with isMovingToPost returning false for units without errands.
     */
    default void finishMoveToPost() {}

    default UUID unitId() { return asMinion().m_20148_(); }

    default BlockPos unitBlockPos() { return asMinion().m_20183_(); }

    default double unitDistanceSqrTo(Entity other) { return asMinion().m_20280_(other); }

    boolean isOwnedBy(@Nullable Player player);

    @Nullable LivingEntity getForcedTarget();
    void setForcedTarget(@Nullable LivingEntity target);
    void setMoveTo(BlockPos center, int range);
    void holdAt(BlockPos post);
    void freeAttackHere();
    boolean leaveFreeAttack();
    void rally();
    void clearTemporaryCommand();
    SpiderOrderMode cycleOrder();
}
