// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.loot.LootTable: only what the mod calls.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraftforge.common.ForgeHooks;

public class LootTable {
    static final ResourceLocation EMPTY_ID = new ResourceLocation("empty");

    private final LootContextParamSet paramSet;
    private final List<LootPool> pools;
    private ResourceLocation lootTableId;

    LootTable(LootContextParamSet paramSet, List<LootPool> pools) {
        this.paramSet = paramSet;
        this.pools = pools;
    }

    public static Builder m_79147_() {
        return new Builder();
    }

    public void setLootTableId(ResourceLocation id) {
        this.lootTableId = id;
    }

    public ResourceLocation getLootTableId() {
        return lootTableId;
    }

    public ObjectArrayList<ItemStack> m_287214_(LootParams params, long seed) {
        return getRandomItems(new LootContext(params, RandomSource.m_216335_(seed), lootTableId));
    }

    /**
     * Stacks larger than the item's max stack size are returned as they are, while Minecraft
     * splits them into legal stacks.
     */
    private ObjectArrayList<ItemStack> getRandomItems(LootContext context) {
        ObjectArrayList<ItemStack> items = new ObjectArrayList<>();
        for (LootPool pool : pools) {
            pool.addRandomItems(items::add, context);
        }
        return ForgeHooks.modifyLoot(lootTableId, items, context);
    }

    /**
     * Each nonempty stack goes whole into a randomly chosen empty slot, and filling stops once no
     * slot is empty, while Minecraft also shuffles the stacks and splits some of them across the
     * free slots.
     */
    public void m_287188_(Container container, LootParams params, long seed) {
        LootContext context = new LootContext(params, RandomSource.m_216335_(seed), lootTableId);
        ObjectArrayList<ItemStack> items = getRandomItems(context);
        RandomSource random = context.m_230907_();
        for (ItemStack stack : items) {
            if (stack.m_41619_()) {
                continue;
            }
            List<Integer> empty = new ArrayList<>();
            for (int slot = 0; slot < container.m_6643_(); slot++) {
                if (container.m_8020_(slot).m_41619_()) {
                    empty.add(slot);
                }
            }
            if (empty.isEmpty()) {
                return;
            }
            container.m_6836_(empty.get(random.m_188503_(empty.size())), stack);
        }
    }

    public static class Builder {
        private final List<LootPool> pools = new ArrayList<>();
        private LootContextParamSet paramSet = LootContextParamSets.f_81411_;

        public Builder m_79165_(LootContextParamSet paramSet) {
            this.paramSet = paramSet;
            return this;
        }

        public Builder m_79161_(LootPool.Builder pool) {
            pools.add(pool.build());
            return this;
        }

        public LootTable m_79167_() {
            return new LootTable(paramSet, List.copyOf(pools));
        }
    }
}
