/*
 * Carries the beast jump key-down to the server with an empty payload; handle looks up the sender
 * from the network context and calls QueenBeastJump.press with it.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import fensator.beast.QueenBeastJump;

/** Client pressed the beast jump. The packet carries no data. */
public class C2SBeastJumpPressPacket {

    public C2SBeastJumpPressPacket() {
    }

    public C2SBeastJumpPressPacket(FriendlyByteBuf buf) {
    }

    /**
     * encode and the buffer constructor both handle zero bytes; a field added later has to be
     * written here and read there in the same order.
     */
    public void encode(FriendlyByteBuf buf) {
    }

    public static void handle(C2SBeastJumpPressPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ServerPlayer sender = ctx.getSender();
        if (sender != null) {
            QueenBeastJump.press(sender);
        }
        ctx.setPacketHandled(true);
    }
}
