package fensator.human.spawn;

import java.util.EnumMap;

/**
 * Monitoring hooks for the surface spawn cycle.
 *
 * <p>The spawner reports every decision point it passes (whether it was reached
 * at all, skipped for a config reason, or rejected per spot) into the hooks it
 * is given. Production passes the {@code HumanSpawnEvents} counters (see
 * {@link #forSurface()}); a test can pass a counting {@link TestHooks} and
 * assert on the resulting numbers.
 */
public final class HumanSpawnerHooks {

    /**
     * Holder for the hook interface and its two implementations; never instantiated.
     */
    private HumanSpawnerHooks() {}

    /**
     * One callback per decision point of HumanSurfaceSpawner.tick. Every tick fires
     * onSurfaceSpawnerCalled first, so that count equals the four early skips plus the ticks that
     * reached the player loop.
     */
    public interface SurfaceHooks {
        void onSurfaceSpawnerCalled();
        void onRulesNullSkip();
        void onSurfaceDisabledSkip();
        void onDimensionReject();
        void onTickIntervalSkip();
        void onPlayerLoopEntries();
        void onSpectatorSkip();
        void onChanceReject();
        void onTargetReachedSkip();
        void onChunkNotLoadedSkip();
        void onPerChunkCapReject();
        void onTypePickNull();
        void onLocalCapReject();
        void onPositionTested();
        void onRingReject();
        /**
         * Fired once per rejected spot, with the validator's reason for that spot.
         */
        void onValidatorReject(HumanSpawnValidator.Reason reason);
        void onSpawnFailed();
        void onSpawnSuccess();
    }

    /** Production hooks: forward every callback to the runtime counters. */
    private static final SurfaceHooks SURFACE = new SurfaceHooks() {
        @Override public void onSurfaceSpawnerCalled() { HumanSpawnEvents.incSurfaceSpawnerCalled(); }
        @Override public void onRulesNullSkip() { HumanSpawnEvents.incRulesNullSkip(); }
        @Override public void onSurfaceDisabledSkip() { HumanSpawnEvents.incSurfaceDisabledSkip(); }
        @Override public void onDimensionReject() { HumanSpawnEvents.incDimensionReject(); }
        @Override public void onTickIntervalSkip() { HumanSpawnEvents.incTickIntervalSkip(); }
        @Override public void onPlayerLoopEntries() { HumanSpawnEvents.incPlayerLoopEntries(); }
        @Override public void onSpectatorSkip() { HumanSpawnEvents.incSpectatorSkip(); }
        @Override public void onChanceReject() { HumanSpawnEvents.incChanceReject(); }
        @Override public void onTargetReachedSkip() { HumanSpawnEvents.incTargetReachedSkip(); }
        @Override public void onChunkNotLoadedSkip() { HumanSpawnEvents.incChunkNotLoadedSkip(); }
        @Override public void onPerChunkCapReject() { HumanSpawnEvents.incPerChunkCapReject(); }
        @Override public void onTypePickNull() { HumanSpawnEvents.incTypePickNull(); }
        @Override public void onLocalCapReject() { HumanSpawnEvents.incLocalCapReject(); }
        @Override public void onPositionTested() { HumanSpawnEvents.incPositionTested(); }
        @Override public void onRingReject() { HumanSpawnEvents.incRingReject(); }
        @Override public void onValidatorReject(HumanSpawnValidator.Reason reason) {
            HumanSpawnEvents.incValidatorReject(reason);
        }
        @Override public void onSpawnFailed() { HumanSpawnEvents.incSpawnFailed(); }
        @Override public void onSpawnSuccess() { HumanSpawnEvents.incSpawnSuccess(); }
    };

    /** The production hooks for {@link HumanSurfaceSpawner}. */
    public static SurfaceHooks forSurface() {
        // Always returns the same shared instance; the counts live in HumanSpawnEvents.
        return SURFACE;
    }

    /** A counting implementation a test hands to the spawner. */
    public static final class TestHooks implements SurfaceHooks {

        /** The spawner was called at all. */
        public int surfaceSpawnerCalled;
        /** Skipped because no rules are loaded. */
        public int rulesNullSkip;
        /** Skipped because surface spawning is disabled. */
        public int surfaceDisabledSkip;
        /** Skipped because the dimension is not allowed. */
        public int dimensionReject;
        /** Skipped because this is not a spawn-interval tick. */
        public int tickIntervalSkip;
        /** Player entries in the player loop. */
        public int playerLoopEntries;
        /** Skipped a spectator player. */
        public int spectatorSkip;
        /** The spawn-chance roll rejected. */
        public int chanceReject;
        /** The local population target was already reached. */
        public int targetReachedSkip;
        /** A random chunk was not loaded. */
        public int chunkNotLoadedSkip;
        /** The per-chunk cap rejected a random chunk. */
        public int perChunkCapReject;
        /** No spawnable tier could be chosen. */
        public int typePickNull;
        /** The local radius cap rejected the attempt. */
        public int localCapReject;
        /** Random spots tested. */
        public int positionTested;
        /** A spot fell outside the player's spawn ring. */
        public int ringReject;
        /** The validator rejected a spot (any reason). */
        public int validatorReject;
        /** Per-reason validator rejections. */
        public final EnumMap<HumanSpawnValidator.Reason, Integer> validatorRejectReasons =
                new EnumMap<>(HumanSpawnValidator.Reason.class);
        /** The spawn factory returned null. */
        public int spawnFailed;
        /** A human was placed. */
        public int spawnSuccess;

        /**
         * Each callback only adds one to its matching field, so a test can compare the fields to
         * exact expected counts.
         */
        @Override public void onSurfaceSpawnerCalled() { surfaceSpawnerCalled++; }
        @Override public void onRulesNullSkip() { rulesNullSkip++; }
        @Override public void onSurfaceDisabledSkip() { surfaceDisabledSkip++; }
        @Override public void onDimensionReject() { dimensionReject++; }
        @Override public void onTickIntervalSkip() { tickIntervalSkip++; }
        @Override public void onPlayerLoopEntries() { playerLoopEntries++; }
        @Override public void onSpectatorSkip() { spectatorSkip++; }
        @Override public void onChanceReject() { chanceReject++; }
        @Override public void onTargetReachedSkip() { targetReachedSkip++; }
        @Override public void onChunkNotLoadedSkip() { chunkNotLoadedSkip++; }
        @Override public void onPerChunkCapReject() { perChunkCapReject++; }
        @Override public void onTypePickNull() { typePickNull++; }
        @Override public void onLocalCapReject() { localCapReject++; }
        @Override public void onPositionTested() { positionTested++; }
        @Override public void onRingReject() { ringReject++; }
        /**
         * The total and the per-reason map move together, so validatorReject always equals the sum
         * of the map's values.
         */
        @Override public void onValidatorReject(HumanSpawnValidator.Reason reason) {
            validatorReject++;
            // The first rejection for a reason stores 1 and the second makes it 2. Reasons never
            // reported have no key at all, not a 0 entry.
            validatorRejectReasons.merge(reason, 1, Integer::sum);
        }
        @Override public void onSpawnFailed() { spawnFailed++; }
        @Override public void onSpawnSuccess() { spawnSuccess++; }

        /** Reset every counter. */
        public void reset() {
            // Every field must be zeroed here, the map included. A counter added without a line
            // here carries over from one test into the next.
            surfaceSpawnerCalled = 0;
            rulesNullSkip = 0;
            surfaceDisabledSkip = 0;
            dimensionReject = 0;
            tickIntervalSkip = 0;
            playerLoopEntries = 0;
            spectatorSkip = 0;
            chanceReject = 0;
            targetReachedSkip = 0;
            chunkNotLoadedSkip = 0;
            perChunkCapReject = 0;
            typePickNull = 0;
            localCapReject = 0;
            positionTested = 0;
            ringReject = 0;
            validatorReject = 0;
            validatorRejectReasons.clear();
            spawnFailed = 0;
            spawnSuccess = 0;
        }
    }
}
