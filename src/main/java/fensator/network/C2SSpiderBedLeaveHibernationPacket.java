/*
 * Asks SpiderBedHibernation.leave to end hibernation for the sending player. The packet is empty,
 * so the server works out which bed is involved from that player alone.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import fensator.bed.SpiderBedHibernation;

/** Client asks to leave spider bed hibernation. The packet carries no data. */
public class C2SSpiderBedLeaveHibernationPacket {

    public C2SSpiderBedLeaveHibernationPacket() {
    }

    public C2SSpiderBedLeaveHibernationPacket(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public static void handle(C2SSpiderBedLeaveHibernationPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ServerPlayer sender = ctx.getSender();
        // A null sender skips leave, and setPacketHandled still runs.
        if (sender != null) {
            SpiderBedHibernation.leave(sender);
        }
        ctx.setPacketHandled(true);
    }
}
