package fensator.territory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The per-dimension saved core list, kept as {@link SavedData} in the world file.
 *
 * <p>Holds the cores (an NBT {@code LongArray} of packed positions) plus a DERIVED index of
 * protected section keys (reference-counted, so overlapping 3×3×3 regions can't vanish early).
 * Only the cores list is persisted — the index rebuilds on load. Every change marks the data
 * dirty.</p>
 */
public class TerritoryCoreSavedData extends SavedData {

    /** File id under world/data/. */
    public static final String FILE_ID = "spiderqueen_hungrycraft_territory_cores";

    private static final String TAG_CORES = "Cores";

    /**
     * Holds packed longs, so the set can be written directly as the LongArray in the save method.
     */
    private final Set<Long> cores = new HashSet<>();           // packed BlockPos per core
    /**
     * A count reaches zero only when the last covering core is removed. Removing one of two
     * overlapping cores leaves their shared sections protected.
     */
    private final Map<Long, Integer> protectedSections = new HashMap<>(); // section packed -> cores covering

    /** The dimension's instance, loading from disk (or a fresh, empty one) on first access. */
    public static TerritoryCoreSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                TerritoryCoreSavedData::load, TerritoryCoreSavedData::new, FILE_ID);
    }

    /** Adds a core. Returns false (and changes nothing) if it was already known. */
    public boolean addCore(BlockPos pos) {
        // The set check comes first so counts are never bumped twice for the same core.
        if (!cores.add(pos.m_121878_())) return false;
        for (long section : TerritoryCoreIndex.sectionsOf(pos)) {
            protectedSections.merge(section, 1, Integer::sum);
        }
        m_77762_();
        return true;
    }

    /** Removes a core. Returns false (and changes nothing) if it wasn't known. */
    public boolean removeCore(BlockPos pos) {
        // An unknown position returns before any count changes, so a repeated removal cannot strip
        // sections another core still covers.
        if (!cores.remove(pos.m_121878_())) return false;
        for (long section : TerritoryCoreIndex.sectionsOf(pos)) {
            Integer count = protectedSections.get(section);
            // A section with no entry is skipped instead of being stored with a negative count.
            if (count == null) continue;
            if (count <= 1) protectedSections.remove(section);
            else protectedSections.put(section, count - 1);
        }
        m_77762_();
        return true;
    }

    public boolean isSectionProtected(long sectionKey) {
        return protectedSections.containsKey(sectionKey);
    }

    public int coreCount() {
        return cores.size();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Only cores are written. protectedSections is rebuilt from them on load.
        long[] positions = new long[cores.size()];
        int i = 0;
        for (long pos : cores) positions[i++] = pos;
        tag.m_128365_(TAG_CORES, new LongArrayTag(positions));
        return tag;
    }

    private static TerritoryCoreSavedData load(CompoundTag tag) {
        TerritoryCoreSavedData data = new TerritoryCoreSavedData();
        // Replays addCore for each stored position, which rebuilds the reference counts. Duplicate
        // positions in the array are absorbed by the set. Each addCore marks the data dirty, which
        // is why the flag is cleared afterwards.
        for (long pos : tag.m_128467_(TAG_CORES)) {
            data.addCore(BlockPos.m_122022_(pos));
        }
        data.m_77760_(false); // straight from disk — nothing new to save
        return data;
    }
}
