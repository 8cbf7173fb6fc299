/*
 * Sends the server's response to a queen scepter command to the client, where
 * QueenScepterVisuals.onFeedback receives the whole packet. The private constructor is reached
 * only through the static factories, one per Kind. Each factory fills the fields its Kind uses and
 * sets the rest to 0 or BlockPos.f_121853_. All four fields are always written, so every Kind has
 * the same wire layout.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

public class S2CQueenScepterPacket {

    /**
     * Sent by ordinal, so the order of these constants is part of the wire format that encode and
     * decode share.
     */
    public enum Kind { NONE, MODE_CHANGED, ATTACK_ACCEPTED, MOVE_ACCEPTED, MOVE_ARRIVED, RALLY_ACCEPTED }

    private final Kind kind;
    private final int commandId;
    private final BlockPos markerPos;
    /**
     * Set only by attackAccepted; every other factory leaves it 0.
     */
    private final int targetEntityId;

    private S2CQueenScepterPacket(Kind kind, int commandId, BlockPos markerPos, int targetEntityId) {
        this.kind = kind;
        this.commandId = commandId;
        this.markerPos = markerPos;
        this.targetEntityId = targetEntityId;
    }

    public static S2CQueenScepterPacket none() {
        return new S2CQueenScepterPacket(Kind.NONE, 0, BlockPos.f_121853_, 0);
    }

    public static S2CQueenScepterPacket modeChanged() {
        return new S2CQueenScepterPacket(Kind.MODE_CHANGED, 0, BlockPos.f_121853_, 0);
    }

    public static S2CQueenScepterPacket attackAccepted(int targetEntityId) {
        return new S2CQueenScepterPacket(Kind.ATTACK_ACCEPTED, 0, BlockPos.f_121853_, targetEntityId);
    }

    /**
     * The only factory that sets a marker position other than BlockPos.f_121853_. moveAccepted and
     * arrived are the two factories that set commandId.
     */
    public static S2CQueenScepterPacket moveAccepted(int commandId, BlockPos markerPos) {
        return new S2CQueenScepterPacket(Kind.MOVE_ACCEPTED, commandId, markerPos, 0);
    }

    public static S2CQueenScepterPacket arrived(int commandId) {
        return new S2CQueenScepterPacket(Kind.MOVE_ARRIVED, commandId, BlockPos.f_121853_, 0);
    }

    public static S2CQueenScepterPacket rallyAccepted() {
        return new S2CQueenScepterPacket(Kind.RALLY_ACCEPTED, 0, BlockPos.f_121853_, 0);
    }

    public S2CQueenScepterPacket(FriendlyByteBuf buffer) {
        // The read ordinal is reduced modulo the number of kinds before indexing. A value of 7
        // maps to index 1, MODE_CHANGED, instead of running past the array.
        this.kind = Kind.values()[buffer.m_130242_() % Kind.values().length];
        this.commandId = buffer.m_130242_();
        this.markerPos = buffer.m_130135_();
        this.targetEntityId = buffer.m_130242_();
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130130_(kind.ordinal());
        buffer.m_130130_(commandId);
        buffer.m_130064_(markerPos);
        buffer.m_130130_(targetEntityId);
    }

    public Kind kind() { return kind; }
    public int commandId() { return commandId; }
    public BlockPos markerPos() { return markerPos; }
    public int targetEntityId() { return targetEntityId; }

    public static void handle(S2CQueenScepterPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        if (FMLEnvironment.dist == Dist.CLIENT) {
            fensator.client.QueenScepterVisuals.onFeedback(pkt);
        }
        context.setPacketHandled(true);
    }
}
