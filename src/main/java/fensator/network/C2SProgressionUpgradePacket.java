/*
 * Sends a target level for a core's progression upgrade; ProgressionService.upgrade decides the
 * outcome and the result is echoed back as feedback.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import fensator.progression.ProgressionFeedback;
import fensator.progression.ProgressionService;

/** Requests a progression upgrade to the target level; the server decides the outcome. */
public class C2SProgressionUpgradePacket {
    private final BlockPos corePos;
    private final int targetLevel;

    public C2SProgressionUpgradePacket(BlockPos corePos, int targetLevel) {
        this.corePos = corePos;
        this.targetLevel = targetLevel;
    }

    public C2SProgressionUpgradePacket(FriendlyByteBuf buf) {
        // Position is read before the target level, mirroring encode.
        this.corePos = buf.m_130135_();
        this.targetLevel = buf.m_130242_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(corePos);
        buf.m_130130_(targetLevel);
    }

    public static void handle(C2SProgressionUpgradePacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        if (player != null) {
            // targetLevel arrives as sent by the client and is handed on unchanged; this handler
            // does no range check of its own.
            ProgressionFeedback result = ProgressionService.upgrade(
                    player, packet.corePos, packet.targetLevel);
            HungryCraftNetwork.sendToPlayer(new S2CProgressionFeedbackPacket(result), player);
            // A snapshot refresh follows only UPGRADE_OK; every other outcome sends just the
            // feedback packet.
            if (result == ProgressionFeedback.UPGRADE_OK) {
                ProgressionService.sendSnapshot(player, packet.corePos, false);
            }
        }
        context.setPacketHandled(true);
    }
}
