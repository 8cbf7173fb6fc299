package fensator.stomach;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.FensaTor;

/**
 * Releases a stomach owner's cell when the owner dies or logs out: the
 * contents are moved out (or, on a death inside the own cell, removed) and
 * the cell is closed ({@link StomachCellManager#closeCell}).
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class StomachRelease {

    /**
     * Owners whose stomach was already released since their last respawn;
     * a death releases it only once.
     */
    private static final java.util.Set<java.util.UUID> RELEASED = new java.util.HashSet<>();

    /** Radius of the landing spots around the anchor. */
    private static final double SPREAD_RADIUS = 1.5;

    private StomachRelease() {
    }

    /** Lets the owner's next death release their stomach again. */
    public static void onRespawn(UUID owner) {
        // Removing a UUID that was never added does nothing, so any respawn can call this.
        RELEASED.remove(owner);
    }

    /** Drives {@link #onOwnerLogout} from the logout event. */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            onOwnerLogout(player);
        }
    }

    /** Every respawn resets the once-per-death guard. */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        onRespawn(event.getEntity().m_20148_());
    }

    /**
     * Owner logged out: a loaded, non-empty cell is emptied and closed. The
     * contents land at the owner's saved anchor if the owner is in the
     * stomach dimension, otherwise at the owner's position.
     */
    public static void onOwnerLogout(ServerPlayer owner) {
        if (owner == null || owner.m_20194_() == null) {
            return;
        }
        StomachCell cell = StomachOwnership.allocatedCellOf(owner.m_20194_(), owner.m_20148_()).orElse(null);
        ServerLevel stomach = StomachCellManager.stomachLevel(owner.m_20194_());
        // On logout, an unloaded cell is left as it is.
        if (cell == null || stomach == null || !StomachCellManager.isLoaded(cell)) {
            return;
        }
        // An empty cell stays open on logout; only a non-empty one is closed.
        if (StomachContents.isEmpty(stomach, cell)) {
            return; // nothing to release
        }
        StomachSavedData.Anchor anchor = StomachSavedData.get(owner.m_20194_())
                .anchorOf(owner.m_20148_()).orElse(null);
        // If no level exists for the anchor's dimension, the fallback level is used and the anchor
        // is dropped, so the owner's own coordinates become the landing point.
        ServerLevel overworld = anchor == null ? null : owner.m_20194_().m_129880_(anchor.dimension());
        if (overworld == null) {
            overworld = owner.m_20194_().m_129783_();
            anchor = null;
        }
        // Inside the stomach dimension the saved anchor is the landing point.
        double sx = anchor != null && owner.m_9236_().m_46472_().equals(StomachCellManager.DIMENSION)
                ? anchor.x() : owner.m_20185_();
        double sy = anchor != null && owner.m_9236_().m_46472_().equals(StomachCellManager.DIMENSION)
                ? anchor.y() : owner.m_20186_();
        double sz = anchor != null && owner.m_9236_().m_46472_().equals(StomachCellManager.DIMENSION)
                ? anchor.z() : owner.m_20189_();
        // Outside the stomach dimension the owner's own level goes with the owner's coordinates;
        // inside it, the anchor's level or the fallback. The coordinates are floored to a block position.
        if (!owner.m_9236_().m_46472_().equals(StomachCellManager.DIMENSION)) {
            overworld = (ServerLevel) owner.m_9236_();
        }
        releaseInto(overworld, stomach, cell, net.minecraft.core.BlockPos.m_274561_(sx, sy, sz),
                owner.m_146908_(), owner.m_146909_());
        // The cell is closed only after every occupant has been moved.
        StomachCellManager.closeCell(stomach, cell);
        FensaTor.LOGGER.info(
                "The stomach of {} was released because its owner logged out",
                owner.m_20148_());
    }

    /**
     * The owner dies: their cell is emptied and closed.
     *
     * @param victim the dying entity; only server players are handled.
     */
    public static void onOwnerDeath(LivingEntity victim) {
        if (!(victim instanceof ServerPlayer owner)
                || !(owner.m_9236_() instanceof ServerLevel deathLevel)) {
            return;
        }
        // Only once until the next respawn.
        if (!RELEASED.add(owner.m_20148_())) {
            // A repeat add returns false, so a second death before respawn does nothing. The mark
            // is set before the cell lookup, so it holds even when the owner has no cell.
            return;
        }
        StomachCell cell = StomachOwnership.allocatedCellOf(owner.m_20194_(), owner.m_20148_()).orElse(null);
        ServerLevel stomach = StomachCellManager.stomachLevel(owner.m_20194_());
        if (cell == null || stomach == null) {
            return;
        }
        net.minecraft.core.BlockPos anchor = net.minecraft.core.BlockPos.m_274561_(
                owner.m_20185_(), owner.m_20186_(), owner.m_20189_());

        // Both the dimension and the position are checked. Dying in another owner's cell counts as
        // dying elsewhere, and the contents land at that spot in the stomach.
        if (deathLevel.m_46472_().equals(StomachCellManager.DIMENSION)
                && cell.contains(owner.m_20185_(), owner.m_20186_(), owner.m_20189_())) {
            // Died inside their own cell: the contents go nowhere.
            emptyOwnCell(stomach, cell, owner);
        } else {
            // Otherwise the contents land where the owner died.
            releaseInto(deathLevel, stomach, cell, anchor, owner.m_146908_(), owner.m_146909_());
        }
        // The cell is closed in both branches.
        StomachCellManager.closeCell(stomach, cell);
    }

    /** Moves every occupant of the cell to spots around the anchor. */
    private static void releaseInto(ServerLevel deathLevel, ServerLevel stomach,
            StomachCell cell, net.minecraft.core.BlockPos anchor, float yaw, float pitch) {
        int index = 0;
        for (Entity occupant : contentsOf(stomach, cell)) {
            // The index advances for every occupant, so each one gets its own spread slot.
            double[] offset = spread(index++);
            double x = anchor.m_123341_() + 0.5 + offset[0];
            // There is no +0.5 on y: occupants land at the anchor block's base plus the spread's
            // lift.
            double y = anchor.m_123342_() + offset[1];
            double z = anchor.m_123343_() + 0.5 + offset[2];
            if (occupant instanceof ServerPlayer player) {
                StomachTeleport.movePlayer(player, deathLevel, x, y, z, yaw, pitch);
            } else {
                StomachTeleport.moveAny(occupant, deathLevel, x, y, z, yaw);
            }
        }
    }

    /**
     * Death in the owner's own cell: players inside leave the stomach,
     * everything else is discarded.
     */
    private static void emptyOwnCell(ServerLevel stomach, StomachCell cell, ServerPlayer owner) {
        for (Entity occupant : contentsOf(stomach, cell)) {
            if (occupant instanceof ServerPlayer eaten) {
                StomachCellManager.leave(eaten);
            } else {
                occupant.m_146870_();
            }
        }
    }

    /**
     * The entities in the cell, judged by the centre of their hitbox; cores
     * and removed entities are skipped.
     */
    private static List<Entity> contentsOf(ServerLevel stomach, StomachCell cell) {
        AABB reach = cellBox(cell);
        List<Entity> contents = new ArrayList<>();
        for (Entity candidate : stomach.m_8583_()) {
            if (candidate instanceof StomachCoreEntity || candidate.m_213877_()) {
                continue;
            }
            // The box overlap is a quick filter; contains decides using the hitbox's vertical
            // middle. For example, a 1.8-tall entity at y 64 is tested at y 64.9.
            if (reach.m_82381_(candidate.m_20191_())
                    && cell.contains(candidate.m_20185_(),
                                     candidate.m_20186_() + candidate.m_20206_() * 0.5,
                                     candidate.m_20189_())) {
                contents.add(candidate);
            }
        }
        return contents;
    }

    /** Cube around the cell for a quick overlap test; the containment check trims. */
    private static AABB cellBox(StomachCell cell) {
        net.minecraft.core.BlockPos c = cell.center();
        // The cube reaches 7 blocks each way from the centre block's middle. Anything outside it
        // is never found, whatever contains would say.
        double reach = 7.0;
        return new AABB(
                c.m_123341_() + 0.5 - reach, c.m_123342_() + 0.5 - reach,
                c.m_123343_() + 0.5 - reach,
                c.m_123341_() + 0.5 + reach, c.m_123342_() + 0.5 + reach,
                c.m_123343_() + 0.5 + reach);
    }

    /** Landing offsets: the anchor itself, then a golden-angle spiral around it. */
    private static double[] spread(int index) {
        if (index == 0) {
            return new double[]{0.0, 0.0, 0.0};
        }
        double angle = index * 2.399963229728653;
        // The ring radius cycles with index % 9. Index 1 gives 1.5 × √(1/9) = 0.5, index 8 about
        // 1.41, and index 9 lands on the anchor again.
        double ring = SPREAD_RADIUS * Math.sqrt((index % 9) / 9.0);
        // The lift cycles 0, 0.2 and 0.4 by index % 3.
        return new double[]{Math.cos(angle) * ring, 0.2 * (index % 3), Math.sin(angle) * ring};
    }
}
