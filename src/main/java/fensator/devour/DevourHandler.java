package fensator.devour;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import fensator.FensaTor;
import fensator.beast.QueenBeastBite;
import fensator.beast.QueenBeastState;
import fensator.player.QueenDataCapability;
import fensator.progression.QueenSkills;
import fensator.stomach.StomachCell;
import fensator.stomach.StomachCellManager;
import fensator.stomach.StomachHudBroadcast;
import fensator.stomach.StomachTeleport;

/**
 * Resolves the devour bite of the transformed queen: loads the owner's
 * stomach cell and moves the eligible targets in front of her inside.
 */
public final class DevourHandler {

    private DevourHandler() {
    }

    /**
     * Resolves one devour bite. The return value is the number of prisoners
     * verified in the stomach, not simply how many candidates were seen.
     */
    public static int tryDevour(ServerPlayer beast) {
        // Any failed precondition returns 0 before the feedback, so nothing moves and nothing is
        // shown.
        if (!QueenDataCapability.isQueen(beast)
                || !QueenBeastState.isTransformed(beast)
                || !beast.m_6084_()
                || beast.m_5833_()
                || !(beast.m_9236_() instanceof ServerLevel)) {
            return 0;
        }
        if (!QueenSkills.has(beast, QueenSkills.GIANT_DEVOUR)) {
            return 0;
        }
        MinecraftServer server = beast.m_20194_();
        ServerLevel stomach = StomachCellManager.stomachLevel(server);
        // Without either one there is no cell to move prisoners into.
        if (server == null || stomach == null) {
            return 0;
        }

        Vec3 forward = QueenBeastBite.horizontalForward(beast);
        // This is the horizontal perpendicular of forward. For example, forward (1, 0, 0) gives
        // side (0, 0, 1).
        Vec3 side = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);

        // Collect the eligible targets in front of the beast.
        List<LivingEntity> targets = new ArrayList<>(QueenBeastBite.targetsInFront(
                beast,
                forward,
                side,
                target -> DevourTargets.eligible(beast, target)));

        // The feedback plays even when the bite catches nothing.
        DevourFeedback.devour(beast, forward);
        if (targets.isEmpty()) {
            return 0;
        }

        StomachCell cell = StomachCellManager.cellFor(server, beast.m_20148_());
        // Load and verify the cell before the first prisoner moves.
        StomachCellManager.loadCell(stomach, cell);
        if (!StomachCellManager.isLoaded(cell)) {
            FensaTor.LOGGER.warn(
                    "The stomach cell of {} could not be loaded, devour refused",
                    beast.m_20148_());
            return 0;
        }

        // Accepted counts only the prisoners verified inside. The slot count advances for each
        // target that got a spot, even if that target's swallow later fails.
        int accepted = 0;
        int slot = 0;
        for (LivingEntity target : targets) {
            // Targets that died, vanished or carry passengers are skipped.
            if (target.m_213877_()
                    || !target.m_6084_()
                    || !target.m_20197_().isEmpty()) {
                continue;
            }
            if (target.m_20159_()) {
                // Prisoners enter without their vehicle.
                target.m_8127_();
            }
            Vec3 spot = DevourPlacement.spotFor(stomach, cell, target, slot);
            if (spot == null) {
                // No place in the cell for this target.
                continue;
            }
            // Skipped targets do not use up a slot, so the spots stay dense.
            slot++;
            if (swallow(target, stomach, cell, spot, beast.m_146908_())) {
                accepted++;
            }
        }
        if (accepted <= 0) {
            return 0;
        }
        // The HUD update is sent only when at least one prisoner arrived.
        StomachHudBroadcast.send(stomach, cell);
        return accepted;
    }

    /**
     * Exceptions from the move are logged and count as a miss, so one failure does not stop the
     * rest of the loop.
     */
    private static boolean swallow(
            LivingEntity target, ServerLevel stomach, StomachCell cell, Vec3 spot, float yaw) {
        try {
            StomachTeleport.move(target, stomach, spot.f_82479_, spot.f_82480_, spot.f_82481_, yaw);
        } catch (RuntimeException exception) {
            FensaTor.LOGGER.error(
                    "A {} could not be swallowed", target.m_6095_(), exception);
            return false;
        }
        // A move across worlds can replace the entity with a copy that keeps its UUID.
        Entity moved = target.m_213877_() ? stomach.m_8791_(target.m_20148_()) : target;
        // Swallowed only if the target really ended up inside the cell.
        return moved != null && moved.m_9236_() == stomach
                && !moved.m_213877_()
                && cell.contains(moved.m_20185_(), moved.m_20186_() + moved.m_20206_() * 0.5, moved.m_20189_());
    }
}
