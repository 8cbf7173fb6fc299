package fensator.web;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;

/**
 * Links shots fired together into one volley, so each victim counts once
 * per volley no matter how many shots hit it. Call {@link #startVolley}
 * when the spray begins, stamp the id on every shot, and ask
 * {@link #markProvocation} per hit: true the first time each victim is
 * hit by that volley.
 */
public final class WebVolleyTracker {
    /** Ticks a volley's dedup entry survives. */
    private static final int LIFETIME_TICKS = 60;

    /**
     * Never handed out by startVolley, so it safely marks shots fired outside a volley.
     */
    public static final int NO_VOLLEY = -1;

    /**
     * In-memory only and shared by every level; nothing here saves it.
     */
    private static final Map<Integer, Volley> VOLLEYS = new HashMap<>();
    private static int nextVolleyId = 1;

    private WebVolleyTracker() { }

    public static int startVolley(long gameTime) {
        // Expired volleys are cleared only when a new one starts. Until then markProvocation still
        // deduplicates against them.
        purge(gameTime);
        int id = nextVolleyId++;
        // Overflow past the int maximum resets the counter to 1, skipping 0 and every negative
        // value.
        if (nextVolleyId <= 0) {
            nextVolleyId = 1; // skip the sentinel on wraparound
        }
        // Kept through expiresAt inclusive. A volley started at 100 expires at 160 and is removed
        // by a purge at 161 or later.
        VOLLEYS.put(id, new Volley(gameTime + LIFETIME_TICKS));
        return id;
    }

    /** True the first time a victim is struck by this volley. */
    public static boolean markProvocation(int volleyId, LivingEntity victim) {
        if (volleyId == NO_VOLLEY) {
            return true;
        }
        Volley volley = VOLLEYS.get(volleyId);
        if (volley == null) {
            return true; // unknown or expired volley: count the hit
        }
        // The set rejects a UUID it already holds, so the first hit returns true and repeats
        // return false.
        return volley.provokedVictims.add(victim.m_20148_());
    }

    private static void purge(long gameTime) {
        VOLLEYS.entrySet().removeIf(entry -> entry.getValue().expiresAt < gameTime);
    }

    private static final class Volley {
        private final long expiresAt;
        private final Set<UUID> provokedVictims = new HashSet<>();

        private Volley(long expiresAt) {
            this.expiresAt = expiresAt;
        }
    }
}
