package fensator.ability;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Mobs frozen by kneeling, stored as a map of body UUID to the absolute game
 * tick at which their AI is restored.
 */
public final class KneelSavedData extends SavedData {
    /**
     * FILE_ID names the saved file. Renaming it leaves existing saved entries unread.
     */
    public static final String FILE_ID = "spiderqueen_hungrycraft_kneel";

    /** When this many entries are stored, the soonest to expire are pruned. */
    private static final int MAX_ENTRIES = 512;

    /**
     * An entry whose restore tick is this far in the past and whose body still
     * cannot be found is dropped.
     */
    private static final long STALE_AFTER_TICKS = 24_000L;

    private static final String TAG_FROZEN = "Frozen";

    private static final String TAG_ID = "Id";

    private static final String TAG_UNTIL = "Until";

    /** Frozen bodies and the tick they are restored at. */
    private final Map<UUID, Long> frozen = new HashMap<>();

    /**
     * Reads existing data with load, or makes an empty store when nothing is saved under FILE_ID.
     */
    public static KneelSavedData get(ServerLevel level) {
        return level.m_8895_()
                .m_164861_(KneelSavedData::load, KneelSavedData::new, FILE_ID);
    }

    public void freeze(UUID body, long until) {
        // Pruning runs before the put, so re-freezing a body already stored at the cap still
        // evicts entries.
        if (frozen.size() >= MAX_ENTRIES) {
            prune();
        }
        // A repeat freeze overwrites the earlier restore tick, even when the new tick is sooner.
        frozen.put(body, until);
        m_77762_();
    }

    public int size() {
        return frozen.size();
    }

    /** Restores AI to every frozen body whose time is up. */
    public void restoreDue(ServerLevel level) {
        long now = level.m_46467_();
        if (frozen.isEmpty()) {
            return;
        }

        boolean changed = false;
        Iterator<Map.Entry<UUID, Long>> entries = frozen.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<UUID, Long> entry = entries.next();
            long until = entry.getValue();

            // Entries that are not yet due are left untouched.
            if (now < until) {
                continue;
            }

            Entity body = level.m_8791_(entry.getKey());
            if (body == null) {
                // The body may just be unloaded; only drop the record once it is stale.
                if (now > until + STALE_AFTER_TICKS) {
                    entries.remove();
                    changed = true;
                }
                continue;
            }

            // AI is restored only for mobs that are still present and still flagged. The record is
            // dropped either way.
            if (!body.m_213877_() && body instanceof Mob mob && mob.m_21525_()) {
                mob.m_21557_(false);
            }
            entries.remove();
            changed = true;
        }

        if (changed) {
            m_77762_();
        }
    }

    /**
     * Evicts the 64 entries (MAX_ENTRIES / 8, at least 1) with the smallest restore tick. Their
     * mobs are not restored here.
     */
    private void prune() {
        // Drop the entries that expire soonest.
        frozen.entrySet().stream()
                .sorted(Map.Entry.comparingByValue())
                .limit(Math.max(1, MAX_ENTRIES / 8))
                .map(Map.Entry::getKey)
                .toList()
                .forEach(frozen::remove);
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, Long> entry : frozen.entrySet()) {
            CompoundTag body = new CompoundTag();
            body.m_128362_(TAG_ID, entry.getKey());
            body.m_128356_(TAG_UNTIL, entry.getValue());
            list.add(body);
        }
        tag.m_128365_(TAG_FROZEN, list);
        return tag;
    }

    private static KneelSavedData load(CompoundTag tag) {
        KneelSavedData data = new KneelSavedData();
        // 10 is the compound tag type, so list items of any other type are not read.
        ListTag list = tag.m_128437_(TAG_FROZEN, 10);
        for (int index = 0; index < list.size(); index++) {
            CompoundTag body = list.m_128728_(index);
            // Entries with no id are skipped rather than failing the whole load.
            if (!body.m_128403_(TAG_ID)) {
                continue;
            }
            data.frozen.put(body.m_128342_(TAG_ID), body.m_128454_(TAG_UNTIL));
        }
        return data;
    }
}
