package fensator.compat.iceandfire;

import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import net.minecraft.world.entity.Entity;

import org.slf4j.Logger;

import fensator.config.HungryCraftConfig;

/**
 * Trace logging for the necromancy compat.
 *
 * <p>Most output is gated by the {@code necromancy_diagnostics} setting in
 * {@link fensator.config.HungryCraftConfig}.</p>
 *
 * <p>{@link #stateChanged} logs only when the observed state changes, so leaving
 * the trace on does not log the same row every tick.</p>
 */
public final class NecromancyDiagnostics {
    /**
     * Every line carries PREFIX, so all output from this class can be filtered by it, with or
     * without the "[diag]" tag.
     */
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String PREFIX = "[HungryCraft/IceFireProbe]";

    /** Remembers the last announced state per subject so unchanged ticks stay quiet. */
    private static final Map<Object, String> LAST_STATE = new WeakHashMap<>();
    /** Keys already logged by {@link #once} or {@link #announce}. */
    private static final Set<String> SAID_ONCE = ConcurrentHashMap.newKeySet();
    /**
     * Kept apart from SAID_ONCE, so no key passed to once or announce can suppress this line.
     */
    private static final AtomicBoolean RIDER_HOOK_ANNOUNCED = new AtomicBoolean();

    private NecromancyDiagnostics() {
    }

    /** Whether the trace channel is on; read from the config. */
    public static boolean enabled() {
        return HungryCraftConfig.necromancyDiagnostics();
    }

    public static void log(String message) {
        if (enabled()) {
            LOGGER.info("{} [diag] {}", PREFIX, message);
        }
    }

    /**
     * The supplier runs only while the trace is on, so a costly row costs nothing when the trace
     * is off.
     */
    public static void log(Supplier<String> message) {
        if (enabled()) {
            log(message.get());
        }
    }

    /** Logs once per key, only while the trace is on. */
    public static void once(String key, String message) {
        if (enabled() && SAID_ONCE.add(key)) {
            LOGGER.info("{} [diag] {}", PREFIX, message);
        }
    }

    /** Announces once per key, trace on or off — the permanent one-time lines. */
    public static void announce(String key, String message) {
        if (SAID_ONCE.add(key)) {
            LOGGER.info("{} {}", PREFIX, message);
        }
    }

    /** Logged once, even when the trace is off. */
    public static void announceRiderHookApplied() {
        // compareAndSet lets exactly one caller log, even when several threads race.
        if (RIDER_HOOK_ANNOUNCED.compareAndSet(false, true)) {
            LOGGER.info("{} riding hook applied: EntityDragonBase#getControllingPassenger is answered by this mod too", PREFIX);
        }
    }

    /**
     * Logs a data write, naming the owner (an entity by its UUID) and the source
     * of the write.
     */
    public static void write(Object owner, String whatChanged, String source) {
        if (!enabled()) {
            return;
        }
        // Non-entities, null included, are printed with String.valueOf.
        String who = owner instanceof Entity entity ? entity.m_20148_().toString() : String.valueOf(owner);
        LOGGER.info("{} [diag] wrote {} for {} ({})", PREFIX, whatChanged, who, source);
    }

    /**
     * Logs a per-subject state row, but only when it differs from the last row
     * announced for that subject.
     */
    public static void stateChanged(Object subject, String row) {
        // While the trace is off nothing is stored, so after re-enabling the row is compared with
        // the last one seen while it was on.
        if (!enabled()) {
            return;
        }
        // The first row for a subject is always logged because previous is null. A null row throws
        // at row.equals.
        String previous = LAST_STATE.put(subject, row);
        if (!row.equals(previous)) {
            LOGGER.info("{} [diag] {}", PREFIX, row);
        }
    }

    /** As above, with the row supplied lazily. */
    public static void stateChanged(Object subject, Supplier<String> row) {
        if (enabled()) {
            stateChanged(subject, row.get());
        }
    }

    /**
     * After this, the next stateChanged for the subject logs even if the row is unchanged.
     */
    public static void forget(Object subject) {
        LAST_STATE.remove(subject);
    }
}
