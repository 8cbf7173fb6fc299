/*
 * Hides the hotbar, the experience bar and the held item name while the local player is
 * transformed. It cancels the Pre event for exactly those three overlays, and any other overlay or
 * an untransformed player leaves the event alone.
 */
package fensator.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.beast.QueenBeastState;

@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT)
public final class QueenBeastHud {

    private QueenBeastHud() {
    }

    @SubscribeEvent
    public static void onRenderGuiOverlayPre(RenderGuiOverlayEvent.Pre event) {
        // Both checks must pass before the overlay is cancelled. With no local player,
        // isMinimalHud returns false and nothing is hidden.
        if (!isMinimalHud() || !isHiddenOverlay(event.getOverlay().id())) {
            return;
        }
        event.setCanceled(true);
    }

    private static boolean isHiddenOverlay(ResourceLocation id) {
        return VanillaGuiOverlay.HOTBAR.id().equals(id)
                || VanillaGuiOverlay.EXPERIENCE_BAR.id().equals(id)
                || VanillaGuiOverlay.ITEM_NAME.id().equals(id);
    }

    private static boolean isMinimalHud() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        return player != null && QueenBeastState.isTransformed(player);
    }
}
