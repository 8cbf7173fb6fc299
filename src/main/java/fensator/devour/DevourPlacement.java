package fensator.devour;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import fensator.stomach.StomachCell;

/**
 * Finds a free landing spot inside the stomach cell for a swallowed entity.
 *
 * Successive targets are spread over a small spiral around the cell center;
 * a spot is taken only if it lies inside the cell's inner space and the
 * entity's bounding box moved there collides with nothing.
 */
public final class DevourPlacement {

    private DevourPlacement() {
    }

    @Nullable
    public static Vec3 spotFor(ServerLevel level, StomachCell cell, Entity incoming, int placedCount) {
        AABB bb = incoming.m_20191_();
        // Flat boxes are treated as at least 0.5 tall for the mid-height check.
        double height = Math.max(bb.m_82376_(), 0.5D);
        // Starts at placedCount, so each later target begins further along the spiral; 24 attempts
        // at most.
        for (int attempt = 0; attempt < DevourTuning.CELL_DROP_TRIES; attempt++) {
            Vec3 spot = ringSpot(cell, placedCount + attempt);

            // The bounding box moved so the entity's feet stand at the spot.
            AABB atSpot = bb.m_82383_(spot.m_82546_(incoming.m_20182_()));
            // The spot needs both the mid-height point inside the inner space and the moved box
            // colliding with nothing.
            if (cell.containsInner(spot.f_82479_, spot.f_82480_ + height * 0.5D, spot.f_82481_)
                    && level.m_45772_(atSpot)) {
                return spot;
            }
        }
        // Fallback: the cell center, if it is free.
        Vec3 center = center(cell);
        // The center fallback skips the inner-space check and only tests for collisions.
        if (level.m_45772_(bb.m_82383_(center.m_82546_(incoming.m_20182_())))) {
            return center;
        }
        return null;
    }

    /** Spreads successive targets over a small growing spiral around the center. */
    private static Vec3 ringSpot(StomachCell cell, int index) {
        Vec3 center = center(cell);
        if (index <= 0) {
            return center;
        }
        double angle = index * 2.399963229728653D; // golden angle in radians
        // The radius repeats every 9 indices: index 4 gives 2.5 * sqrt(4/9), about 1.67, and index
        // 9 gives 0 again. Height steps 0, 0.5, 1.0 by index % 3.
        double radius = DevourTuning.CELL_DROP_RING_RADIUS * Math.sqrt((index % 9) / 9.0D);
        return new Vec3(
                center.f_82479_ + Math.cos(angle) * radius,
                center.f_82480_ + DevourTuning.CELL_DROP_HEIGHT * (index % 3),
                center.f_82481_ + Math.sin(angle) * radius);
    }

    private static Vec3 center(StomachCell cell) {
        // Y is always 63; the 0.5 offsets put the spot in the middle of the center block.
        return new Vec3(cell.center().m_123341_() + 0.5D,
                63.0D, cell.center().m_123343_() + 0.5D);
    }
}
