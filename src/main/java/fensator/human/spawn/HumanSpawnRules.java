/*
 * Holds the active spawn config in one static field that any code may read through config().
 * setConfig, reachable only from this package, replaces the config and logs a readable summary of
 * it.
 */
package fensator.human.spawn;

import fensator.FensaTor;

/**
 * Keeps the currently active human spawn rules and logs a summary whenever new
 * rules are set.
 */
public final class HumanSpawnRules {
    /**
     * volatile, so a reference written by setConfig is seen by threads that read config()
     * afterwards; the field is null until the first set.
     */
    private static volatile HumanSpawnConfig config;

    private HumanSpawnRules() {
    }

    public static HumanSpawnConfig config() {
        return config;
    }

    static void setConfig(HumanSpawnConfig loaded) {
        config = loaded;
        // Storing null clears the rules and skips all logging.
        if (loaded == null) {
            return;
        }
        FensaTor.LOGGER.info("[Spawn] human spawn rules loaded from {}", loaded.source());
        HumanSpawnConfig.SurfaceRules surface = loaded.surface();
        if (surface == null) {
            return;
        }
        // Attempts per second assume 20 ticks per second, so an interval of 600 gives about 0.033;
        // the max with 1 keeps the figure finite for an interval of zero or below. The radius is
        // truncated for display, so 48.9 prints as 48.
        FensaTor.LOGGER.info(
                "[Spawn] surface spawn: one attempt every {} ticks ({} per second) with chance {} by day and {} by night,"
                        + " aiming at {}/{} humans in the ring, at most {} human(s) per chunk, {}",
                surface.attemptIntervalTicks(),
                20.0f / Math.max(1, surface.attemptIntervalTicks()),
                surface.dayChance(),
                surface.nightChance(),
                surface.dayTarget(),
                surface.nightTarget(),
                surface.perChunkCap(),
                surface.localCap().enabled()
                        ? "and at most " + surface.localCap().maxHumans() + " humans within "
                                + (int)surface.localCap().radius() + " blocks"
                        : "and no local cap");
        // Logged even when the tag is null, so the summary always states whether a biome limit
        // applies.
        FensaTor.LOGGER.info("[Spawn] surface patrol biome tag: {}",
                surface.biomeTag() == null
                        ? "none (no biome limit)"
                        : surface.biomeTag().f_203868_().toString());
    }
}
