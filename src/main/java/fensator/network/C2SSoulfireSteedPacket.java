/*
 * Relays the steed summon to SoulfireSkillHandler.castSteed for the sending player. No bytes are
 * sent, so where and how the steed appears is left to the server side.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import fensator.soulfire.skill.SoulfireSkillHandler;

/** Client asks the server to summon the soulfire steed. The packet carries no data. */
public class C2SSoulfireSteedPacket {

    public C2SSoulfireSteedPacket() {
    }

    public C2SSoulfireSteedPacket(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public static void handle(C2SSoulfireSteedPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ServerPlayer sender = ctx.getSender();
        // When there is no sender, the summon is skipped and the packet is still marked handled.
        if (sender != null) {
            SoulfireSkillHandler.castSteed(sender);
        }
        ctx.setPacketHandled(true);
    }
}
