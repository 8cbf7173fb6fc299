/*
 * Pushes the player's queen flag and silk amount from the server to the client, where
 * QueenSilk.acceptClientState stores them. The boolean is written first and the amount second, and
 * the buffer constructor reads them in that order. On a dedicated server, handle does nothing but
 * mark the packet handled.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

public class S2CQueenSilkPacket {

    private final boolean queen;
    private final int amount;

    public S2CQueenSilkPacket(boolean queen, int amount) {
        this.queen = queen;
        this.amount = amount;
    }

    public S2CQueenSilkPacket(FriendlyByteBuf buffer) {
        this.queen = buffer.readBoolean();
        this.amount = buffer.m_130242_();
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeBoolean(queen);
        buffer.m_130130_(amount);
    }

    public static void handle(S2CQueenSilkPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        if (FMLEnvironment.dist == Dist.CLIENT) {
            fensator.player.QueenSilk.acceptClientState(pkt.queen, pkt.amount);
        }
        context.setPacketHandled(true);
    }
}
