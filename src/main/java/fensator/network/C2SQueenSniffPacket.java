/*
 * Forwards the sniff request to QueenSniff.cast with the sending player. No data is written or
 * read, so the packet is zero bytes long.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import fensator.ability.QueenSniff;

/** Client asks the server to cast the queen's sniff. The packet carries no data. */
public class C2SQueenSniffPacket {

    public C2SQueenSniffPacket() {
    }

    public C2SQueenSniffPacket(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public static void handle(C2SQueenSniffPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ServerPlayer sender = ctx.getSender();
        // Without a sender there is no one to sniff for, so the cast is skipped.
        if (sender != null) {
            QueenSniff.cast(sender);
        }
        ctx.setPacketHandled(true);
    }
}
