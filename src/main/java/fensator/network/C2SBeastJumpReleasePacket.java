/*
 * Relays the jump key-up to QueenBeastJump.release for the sending player. It is the partner of
 * C2SBeastJumpPressPacket and, like it, puts no bytes on the wire.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import fensator.beast.QueenBeastJump;

/** Client released the beast jump. The packet carries no data. */
public class C2SBeastJumpReleasePacket {

    public C2SBeastJumpReleasePacket() {
    }

    public C2SBeastJumpReleasePacket(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public static void handle(C2SBeastJumpReleasePacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ServerPlayer sender = ctx.getSender();
        // Without a sender no release happens, and the packet is still marked handled.
        if (sender != null) {
            QueenBeastJump.release(sender);
        }
        ctx.setPacketHandled(true);
    }
}
