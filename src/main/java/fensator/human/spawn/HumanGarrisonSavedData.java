package fensator.human.spawn;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Tracks which villages have already had their one-time garrison placed, persisted with the
 * level so it is not repeated on chunk reload or server restart.
 */
public class HumanGarrisonSavedData extends SavedData {
    public static final String FILE_ID = "spiderqueen_hungrycraft_village_garrison";
    private static final String TAG_VILLAGES = "Villages";

    /**
     * Set semantics make repeated keys collapse, and save order follows HashSet iteration.
     */
    private final Set<String> processed = new HashSet<>();

    public static HumanGarrisonSavedData get(ServerLevel level) {
        // load rebuilds the set from a saved tag; the no-argument constructor gives an empty set.
        return level.m_8895_().m_164861_(
                HumanGarrisonSavedData::load,
                HumanGarrisonSavedData::new,
                FILE_ID);
    }

    public boolean isProcessed(String villageKey) {
        return processed.contains(villageKey);
    }

    /** Marks a village as processed; only dirties (and re-saves) the data on first call per village. */
    public void markProcessed(String villageKey) {
        // add is true only the first time a key is seen, so repeat calls never mark the data
        // dirty.
        if (processed.add(villageKey)) {
            m_77762_();
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (String key : processed) {
            // Each village key is written as its own string element.
            list.add(StringTag.m_129297_(key));
        }
        tag.m_128365_(TAG_VILLAGES, list);
        return tag;
    }

    private static HumanGarrisonSavedData load(CompoundTag tag) {
        HumanGarrisonSavedData data = new HumanGarrisonSavedData();
        // 8 = string tag
        ListTag list = tag.m_128437_(TAG_VILLAGES, 8);
        for (int i = 0; i < list.size(); i++) {
            data.processed.add(list.m_128778_(i));
        }
        return data;
    }
}
