// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.village.poi.PoiManager: only what the mod calls.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

public class PoiManager {
    private final Map<BlockPos, Holder<PoiType>> records = new HashMap<>();

    public void add(BlockPos pos, Holder<PoiType> type) {
        records.put(pos.m_7949_(), type);
    }

    /**
     * occupancy is ignored, unlike Minecraft.
     */
    public Optional<BlockPos> m_27192_(Predicate<Holder<PoiType>> filter, BlockPos center, int radius, Occupancy occupancy) {
        double max = (double) radius * radius;
        return records.entrySet().stream()
                .filter(entry -> filter.test(entry.getValue()) && entry.getKey().m_123331_(center) <= max)
                .map(Map.Entry::getKey)
                .min(Comparator.comparingDouble(pos -> pos.m_123331_(center)));
    }

    public enum Occupancy {
        HAS_SPACE, IS_OCCUPIED, ANY
    }
}
