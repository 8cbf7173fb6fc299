// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.loot.LootPool: only what the mod calls.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class LootPool {
    private final List<LootPoolEntryContainer> entries;
    private final NumberProvider rolls;

    LootPool(List<LootPoolEntryContainer> entries, NumberProvider rolls) {
        this.entries = entries;
        this.rolls = rolls;
    }

    public static Builder m_79043_() {
        return new Builder();
    }

    /**
     * Ignores pool and entry conditions, bonus rolls and luck-scaled quality, which Minecraft
     * applies before weighting, so rolls here come only from the number provider.
     */
    public void addRandomItems(Consumer<ItemStack> output, LootContext context) {
        int count = rolls.getInt(context);
        for (int roll = 0; roll < count; roll++) {
            int total = 0;
            for (LootPoolEntryContainer entry : entries) {
                total += entry.weight();
            }
            if (total <= 0) {
                return;
            }
            int pick = context.m_230907_().m_188503_(total);
            for (LootPoolEntryContainer entry : entries) {
                pick -= entry.weight();
                if (pick < 0) {
                    entry.createItemStack(output, context);
                    break;
                }
            }
        }
    }

    public static class Builder {
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();
        private NumberProvider rolls = ConstantValue.m_165692_(1.0F);

        public Builder m_165133_(NumberProvider rolls) {
            this.rolls = rolls;
            return this;
        }

        public Builder m_79076_(LootPoolEntryContainer.Builder<?> entry) {
            entries.add(entry.build());
            return this;
        }

        public LootPool build() {
            return new LootPool(List.copyOf(entries), rolls);
        }
    }
}
