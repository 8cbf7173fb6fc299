/*
 * Lays out spherical cells on a grid and keeps their blocks matching a plan. centerFor maps an
 * index to a center. wantedState picks the block for a position from its squared distance to that
 * center. build writes the plan across a 13-block cube, and repair rewrites only the positions
 * that differ from it. isInside and isWithinCell test a point against the inner and outer radii,
 * measured from the middle of the center block.
 */
package fensator.stomach;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;

import fensator.registry.HungryCraftBlocks;

public final class StomachCellGeometry {
    public static final int INNER_RADIUS = 5;
    public static final int OUTER_RADIUS = 6;
    public static final int CENTER_Y = 64;
    public static final int WATER_SURFACE_Y = 62;
    public static final int CELL_SPACING = 32;

    private static final int CELLS_PER_ROW = 16;
    private static final int WRITE_FLAG = 2;

    private StomachCellGeometry() {}

    public static BlockPos centerFor(int index) {
        int column = index % CELLS_PER_ROW;
        int row = index / CELLS_PER_ROW;
        // Index 17 gives column 1 and row 1, so the center is (40, 64, 40). The +8 puts centers in
        // the middle of every second chunk, because spacing is 32.
        return new BlockPos(column * CELL_SPACING + 8, CENTER_Y, row * CELL_SPACING + 8);
    }

    public static BlockPos spawnPos(BlockPos center) {
        // Keeps the center's horizontal coordinates but pins the height to CENTER_Y.
        return new BlockPos(center.m_123341_(), CENTER_Y, center.m_123343_());
    }

    public static boolean isInside(BlockPos center, double x, double y, double z) {
        return distanceSqr(center, x, y, z) <= INNER_RADIUS * INNER_RADIUS;
    }

    public static boolean isWithinCell(BlockPos center, double x, double y, double z) {
        return distanceSqr(center, x, y, z) <= OUTER_RADIUS * OUTER_RADIUS;
    }

    private static double distanceSqr(BlockPos center, double x, double y, double z) {
        // The 0.5 offset measures from the middle of the center block, not its corner.
        double dx = x - (center.m_123341_() + 0.5);
        double dy = y - (center.m_123342_() + 0.5);
        double dz = z - (center.m_123343_() + 0.5);
        return dx * dx + dy * dy + dz * dz;
    }

    public static BlockState wantedState(BlockPos center, BlockPos pos) {
        // The 0.5 terms cancel, leaving the integer offset: (5, 1, 0) squares to 26, which is
        // above 25 and not above 36, so that position is wall.
        double dx = pos.m_123341_() + 0.5 - (center.m_123341_() + 0.5);
        double dy = pos.m_123342_() + 0.5 - (center.m_123342_() + 0.5);
        double dz = pos.m_123343_() + 0.5 - (center.m_123343_() + 0.5);
        double squared = dx * dx + dy * dy + dz * dz;

        if (squared > OUTER_RADIUS * OUTER_RADIUS) {
            return Blocks.f_50016_.m_49966_();
        }
        if (squared > INNER_RADIUS * INNER_RADIUS) {
            return HungryCraftBlocks.STOMACH_WALL.get().m_49966_();
        }
        // Inside the inner radius, blocks at or below WATER_SURFACE_Y are fluid; the ones above
        // get the same state as outside the shell.
        if (pos.m_123342_() <= WATER_SURFACE_Y) {
            return Fluids.f_76193_.m_76068_(false).m_76188_();
        }
        return Blocks.f_50016_.m_49966_();
    }

    public static void build(ServerLevel level, BlockPos center) {
        // The loops cover the cube around the outer sphere, so corner positions also receive the
        // outside state.
        for (int dx = -OUTER_RADIUS; dx <= OUTER_RADIUS; dx++) {
            for (int dy = -OUTER_RADIUS; dy <= OUTER_RADIUS; dy++) {
                for (int dz = -OUTER_RADIUS; dz <= OUTER_RADIUS; dz++) {
                    BlockPos pos = center.m_7918_(dx, dy, dz);
                    level.m_7731_(pos, wantedState(center, pos), WRITE_FLAG);
                }
            }
        }
    }

    /** Rewrites any cell block drifting from plan; returns how many were fixed. */
    public static int repair(ServerLevel level, BlockPos center) {
        int repaired = 0;
        for (int dx = -OUTER_RADIUS; dx <= OUTER_RADIUS; dx++) {
            for (int dy = -OUTER_RADIUS; dy <= OUTER_RADIUS; dy++) {
                for (int dz = -OUTER_RADIUS; dz <= OUTER_RADIUS; dz++) {
                    BlockPos pos = center.m_7918_(dx, dy, dz);
                    BlockState wanted = wantedState(center, pos);
                    // Compares state instances by identity, so a position is counted only when its
                    // state actually differs from the plan.
                    if (level.m_8055_(pos) != wanted) {
                        level.m_7731_(pos, wanted, WRITE_FLAG);
                        repaired++;
                    }
                }
            }
        }
        return repaired;
    }

    public static int boundingCubeSize() {
        // Radius 6 gives 13, the edge length of the cube that build and repair visit.
        return OUTER_RADIUS * 2 + 1;
    }
}
