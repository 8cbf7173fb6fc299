/*
 * Carries a player's soul count from server to client as one long: the buffer constructor reads it
 * back in the same order encode writes it, and handle passes it to SoulClientState.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

import fensator.client.SoulClientState;

public class S2CSoulsPacket {
    private final long souls;

    public S2CSoulsPacket(long souls) {
        this.souls = souls;
    }

    public S2CSoulsPacket(FriendlyByteBuf buf) {
        this.souls = buf.m_130258_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130103_(souls);
    }

    public long souls() {
        return souls;
    }

    public static void handle(S2CSoulsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // On any other dist the value is ignored, but the packet is still marked handled.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            SoulClientState.acceptServerSouls(msg.souls);
        }
        context.setPacketHandled(true);
    }
}
