/*
 * Static predicates shared by both target goals and by HumanCombatantEntity.mayFight. A candidate
 * is attackable for one of three reasons: it is a live queen-faction player passing the player
 * checks, it is a hostile monster decided by faction or by a generic check, or, with band aggro
 * on, threat memory holds a positive score for it. mayPickBandTarget adds band-state gating, which
 * only the goals use when choosing a new target.
 */
package fensator.entity;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import fensator.config.HungryCraftConfig;
import fensator.faction.FactionId;
import fensator.faction.FactionResolver;
import fensator.faction.FactionTargeting;
import fensator.hostility.HumanBandState;
import fensator.hostility.HumanThreatMemory;

/** Shared queen/monster target rules for {@link HumanCombatantEntity} AI goals. */
public final class HumanCombatantTargeting {
    private HumanCombatantTargeting() {
    }

    public static boolean isHostileQueen(@Nullable final LivingEntity candidate) {
        if (!(candidate instanceof Player player)) {
            return false;
        }
        // A player failing any of these four checks is never a queen target, whatever their
        // faction.
        if (!player.m_6084_() || player.m_213877_() || player.m_7500_() || player.m_5833_()) {
            return false;
        }
        return FactionResolver.getFaction(player) == FactionId.QUEEN;
    }

    public static boolean isAttackableTarget(
            final LivingEntity combatant,
            @Nullable final LivingEntity candidate) {
        if (candidate == null || candidate == combatant || candidate.m_213877_() || !candidate.m_6084_()) {
            return false;
        }
        return isHostileQueen(candidate)
                || isHostileMonster(combatant, candidate)
                || isProvoked(combatant, candidate);
    }

    /** True when {@code humanBandAggro} is on and the band's threat memory holds a positive score for the candidate. */
    public static boolean isProvoked(final LivingEntity combatant, @Nullable final LivingEntity candidate) {
        if (candidate == null || candidate == combatant || !HungryCraftConfig.humanBandAggro()) {
            return false;
        }
        // The score is looked up at the level's current m_46467_ time; a score of exactly 0 does
        // not count as provoked.
        return HumanThreatMemory.scoreOf(combatant, candidate, combatant.m_9236_().m_46467_()) > 0.0D;
    }

    /**
     * A returning band picks nothing; a band locked on a target only keeps that target;
     * otherwise a new target is allowed unless the band is at peace and was not provoked by it.
     */
    public static boolean mayPickBandTarget(final LivingEntity combatant, final LivingEntity candidate) {
        // The order matters: returning overrides everything, a lock admits only its own target,
        // and peace applies only when nothing is locked. For example, a locked band at peace still
        // accepts its locked target.
        final long now = combatant.m_9236_().m_46467_();
        if (HumanBandState.isReturning(combatant)) {
            return false;
        }
        if (HumanBandState.isLockedOn(combatant, candidate, now)) {
            return true;
        }
        if (HumanBandState.lockedTarget(combatant, now) != null) {
            return false;
        }
        return !HumanBandState.inPeace(combatant, now)
                || isProvoked(combatant, candidate);
    }

    public static boolean isHostileMonster(
            final LivingEntity combatant,
            @Nullable final LivingEntity candidate) {
        if (candidate == null || candidate == combatant || candidate.m_213877_() || !candidate.m_6084_()) {
            return false;
        }
        if (HungryCraftConfig.humanCombatantIgnoresMonsters()) {
            return false;
        }
        // A candidate with any faction is judged by that faction alone; only NONE falls through to
        // the generic monster check.
        final FactionId faction = FactionResolver.getFaction(candidate);
        if (faction != FactionId.NONE) {
            return faction == FactionId.MONSTER;
        }
        return FactionTargeting.isGenericHostileMonster(candidate);
    }

    public static boolean isTargetStillAllowed(
            final LivingEntity combatant,
            @Nullable final LivingEntity target) {
        // Continuing a fight uses the same three reasons as picking a target, but without
        // mayPickBandTarget's band-state gating.
        return target != null && isAttackableTarget(combatant, target);
    }
}
