/*
 * Sends an attacker entity id from server to client for bite feedback. The handle method forwards
 * it to QueenBeastBiteClient.onBiteFeedback only on the client distribution. The id is the
 * packet's only field and is written and read as one int.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

import fensator.client.QueenBeastBiteClient;

/** Server->client: beast bite feedback for {@code attackerId}, passed to
 * {@link QueenBeastBiteClient} on the client. */
public class S2CBeastBiteFeedbackPacket {
    private final int attackerId;

    public S2CBeastBiteFeedbackPacket(int attackerId) {
        this.attackerId = attackerId;
    }

    public S2CBeastBiteFeedbackPacket(FriendlyByteBuf buf) {
        this.attackerId = buf.m_130242_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(this.attackerId);
    }

    public static void handle(S2CBeastBiteFeedbackPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        // On any other distribution the id is dropped, yet the packet is still marked handled
        // below.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            QueenBeastBiteClient.onBiteFeedback(message.attackerId);
        }
        ctx.setPacketHandled(true);
    }
}
