/*
 * Relays letting go of the charge key to QueenBeastCharge.release for the sending player, in the
 * same way C2SBeastChargePressPacket relays the press. Nothing is written or read, so the packet
 * is zero bytes on the wire.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import fensator.beast.QueenBeastCharge;

/** Client released the beast charge. The packet carries no data. */
public class C2SBeastChargeReleasePacket {

    public C2SBeastChargeReleasePacket() {
    }

    public C2SBeastChargeReleasePacket(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public static void handle(C2SBeastChargeReleasePacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ServerPlayer sender = ctx.getSender();
        // A missing sender means release is not called, but the packet still counts as handled.
        if (sender != null) {
            QueenBeastCharge.release(sender);
        }
        ctx.setPacketHandled(true);
    }
}
