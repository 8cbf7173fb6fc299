/*
 * Asks the server to resend the progression snapshot for a core position.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import fensator.progression.ProgressionService;
import fensator.progression.ProgressionSessions;

/** Requests a refreshed progression snapshot for a validated core. */
public class C2SProgressionRequestPacket {
    private final BlockPos corePos;

    public C2SProgressionRequestPacket(BlockPos corePos) {
        this.corePos = corePos;
    }

    public C2SProgressionRequestPacket(FriendlyByteBuf buf) {
        // The only field on the wire is the block position that encode writes.
        this.corePos = buf.m_130135_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(corePos);
    }

    public static void handle(C2SProgressionRequestPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        // A snapshot is sent only when ProgressionSessions.isValid accepts this player and core;
        // otherwise the packet gets no reply at all, not even feedback.
        if (player != null && ProgressionSessions.isValid(player, packet.corePos)) {
            ProgressionService.sendSnapshot(player, packet.corePos, false);
        }
        context.setPacketHandled(true);
    }
}
