/*
 * Tells the client that an actor, given by its entity id, has devoured or regurgitated, so
 * DevourFeedbackClient.onFeedback can react. The packet holds only the id and the Action, and
 * reads them in the order they are written.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

public class S2CDevourFeedbackPacket {

    /**
     * Sent as an enum value through the paired m_130068_ and m_130066_ calls, with the class
     * passed on read to map it back.
     */
    public enum Action { DEVOUR, REGURGITATE }

    private final int actorId;
    private final Action action;

    public S2CDevourFeedbackPacket(int actorId, Action action) {
        this.actorId = actorId;
        this.action = action;
    }

    public S2CDevourFeedbackPacket(FriendlyByteBuf buffer) {
        this.actorId = buffer.m_130242_();
        this.action  = buffer.m_130066_(Action.class);
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130130_(actorId);
        buffer.m_130068_(action);
    }

    public static void handle(S2CDevourFeedbackPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Only the client distribution forwards the feedback; the packet is marked handled either
        // way.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            fensator.client.DevourFeedbackClient.onFeedback(pkt.actorId, pkt.action);
        }
        context.setPacketHandled(true);
    }
}
