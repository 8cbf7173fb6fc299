/*
 * Finds the blocks whose collision shapes overlap a box, and can break them. obstructions() does
 * the scan, hasRoom() is true when the scan finds nothing, and clear() passes the list to
 * QueenBeastBlockBreaker under the TRANSFORM_CLEARANCE profile. isClearable() applies the same
 * rule profile to one block.
 */
package fensator.beast;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class QueenBeastClearance {
    /**
     * Cap handed to the block breaker on each clear() call, limiting how many blocks one call may
     * break.
     */
    private static final int CLEAR_BUDGET = 512;

    private QueenBeastClearance() {
    }

    /**
     * Returns whatever breakBlocks reports; the list is computed fresh on each call.
     */
    public static int clear(ServerLevel level, ServerPlayer player, AABB box) {
        return QueenBeastBlockBreaker.breakBlocks(
                level,
                player,
                obstructions(level, box),
                QueenBeastTuning.RuleProfile.TRANSFORM_CLEARANCE,
                CLEAR_BUDGET
        );
    }

    // Checks collision shapes, so blocks without one (fluids, for example)
    // never count as obstructions.
    public static boolean hasRoom(Level level, AABB box) {
        return obstructions(level, box).isEmpty();
    }

    public static List<BlockPos> obstructions(Level level, AABB box) {
        List<BlockPos> found = new ArrayList<>();
        // The overlap test uses the box adjusted by CLEARANCE_EPSILON, not the raw box, and the
        // same adjustment applies to hasRoom().
        VoxelShape body = Shapes.m_83064_(box.m_82406_(QueenBeastConstants.CLEARANCE_EPSILON));
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        // Every cell between the Mth.m_14107_ results of each minimum and maximum is visited, both
        // ends included.
        for (int x = Mth.m_14107_(box.f_82288_); x <= Mth.m_14107_(box.f_82291_); x++) {
            for (int y = Mth.m_14107_(box.f_82289_); y <= Mth.m_14107_(box.f_82292_); y++) {
                for (int z = Mth.m_14107_(box.f_82290_); z <= Mth.m_14107_(box.f_82293_); z++) {
                    pos.m_122178_(x, y, z);

                    BlockState state = level.m_8055_(pos);
                    VoxelShape shape = state.m_60812_(level, pos);

                    if (shape.m_83281_()) continue;

                    // Each block shape is moved to its cell before being compared with the body
                    // shape.
                    if (Shapes.m_83157_(body, shape.m_83216_(x, y, z), BooleanOp.f_82689_)) {
                        // The mutable pos is reused on every iteration, so the list stores the
                        // value from m_7949_ rather than pos itself.
                        found.add(pos.m_7949_());
                    }
                }
            }
        }

        return found;
    }

    public static boolean isClearable(Level level, BlockPos pos, BlockState state) {
        return QueenBeastBlockRules.canBreak(
                level,
                pos,
                state,
                QueenBeastTuning.RuleProfile.TRANSFORM_CLEARANCE
        );
    }
}
