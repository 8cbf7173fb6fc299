/*
 * Passes the stomach wall attack to StomachWallAttack.handle with the sending player. Because the
 * packet names no wall, that method has to find the wall from the player's own situation.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import fensator.stomach.StomachWallAttack;

/** Client attacks the stomach wall it stands in. The packet carries no data. */
public class C2SStomachWallAttackPacket {

    public C2SStomachWallAttackPacket() {
    }

    public C2SStomachWallAttackPacket(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public static void handle(C2SStomachWallAttackPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ServerPlayer sender = ctx.getSender();
        // Without a sender no attack is made, though the packet is still handled.
        if (sender != null) {
            StomachWallAttack.handle(sender);
        }
        ctx.setPacketHandled(true);
    }
}
