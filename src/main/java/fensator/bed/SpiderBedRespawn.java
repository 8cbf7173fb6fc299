/*
 * Finds where an entity can respawn at a spider bed. candidates builds an ordered set of block
 * positions around the bed, and findSafePosition returns the first one check accepts, centred
 * horizontally on the block. The order gives priority to the bed itself, then positions along the
 * bed's axis by distance, then the remaining direct neighbours.
 */
package fensator.bed;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SpiderBedRespawn {
    /**
     * How many blocks are tested on each side of the bed along its axis.
     */
    private static final int SIDE_DISTANCE = 2;
    /**
     * How many blocks below a candidate hasFloorBelow searches for something solid to stand on.
     */
    private static final int FLOOR_SCAN = 4;

    private SpiderBedRespawn() {
    }

    public static Optional<Vec3> findSafePosition(
            EntityType<?> type,
            ServerLevel level,
            BlockPos bedPos,
            Direction.Axis axis
    ) {
        for (BlockPos candidate : candidates(bedPos, axis)) {
            Optional<Vec3> position = check(type, level, bedPos, candidate);
            if (position.isPresent()) {
                return position;
            }
        }
        return Optional.empty();
    }

    private static Set<BlockPos> candidates(BlockPos bedPos, Direction.Axis axis) {
        Direction negative = negativeSide(axis);
        Direction positive = positiveSide(axis);

        // Insertion order sets priority and duplicates drop out. For axis X the order is bed, west
        // 1, east 1, west 2, east 2, then the six neighbours, of which west 1 and east 1 are
        // already present, giving nine positions.
        Set<BlockPos> candidates = new LinkedHashSet<>();
        candidates.add(bedPos);
        for (int distance = 1; distance <= SIDE_DISTANCE; distance++) {
            candidates.add(bedPos.m_5484_(negative, distance));
            candidates.add(bedPos.m_5484_(positive, distance));
        }
        for (Direction direction : Direction.values()) {
            candidates.add(bedPos.m_121945_(direction));
        }
        return candidates;
    }

    private static Direction negativeSide(Direction.Axis axis) {
        return switch (axis) {
            case X -> Direction.WEST;
            case Z -> Direction.NORTH;
            // For a Y-axis bed the "sides" are below and above, so vertical positions are tried
            // before horizontal neighbours.
            case Y -> Direction.DOWN;
        };
    }

    private static Direction positiveSide(Direction.Axis axis) {
        return negativeSide(axis).m_122424_();
    }

    private static Optional<Vec3> check(
            EntityType<?> type,
            ServerLevel level,
            BlockPos bedPos,
            BlockPos candidate
    ) {
        if (level.m_151570_(candidate)) {
            return Optional.empty();
        }

        // x and z are the block centre and y its bottom face, so the box is the entity's
        // dimensions standing on the candidate's floor.
        double x = candidate.m_123341_() + 0.5D;
        double y = candidate.m_123342_();
        double z = candidate.m_123343_() + 0.5D;
        AABB box = type.m_20680_().m_20384_(x, y, z);
        // The candidate is rejected if the level's box test fails, and then if any fluid block in
        // the box is tagged as lava.
        if (!level.m_45772_(box)) {
            return Optional.empty();
        }
        if (touchesLava(level, box)) {
            return Optional.empty();
        }
        // The block under the candidate must not be below the level's lowest y.
        if (candidate.m_123342_() - 1 < level.m_141937_()) {
            return Optional.empty();
        }

        // The bed position itself skips the floor test; any other candidate needs a collision
        // block within FLOOR_SCAN below it.
        if (!candidate.equals(bedPos) && !hasFloorBelow(level, candidate)) {
            return Optional.empty();
        }
        return Optional.of(new Vec3(x, y, z));
    }

    private static boolean touchesLava(ServerLevel level, AABB box) {
        BlockPos min = BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_);
        // The top bound is nudged down so a box ending exactly on a block boundary, such as y =
        // 66.0, scans only up to block 65 and not the block above.
        BlockPos max = BlockPos.m_274561_(box.f_82291_, box.f_82292_ - 0.0001D, box.f_82293_);
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            if (level.m_6425_(pos).m_205070_(FluidTags.f_13132_)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up to FLOOR_SCAN blocks down the column for a block with a collision shape.
     */
    private static boolean hasFloorBelow(ServerLevel level, BlockPos candidate) {
        for (int depth = 1; depth <= FLOOR_SCAN; depth++) {
            BlockPos below = candidate.m_6625_(depth);
            if (level.m_151570_(below)) {
                return false;
            }
            // Succeeds at the first block with a non-empty collision shape. For example, a
            // candidate at y 64 with air at 63 and stone at 62 passes at depth 2; a column of four
            // non-colliding blocks fails.
            if (!level.m_8055_(below).m_60812_(level, below).m_83281_()) {
                return true;
            }
        }
        return false;
    }
}
