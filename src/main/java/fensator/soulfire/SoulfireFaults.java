/*
 * Static countdowns that let tests force the next N spawn or restore attempts to fail. Callers
 * consume one failure per take call.
 */
package fensator.soulfire;

/** Counts down forced spawn and restore failures. */
public final class SoulfireFaults {
    private static int spawnFailures;
    private static int restoreFailures;

    private SoulfireFaults() {}

    /**
     * Replaces any remaining count instead of adding to it. A negative count becomes zero.
     */
    public static void failNextSpawns(int count) { spawnFailures = Math.max(0, count); }

    public static void failNextRestores(int count) { restoreFailures = Math.max(0, count); }

    public static void clear() { spawnFailures = 0; restoreFailures = 0; }

    public static boolean takeSpawnFailure() {
        if (spawnFailures <= 0) return false;
        spawnFailures--;
        return true;
    }

    public static boolean takeRestoreFailure() {
        if (restoreFailures <= 0) return false;
        restoreFailures--;
        return true;
    }
}
