/*
 * Forge hook for right clicks on the territory core. When a sneaking player holds anything in
 * either hand, it makes the block's own use run and stops the held item's use. Because
 * TerritoryCoreBlock treats only empty-handed sneaking as the range gesture, these clicks reach
 * its seating branch.
 */
package fensator.territory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.registry.HungryCraftBlocks;

/** Shift + right click on the core with an item in hand uses the core instead of the held item. */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class TerritoryCoreInteractionEvents {
    private TerritoryCoreInteractionEvents() {
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        BlockState state = event.getLevel().m_8055_(event.getPos());
        // Clicks on any other block are left untouched.
        if (!state.m_60713_(HungryCraftBlocks.TERRITORY_CORE.get())) {
            return;
        }

        boolean handsEmpty = player.m_21205_().m_41619_() && player.m_21206_().m_41619_();
        if (player.m_36341_() && !handsEmpty) {
            event.setUseBlock(Event.Result.ALLOW);
            event.setUseItem(Event.Result.DENY);

        }
    }
}
