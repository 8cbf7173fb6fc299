package fensator.loadout;

import net.minecraft.util.RandomSource;

import fensator.FensaTor;

/**
 * Keeps the active human loadout table and rolls kits from it.
 *
 * <p>When no table has been loaded, {@link #roll} returns {@code null} and every prepared human
 * keeps its built-in equipment.
 */
public final class HumanLoadoutManager {
    /**
     * Volatile so that a table swapped in by a data reload is seen by the threads that roll kits.
     * It stays null until the first usable file loads.
     */
    private static volatile HumanLoadoutTable table = null;

    private HumanLoadoutManager() {
    }

    public static HumanLoadoutTable table() {
        return table;
    }

    static void setTable(HumanLoadoutTable loaded) {
        table = loaded;
        // A null table clears the field without logging.
        if (loaded != null) {
            FensaTor.LOGGER.info("[Loadout] human equipment table loaded from {}",
                    loaded.source());
        }
    }

    /**
     * Rolls a fresh kit for one human, or {@code null} when no table is available and the built-in
     * equipment should stay untouched.
     */
    public static HumanLoadout roll(HumanTier tier, RandomSource random) {
        // The field is read once, so a reload between the null check and the roll cannot hand over
        // a different table.
        HumanLoadoutTable current = table;
        return current == null ? null : current.roll(tier, random);
    }
}
