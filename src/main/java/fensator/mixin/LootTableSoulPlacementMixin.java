package fensator.mixin;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootTable;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import fensator.soul.SoulContainerPlacement;

/**
 * Where loot fills a container, the soul stacks sit out the game's shuffle and split, so none is
 * broken up, and come back only into the slots the rest of the loot leaves free.
 */
@Mixin(LootTable.class)
public abstract class LootTableSoulPlacementMixin {
    /** The soul stacks taken out of the loot between the head and the return of the split. */
    @Unique
    private static final ThreadLocal<List<ItemStack>> hungrycraft$souls = new ThreadLocal<>();

    @Inject(method = "Lnet/minecraft/world/level/storage/loot/LootTable;shuffleAndSplitItems(Lit/unimi/dsi/fastutil/objects/ObjectArrayList;ILnet/minecraft/util/RandomSource;)V", at = @At("HEAD"))
    private void hungrycraft$takeSouls(ObjectArrayList<ItemStack> stacks, int emptySlots, RandomSource random, CallbackInfo ci) {
        hungrycraft$souls.set(SoulContainerPlacement.takeSouls(stacks));
    }

    @Inject(method = "Lnet/minecraft/world/level/storage/loot/LootTable;shuffleAndSplitItems(Lit/unimi/dsi/fastutil/objects/ObjectArrayList;ILnet/minecraft/util/RandomSource;)V", at = @At("RETURN"))
    private void hungrycraft$appendSouls(ObjectArrayList<ItemStack> stacks, int emptySlots, RandomSource random, CallbackInfo ci) {
        List<ItemStack> souls = hungrycraft$souls.get();
        hungrycraft$souls.remove();
        if (souls != null) {
            SoulContainerPlacement.appendToRemainingSlots(stacks, emptySlots, souls);
        }
    }
}
