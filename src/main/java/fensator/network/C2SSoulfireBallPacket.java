/*
 * Relays the soulfire ball cast to SoulfireSkillHandler.castBall for the sending player. The
 * payload is empty, so the client supplies no aim or power.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import fensator.soulfire.skill.SoulfireSkillHandler;

/** Client asks the server to cast the soulfire ball. The packet carries no data. */
public class C2SSoulfireBallPacket {

    public C2SSoulfireBallPacket() {
    }

    public C2SSoulfireBallPacket(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public static void handle(C2SSoulfireBallPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ServerPlayer sender = ctx.getSender();
        // A null sender skips castBall, and the packet is still marked handled.
        if (sender != null) {
            SoulfireSkillHandler.castBall(sender);
        }
        ctx.setPacketHandled(true);
    }
}
