/*
 * Reports a single transform key press to QueenBeastController.onTransformKeyPressed for the
 * sending player. The packet holds no tap count, so each one stands for exactly one press.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import fensator.beast.QueenBeastController;

/** Client pressed the beast transform key. The packet carries no data. */
public class C2SQueenBeastTransformPacket {

    public C2SQueenBeastTransformPacket() {
    }

    public C2SQueenBeastTransformPacket(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public static void handle(C2SQueenBeastTransformPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ServerPlayer sender = ctx.getSender();
        // A null sender drops the press, and the packet is still marked handled.
        if (sender != null) {
            QueenBeastController.onTransformKeyPressed(sender);
        }
        ctx.setPacketHandled(true);
    }
}
