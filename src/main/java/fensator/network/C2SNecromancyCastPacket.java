/*
 * Sends the necromancy request to NecromancySkill.cast in the Ice and Fire compat package, with
 * the sending player as its only input. No bytes travel with it.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import fensator.compat.iceandfire.NecromancySkill;

/** Client asks the server to cast necromancy. The packet carries no data. */
public class C2SNecromancyCastPacket {

    public C2SNecromancyCastPacket() {
    }

    public C2SNecromancyCastPacket(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public static void handle(C2SNecromancyCastPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ServerPlayer sender = ctx.getSender();
        // With a null sender nothing is cast, though the packet is still marked handled.
        if (sender != null) {
            NecromancySkill.cast(sender);
        }
        ctx.setPacketHandled(true);
    }
}
