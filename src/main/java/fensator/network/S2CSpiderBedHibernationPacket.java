/*
 * Sends the spider bed hibernation state, whether it is active and a duration in ticks, from the
 * server to the client for SpiderBedHibernationClientState.acceptServerState. The accessors expose
 * the same two values to other code.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

public class S2CSpiderBedHibernationPacket {

    private final boolean active;
    private final int durationTicks;

    public S2CSpiderBedHibernationPacket(boolean active, int durationTicks) {
        this.active = active;
        this.durationTicks = durationTicks;
    }

    /**
     * Read order matches encode: the flag first, then the duration through m_130242_, which pairs
     * with the m_130130_ write.
     */
    public S2CSpiderBedHibernationPacket(FriendlyByteBuf buffer) {
        this.active = buffer.readBoolean();
        this.durationTicks = buffer.m_130242_();
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeBoolean(active);
        buffer.m_130130_(durationTicks);
    }

    public boolean isActive() { return active; }
    public int durationTicks() { return durationTicks; }

    public static void handle(S2CSpiderBedHibernationPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Client state is updated only on the client distribution; the packet is marked handled on
        // either side.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            fensator.client.SpiderBedHibernationClientState.acceptServerState(pkt.active, pkt.durationTicks);
        }
        context.setPacketHandled(true);
    }
}
