package fensator.progression;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import fensator.network.HungryCraftNetwork;
import fensator.network.S2CProgressionSnapshotPacket;
import fensator.network.S2CSkillStatePacket;
import fensator.soul.Souls;

/**
 * The server-side entry point of progression. The network handlers call
 * this, they decide nothing themselves.
 */
public final class ProgressionService {

    private ProgressionService() {
    }

    /** Seats the player at the Core and opens the screen. */
    public static void openInterface(ServerPlayer player, BlockPos corePos) {
        // Opening replaces any earlier session of this player, so a previously seated Core stops
        // being valid.
        ProgressionSessions.open(player, corePos);
        sendSnapshot(player, corePos, true);
    }

    /**
     * Seating, without the screen opening.
     *
     * The seat is granted and the snapshot sent, the screen stays closed.
     */
    public static void prepareSeat(ServerPlayer player, BlockPos corePos) {
        ProgressionSessions.open(player, corePos);
        sendSnapshot(player, corePos, false);
    }

    /**
     * The snapshot carries the current definition, so the client prices levels with the same
     * numbers as the server.
     */
    public static void sendSnapshot(ServerPlayer player, BlockPos corePos, boolean openScreen) {
        HungryCraftNetwork.sendToPlayer(
                new S2CProgressionSnapshotPacket(ProgressionSnapshot.of(player, corePos), openScreen),
                player);
    }

    /** Sends only the skill state, not the whole snapshot. */
    public static void sendSkillState(ServerPlayer player) {
        HungryCraftNetwork.sendToPlayer(new S2CSkillStatePacket(QueenSkills.of(player)), player);
    }

    public static ProgressionFeedback unlockSkill(ServerPlayer player, BlockPos corePos, ResourceLocation skillId) {
        // Every check below runs before spendSouls, so each refusal returned ahead of it leaves
        // souls and skills untouched.
        if (!ProgressionSessions.isValid(player, corePos)) {
            return ProgressionFeedback.DENIED;
        }

        // A skill that does not exist, or that is disabled, simply
        // cannot be unlocked.
        SkillNodeDefinition node = SkillNodes.find(skillId).orElse(null);
        if (node == null || !node.enabled()) {
            return ProgressionFeedback.UNKNOWN_SKILL;
        }

        SkillState state = QueenSkills.state(player, node);
        if (state == SkillState.UNLOCKED) {
            return ProgressionFeedback.ALREADY_UNLOCKED;
        }
        // Any state other than UNLOCKED and LOCKED is treated as purchasable.
        if (state == SkillState.LOCKED) {
            return ProgressionFeedback.SKILL_LOCKED;
        }

        // The last thing spent: everything else had to be true first.
        if (!Souls.spendSouls(player, node.soulCost())) {
            return ProgressionFeedback.INSUFFICIENT_SOULS;
        }

        // Order matters: flag purchased before the runtime observes anything,
        // during the checks above nothing has been touched.
        QueenSkills.unlock(player, node.id());
        QueenSkills.refreshRuntime(player);

        return ProgressionFeedback.SKILL_OK;
    }

    public static ProgressionFeedback upgrade(ServerPlayer player, BlockPos corePos, int targetLevel) {
        if (!ProgressionSessions.isValid(player, corePos)) {
            return ProgressionFeedback.DENIED;
        }

        // Read once, so the max and the cost come from the same definition even if a reload swaps
        // it mid-request.
        ProgressionDefinition definition = ProgressionDefinitions.current();
        int current = QueenLevels.getLevel(player);

        // Only the next level can be bought: a stale or repeated request is
        // refused instead of paying twice and skipping a level.
        if (targetLevel != current + 1) {
            return ProgressionFeedback.NOT_THE_NEXT_LEVEL;
        }

        // Checked after the next-level rule. With max 200 and the Queen at 200, asking for 201
        // gives ALREADY_MAX_LEVEL, while asking for 200 gives NOT_THE_NEXT_LEVEL.
        if (targetLevel > definition.maxLevel()) {
            return ProgressionFeedback.ALREADY_MAX_LEVEL;
        }

        long cost = definition.costToReach(targetLevel);
        if (!Souls.spendSouls(player, cost)) {
            return ProgressionFeedback.INSUFFICIENT_SOULS;
        }

        QueenLevels.setLevel(player, targetLevel);

        return ProgressionFeedback.UPGRADE_OK;
    }

}
