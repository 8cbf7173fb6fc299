/*
 * Relays the contract request to NecromancyContractSkill.tryCast with the sending player. Since
 * the packet holds no fields, that server method alone decides what the contract binds.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import fensator.ability.NecromancyContractSkill;

/** Client asks the server to cast the necromancy contract. The packet carries no data. */
public class C2SNecromancyContractPacket {

    public C2SNecromancyContractPacket() {
    }

    public C2SNecromancyContractPacket(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public static void handle(C2SNecromancyContractPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ServerPlayer sender = ctx.getSender();
        // A missing sender skips tryCast; setPacketHandled still runs afterwards.
        if (sender != null) {
            NecromancyContractSkill.tryCast(sender);
        }
        ctx.setPacketHandled(true);
    }
}
