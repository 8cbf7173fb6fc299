/*
 * Carries a client's request for a beast bite to the server. It has no fields, so encoding and
 * decoding do nothing, and handling passes the sending player to QueenBeastBite.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import fensator.beast.QueenBeastBite;

/** Client asks the server for a beast bite. The packet carries no data. */
public class C2SBeastBitePacket {

    public C2SBeastBitePacket() {
    }

    /**
     * The decoding constructor reads nothing, matching encode.
     */
    public C2SBeastBitePacket(FriendlyByteBuf buf) {
    }

    /**
     * Nothing is written, so the packet is only its id.
     */
    public void encode(FriendlyByteBuf buf) {
    }

    public static void handle(C2SBeastBitePacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ServerPlayer sender = ctx.getSender();
        // With no sending player there is nobody to bite for, so the request is dropped.
        if (sender != null) {
            QueenBeastBite.tryBite(sender);
        }
        // The packet is marked handled whether or not a bite was tried.
        ctx.setPacketHandled(true);
    }
}
