/*
 * Persists, in the overworld's saved-data storage, a map from owner UUID to a cell index and an
 * optional anchor position, plus a counter for the next index and a set of indices flagged active.
 * indexFor allocates by taking the counter and incrementing it, and cellFor and updateAnchor build
 * on it, while existingCell, anchorOf and ownerForIndex only read. Each change marks the data
 * dirty so the save method writes owners, counter and active set into one compound tag. load
 * rebuilds them and raises the counter past any stored index. markActive only acts on a cell whose
 * owner still maps to that same index.
 */
package fensator.stomach;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent allocator: assigns each owner a unique cell slot and remembers their
 * anchors. Indices are monotonic and never reused. Slots are listed as active only
 * while marked so via {@link #markActive}.
 */
public final class StomachSavedData extends SavedData {

    /**
     * Name under which the data lives in the overworld data storage; get looks it up by this name,
     * so a different name would start from an empty instance.
     */
    private static final String FILE_NAME = "spiderqueen_hungrycraft_stomach";
    /**
     * Tag keys shared by load, readAnchor and the save method; a key that does not match stored
     * data reads back as absent.
     */
    private static final String KEY_OWNERS = "Owners";
    private static final String KEY_NEXT_INDEX = "NextIndex";
    private static final String KEY_UUID = "Owner";
    private static final String KEY_INDEX = "CellIndex";
    private static final String KEY_ANCHOR = "Anchor";
    private static final String KEY_ANCHOR_DIMENSION = "Dim";
    private static final String KEY_POS = "Pos";
    private static final String KEY_ROT = "Rot";

    /** Everything the stomach remembers about one owner. */
    public static final class OwnerEntry {
        private final int cellIndex;
        @Nullable
        private final Anchor anchor;

        /**
         * Entries are immutable; updateAnchor replaces the whole entry and carries the index over
         * from indexFor.
         */
        private OwnerEntry(final int cellIndex, @Nullable final Anchor anchor) {
            this.cellIndex = cellIndex;
            this.anchor = anchor;
        }

        public int cellIndex() { return this.cellIndex; }
        @Nullable
        public Anchor anchor() { return this.anchor; }
    }

    /** An owner's last position outside the stomach dimension. */
    public record Anchor(ResourceKey<Level> dimension, double x, double y, double z,
                         float yaw, float pitch) {
        /**
         * Floors each coordinate to the containing block, e.g. x = -0.5 gives block x -1, not 0.
         */
        public BlockPos blockPos() {
            return BlockPos.m_274561_(this.x, this.y, this.z);
        }
    }

    /**
     * One entry per owner UUID; HashMap iteration has no order, which is why activeCells sorts its
     * result and ownerForIndex scans linearly.
     */
    private final Map<UUID, OwnerEntry> owners = new HashMap<>();
    /**
     * Next index to hand out; a fresh instance starts at 0 and it only grows, e.g. three
     * allocations give 0, 1, 2 and leave it at 3.
     */
    private int nextIndex;
    /**
     * Whether this key is present in loaded data decides how load fills the active set.
     */
    private static final String KEY_ACTIVE_CELLS = "ActiveCells";
    /** Slot indices currently marked active. */
    private final Set<Integer> activeCells = new HashSet<>();

    /** Mark a slot active or idle; only marks the data dirty when the set changes. */
    public void markActive(final StomachCell cell, final boolean active) {
        // Checking the handle against the current owner mapping means a cell whose owner has no
        // entry, or whose index differs, changes nothing.
        final OwnerEntry entry = this.owners.get(cell.owner());
        if (entry == null || entry.cellIndex() != cell.index()) {
            return; // stale handle
        }
        // Set add and remove report whether membership changed, so repeating a call with the same
        // flag leaves the data clean.
        final boolean changed = active
                ? this.activeCells.add(cell.index())
                : this.activeCells.remove(cell.index());
        if (changed) {
            this.m_77762_();
        }
    }

    /** Active cells, sorted by index. */
    public List<StomachCell> activeCells() {
        final List<StomachCell> result = new ArrayList<>();
        // Walks owners rather than the active set, so an active index that no owner holds yields
        // no cell.
        this.owners.forEach((owner, entry) -> {
            if (this.activeCells.contains(entry.cellIndex())) {
                result.add(new StomachCell(owner, entry.cellIndex(), StomachCellGeometry.centerFor(entry.cellIndex())));
            }
        });
        result.sort(Comparator.comparingInt(StomachCell::index));
        return result;
    }

    /**
     * Loads through load on first use, or creates an empty instance if nothing is stored, and
     * returns that same instance on later calls.
     */
    public static StomachSavedData get(final MinecraftServer server) {
        // Always stored in the overworld, independent of which dimension made the request.
        return server.m_129783_().m_8895_()
                .m_164861_(StomachSavedData::load, StomachSavedData::new, FILE_NAME);
    }

    /**
     * Existing owners keep their index without dirtying; a new owner takes the counter, e.g. with
     * nextIndex 5 it gets 5, nextIndex becomes 6 and an anchorless entry is stored.
     */
    public int indexFor(final UUID owner) {
        final OwnerEntry entry = this.owners.get(owner);
        if (entry != null) {
            return entry.cellIndex();
        }
        final int index = this.nextIndex++;
        this.owners.put(owner, new OwnerEntry(index, null));
        this.m_77762_();
        return index;
    }

    /**
     * May allocate through indexFor; the cell's center comes from StomachCellGeometry for that
     * index.
     */
    public StomachCell cellFor(final UUID owner) {
        final int index = this.indexFor(owner);
        return new StomachCell(owner, index, StomachCellGeometry.centerFor(index));
    }

    /** The owner's slot if one was ever assigned — never allocates. */
    public Optional<StomachCell> existingCell(final UUID owner) {
        final OwnerEntry entry = this.owners.get(owner);
        if (entry == null) {
            return Optional.empty();
        }
        return Optional.of(new StomachCell(owner, entry.cellIndex(),
                StomachCellGeometry.centerFor(entry.cellIndex())));
    }

    /**
     * Empty both for unknown owners and for owners that were only allocated, since indexFor stores
     * a null anchor.
     */
    public Optional<Anchor> anchorOf(final UUID owner) {
        final OwnerEntry entry = this.owners.get(owner);
        if (entry != null && entry.anchor() != null) {
            return Optional.of(entry.anchor());
        }
        return Optional.empty();
    }

    public void updateAnchor(final UUID owner, final ResourceKey<Level> dimension,
                             final double x, final double y, final double z,
                             final float yaw, final float pitch) {
        // Positions inside the stomach dimension are never stored as anchors.
        if (dimension.equals(StomachCellManager.DIMENSION)) {
            return;
        }
        // indexFor runs first, so for a new owner it inserts an anchorless entry that this put
        // replaces under the same index; recording an anchor thus also reserves a slot.
        this.owners.put(owner, new OwnerEntry(this.indexFor(owner),
                new Anchor(dimension, x, y, z, yaw, pitch)));
        this.m_77762_();
    }

    /**
     * Counts owners, not the counter; after loading, nextIndex can exceed this when stored indices
     * have gaps.
     */
    public int allocatedCells() {
        return this.owners.size();
    }

    /** Reverse lookup: the owner holding this slot, if any. */
    public Optional<UUID> ownerForIndex(final int index) {
        // Linear scan; returns the first match in HashMap order.
        for (final Map.Entry<UUID, OwnerEntry> entry : this.owners.entrySet()) {
            if (entry.getValue().cellIndex() == index) {
                return Optional.of(entry.getKey());
            }
        }
        return Optional.empty();
    }

    public static StomachSavedData load(final CompoundTag tag) {
        final StomachSavedData data = new StomachSavedData();
        // A missing counter reads as 0, leaving the entries below to raise it.
        data.nextIndex = tag.m_128451_(KEY_NEXT_INDEX);
        // A missing or differently typed list reads as empty, giving no owners.
        final ListTag list = tag.m_128437_(KEY_OWNERS, 10);
        for (int i = 0; i < list.size(); i++) {
            final CompoundTag entry = list.m_128728_(i);
            // Entries without a stored UUID are skipped, and their index does not raise the
            // counter.
            if (!entry.m_128403_(KEY_UUID)) {
                continue;
            }
            final UUID owner = entry.m_128342_(KEY_UUID);
            final int index = entry.m_128451_(KEY_INDEX);
            data.owners.put(owner, new OwnerEntry(index, readAnchor(entry)));
            // Keeps the counter above every stored index even if the saved counter is lower, e.g.
            // saved 2 with an entry at index 7 gives 8, so later allocations do not reuse 7.
            data.nextIndex = Math.max(data.nextIndex, index + 1);
        }
        // Only an int array under this key counts as tracked activity.
        if (tag.m_128425_(KEY_ACTIVE_CELLS, 11)) {
            for (final int index : tag.m_128465_(KEY_ACTIVE_CELLS)) {
                data.activeCells.add(index);
            }
        } else {
            // Data saved without activity tracking: treat every allocated cell as active.
            data.owners.values().forEach(e -> data.activeCells.add(e.cellIndex()));
            // Marks dirty so the next save writes the active set and later loads take the first
            // branch.
            data.m_77762_();
        }
        return data;
    }

    @Nullable
    private static Anchor readAnchor(final CompoundTag entry) {
        // No anchor compound means no anchor was recorded for this owner.
        if (!entry.m_128425_(KEY_ANCHOR, 10)) {
            return null;
        }
        final CompoundTag anchorTag = entry.m_128469_(KEY_ANCHOR);
        // tryParse gives null for text that is not a valid resource location, which drops the
        // anchor.
        final ResourceLocation dimensionId =
                ResourceLocation.m_135820_(anchorTag.m_128461_(KEY_ANCHOR_DIMENSION));
        if (dimensionId == null || !anchorTag.m_128425_(KEY_POS, 9)) {
            return null;
        }
        final ListTag pos = anchorTag.m_128437_(KEY_POS, 6);
        // Fewer than three coordinates drops the whole anchor instead of defaulting an axis.
        if (pos.size() < 3) {
            return null;
        }
        // Rotation is optional: a missing or short list leaves yaw and pitch at 0.
        final ListTag rot = anchorTag.m_128437_(KEY_ROT, 5);
        return new Anchor(
                ResourceKey.m_135785_(Registries.f_256858_, dimensionId),
                pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2),
                rot.size() > 0 ? rot.m_128775_(0) : 0.0F,
                rot.size() > 1 ? rot.m_128775_(1) : 0.0F);
    }

    @Override
    public CompoundTag m_7176_(final CompoundTag tag) {
        // The counter is written alongside the entries; load keeps whichever is larger.
        tag.m_128405_(KEY_NEXT_INDEX, this.nextIndex);
        // Written sorted so the array does not depend on HashSet order, and written every time so
        // later loads see tracked activity.
        tag.m_128385_(KEY_ACTIVE_CELLS, this.activeCells.stream().mapToInt(Integer::intValue).sorted().toArray());
        final ListTag list = new ListTag();
        this.owners.forEach((owner, entry) -> {
            final CompoundTag entryTag = new CompoundTag();
            entryTag.m_128362_(KEY_UUID, owner);
            entryTag.m_128405_(KEY_INDEX, entry.cellIndex());
            final Anchor anchor = entry.anchor();
            // Owners without an anchor get no Anchor tag, which readAnchor turns back into null.
            if (anchor != null) {
                final CompoundTag anchorTag = new CompoundTag();
                // The dimension is stored as its location string so readAnchor can parse it back
                // into a level key.
                anchorTag.m_128359_(KEY_ANCHOR_DIMENSION, anchor.dimension().m_135782_().toString());
                final ListTag pos = new ListTag();
                pos.add(DoubleTag.m_128500_(anchor.x()));
                pos.add(DoubleTag.m_128500_(anchor.y()));
                pos.add(DoubleTag.m_128500_(anchor.z()));
                anchorTag.m_128365_(KEY_POS, pos);
                // Yaw then pitch, matching the list positions readAnchor reads.
                final ListTag rot = new ListTag();
                rot.add(FloatTag.m_128566_(anchor.yaw()));
                rot.add(FloatTag.m_128566_(anchor.pitch()));
                anchorTag.m_128365_(KEY_ROT, rot);
                entryTag.m_128365_(KEY_ANCHOR, anchorTag);
            }
            list.add(entryTag);
        });
        tag.m_128365_(KEY_OWNERS, list);
        return tag;
    }
}
