package fensator.brood;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Finds and fires the queen's spider mines around a point.
 */
public final class SpiderMineTargeting {

    /** How far from a point a mine's centre may be and still be found. */
    public static final double COMMAND_RADIUS = 4.0;

    /**
     * Tolerance on squared distances, so mines at the same distance apart from rounding count as a
     * tie.
     */
    private static final double EPSILON = 1.0E-6D;

    private SpiderMineTargeting() {}

    /** Whether this block is one of the queen's traps. */
    public static boolean isMine(BlockState state) {
        return state.m_60734_() instanceof SpiderMineBlock;
    }

    /**
     * The mines within {@link #COMMAND_RADIUS} of this point, nearest first.
     */
    public static List<BlockPos> minesAt(Level level, Vec3 point) {
        double radiusSqr = COMMAND_RADIUS * COMMAND_RADIUS;
        // For the radius 4 this gives 5, a box 11 blocks wide on each axis, so it holds every
        // block whose centre can be within the radius of the point.
        int reach = (int) Math.ceil(COMMAND_RADIUS) + 1;
        BlockPos min = BlockPos.m_274561_(
                point.f_82479_ - reach, point.f_82480_ - reach, point.f_82481_ - reach);
        BlockPos max = BlockPos.m_274561_(
                point.f_82479_ + reach, point.f_82480_ + reach, point.f_82481_ + reach);

        List<BlockPos> found = new ArrayList<>();
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            // The box is a cube, so the exact squared-distance check to the block centre trims it
            // down to the sphere.
            if (isMine(level.m_8055_(pos))
                    && centreOf(pos).m_82557_(point) <= radiusSqr) {
                found.add(pos.m_7949_());
            }
        }
        // Sorted by the same centre distance, so callers get the nearest mine first.
        found.sort(Comparator.comparingDouble(
                minePos -> centreOf(minePos).m_82557_(point)));
        return found;
    }

    /**
     * The mine nearest the release point, or {@code null}.
     *
     * <p>When a press point is given, only mines within
     * {@link #COMMAND_RADIUS} of it count. Mines equally near the
     * release point, within {@link #EPSILON}, are picked from at
     * random.</p>
     */
    @Nullable
    public static BlockPos nearestMine(Level level, Vec3 release,
            @Nullable Vec3 press) {
        double radiusSqr = COMMAND_RADIUS * COMMAND_RADIUS;
        List<BlockPos> best = new ArrayList<>();
        double bestDistance = Double.MAX_VALUE;

        // minesAt already limits the mines to the radius around the release point; the press check
        // then narrows them to mines near both points.
        for (BlockPos pos : minesAt(level, release)) {
            Vec3 centre = centreOf(pos);
            if (press != null && centre.m_82557_(press) > radiusSqr) {
                continue;
            }
            double distance = centre.m_82557_(release);
            // A mine nearer by more than EPSILON starts a new list of best mines; one within
            // EPSILON of the best joins the list as a tie.
            if (distance < bestDistance - EPSILON) {
                bestDistance = distance;
                best.clear();
                best.add(pos.m_7949_());
            } else if (distance <= bestDistance + EPSILON) {
                best.add(pos.m_7949_());
            }
        }

        if (best.isEmpty()) {
            return null;
        }
        if (best.size() == 1) {
            return best.get(0);
        }
        // The tie is broken with the level's random source.
        return best.get(level.f_46441_.m_188503_(best.size()));
    }

    /** Sets off the mine at this position for the queen, if there is one. */
    public static void fire(ServerLevel level, BlockPos pos,
            ServerPlayer queen) {
        // Nothing happens when the block at pos is no longer a spider mine.
        if (level.m_8055_(pos).m_60734_() instanceof SpiderMineBlock mine) {
            mine.triggerFromScepter(level, pos, queen);
        }
    }

    private static Vec3 centreOf(BlockPos pos) {
        return new Vec3(
                pos.m_123341_() + 0.5D,
                pos.m_123342_() + 0.5D,
                pos.m_123343_() + 0.5D);
    }
}
