/*
 * Wraps one ProgressionFeedback value for the trip from server to client, where handle forwards it
 * to ProgressionClientState.acceptFeedback on the client dist. The value goes through the buffer's
 * class-based writer and reader, so the receiver rebuilds it knowing only
 * ProgressionFeedback.class.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

import fensator.client.ProgressionClientState;
import fensator.progression.ProgressionFeedback;

public class S2CProgressionFeedbackPacket {
    private final ProgressionFeedback feedback;

    public S2CProgressionFeedbackPacket(ProgressionFeedback feedback) { this.feedback = feedback; }

    public S2CProgressionFeedbackPacket(FriendlyByteBuf buffer) {
        // The reader is given ProgressionFeedback.class so it can map the incoming value back to
        // the same type that encode wrote.
        this.feedback = buffer.m_130066_(ProgressionFeedback.class);
    }

    public void encode(FriendlyByteBuf buffer) { buffer.m_130068_(feedback); }

    public ProgressionFeedback feedback() { return feedback; }

    public static void handle(S2CProgressionFeedbackPacket packet,
                              Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ProgressionClientState.acceptFeedback(packet.feedback);
        }
        // The packet is marked handled even where the client state is not touched.
        context.setPacketHandled(true);
    }
}
