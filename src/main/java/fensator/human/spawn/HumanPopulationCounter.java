package fensator.human.spawn;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;

import fensator.human.HumanEntityTypes;

/**
 * Counts human units in boxes, chunks, or radii. Surface population counts use
 * {@link HumanEntityTypes#countsTowardSurfacePopulation}; unit counts include every human mob.
 */
public final class HumanPopulationCounter {
    private HumanPopulationCounter() {
    }

    /** Surface-population units whose bounding box intersects {@code box}. */
    public static int countInBox(ServerLevel level, AABB box) {
        // Intersection counts a mob in every box it touches, so one mob straddling two adjacent
        // chunks counts in both.
        return level.m_6443_(Mob.class, box,
                HumanEntityTypes::countsTowardSurfacePopulation).size();
    }

    /** Every human unit, including transcendents. */
    public static int countHumanUnitsInBox(ServerLevel level, AABB box) {
        return level.m_6443_(Mob.class, box, HumanEntityTypes::isHumanMob).size();
    }

    public static int countInChunk(ServerLevel level, ChunkPos chunk) {
        return countInBox(level, chunkBox(level, chunk));
    }

    public static int countInRadius(ServerLevel level, double x, double y, double z, double radius) {
        // This is a cube, not a sphere: radius 8 spans 16 blocks, and its corners lie about 13.9
        // from the centre.
        return countInBox(level,
                new AABB(x - radius, y - radius, z - radius, x + radius, y + radius, z + radius));
    }

    public static int countHumanUnitsInRadius(ServerLevel level, double x, double y, double z, double radius) {
        return countHumanUnitsInBox(level,
                new AABB(x - radius, y - radius, z - radius, x + radius, y + radius, z + radius));
    }

    /** The full-height box of a chunk, from the level's minimum to maximum build height. */
    private static AABB chunkBox(ServerLevel level, ChunkPos chunk) {
        return new AABB(chunk.m_45604_(), level.m_141937_(), chunk.m_45605_(),
                chunk.m_45608_() + 1.0D, level.m_151558_(), chunk.m_45609_() + 1.0D);
    }
}
