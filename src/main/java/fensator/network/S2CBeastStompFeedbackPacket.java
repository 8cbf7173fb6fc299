/*
 * Sends one entity id from server to client for stomp feedback, and handle forwards it to
 * QueenBeastStompClient.onStompFeedback on the client distribution. The id is written in encode
 * with the call that pairs with the read in the buffer constructor.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

import fensator.client.QueenBeastStompClient;

/** Server->client: beast stomp feedback for the entity with {@code entityId}, passed to
 * {@link QueenBeastStompClient} on the client. */
public class S2CBeastStompFeedbackPacket {
    private final int entityId;

    public S2CBeastStompFeedbackPacket(int entityId) {
        this.entityId = entityId;
    }

    public S2CBeastStompFeedbackPacket(FriendlyByteBuf buf) {
        this.entityId = buf.m_130242_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(this.entityId);
    }

    public static void handle(S2CBeastStompFeedbackPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        // When not running on the client, no call is made and the id is ignored.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            QueenBeastStompClient.onStompFeedback(message.entityId);
        }
        // Set outside the distribution check so the message counts as handled even when it was
        // ignored.
        ctx.setPacketHandled(true);
    }
}
