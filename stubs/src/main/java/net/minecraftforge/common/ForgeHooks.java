// Stand-in for Forge 1.20.1's net.minecraftforge.common.ForgeHooks: the block-break hook and the global loot modifiers.
package net.minecraftforge.common;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifierManager;
import net.minecraftforge.event.level.BlockEvent;

public class ForgeHooks {
    // Forge's own reload listener; MinecraftForge adds it to every AddReloadListenerEvent.
    static final LootModifierManager LOOT_MODIFIER_MANAGER = new LootModifierManager();

    // Posts the break event, refused from the start for a spectator and for an adventure player who may not build.
    // Answers -1 when the break is refused, else the experience the block drops.
    public static int onBlockBreakEvent(Level level, GameType gameType, ServerPlayer player, BlockPos pos) {
        boolean refused = gameType == GameType.SPECTATOR || (gameType == GameType.ADVENTURE && !player.m_36326_());
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, level.m_8055_(pos), player);
        event.setCanceled(refused);
        MinecraftForge.EVENT_BUS.post(event);
        return event.isCanceled() ? -1 : event.getExpToDrop();
    }

    // Runs the loot a table just rolled through every global loot modifier, in their listed order.
    public static ObjectArrayList<ItemStack> modifyLoot(ResourceLocation lootTableId, ObjectArrayList<ItemStack> generatedLoot,
            LootContext context) {
        for (IGlobalLootModifier modifier : LOOT_MODIFIER_MANAGER.getAllLootMods()) {
            generatedLoot = modifier.apply(generatedLoot, context);
        }
        return generatedLoot;
    }
}
