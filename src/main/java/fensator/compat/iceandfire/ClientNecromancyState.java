package fensator.compat.iceandfire;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import org.slf4j.Logger;

/**
 * What the client knows about which bone dragons are revived — a mirror of
 * what the server announces, keyed by entity id.
 */
public final class ClientNecromancyState {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String TAG = "[HungryCraft/IceFireProbe]";
    /**
     * Upper bound on tracked entries; adding a new id when full drops the whole
     * mirror.
     */
    private static final int MAX_TRACKED = 512;

    /**
     * Entity id → what the client was told about that dragon. Absence and a
     * non-revived entry read the same.
     */
    private static final Map<Integer, Mirror> REVIVED = new HashMap<>();

    private ClientNecromancyState() {}

    /**
     * What the client knows about one dragon.
     *
     * @param revived     the dragon is revived.
     * @param mine        the server says it belongs to this player.
     * @param stance      the dragon's stance.
     * @param order       the last order given (0 = none).
     * @param canBreathe  whether the dragon may breathe.
     */
    public record Mirror(boolean revived, boolean mine, int stance, int order, boolean canBreathe) {}

    /** What the client knows about the entity, or {@code null} when nothing. */
    @Nullable
    public static Mirror of(int entityId) {
        return REVIVED.get(entityId);
    }

    /** @return whether the client knows this entity id to be a revived dragon. */
    public static boolean isRevived(int entityId) {
        Mirror mirror = REVIVED.get(entityId);
        return mirror != null && mirror.revived();
    }

    /** @return how many dragons the client is currently told about. */
    public static int size() {
        return REVIVED.size();
    }

    /** Applies one server announcement, keeping the other known fields. */
    public static void set(int entityId, boolean revived) {
        // With no earlier entry, mine and canBreathe default to false and stance and order to 0.
        // With revived false the entry is removed, so the defaults go unused.
        Mirror previous = REVIVED.get(entityId);
        set(entityId, revived, previous != null && previous.mine(),
                previous == null ? 0 : previous.stance(), previous == null ? 0 : previous.order(),
                previous != null && previous.canBreathe());
    }

    /** Applies one server announcement, orders included. */
    public static void set(int entityId, boolean revived, boolean mine, int stance, int order, boolean canBreathe) {
        if (revived) {
            // Overwriting a known id never clears. Only a new id arriving at 512 entries drops
            // everything, after which the map holds just that id, size 1.
            if (REVIVED.size() >= MAX_TRACKED && !REVIVED.containsKey(entityId)) {
                LOGGER.warn("{} the client mirror is full ({}), dropping the whole set - the server will rebuild it",
                        TAG, MAX_TRACKED);
                REVIVED.clear();
            }
            REVIVED.put(entityId, new Mirror(true, mine, stance, order, canBreathe));
        } else {
            // Non-revived announcements remove the entry, so every stored Mirror has revived true.
            REVIVED.remove(entityId);
        }
        // Logs at info on every call, including removals of ids that were never present.
        LOGGER.info("{} client mirror: entity {} revived={} mine={} stance={} order={} now holds {} dragon(s)",
                TAG, entityId, revived, mine, stance, order, REVIVED.size());
    }

    /** Forgets every dragon. */
    public static void clear(String why) {
        if (REVIVED.isEmpty()) return;
        LOGGER.info("{} client mirror cleared ({}), {} dragon(s) forgotten", TAG, why, REVIVED.size());
        REVIVED.clear();
    }

    /** A copy of every entity id the client knows and whether it is revived. */
    public static Map<Integer, Boolean> snapshot() {
        Map<Integer, Boolean> out = new HashMap<>();
        // Because only revived entries are stored, every value in the copy is true.
        REVIVED.forEach((id, mirror) -> out.put(id, mirror.revived()));
        return out;
    }
}
