/*
 * Delivers hurt feedback from server to client as an entity id, a flag for suppressing the hurt
 * bob, and the final damage. The handle method passes all three to
 * QueenBeastHurtClient.onHurtFeedback, but only on the client distribution. Fields travel in the
 * order id, flag, damage, and encode and the buffer constructor must agree on that order.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

import fensator.client.QueenBeastHurtClient;

/** Server->client: hurt feedback for the entity with {@code entityId}, with whether the
 * hurt bob is suppressed and the final damage, passed to {@link QueenBeastHurtClient}. */
public class S2CBeastHurtFeedbackPacket {
    private final int entityId;
    private final boolean suppressHurtBob;
    /**
     * Written and read as a four-byte float, so the client gets the same value that was stored
     * here.
     */
    private final float finalDamage;

    public S2CBeastHurtFeedbackPacket(int entityId, boolean suppressHurtBob, float finalDamage) {
        this.entityId = entityId;
        this.suppressHurtBob = suppressHurtBob;
        this.finalDamage = finalDamage;
    }

    public S2CBeastHurtFeedbackPacket(FriendlyByteBuf buf) {
        this.entityId = buf.m_130242_();
        this.suppressHurtBob = buf.readBoolean();
        this.finalDamage = buf.readFloat();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(this.entityId);
        buf.writeBoolean(this.suppressHurtBob);
        buf.writeFloat(this.finalDamage);
    }

    public static void handle(S2CBeastHurtFeedbackPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        // On any other distribution all three values are dropped, but the packet is still marked
        // handled.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            QueenBeastHurtClient.onHurtFeedback(message.entityId, message.suppressHurtBob, message.finalDamage);
        }
        ctx.setPacketHandled(true);
    }
}
