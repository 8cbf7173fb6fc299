/*
 * A record for one stomach cell, identified by an owner UUID and an index; its position tests
 * delegate to StomachCellGeometry around the center.
 */
package fensator.stomach;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

public record StomachCell(UUID owner, int index, BlockPos center) {
    public ChunkPos chunkPos() {
        // A right shift by 4 rounds toward negative infinity: 40 gives chunk 2, and -1 gives chunk
        // -1.
        return new ChunkPos(center.m_123341_() >> 4, center.m_123343_() >> 4);
    }

    public BlockPos spawnPos() {
        return StomachCellGeometry.spawnPos(center);
    }

    public boolean contains(double x, double y, double z) {
        return StomachCellGeometry.isWithinCell(center, x, y, z);
    }

    /**
     * Uses radius 5, where contains uses radius 6.
     */
    public boolean containsInner(double x, double y, double z) {
        return StomachCellGeometry.isInside(center, x, y, z);
    }
}
