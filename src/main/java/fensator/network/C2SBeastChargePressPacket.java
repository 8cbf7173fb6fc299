/*
 * Turns the client's charge key-down into a server call. The no-argument constructor builds it for
 * sending, the buffer constructor and encode read and write nothing, and handle passes the sending
 * player to QueenBeastCharge.press.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import fensator.beast.QueenBeastCharge;

/** Client pressed the beast charge. The packet carries no data. */
public class C2SBeastChargePressPacket {

    public C2SBeastChargePressPacket() {
    }

    public C2SBeastChargePressPacket(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public static void handle(C2SBeastChargePressPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ServerPlayer sender = ctx.getSender();
        // With no sending player the press is skipped, yet the packet is still marked handled
        // below.
        if (sender != null) {
            QueenBeastCharge.press(sender);
        }
        ctx.setPacketHandled(true);
    }
}
