/*
 * Tells the server that the devour key was pressed or released, and handle dispatches to
 * DevourInput.onPress or DevourInput.onRelease for the sending player. The enum action is the only
 * field on the wire.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import fensator.devour.DevourInput;

/** Client tells the server the devour key changed state (pressed/released). */
public class C2SDevourInputPacket {

    public enum Action { PRESS, RELEASE }

    private final Action action;

    public C2SDevourInputPacket(Action action) {
        this.action = action;
    }

    public C2SDevourInputPacket(FriendlyByteBuf buf) {
        // Reads back what m_130068_ writes in encode, so the two calls must stay paired.
        this.action = buf.m_130066_(Action.class);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130068_(this.action);
    }

    public static void handle(C2SDevourInputPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ServerPlayer sender = ctx.getSender();

        if (sender != null) {
            // Any action other than PRESS, which here is only RELEASE, goes to onRelease.
            if (message.action == Action.PRESS) {
                DevourInput.onPress(sender);
            } else {
                DevourInput.onRelease(sender);
            }
        }
        ctx.setPacketHandled(true);
    }
}
