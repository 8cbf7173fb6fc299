/*
 * Turns a 3x3 square of queen web enclosed by a ring of FRAME-tagged blocks into nine spider bed
 * blocks. tryFormAround tries each of the three planes and, in each, every centre within one block
 * of the changed web, so the changed block may sit anywhere in the 3x3 core. matches checks the
 * 5x5 grid around a centre, and form replaces only the core, leaving the frame in place.
 */
package fensator.bed;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import fensator.registry.HungryCraftBlocks;

public final class SpiderBedRitual {
    public static final TagKey<Block> FRAME = TagKey.m_203882_(
            Registries.f_256747_,
            ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "spider_bed_frame")
    );

    private static final int RADIUS = 2;
    private static final int WEB_RADIUS = 1;

    /**
     * Planes are tried in this order and the first match wins, so the horizontal square takes
     * precedence.
     */
    private static final Direction.Axis[] AXES = {
            Direction.Axis.Y,
            Direction.Axis.X,
            Direction.Axis.Z
    };
    /**
     * Unit steps used to span each plane; see along and across for which pair each axis uses.
     */
    private static final Vec3i EAST = new Vec3i(1, 0, 0);
    private static final Vec3i SOUTH = new Vec3i(0, 0, 1);
    private static final Vec3i UP = new Vec3i(0, 1, 0);

    private SpiderBedRitual() {
    }

    /**
     * Looks for a 3x3 queen web framed by frame blocks around the changed web block,
     * in each plane, and turns the web into a spider bed when one is found.
     */
    public static boolean tryFormAround(ServerLevel level, BlockPos changedPos) {
        if (level == null || changedPos == null) {
            return false;
        }

        if (!isQueenWeb(level.m_8055_(changedPos))) {
            return false;
        }

        for (Direction.Axis axis : AXES) {
            Vec3i u = along(axis);
            Vec3i v = across(axis);
            for (int du = -WEB_RADIUS; du <= WEB_RADIUS; du++) {
                for (int dv = -WEB_RADIUS; dv <= WEB_RADIUS; dv++) {
                    // The offsets are subtracted, so du = -1, dv = 1 puts the centre one step
                    // along +u and one along -v from the changed block.
                    BlockPos center = changedPos.m_121996_(u.m_142393_(du)).m_121996_(v.m_142393_(dv));
                    if (matches(level, center, u, v)) {
                        form(level, center, u, v, axis);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    static boolean matches(ServerLevel level, BlockPos center, Vec3i u, Vec3i v) {
        for (int du = -RADIUS; du <= RADIUS; du++) {
            for (int dv = -RADIUS; dv <= RADIUS; dv++) {
                BlockState state = level.m_8055_(offset(center, u, du, v, dv));
                // The 16 cells where either offset is ±2 form the frame ring and must carry FRAME;
                // the 9 inner cells must be queen web. The first mismatch returns false.
                if (Math.abs(du) == RADIUS || Math.abs(dv) == RADIUS) {
                    if (!state.m_204336_(FRAME)) {
                        return false;
                    }
                } else if (!isQueenWeb(state)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void form(
            ServerLevel level,
            BlockPos center,
            Vec3i u,
            Vec3i v,
            Direction.Axis axis
    ) {
        // The bed's AXIS is the plane's normal: Y for a horizontal square, X or Z for an upright
        // one.
        BlockState bed = HungryCraftBlocks.SPIDER_BED.get()
                .m_49966_()
                .m_61124_(SpiderBedBlock.AXIS, axis);
        for (int du = -WEB_RADIUS; du <= WEB_RADIUS; du++) {
            for (int dv = -WEB_RADIUS; dv <= WEB_RADIUS; dv++) {
                level.m_7731_(offset(center, u, du, v, dv), bed, 3);
            }
        }
    }

    private static BlockPos offset(BlockPos center, Vec3i u, int du, Vec3i v, int dv) {
        return center.m_121955_(u.m_142393_(du)).m_121955_(v.m_142393_(dv));
    }

    private static boolean isQueenWeb(BlockState state) {
        return state.m_60713_(HungryCraftBlocks.QUEEN_WEB.get());
    }

    private static Vec3i along(Direction.Axis axis) {
        // The pairs are X: SOUTH and UP, Z: EAST and UP, Y: EAST and SOUTH, so the given axis is
        // always the one the plane does not span.
        return axis == Direction.Axis.X ? SOUTH : EAST;
    }

    private static Vec3i across(Direction.Axis axis) {
        return axis == Direction.Axis.Y ? SOUTH : UP;
    }
}
