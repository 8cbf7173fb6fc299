package fensator.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.registry.HungryCraftItems;

/**
 * Client-side input cancelation for the Spider Queen's Staff.
 * <p>
 * Cancels the use-item {@link InputEvent.InteractionKeyMappingTriggered} while the staff is in the
 * triggering hand and no screen is open, so vanilla does not run its own item use for it.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class QueenScepterInputClient {
    private QueenScepterInputClient() {
    }

    @SubscribeEvent
    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        // Only the use-item trigger is handled.
        if (!event.isUseItem()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // With no player, no level, or a screen open, the press is left alone and vanilla handles
        // it as usual.
        if (player == null || mc.f_91073_ == null || mc.f_91080_ != null) {
            return;
        }
        InteractionHand hand = event.getHand();

        ItemStack stack = player.m_21120_(hand);
        // Only the hand this key fired for is checked. A staff in the other hand does not cancel
        // the press.
        if (!stack.m_150930_(HungryCraftItems.QUEEN_SCEPTER.get())) {
            return;
        }

        // Cancelled for every use press while the staff is in this hand, whether it is aimed at a
        // block, an entity or nothing.
        event.setCanceled(true);
    }
}
