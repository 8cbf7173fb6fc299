package fensator.hostility;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.LivingEntity;

/**
 * Per-human threat table, stored as a list on the mob's persistent data. Keeps at most
 * {@value #MAX_ENTRIES} attackers, each with its own threat score, hit count, and expiry.
 * A repeated hit from the same attacker refreshes the expiry and counts the hit, without ever
 * lowering a higher score already held.
 */
public final class HumanThreatMemory {
    public static final int MAX_ENTRIES = 3;
    public static final int MEMORY_TICKS = 400; // 20s.

    private static final String TAG_ENTRIES = "spiderqueen_hungrycraft:human_threats";
    private static final String TAG_UUID = "Uuid";
    private static final String TAG_SCORE = "Score";
    private static final String TAG_HITS = "Hits";
    private static final String TAG_UNTIL = "Until";
    private static final String TAG_BROADCAST = "Broadcast";

    private HumanThreatMemory() {
    }

    /** Records (or refreshes) a threat from {@code attacker} against {@code humanMob}. */
    public static void remember(LivingEntity humanMob, LivingEntity attacker, double score, long gameTime) {
        // A mob never records itself, and an attacker failing the m_6084_ check is ignored
        // entirely.
        if (humanMob == attacker || !attacker.m_6084_()) {
            return;
        }
        ListTag entries = entries(humanMob);
        // Expiry is ignored here, so a lapsed entry is reused and its old score still takes part
        // in the max below.
        CompoundTag entry = findAny(humanMob, attacker);
        if (entry == null) {
            entry = new CompoundTag();
            entry.m_128362_(TAG_UUID, attacker.m_20148_());
            entry.m_128405_(TAG_HITS, 0);
            entries.add(entry);
        }
        // Math.max means a weaker repeat hit keeps the earlier, higher score.
        entry.m_128347_(TAG_SCORE, Math.max(entry.m_128459_(TAG_SCORE), score));
        // Hits are capped at 99, so the hundredth and later hits all read as 99.
        entry.m_128405_(TAG_HITS, Math.min(99, entry.m_128451_(TAG_HITS) + 1));
        // Every hit restarts the window: a hit at tick 1000 holds until 1400.
        entry.m_128356_(TAG_UNTIL, gameTime + MEMORY_TICKS);
        // While over capacity, expired entries are dropped before any live one is considered.
        for (int i = entries.size() - 1; i >= 0 && entries.size() > MAX_ENTRIES; i--) {
            if (entries.m_128728_(i).m_128454_(TAG_UNTIL) <= gameTime) {
                entries.remove(i);
            }
        }
        // The entry just added or refreshed can itself be dropped if it is the weakest of four.
        trim(entries);
    }

    /** Current score for {@code attacker}, or 0 if none/expired. */
    public static double scoreOf(LivingEntity humanMob, LivingEntity attacker, long gameTime) {
        CompoundTag entry = find(humanMob, attacker, gameTime);
        return entry == null ? 0.0D : entry.m_128459_(TAG_SCORE);
    }

    public static int hitsOf(LivingEntity humanMob, LivingEntity attacker, long gameTime) {
        CompoundTag entry = find(humanMob, attacker, gameTime);
        return entry == null ? 0 : entry.m_128451_(TAG_HITS);
    }

    /** Last time this threat triggered a broadcast, or a far-past sentinel if there is no entry. */
    public static long lastBroadcastOf(LivingEntity humanMob, LivingEntity attacker) {
        CompoundTag entry = findAny(humanMob, attacker);
        // Half of Long.MIN_VALUE, so a caller taking gameTime minus this gets a huge positive gap
        // without overflowing.
        return entry == null ? -4611686018427387904L : entry.m_128454_(TAG_BROADCAST);
    }

    public static void markBroadcast(LivingEntity humanMob, LivingEntity attacker, long gameTime) {
        // Expiry is ignored, so a lapsed entry still present can be marked; with no entry this
        // does nothing.
        CompoundTag entry = findAny(humanMob, attacker);
        if (entry != null) {
            entry.m_128356_(TAG_BROADCAST, gameTime);
        }
    }

    /** Removes every threat entry recorded for {@code attacker}. */
    public static void forget(LivingEntity humanMob, LivingEntity attacker) {
        ListTag entries = entries(humanMob);
        // Iterating backwards keeps the indices still to be visited valid after each removal.
        for (int i = entries.size() - 1; i >= 0; i--) {
            CompoundTag entry = entries.m_128728_(i);
            if (entry.m_128403_(TAG_UUID) && entry.m_128342_(TAG_UUID).equals(attacker.m_20148_())) {
                entries.remove(i);
            }
        }
    }

    private static ListTag entries(LivingEntity humanMob) {
        CompoundTag root = humanMob.getPersistentData();
        // 9 = list tag, 10 = compound tag
        if (!root.m_128425_(TAG_ENTRIES, 9)) {
            // A missing key, or one stored as another tag type, is replaced with an empty list.
            root.m_128365_(TAG_ENTRIES, new ListTag());
        }
        return root.m_128437_(TAG_ENTRIES, 10);
    }

    @Nullable
    private static CompoundTag find(LivingEntity humanMob, LivingEntity attacker, long gameTime) {
        CompoundTag entry = findAny(humanMob, attacker);
        // Strictly greater: an entry stored with Until 1400 is already expired at tick 1400.
        return entry != null && entry.m_128454_(TAG_UNTIL) > gameTime ? entry : null;
    }

    @Nullable
    private static CompoundTag findAny(LivingEntity humanMob, LivingEntity attacker) {
        ListTag entries = entries(humanMob);
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entry = entries.m_128728_(i);
            if (entry.m_128403_(TAG_UUID) && entry.m_128342_(TAG_UUID).equals(attacker.m_20148_())) {
                return entry;
            }
        }
        return null;
    }

    /** Drops the lowest-scoring entries (earliest expiry on ties) until at most MAX_ENTRIES remain. */
    private static void trim(ListTag entries) {
        while (entries.size() > MAX_ENTRIES) {
            // Ties that survive the check below keep the lowest index, so the earlier entry is
            // dropped.
            int weakest = 0;
            for (int i = 1; i < entries.size(); i++) {
                CompoundTag candidate = entries.m_128728_(i);
                CompoundTag current = entries.m_128728_(weakest);
                // Scores within 0.001 count as equal, so 2.0 and 2.0005 tie and the earlier expiry
                // loses.
                if (candidate.m_128459_(TAG_SCORE) < current.m_128459_(TAG_SCORE) - 0.001
                        || (Math.abs(candidate.m_128459_(TAG_SCORE) - current.m_128459_(TAG_SCORE)) <= 0.001
                        && candidate.m_128454_(TAG_UNTIL) < current.m_128454_(TAG_UNTIL))) {
                    weakest = i;
                }
            }
            entries.remove(weakest);
        }
    }
}
