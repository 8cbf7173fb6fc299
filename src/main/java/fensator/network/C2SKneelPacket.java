/*
 * Forwards the kneel request to QueenKneel.cast for the sending player. The wire form is empty,
 * since encode writes nothing and the buffer constructor reads nothing.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import fensator.ability.QueenKneel;

/** Client asks the server to cast the kneel. The packet carries no data. */
public class C2SKneelPacket {

    public C2SKneelPacket() {
    }

    public C2SKneelPacket(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public static void handle(C2SKneelPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ServerPlayer sender = ctx.getSender();
        // When the context has no sender, the cast is skipped and the packet is still handled.
        if (sender != null) {
            QueenKneel.cast(sender);
        }
        ctx.setPacketHandled(true);
    }
}
