/*
 * Sends a bare toggle to SimpleWallClimbController.toggle for the sending player. The packet holds
 * no on or off value, so the new state comes from that controller and the sender alone.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import fensator.movement.SimpleWallClimbController;

/** Client asks the server to toggle wall crawling. The packet carries no data. */
public class C2SWallCrawlTogglePacket {

    public C2SWallCrawlTogglePacket() {
    }

    public C2SWallCrawlTogglePacket(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public static void handle(C2SWallCrawlTogglePacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ServerPlayer sender = ctx.getSender();
        // A null sender means nothing is toggled, and the packet is still marked handled.
        if (sender != null) {
            SimpleWallClimbController.toggle(sender);
        }
        ctx.setPacketHandled(true);
    }
}
