package fensator.progression;

import fensator.FensaTor;

/**
 * The single copy in use.
 *
 * It starts on the official numbers, so progression works before a single
 * file exists. Every reading on the server takes that same copy.
 */
public final class ProgressionDefinitions {

    /**
     * volatile, so a definition swapped in by a reload is seen by every thread that reads
     * afterwards. The record holds only final ints, so readers need no lock.
     */
    private static volatile ProgressionDefinition current = ProgressionDefinition.DEFAULT;

    private ProgressionDefinitions() {
    }

    public static ProgressionDefinition current() {
        return current;
    }

    /** Called once the file has been read. A missing or unusable definition changes nothing. */
    public static void set(ProgressionDefinition definition) {
        // The previous definition stays in force and is named in the warning.
        if (definition == null || !definition.isUsable()) {
            FensaTor.LOGGER.warn("[Progression] refused an unusable definition, keeping {}", current);
            return;
        }

        current = definition;
        FensaTor.LOGGER.info(
                "[Progression] definition is now max_level={}, base_cost={}, levels_per_tier={}, tier_increment={}",
                definition.maxLevel(), definition.baseCost(), definition.levelsPerTier(), definition.tierIncrement());
    }

    /** Back to the official numbers, for when the file is absent. */
    public static void reset() {
        // Unlike set, this logs nothing.
        current = ProgressionDefinition.DEFAULT;
    }
}
