/*
 * Asks the client to show the range of the territory core at one block position, which is passed
 * to TerritoryCoreRangeClient.show. The position is the packet's only field, written with
 * m_130064_ and read back with m_130135_. On a dedicated server, handle only marks the packet
 * handled.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

/**
 * Tells the client to show the range of the territory core at the given position.
 */
public class S2CTerritoryRangePacket {

    private final BlockPos corePos;

    public S2CTerritoryRangePacket(BlockPos corePos) {
        this.corePos = corePos;
    }

    public S2CTerritoryRangePacket(FriendlyByteBuf buffer) {
        this.corePos = buffer.m_130135_();
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130064_(corePos);
    }

    public static void handle(S2CTerritoryRangePacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        if (FMLEnvironment.dist == Dist.CLIENT) {
            fensator.client.TerritoryCoreRangeClient.show(pkt.corePos);
        }
        context.setPacketHandled(true);
    }
}
