/*
 * Relays the soulfire blade cast to SoulfireSkillHandler.castBlade for the sending player. It is
 * one of four soulfire packets that differ only in which handler method they call.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import fensator.soulfire.skill.SoulfireSkillHandler;

/** Client asks the server to cast the soulfire blade. The packet carries no data. */
public class C2SSoulfireBladePacket {

    public C2SSoulfireBladePacket() {
    }

    public C2SSoulfireBladePacket(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public static void handle(C2SSoulfireBladePacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ServerPlayer sender = ctx.getSender();
        // With no sender nothing is cast; setPacketHandled runs regardless.
        if (sender != null) {
            SoulfireSkillHandler.castBlade(sender);
        }
        ctx.setPacketHandled(true);
    }
}
