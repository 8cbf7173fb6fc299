/*
 * Carries an entity's transformed and compressed flags plus a skin number, keyed by entity id,
 * from server to client. encode writes id, transformed, compressed and skin in that order, and the
 * buffer constructor reads them back in the same order. handle passes all four values to
 * QueenBeastClientSync.apply on the client dist only.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

import fensator.client.QueenBeastClientSync;

public class S2CQueenBeastStatePacket {

    private final int entityId;
    private final boolean transformed;
    private final boolean compressed;
    private final int skin;

    public S2CQueenBeastStatePacket(int entityId, boolean transformed,
                                    boolean compressed, int skin) {
        this.entityId    = entityId;
        this.transformed = transformed;
        this.compressed  = compressed;
        this.skin        = skin;
    }

    public S2CQueenBeastStatePacket(FriendlyByteBuf buf) {
        this.entityId    = buf.m_130242_();
        this.transformed = buf.readBoolean();
        this.compressed  = buf.readBoolean();
        this.skin        = buf.m_130242_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(entityId);
        buf.writeBoolean(transformed);
        buf.writeBoolean(compressed);
        buf.m_130130_(skin);
    }

    public static void handle(S2CQueenBeastStatePacket pkt,
                              Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        if (FMLEnvironment.dist == Dist.CLIENT) {
            QueenBeastClientSync.apply(pkt.entityId, pkt.transformed,
                    pkt.compressed, pkt.skin);
        }
        // The packet is marked handled even on a server dist, where apply is skipped.
        c.setPacketHandled(true);
    }
}
