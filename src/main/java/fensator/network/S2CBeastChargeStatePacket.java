/*
 * Carries one active flag from server to client. The handle method gives it to
 * QueenBeastChargeClient.acceptState on the client distribution and marks the packet handled in
 * either case.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

import fensator.client.QueenBeastChargeClient;

/** Server->client: the server's beast charge state (active or not), passed to
 * {@link QueenBeastChargeClient} on the client. */
public class S2CBeastChargeStatePacket {
    private final boolean active;

    public S2CBeastChargeStatePacket(boolean active) {
        this.active = active;
    }

    public S2CBeastChargeStatePacket(FriendlyByteBuf buf) {
        // One boolean, matching the single writeBoolean in encode.
        this.active = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(this.active);
    }

    public static void handle(S2CBeastChargeStatePacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        // Only the client distribution calls into the client-side class, and elsewhere the flag is
        // discarded.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            QueenBeastChargeClient.acceptState(message.active);
        }
        ctx.setPacketHandled(true);
    }
}
