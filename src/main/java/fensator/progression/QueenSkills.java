package fensator.progression;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import fensator.ability.QueenPhysiology;
import fensator.attack.EmpoweredAttackHandler;
import fensator.beast.QueenBeastController;
import fensator.devour.DevourInput;
import fensator.player.QueenData;
import fensator.player.QueenDataCapability;
import fensator.stomach.StomachCoreArmorPolicy;

/**
 * The Queen's skill ids and the questions asked about them.
 *
 * <p>The unlocked set itself lives in {@link QueenData}; gates ask about a skill through
 * {@link #has}.
 *
 * <p>The <em>cost</em> of a skill does not live in code. It is data, in {@link
 * SkillNodeDefinition}, loaded from {@code data/<ns>/progression_skills/}.
 */
public final class QueenSkills {
    private static final String NAMESPACE = "spiderqueen_hungrycraft";

    private QueenSkills() {
    }

    public static final ResourceLocation VISCERAL_ENHANCEMENT = id("visceral_enhancement");
    public static final ResourceLocation QUEEN_STANCE = id("queen_stance");
    public static final ResourceLocation CHITIN_SHELL = id("chitin_shell");
    public static final ResourceLocation BROOD_QUEEN = id("brood_queen");
    public static final ResourceLocation CALAMITY_AFFINITY = id("calamity_affinity");
    public static final ResourceLocation QUEEN_BEAST = id("queen_beast");
    public static final ResourceLocation KNEEL = id("kneel");
    public static final ResourceLocation GIANT_DEVOUR = id("giant_devour");
    public static final ResourceLocation VISCERAL_ENHANCEMENT_II = id("visceral_enhancement_ii");
    public static final ResourceLocation QUEEN_SNIFF = id("queen_sniff");
    public static final ResourceLocation IMMORTAL_CONTRACT = id("immortal_contract");
    public static final ResourceLocation NECROMANCY_IV = id("necromancy_iv");
    public static final ResourceLocation NECROMANCY_I = id("necromancy_i");
    public static final ResourceLocation NECROMANCY_II = id("necromancy_ii");
    public static final ResourceLocation NECROMANCY_III = id("necromancy_iii");
    public static final ResourceLocation UNDEAD_ENHANCEMENT = id("undead_enhancement");
    public static final ResourceLocation UNDEAD_OVERLORD = id("undead_overlord");
    public static final ResourceLocation PURGATORY_FLAME = id("purgatory_flame");
    public static final ResourceLocation SOULFIRE_BALL = id("soulfire_ball");
    public static final ResourceLocation SOULFIRE_BLADE = id("soulfire_blade");
    public static final ResourceLocation SOULFIRE_BURST = id("soulfire_burst");
    public static final ResourceLocation SOULFIRE_STEED = id("soulfire_steed");
    public static final ResourceLocation SOULFIRE_LONGSWORD = id("soulfire_longsword");
    public static final ResourceLocation FATES_EDGE = id("fates_edge");

    /**
     * Every constant lives in NAMESPACE, so a loaded node matches one only when its file sits
     * under data/spiderqueen_hungrycraft/progression_skills/ with the same path.
     */
    private static ResourceLocation id(String name) {
        return ResourceLocation.fromNamespaceAndPath(NAMESPACE, name);
    }

    /** True iff the player has the skill unlocked; a missing player or skill is never unlocked. */
    public static boolean has(@Nullable Player player, @Nullable ResourceLocation skill) {
        if (player == null || skill == null) {
            return false;
        }

        // A player without Queen data reads as having nothing unlocked, the same as a null player.
        return QueenDataCapability.get(player)
                .map(data -> data.isSkillUnlocked(skill))
                .orElse(false);
    }

    /** All of the skills in the list. */
    public static boolean hasAll(@Nullable Player player, List<ResourceLocation> skills) {
        // An empty list is true for any player, a null one included; otherwise a null player fails
        // at the first skill.
        for (ResourceLocation skill : skills) {
            if (!has(player, skill)) {
                return false;
            }
        }

        return true;
    }

    /** The player's unlocked skills; empty for a missing player. Use {@link #unlock} and {@link #revoke} to change them. */
    public static Set<ResourceLocation> of(@Nullable Player player) {
        if (player == null) {
            return Set.of();
        }

        // A player without Queen data gets the same empty set as a null player.
        return QueenDataCapability.get(player)
                .map(QueenData::unlockedSkills)
                .orElse(Set.of());
    }

    /** Unlocks the skill and returns what the player's data reports. */
    public static boolean unlock(Player player, ResourceLocation skill) {
        // Null arguments return false even though the parameters are not marked nullable; false
        // also covers a player without Queen data.
        if (player == null || skill == null) {
            return false;
        }

        return QueenDataCapability.get(player)
                .map(data -> data.unlockSkill(skill))
                .orElse(false);
    }

    /** Revokes the skill and returns what the player's data reports. */
    public static boolean revoke(Player player, ResourceLocation skill) {
        if (player == null || skill == null) {
            return false;
        }

        return QueenDataCapability.get(player)
                .map(data -> data.revokeSkill(skill))
                .orElse(false);
    }

    /**
     * A node's state <em>to this player</em>, computed from the player's level and unlocked set.
     */
    public static SkillState state(@Nullable Player player, SkillNodeDefinition node) {
        // The node's parents serve as prerequisites; enabled is not looked at, so a disabled node
        // still gets a state.
        return stateOf(QueenLevels.getLevel(player), of(player), node.requiredLevel(), node.id(), node.parents());
    }

    /**
     * {@link #state}'s rule with the inputs spelled out.
     */
    public static SkillState stateOf(int queenLevel,
            Set<ResourceLocation> unlocked,
            int requiredLevel,
            ResourceLocation nodeId,
            List<ResourceLocation> prerequisites) {
        // Checked first, so a held skill stays UNLOCKED even if the level now falls short or a
        // prerequisite was revoked.
        if (unlocked.contains(nodeId)) {
            return SkillState.UNLOCKED;
        }

        // Level and prerequisites both lead to LOCKED, so their order changes only which check
        // ends the call. Example: level 3 against required 5 is LOCKED whatever is unlocked.
        if (queenLevel < requiredLevel) {
            return SkillState.LOCKED;
        }

        // A node without prerequisites is AVAILABLE as soon as the level is met.
        for (ResourceLocation parent : prerequisites) {
            if (!unlocked.contains(parent)) {
                return SkillState.LOCKED;
            }
        }

        return SkillState.AVAILABLE;
    }

    /**
     * The prerequisites a node still owes. The level requirement is not part of this and is
     * checked separately.
     */
    public static List<ResourceLocation> missingPrerequisites(Set<ResourceLocation> unlocked,
            List<ResourceLocation> prerequisites) {
        // Keeps the prerequisites' order and any repeats; empty when every prerequisite is held.
        List<ResourceLocation> missing = new ArrayList<>();
        for (ResourceLocation parent : prerequisites) {
            if (!unlocked.contains(parent)) {
                missing.add(parent);
            }
        }
        return missing;
    }

    /**
     * Re-derives every runtime effect that depends on the unlocked set, to be called after a
     * skill was written.
     */
    public static void refreshRuntime(ServerPlayer player) {
        if (player == null) {
            return;
        }

        // Every re-derivation runs unconditionally, so one call after any skill write covers all
        // of them.
        QueenPhysiology.updateArmor(player);
        StomachCoreArmorPolicy.refreshForOwner(player);
        QueenBeastController.reconcile(player);

        // Only the absence of a skill clears input state here; holding QUEEN_STANCE or
        // GIANT_DEVOUR leaves those handlers untouched.
        if (!has(player, QUEEN_STANCE)) {
            EmpoweredAttackHandler.clearArmed(player);
        }

        if (!has(player, GIANT_DEVOUR)) {
            DevourInput.clear(player);
        }
    }
}
