package fensator.stomach;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

/** What a stomach cell currently holds, as live entities. */
public final class StomachContents {

    private StomachContents() {}

    public static List<Entity> collect(ServerLevel level, StomachCell cell) {
        AABB box = cellBox(cell);
        List<Entity> found = new ArrayList<>();
        for (Entity entity : level.m_8583_()) {
            // Removed entities and cores are never content. isContent repeats the same two checks.
            if (entity instanceof StomachCoreEntity || entity.m_213877_() || !isContent(entity)) {
                continue;
            }
            // Bounding-box test first (cheap), then the cell's own containment test.
            if (box.m_82381_(entity.m_20191_())
                    && cell.contains(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_())) {
                found.add(entity);
            }
        }
        return found;
    }

    public static boolean isEmpty(ServerLevel level, StomachCell cell) {
        // Each call scans every entity in the level.
        return collect(level, cell).isEmpty();
    }

    /** Any entity that is not removed and is not a core counts as content. */
    public static boolean isContent(Entity entity) {
        // Players, items and mobs all count, so any of them keeps a cell from being released.
        return !(entity instanceof StomachCoreEntity) && !entity.m_213877_();
    }

    /**
     * Must match StomachCellManager's box, or collect and occupants would disagree on edge
     * entities.
     */
    private static AABB cellBox(StomachCell cell) {
        BlockPos center = cell.center();
        double r = 7.0;
        return new AABB(
                center.m_123341_() + 0.5 - r, center.m_123342_() + 0.5 - r, center.m_123343_() + 0.5 - r,
                center.m_123341_() + 0.5 + r, center.m_123342_() + 0.5 + r, center.m_123343_() + 0.5 + r);
    }
}
