/*
 * Passes the request to EmpoweredAttackHandler.tryArm with the sending player. The packet has no
 * fields, so the client cannot choose a target or a strength; handle only names who asked.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import fensator.attack.EmpoweredAttackHandler;

/** Client asks the server to arm the empowered attack. The packet carries no data. */
public class C2SEmpoweredAttackPacket {

    public C2SEmpoweredAttackPacket() {
    }

    public C2SEmpoweredAttackPacket(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public static void handle(C2SEmpoweredAttackPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ServerPlayer sender = ctx.getSender();
        // No sender means tryArm is not called, but the packet is still marked handled.
        if (sender != null) {
            EmpoweredAttackHandler.tryArm(sender);
        }
        ctx.setPacketHandled(true);
    }
}
