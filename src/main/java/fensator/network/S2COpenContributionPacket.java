/*
 * Tells the client to open the contribution screen. The encode method writes nothing and the
 * buffer constructor reads nothing, so the packet has an empty body. The handle method acts only
 * on the client and marks the packet handled in every case.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

import fensator.client.ProgressionClientState;

/**
 * Tells the client to open the contribution screen over its latest progression snapshot. The
 * packet carries no data.
 */
public class S2COpenContributionPacket {

    public S2COpenContributionPacket() {
    }

    public S2COpenContributionPacket(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public static void handle(S2COpenContributionPacket packet,
                              Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // On a dedicated server the dist is not CLIENT, so the client-side screen code is never
        // reached there.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ProgressionClientState.openContribution();
        }
        context.setPacketHandled(true);
    }
}
