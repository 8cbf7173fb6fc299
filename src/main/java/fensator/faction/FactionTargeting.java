package fensator.faction;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;

import fensator.compat.modulargolems.ModularGolemsCompat;
import fensator.config.HungryCraftConfig;
import fensator.world.QueenVillageHostility;

/**
 * The targeting checks that ask the faction matrix, with the exceptions
 * for golem pairs, the queen's side, village hostility and generic
 * hostile monsters applied on top.
 */
public final class FactionTargeting {
    private FactionTargeting() {
    }

    /**
     * Should the faction goal attack {@code target}?  HOSTILE always,
     * NEUTRAL only when {@code source} remembers being attacked by it.
     * Creative and spectator players are never attacked.
     */
    public static boolean shouldFactionGoalAttack(Mob source, LivingEntity target) {
        if (source == null || target == null || source == target
                || target.m_213877_() || !target.m_6084_()) {
            return false;
        }
        if (target instanceof Player player && (player.m_7500_() || player.m_5833_())) {
            return false;
        }
        // FRIENDLY and PASS_THROUGH both land in default and never attack.
        return switch (getRelation(source, target)) {
            case HOSTILE -> true;
            case NEUTRAL -> remembersTheAttack(source, target);
            default -> false;
        };
    }

    /** The relation between two concrete entities, including all exceptions */
    public static FactionRelation getRelation(@Nullable Entity source, @Nullable Entity target) {
        if (!(source instanceof LivingEntity attacker) || !(target instanceof LivingEntity victim)) {
            return FactionRelation.PASS_THROUGH;
        }
        if (source == target) {
            return FactionRelation.FRIENDLY;
        }
        // The target checks run before any exception, so no exception can make such a target
        // attackable.
        if (victim.m_213877_() || !victim.m_6084_()) {
            return FactionRelation.PASS_THROUGH;
        }
        // Order matters: every exception returns before the table is reached. A friendly golem
        // pair outranks all faction rules.
        if (ModularGolemsCompat.isFriendlyPair(attacker, victim)) {
            return FactionRelation.FRIENDLY;
        }
        FactionId mine = FactionResolver.getFaction(attacker);
        // A factionless attacker has no opinion, not even of generic hostile monsters.
        if (mine == FactionId.NONE) {
            return FactionRelation.PASS_THROUGH;
        }
        FactionId theirs = FactionResolver.getFaction(victim);
        // village units only go for the queen while village hostility allows it
        if (mine == FactionId.VILLAGE && theirs == FactionId.QUEEN && attacker instanceof Mob villageUnit
                && !villageMayHuntQueen(villageUnit, victim)) {
            return FactionRelation.PASS_THROUGH;
        }
        // This runs after the village gate but before the generic monster rule. A queen-side
        // monster is therefore spared by the queen.
        if (QueenColonyRelations.isQueenSideFriendly(attacker, victim)) {
            return FactionRelation.FRIENDLY;
        }
        // humans, villages and the queen fight untagged hostile monsters
        if ((mine == FactionId.HUMAN || mine == FactionId.VILLAGE || mine == FactionId.QUEEN)
                && isGenericHostileMonster(victim)) {
            // Without this rule, the table would give PASS_THROUGH for these NONE-faction targets.
            return FactionRelation.HOSTILE;
        }
        return FactionResolver.resolve(attacker, victim);
    }

    /** A monster without any faction (and not tagged as having none) */
    public static boolean isGenericHostileMonster(@Nullable LivingEntity candidate) {
        // NO_FACTION is checked first, so an explicitly factionless Monster subclass is left
        // alone.
        if (candidate == null || candidate.m_6095_().m_204039_(FactionTags.NO_FACTION)) {
            return false;
        }
        FactionId faction = FactionResolver.getFaction(candidate);
        if (faction != FactionId.NONE) {
            return false;
        }
        // Either the class or the type's category is enough.
        return candidate instanceof Monster || candidate.m_6095_().m_20674_() == MobCategory.MONSTER;
    }

    /**
     * Should a MONSTER drop the queen as its current target?  Only when it
     * was not attacked by her and the matrix calls her NEUTRAL.
     */
    public static boolean shouldSuppressExistingTarget(Mob source, LivingEntity target) {
        if (source == null || target == null || source == target) {
            return false;
        }
        FactionId mine = FactionResolver.getFaction(source);
        // Only a MONSTER holding the queen as its target can be suppressed.
        if (mine != FactionId.MONSTER || FactionResolver.getFaction(target) != FactionId.QUEEN) {
            return false;
        }
        // a monster that was attacked keeps its target
        if (remembersTheAttack(source, target)) {
            return false;
        }
        // Monsters tagged always-hostile get HOSTILE from the override here, so they keep their
        // target.
        return FactionResolver.resolve(source, target) == FactionRelation.NEUTRAL;
    }

    /** Whether a mob's faction warrants its own targeting goal at all */
    public static boolean needsFactionGoal(Mob mob) {
        // PIGLIN, QUEEN and NONE get no goal of their own.
        return switch (FactionResolver.getFaction(mob)) {
            case HUMAN, MONSTER, ILLAGER, NETHER_FORTRESS -> true;
            // only village defenders and golems
            case VILLAGE -> FactionResolver.isVillageDefender(mob.m_6095_()) || ModularGolemsCompat.isGolem(mob);
            default -> false;
        };
    }

    private static boolean remembersTheAttack(Mob source, LivingEntity target) {
        // remembered aggro, or the last mob that hurt the source
        return FactionAggroMemory.isAngryAt(source, target) || source.m_21188_() == target;
    }

    /**
     * May this village unit go for the queen?  Never with village hostility
     * switched off; a player queen only while she is active, not exempted
     * as a hero, and not ignored by this unit.
     */
    private static boolean villageMayHuntQueen(Mob source, LivingEntity queen) {
        // With the config off, no village unit hunts any queen, player or not.
        if (!HungryCraftConfig.villageHostilityEnabled()) {
            return false;
        }
        if (queen instanceof Player player) {
            return QueenVillageHostility.isActiveQueen(player)
                    && !QueenVillageHostility.isExemptByHero(player)
                    && !QueenVillageHostility.ignoresSpiderQueen(source);
        }
        // A non-player QUEEN-faction entity is hunted whenever hostility is on.
        return true;
    }
}
