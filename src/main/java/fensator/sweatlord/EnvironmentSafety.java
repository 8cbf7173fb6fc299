package fensator.sweatlord;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Shared environment judgement: "is it safe to put my feet there".
 *
 * <p>The checks are pure reads of the world, cheap enough to run against every candidate tile.
 */
public final class EnvironmentSafety {

    /** Falls at or below this height count as safe. */
    public static final int FREE_FALL = 3;

    /** A fall from this height counts as lethal. */
    public static final int LETHAL_FALL = 6;

    private static final int BODY_HEIGHT = 2;
    /**
     * 6 * 8 = 48. This doubles as the "no usable floor" answer of fallHeight. It is far above
     * FREE_FALL, so callers comparing against FREE_FALL treat it as unsafe.
     */
    private static final int MAX_SCAN_DEPTH = LETHAL_FALL * 8;

    private EnvironmentSafety() {
    }

    /**
     * Whether a body can stand at {@code pos}: loaded, no hazard in the body space, solid
     * non-hazard floor.
     */
    public static boolean isStandable(Level level, BlockPos pos) {
        // Positions in unloaded areas are rejected before any block state is read.
        if (!level.m_46749_(pos) || !level.m_46805_(pos)) {
            return false;
        }
        BlockState floor = level.m_8055_(pos.m_7495_());
        // The floor must be non-air, non-dangerous, and offer a sturdy upward face. A partial or
        // hazardous floor makes the position unstandable.
        if (floor.m_60795_() || isDangerous(floor)
                || !floor.m_60783_(level, pos.m_7495_(), Direction.UP)) {
            return false;
        }
        // This checks the block at pos and the one above it, i.e. the two blocks a body occupies.
        for (int dy = 0; dy < BODY_HEIGHT; dy++) {
            BlockPos space = pos.m_6630_(dy);
            BlockState state = level.m_8055_(space);
            if (isDangerous(state) || !state.m_60812_(level, space).m_83281_()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the block hurts or traps a body: lava and a fixed list of damaging or hindering
     * blocks.
     */
    public static boolean isDangerous(BlockState state) {
        // Air is never dangerous and is the common case, so it returns before the fluid and block
        // checks.
        if (state.m_60795_()) {
            return false;
        }
        // Any block whose fluid state carries this tag counts, regardless of the fixed block list
        // below.
        if (state.m_60819_().m_205070_(FluidTags.f_13132_)) {
            return true;
        }
        return state.m_60713_(Blocks.f_49991_) || state.m_60713_(Blocks.f_50083_) || state.m_60713_(Blocks.f_50084_)
                || state.m_60713_(Blocks.f_50128_) || state.m_60713_(Blocks.f_50450_) || state.m_60713_(Blocks.f_50683_)
                || state.m_60713_(Blocks.f_50684_) || state.m_60713_(Blocks.f_152499_)
                || state.m_60713_(Blocks.f_50033_) || state.m_60713_(Blocks.f_50685_)
                || state.m_60713_(Blocks.f_50070_);
    }

    /**
     * Vertical drop from a standing position down to the first block with a collision shape:
     * 0 means the floor is directly below. Lava, the world bottom, unloaded chunks and drops
     * beyond the scan depth all return the maximum scan depth. Bounded scan, so it never loops.
     */
    public static int fallHeight(Level level, BlockPos pos) {
        // Scanning starts one block below pos. A solid block at dy = 1 gives 0, and a first solid
        // block at dy = 4 gives 3, which still equals FREE_FALL.
        for (int dy = 1; dy <= MAX_SCAN_DEPTH; dy++) {
            BlockPos below = pos.m_6625_(dy);
            // Below the world bottom or in an unloaded chunk nothing is known, so the worst value
            // is returned.
            if (below.m_123342_() < level.m_141937_() || !level.m_46749_(below)) {
                return MAX_SCAN_DEPTH;
            }
            BlockState state = level.m_8055_(below);
            if (state.m_60819_().m_205070_(FluidTags.f_13132_)) {
                return MAX_SCAN_DEPTH;
            }
            // Blocks with an empty collision shape are fallen through; the first block with any
            // collision shape ends the fall.
            if (!state.m_60812_(level, below).m_83281_()) {
                return dy - 1;
            }
        }
        return MAX_SCAN_DEPTH;
    }

    /** Whether stepping down onto {@code pos} is a survivable landing. */
    public static boolean isSafeLanding(Level level, BlockPos pos) {
        return isStandable(level, pos) && fallHeight(level, pos) <= FREE_FALL;
    }

    /**
     * Whether the body is in lava, burning, or standing directly on a magma block.
     */
    public static boolean isInDangerousFluid(LivingEntity body) {
        if (body.m_20077_() || body.m_6060_()) {
            return true;
        }
        BlockPos feet = body.m_20183_();
        // Standing only counts while the feet are within 0.05 of the top of the block at the feet
        // position. For example, y = 64.02 with feet at block 64 counts, but y = 64.3 mid-jump
        // does not.
        return body.m_9236_().m_8055_(feet.m_7495_()).m_60713_(Blocks.f_50450_)
                && body.m_20186_() - feet.m_123342_() < 0.05;
    }

    /**
     * Whether the drop one and a half blocks ahead in the view direction is more than a free fall.
     */
    public static boolean isGroundAheadUnsafe(LivingEntity body) {
        Vec3 forward = body.m_20252_(1.0F);
        // The probe point is 1.5 blocks ahead horizontally along the view, one block below the
        // feet; the view's vertical part is ignored. Moving up one block then makes fallHeight
        // measure the drop from foot level. For example, a first solid block five below the feet
        // gives 4, which is unsafe.
        BlockPos ahead = BlockPos.m_274561_(
                body.m_20185_() + forward.f_82479_ * 1.5D,
                body.m_20186_() - 1.0D,
                body.m_20189_() + forward.f_82481_ * 1.5D);
        BlockPos floor = ahead.m_7494_();
        return fallHeight(body.m_9236_(), floor) > FREE_FALL;
    }

    /**
     * Axis-aligned bounding box of a body standing with its feet on {@code pos}, centred on the
     * block.
     */
    public static AABB bodyBox(BlockPos pos, double width, double height) {
        // The box is centred on the block. For example, width 0.6 at x = 10 spans x 10.2 to 10.8;
        // the bottom sits at the block's y.
        double half = width / 2.0;
        return new AABB(
                pos.m_123341_() + 0.5 - half, pos.m_123342_(), pos.m_123343_() + 0.5 - half,
                pos.m_123341_() + 0.5 + half, pos.m_123342_() + height, pos.m_123343_() + 0.5 + half);
    }

    /**
     * Standable positions on the ring between the two radii around {@code centre}: per column the
     * highest standable position from 3 above to 4 below the centre's height.
     */
    public static List<BlockPos> ringCandidates(Level level, Vec3 centre, double minRadius, double maxRadius) {
        List<BlockPos> candidates = new ArrayList<>();
        // Rounding up covers the whole outer radius. For example, 4.5 scans offsets -5 to 5, and
        // corners beyond the ring are dropped by the distance test.
        int outer = (int) Math.ceil(maxRadius);
        for (int dx = -outer; dx <= outer; dx++) {
            for (int dz = -outer; dz <= outer; dz++) {
                double horizontal = Math.sqrt((double) dx * dx + (double) dz * dz);
                // Distance is measured between whole-block offsets, not from the exact centre, and
                // both radii are inclusive.
                if (horizontal < minRadius || horizontal > maxRadius) {
                    continue;
                }
                // Math.floor, not a cast, so negative coordinates round down: -2.3 gives -3.
                int x = (int) Math.floor(centre.f_82479_) + dx;
                int z = (int) Math.floor(centre.f_82481_) + dz;
                int base = (int) Math.floor(centre.f_82480_);
                // The scan runs top-down, so the first hit is the highest standable spot. Each
                // column adds at most one position, and the result may be empty.
                for (int dy = 3; dy >= -4; dy--) {
                    BlockPos pos = new BlockPos(x, base + dy, z);
                    if (isStandable(level, pos)) {
                        candidates.add(pos);
                        break;
                    }
                }
            }
        }
        return candidates;
    }
}
