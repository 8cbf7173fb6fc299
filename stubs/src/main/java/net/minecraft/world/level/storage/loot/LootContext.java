// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.loot.LootContext: only what the mod calls.
package net.minecraft.world.level.storage.loot;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootContext {
    private final LootParams params;
    private final RandomSource random;
    private ResourceLocation queriedLootTableId;

    public LootContext(LootParams params, RandomSource random, @Nullable ResourceLocation queriedLootTableId) {
        this.params = params;
        this.random = random;
        this.queriedLootTableId = queriedLootTableId;
    }

    public ServerLevel m_78952_() {
        return params.getLevel();
    }

    public RandomSource m_230907_() {
        return random;
    }

    @Nullable
    public <T> T m_78953_(LootContextParam<T> param) {
        return params.getParameter(param);
    }

    public void setQueriedLootTableId(ResourceLocation queriedLootTableId) {
        if (this.queriedLootTableId == null && queriedLootTableId != null) {
            this.queriedLootTableId = queriedLootTableId;
        }
    }

    public ResourceLocation getQueriedLootTableId() {
        // With no id set, this stub falls back to LootTable.EMPTY_ID rather than Forge's
        // unknown-table id.
        return queriedLootTableId == null ? LootTable.EMPTY_ID : queriedLootTableId;
    }
}
