/*
 * Sends whether wall climbing is enabled from the server to the client, where
 * SimpleWallClimbController.acceptClientState takes the flag. The single boolean is written with
 * writeBoolean and read with readBoolean, and handle marks the packet handled on either side.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

public class S2CWallClimbStatePacket {

    private final boolean enabled;

    public S2CWallClimbStatePacket(boolean enabled) {
        this.enabled = enabled;
    }

    public S2CWallClimbStatePacket(FriendlyByteBuf buffer) {
        this.enabled = buffer.readBoolean();
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeBoolean(enabled);
    }

    public static void handle(S2CWallClimbStatePacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        if (FMLEnvironment.dist == Dist.CLIENT) {
            fensator.movement.SimpleWallClimbController.acceptClientState(pkt.enabled);
        }
        context.setPacketHandled(true);
    }
}
