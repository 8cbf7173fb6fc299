package fensator.faction;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

import fensator.FensaTor;
import fensator.compat.modulargolems.ModularGolemsCompat;
import fensator.player.QueenDataCapability;
import fensator.world.QueenEntityTags;

/**
 * The single place that answers "who belongs to whom, and what do they
 * think of each other".
 *
 * Membership is read from {@link FactionTags} by entity TYPE.  Relations
 * are read from the table; the legacy exception (monsters tagged as always
 * hostile to the spider queen) is applied as an override on top.
 */
public final class FactionResolver {
    private FactionResolver() {
    }

    /** Types that already warned about landing in two factions - once per type */
    private static final Set<EntityType<?>> WARNED_MULTI_TAG = ConcurrentHashMap.newKeySet();

    /**
     * Which faction this entity belongs to.
     *
     * <p>Players: a queen is her own faction, everyone else is a human.
     *
     * <p>Mobs: read from the type tags.  A Modular Golems golem without a
     * faction tag (and not tagged as having none) belongs to the village.
     */
    public static FactionId getFaction(@Nullable Entity entity) {
        // A null entity fails the instanceof as well, so null and non-living entities both get
        // NONE.
        if (!(entity instanceof LivingEntity living)) {
            return FactionId.NONE;
        }
        // Players are decided by queen status alone. Their type tags are never read.
        if (living instanceof Player player) {
            return QueenDataCapability.isQueen(player) ? FactionId.QUEEN : FactionId.HUMAN;
        }
        FactionId typed = factionOfType(living.m_6095_());
        // NO_FACTION also returns here, so a golem tagged as having no faction is not pulled into
        // the village below.
        if (typed != FactionId.NONE || living.m_6095_().m_204039_(FactionTags.NO_FACTION)) {
            return typed;
        }
        if (ModularGolemsCompat.isGolem(living)) {
            return FactionId.VILLAGE;
        }
        return FactionId.NONE;
    }

    /**
     * Faction by TYPE alone.  Types only in
     * {@link FactionTags#VILLAGE_DEFENDERS} fall back to the village.
     *
     * <p>A type in two faction tags is resolved by the priority order
     * below, and the conflict is reported once per type.
     */
    public static FactionId factionOfType(EntityType<?> type) {
        // NO_FACTION beats every other tag, including VILLAGE_DEFENDERS.
        if (type.m_204039_(FactionTags.NO_FACTION)) {
            return FactionId.NONE;
        }
        boolean queen = type.m_204039_(FactionTags.QUEEN_FACTION);
        boolean human = type.m_204039_(FactionTags.HUMAN_FACTION);
        boolean village = type.m_204039_(FactionTags.VILLAGE_FACTION);
        boolean illager = type.m_204039_(FactionTags.ILLAGER_FACTION);
        boolean fortress = type.m_204039_(FactionTags.NETHER_FORTRESS_FACTION);
        boolean piglin = type.m_204039_(FactionTags.PIGLIN_FACTION);
        boolean monster = type.m_204039_(FactionTags.MONSTER_FACTION);

        // The first true tag wins. A type tagged ILLAGER and MONSTER becomes ILLAGER.
        // VILLAGE_DEFENDERS is read only when no faction tag matched.
        FactionId primary = queen ? FactionId.QUEEN
                : human ? FactionId.HUMAN
                : village ? FactionId.VILLAGE
                : illager ? FactionId.ILLAGER
                : fortress ? FactionId.NETHER_FORTRESS
                : piglin ? FactionId.PIGLIN
                : monster ? FactionId.MONSTER
                : type.m_204039_(FactionTags.VILLAGE_DEFENDERS) ? FactionId.VILLAGE
                : FactionId.NONE;

        // VILLAGE_DEFENDERS is not counted, so a defender with one faction tag never warns.
        int count = (queen ? 1 : 0) + (human ? 1 : 0) + (village ? 1 : 0)
                + (illager ? 1 : 0) + (fortress ? 1 : 0) + (piglin ? 1 : 0)
                + (monster ? 1 : 0);
        // add() returns false for a type already in the set, so each type warns at most once. The
        // concurrent set keeps that check-and-add atomic.
        if (count > 1 && WARNED_MULTI_TAG.add(type)) {
            FensaTor.LOGGER.warn(
                    "[Faction] {} is listed in {} faction tags, the priority order decided for {} - see FactionTags",
                    EntityType.m_20613_(type), count, primary.id());
        }
        return primary;
    }

    /** Whether the type is tagged as a village defender */
    public static boolean isVillageDefender(EntityType<?> type) {
        return type.m_204039_(FactionTags.VILLAGE_DEFENDERS);
    }

    /** How {@code source}'s faction regards {@code target} */
    public static FactionRelation resolve(@Nullable LivingEntity source, @Nullable LivingEntity target) {
        if (source == null || target == null) {
            return FactionRelation.PASS_THROUGH;
        }
        // Identity comes before the table, so an entity is FRIENDLY to itself even where its
        // faction passes through its own members.
        if (source == target) {
            return FactionRelation.FRIENDLY;
        }
        // Only the target is reduced to its faction. The source stays concrete so its type can
        // trigger the legacy override.
        return withLegacyOverrides(source, getFaction(target));
    }

    /** How {@code source} regards a whole target faction */
    public static FactionRelation relationTowards(@Nullable Mob source, FactionId targetFaction) {
        if (source == null) {
            return FactionRelation.PASS_THROUGH;
        }
        return withLegacyOverrides(source, targetFaction);
    }

    /** The bare table, for callers without concrete entities at hand */
    public static FactionRelation relationBetween(FactionId source, FactionId target) {
        // NONE on either side means no opinion at all.
        if (source == FactionId.NONE || target == FactionId.NONE) {
            return FactionRelation.PASS_THROUGH;
        }
        if (source == target) {
            // These five ignore their own members rather than befriending them. Only HUMAN and
            // VILLAGE are FRIENDLY within themselves.
            if (source == FactionId.MONSTER || source == FactionId.ILLAGER
                    || source == FactionId.NETHER_FORTRESS || source == FactionId.PIGLIN
                    || source == FactionId.QUEEN) {
                return FactionRelation.PASS_THROUGH;
            }
            return FactionRelation.FRIENDLY;
        }
        // Each pair is read from the source's side and need not be symmetric. VILLAGE to MONSTER
        // is HOSTILE, while MONSTER to VILLAGE is NEUTRAL.
        if (source == FactionId.QUEEN) {
            return target == FactionId.MONSTER || target == FactionId.PIGLIN
                    ? FactionRelation.NEUTRAL : FactionRelation.HOSTILE;
        }
        if (source == FactionId.HUMAN) {
            if (target == FactionId.VILLAGE) {
                return FactionRelation.NEUTRAL;
            }
            return target == FactionId.PIGLIN
                    ? FactionRelation.PASS_THROUGH : FactionRelation.HOSTILE;
        }
        if (source == FactionId.VILLAGE) {
            if (target == FactionId.QUEEN || target == FactionId.MONSTER
                    || target == FactionId.ILLAGER || target == FactionId.NETHER_FORTRESS) {
                return FactionRelation.HOSTILE;
            }
            return target == FactionId.PIGLIN
                    ? FactionRelation.PASS_THROUGH : FactionRelation.NEUTRAL;
        }
        if (source == FactionId.ILLAGER || source == FactionId.NETHER_FORTRESS) {
            return target == FactionId.QUEEN || target == FactionId.HUMAN || target == FactionId.VILLAGE
                    ? FactionRelation.HOSTILE : FactionRelation.NEUTRAL;
        }
        if (source == FactionId.PIGLIN) {
            // Piglins hold an opinion only of the queen. Every other faction passes through.
            return target == FactionId.QUEEN ? FactionRelation.NEUTRAL : FactionRelation.PASS_THROUGH;
        }
        // MONSTER
        return target == FactionId.HUMAN ? FactionRelation.HOSTILE : FactionRelation.NEUTRAL;
    }

    /**
     * The table plus the override that predates it: a MONSTER member whose
     * type is tagged always-hostile to the spider queen hates the queen
     * where the table says NEUTRAL.
     */
    private static FactionRelation withLegacyOverrides(LivingEntity source, FactionId targetFaction) {
        // The source faction goes through getFaction, so player queens and golems follow the same
        // rules as tagged mobs.
        FactionId mine = getFaction(source);

        FactionRelation relation = relationBetween(mine, targetFaction);
        // This only turns NEUTRAL into HOSTILE. The table always gives MONSTER to QUEEN as
        // NEUTRAL, so any monster with the tag is hostile to her.
        if (relation == FactionRelation.NEUTRAL
                && targetFaction == FactionId.QUEEN
                && mine == FactionId.MONSTER
                && source.m_6095_().m_204039_(QueenEntityTags.ALWAYS_HOSTILE_TO_SPIDER_QUEEN)) {
            return FactionRelation.HOSTILE;
        }
        return relation;
    }
}
