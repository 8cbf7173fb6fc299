/*
 * Carries the list of selected brood ids from the server to the client, which passes them to
 * BroodSelectionBoxClient.onSelectionEcho. On the wire the list is a count followed by that many
 * ids, each going through the paired m_130130_ and m_130242_ calls.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

/**
 * The server's echo of the current brood selection.
 */
public class S2CBroodSelectionPacket {

    /**
     * Held as given: the constructor stores the caller's array reference and the selectedIds
     * accessor returns that same array without copying it.
     */
    private final int[] selectedIds;
    private static final int MAX_IDS = 512;

    public S2CBroodSelectionPacket(int[] selectedIds) {
        this.selectedIds = selectedIds;
    }

    public S2CBroodSelectionPacket(FriendlyByteBuf buffer) {
        // The count read from the buffer is capped at MAX_IDS, so a count of 600 gives an array of
        // 512 and only 512 ids are read.
        int count = Math.min(buffer.m_130242_(), MAX_IDS);
        this.selectedIds = new int[count];
        for (int i = 0; i < count; i++) {
            this.selectedIds[i] = buffer.m_130242_();
        }
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130130_(selectedIds.length);
        for (int id : selectedIds) {
            buffer.m_130130_(id);
        }
    }

    public int[] selectedIds() {
        return selectedIds;
    }

    public static void handle(S2CBroodSelectionPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        if (FMLEnvironment.dist == Dist.CLIENT) {
            fensator.client.BroodSelectionBoxClient.onSelectionEcho(pkt.selectedIds);
        }
        context.setPacketHandled(true);
    }
}
