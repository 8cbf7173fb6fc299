package fensator.stomach;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Answers which cell belongs to a player and which player stands behind a
 * stomach core.
 */
public final class StomachOwnership {

    private StomachOwnership() {
    }

    /** The cell already allocated to this owner, if any. */
    public static Optional<StomachCell> allocatedCellOf(MinecraftServer server,
            UUID owner) {
        if (server == null) {
            return Optional.empty();
        }
        return StomachSavedData.get(server).existingCell(owner);
    }

    /**
     * The cell of a live stomach core, if the core is the one found for the
     * allocated cell of the owner it names and that cell's index is still
     * registered to that owner.
     */
    public static Optional<StomachCell> canonicalCellOf(ServerLevel stomach,
            StomachCoreEntity core) {
        // A removed or dead core has no cell.
        if (stomach == null || core == null || core.m_213877_() || !core.m_6084_()) {
            return Optional.empty();
        }
        UUID owner = core.ownerUUID();
        int index = core.cellIndex();
        // A core with no owner or a negative index cannot match any allocation.
        if (owner == null || index < 0) {
            return Optional.empty();
        }

        StomachSavedData data = StomachSavedData.get(stomach.m_7654_());
        Optional<StomachCell> allocated = data.existingCell(owner);
        // The core must name exactly the index now allocated to its owner. A core carrying any
        // other index yields nothing.
        if (allocated.isEmpty() || allocated.get().index() != index) {
            return Optional.empty();
        }
        // The reverse lookup must agree as well: the index has to be registered to this same
        // owner.
        if (!Optional.of(owner).equals(data.ownerForIndex(index))) {
            return Optional.empty();
        }

        // The cell is rebuilt from the index, so its centre always comes from StomachCellGeometry
        // and never from the core.
        StomachCell canonical = new StomachCell(owner, index,
                StomachCellGeometry.centerFor(index));
        // This is an identity test. Another core entity found for the cell does not count, even if
        // it names the same owner and index.
        return StomachCellManager.coreOf(stomach, canonical)
                .filter(found -> found == core)
                .map(found -> canonical);
    }

    /** The stomach's owner if they are online right now, otherwise null. */
    @Nullable
    public static ServerPlayer onlineOwnerOf(MinecraftServer server,
            StomachCell cell) {
        if (server == null) {
            return null;
        }
        return server.m_6846_().m_11259_(cell.owner());
    }

    /**
     * The player behind a stomach core: the online owner of its canonical
     * cell, if that player is present, alive and not spectating.
     */
    public static Optional<ServerPlayer> damageTargetOf(ServerLevel stomach,
            StomachCoreEntity core) {
        ServerPlayer owner = canonicalCellOf(stomach, core)
                .map(cell -> onlineOwnerOf(stomach.m_7654_(), cell))
                .orElse(null);
        // A removed, dead or spectating owner is never returned as the target.
        if (owner == null || owner.m_213877_() || !owner.m_6084_()
                || owner.m_5833_()) {
            return Optional.empty();
        }
        return Optional.of(owner);
    }
}
