/*
 * Relays the cast-abilities request to SpiderAbilityCast.cast for the sending player. With no
 * payload, the client names no troops or targets, so the choice rests entirely with that server
 * method and the sender it is given.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import fensator.brood.SpiderAbilityCast;

/** Client asks the commanded troops to cast their abilities. The packet carries no data. */
public class C2SBroodAbilityCastPacket {

    public C2SBroodAbilityCastPacket() {
    }

    public C2SBroodAbilityCastPacket(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public static void handle(C2SBroodAbilityCastPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ServerPlayer sender = ctx.getSender();
        // A null sender skips the cast; setPacketHandled runs either way.
        if (sender != null) {
            SpiderAbilityCast.cast(sender);
        }
        ctx.setPacketHandled(true);
    }
}
