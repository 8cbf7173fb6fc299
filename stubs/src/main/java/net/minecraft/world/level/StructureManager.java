// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.StructureManager: only what the mod calls.
package net.minecraft.world.level;

import java.util.Map;

import it.unimi.dsi.fastutil.longs.LongSet;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Lookups here always find nothing, unlike the game's real structure searches.
 */
public class StructureManager {
    public StructureStart m_220491_(BlockPos pos, TagKey<Structure> tag) {
        return StructureStart.INVALID_START;
    }

    public Map<Structure, LongSet> m_220522_(BlockPos pos) {
        return Map.of();
    }

    public StructureStart m_220524_(BlockPos pos, Structure structure) {
        return StructureStart.INVALID_START;
    }
}
