// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.loot.LootDataManager: only what the mod calls.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class LootDataManager {
    private final Map<ResourceLocation, LootTable> tables = new HashMap<>();

    public LootTable m_278676_(ResourceLocation id) {
        LootTable table = tables.get(id);
        // Unknown ids get a new empty table here, not LootTable.EMPTY.
        if (table == null) {
            table = LootTable.m_79147_().m_79167_();
            table.setLootTableId(id);
            tables.put(id, table);
        }
        return table;
    }
}
