package fensator.compat.iceandfire.ai;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;

import fensator.brood.BroodEntityTags;
import fensator.compat.iceandfire.NecromancyService;
import fensator.config.HungryCraftConfig;
import fensator.faction.FactionRelation;
import fensator.faction.FactionTargeting;
import fensator.faction.QueenOwnerProtection;

/**
 * Target rules for necromancy minions: natural prey hostile to the Queen, and free-attack prey that
 * is anything attackable not on the minion's side.
 */
public final class NecromancyHunting {
    private NecromancyHunting() {}

    /** A live, attackable entity in the minion's level other than the minion itself. */
    public static boolean isTarget(@Nullable Mob minion, @Nullable LivingEntity candidate) {
        // A null minion or candidate is never a target. Entities in another level are excluded
        // too.
        return minion != null && candidate != null
                && candidate != minion
                && candidate.m_6084_()
                && !candidate.m_213877_()
                && candidate.m_9236_() == minion.m_9236_()
                && minion.m_6779_(candidate);
    }

    /**
     * Whether {@code candidate} is a valid target not on the minion's side and hostile to the Queen's
     * faction. Without a Queen nothing is natural prey.
     */
    public static boolean isNaturalPrey(Mob minion, @Nullable Entity queen, LivingEntity candidate) {
        if (!isTarget(minion, candidate) || isOwnSide(minion, candidate)) {
            return false;
        }
        // Without a Queen there is no faction to judge against, so even hostile mobs are left
        // alone.
        if (queen == null) {
            return false;
        }
        // Village civilians are spared when the brood is configured to ignore villagers.
        if (HungryCraftConfig.broodSpidersIgnoreVillagers()
                && candidate.m_6095_().m_204039_(BroodEntityTags.VILLAGE_CIVILIANS)) {
            return false;
        }
        // Judged against the Queen, not the minion.
        return FactionTargeting.getRelation(queen, candidate) == FactionRelation.HOSTILE;
    }

    /**
     * Any valid target not on the minion's side, excluding props and creative or spectator players.
     */
    public static boolean isFreeAttackPrey(Mob minion, LivingEntity candidate) {
        if (!isTarget(minion, candidate) || isOwnSide(minion, candidate)) {
            return false;
        }
        if (isProp(candidate)) {
            return false;
        }
        // Creative and spectator players are skipped. Survival players who are not on the minion's
        // side remain prey.
        if (candidate instanceof Player player && (player.m_7500_() || player.m_5833_())) {
            return false;
        }
        return true;
    }

    /**
     * Whether {@code candidate} is on the minion's side: friendly to its contract, protected from it
     * by the Queen, or owned by the contract owner.
     */
    public static boolean isOwnSide(Mob minion, LivingEntity candidate) {
        // Any one of the three conditions puts the candidate on the minion's side. A candidate the
        // Queen protects counts as own side even when it is otherwise hostile.
        return NecromancyService.isFriendlyToContract(minion, candidate)
                || !QueenOwnerProtection.mayAttack(minion, candidate)
                || NecromancyService.contractOwner(minion)
                        .map(owner -> candidate instanceof OwnableEntity ownable && owner.equals(ownable.m_21805_()))
                        .orElse(false);
    }

    /** Entities that cannot be picked, and armour stands, count as props rather than creatures. */
    public static boolean isProp(LivingEntity candidate) {
        // Entities that fail the pick check, plus armour stands.
        return !candidate.m_6087_() || candidate instanceof ArmorStand;
    }
}
