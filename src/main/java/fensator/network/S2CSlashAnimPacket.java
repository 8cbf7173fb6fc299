/*
 * Sends a JSON string to the client, where SoulfireSlashSprites.applyJson receives it on the main
 * thread through enqueueWork.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import fensator.client.trail.SoulfireSlashSprites;

public class S2CSlashAnimPacket {
    /**
     * Passed as the length limit to both the writer and the reader, so both ends agree on the
     * longest string allowed.
     */
    private static final int MAX_LENGTH = 32767;
    private final String json;

    public S2CSlashAnimPacket(String json) {
        // A null string becomes empty, so encode always has a value to write.
        this.json = json == null ? "" : json;
    }

    public S2CSlashAnimPacket(FriendlyByteBuf buffer) {
        this.json = buffer.m_130136_(MAX_LENGTH);
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130072_(json, MAX_LENGTH);
    }

    public static void handle(S2CSlashAnimPacket packet,
                              Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The choice is made from the connection's reception side rather than from the dist.
        if (context.getDirection().getReceptionSide().isClient()) {
            context.enqueueWork(() -> SoulfireSlashSprites.applyJson(packet.json));
        }
        context.setPacketHandled(true);
    }
}
