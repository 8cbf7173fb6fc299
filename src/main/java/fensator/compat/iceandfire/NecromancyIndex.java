/*
 * Keeps one saved map per level from revived dragon UUID to contract deadline, so deadlines
 * survive while the dragon is unloaded. get fetches or creates it through the level's data storage
 * under FILE_ID, using load for saved data and the constructor otherwise. m_7176_ writes each
 * entry as a compound with dragon and expires_at keys into a list under contracts, and load reads
 * that list back. Changes go through put and remove, which call m_77762_.
 */
package fensator.compat.iceandfire;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-level saved record of revived dragons and their contract deadlines, so
 * dragons can be found by UUID even when they are not loaded.
 */
public final class NecromancyIndex extends SavedData {
    public static final String FILE_ID = "spiderqueen_hungrycraft_necromancy";

    private static final String CONTRACTS = "contracts";
    private static final String DRAGON = "dragon";
    private static final String EXPIRES_AT = "expires_at";

    /** Dragon UUID -> contract deadline. */
    private final Map<UUID, Long> deadlines = new HashMap<>();

    public static NecromancyIndex get(ServerLevel level) {
        return level.m_8895_().m_164861_(NecromancyIndex::load, NecromancyIndex::new, FILE_ID);
    }

    /** Always present; wraps {@link #get}. */
    public static Optional<NecromancyIndex> find(ServerLevel level) {
        return Optional.of(get(level));
    }

    public boolean isEmpty() {
        return deadlines.isEmpty();
    }

    public int size() {
        return deadlines.size();
    }

    /**
     * A second put for the same UUID replaces its deadline; m_77762_ is called every time, even
     * when the value is unchanged.
     */
    public void put(UUID dragon, long deadline) {
        deadlines.put(dragon, deadline);
        m_77762_();
    }

    /**
     * Removing an unknown UUID changes nothing and skips m_77762_.
     */
    public void remove(UUID dragon) {
        if (deadlines.remove(dragon) != null) {
            m_77762_();
        }
    }

    public Optional<Long> deadlineOf(UUID dragon) {
        return Optional.ofNullable(deadlines.get(dragon));
    }

    /**
     * Returns a copy of the keys, so callers may remove dragons while looping over it.
     */
    public List<UUID> dragons() {
        return new ArrayList<>(deadlines.keySet());
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag contracts = new ListTag();
        for (Map.Entry<UUID, Long> entry : deadlines.entrySet()) {
            CompoundTag contract = new CompoundTag();
            contract.m_128362_(DRAGON, entry.getKey());
            contract.m_128356_(EXPIRES_AT, entry.getValue());
            contracts.add(contract);
        }
        tag.m_128365_(CONTRACTS, contracts);
        return tag;
    }

    private static NecromancyIndex load(CompoundTag tag) {
        NecromancyIndex index = new NecromancyIndex();
        // 10 is the compound tag type
        ListTag contracts = tag.m_128437_(CONTRACTS, 10);
        for (int i = 0; i < contracts.size(); i++) {
            CompoundTag contract = contracts.m_128728_(i);
            // Entries failing the m_128403_ check on the dragon key are skipped rather than
            // loaded.
            if (contract.m_128403_(DRAGON)) {
                index.deadlines.put(contract.m_128342_(DRAGON), contract.m_128454_(EXPIRES_AT));
            }
        }
        return index;
    }
}
