/*
 * Forge client event handlers for transformed players. A transformed player's third-person render
 * is cancelled and drawn by QueenBeastRenderer instead. The first-person hand and arm render
 * events are cancelled whenever the relevant player is transformed.
 */
package fensator.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.beast.QueenBeastState;

/**
 * Replaces vanilla player rendering, and hides the first-person hand and arms, only while
 * {@link QueenBeastState#isTransformed} is true.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT)
public final class QueenBeastRenderEvents {

    private QueenBeastRenderEvents() {
    }

    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        if (!QueenBeastState.isTransformed(player)) {
            return;
        }
        // The cancel comes before the instanceof check, so a transformed player that is not an
        // AbstractClientPlayer is not drawn at all.
        event.setCanceled(true);
        if (player instanceof AbstractClientPlayer clientPlayer) {
            QueenBeastRenderer.render(
                    clientPlayer,
                    event.getPartialTick(),
                    event.getPoseStack(),
                    event.getMultiBufferSource(),
                    event.getPackedLight()
            );
        }
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // Checks the local player rather than anything carried by the event.
        if (player != null && QueenBeastState.isTransformed(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderArm(RenderArmEvent event) {
        // Unlike onRenderHand, this uses the event's own player.
        if (QueenBeastState.isTransformed(event.getPlayer())) {
            event.setCanceled(true);
        }
    }
}
