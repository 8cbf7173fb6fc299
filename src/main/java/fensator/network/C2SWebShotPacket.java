/*
 * Carries the web shot request to WebShotHandler.tryFireWebShot with the sending player. The
 * client sends no direction, so the shot depends only on the server's view of that player.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import fensator.web.WebShotHandler;

/** Client asks the server to fire a web shot. The packet carries no data. */
public class C2SWebShotPacket {

    public C2SWebShotPacket() {
    }

    public C2SWebShotPacket(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public static void handle(C2SWebShotPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ServerPlayer sender = ctx.getSender();
        // With no sender no shot is attempted; setPacketHandled follows either way.
        if (sender != null) {
            WebShotHandler.tryFireWebShot(sender);
        }
        ctx.setPacketHandled(true);
    }
}
