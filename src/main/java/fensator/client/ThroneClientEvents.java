/*
 * Swaps the vanilla inventory for ProgressionScreen while the player rides a ThroneSeatEntity, or
 * asks the server for progression data when none is cached yet.
 */
package fensator.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.network.C2SProgressionRequestPacket;
import fensator.network.HungryCraftNetwork;
import fensator.progression.ProgressionSnapshot;
import fensator.territory.ThroneSeatEntity;

/**
 * Intercepts the vanilla inventory opening while the player is seated on a
 * throne and substitutes ProgressionScreen — or, when no snapshot has landed
 * yet, requests one.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT)
public final class ThroneClientEvents {
    private ThroneClientEvents() {
    }

    @SubscribeEvent
    public static void onScreenOpening(ScreenEvent.Opening event) {
        // Only inventory openings are touched; every other screen passes through unchanged.
        if (!(event.getNewScreen() instanceof InventoryScreen)) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            return;
        }
        if (!(minecraft.f_91074_.m_20202_() instanceof ThroneSeatEntity throne)) {
            return;
        }
        ProgressionSnapshot snapshot = ProgressionClientState.snapshot();
        // A cached snapshot replaces the screen at once, without a new request.
        if (snapshot != null) {
            event.setNewScreen(new ProgressionScreen(snapshot));
            return;
        }
        // Cancelling keeps the inventory shut, markOpenRequested records the pending open in
        // ProgressionClientState, and the request carries the throne's m_20183_.
        event.setCanceled(true);
        ProgressionClientState.markOpenRequested();
        HungryCraftNetwork.sendToServer(new C2SProgressionRequestPacket(throne.m_20183_()));
    }
}
