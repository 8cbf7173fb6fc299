package fensator.territory;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobSpawnType;

/**
 * The rule behind the spawn block, kept apart from the event wiring.
 */
public final class TerritoryCoreSpawnRules {
    private TerritoryCoreSpawnRules() {}

    /**
     * Should natural spawns be refused at {@code pos}? Exactly the question
     * {@link TerritoryCoreIndex#isProtected} answers — the 3×3×3 chunk-section region around
     * each core.
     */
    public static boolean isNaturalSpawnBlocked(ServerLevel level, BlockPos pos) {
        // Refuses anywhere in a covered section, including the section layers above and below the
        // core's own section.
        return TerritoryCoreIndex.isProtected(level, pos);
    }

    /** Only NATURAL spawning is filtered. */
    public static boolean isNaturalSpawnType(MobSpawnType type) {
        // Spawners, eggs, commands and every other MobSpawnType value fail this test and are never
        // filtered.
        return type == MobSpawnType.NATURAL;
    }
}
