/*
 * Sends a soul shop purchase for one entry at a core; the server runs SoulShopService.purchase and
 * answers with the resulting feedback.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import fensator.progression.ProgressionFeedback;
import fensator.progression.ProgressionService;
import fensator.progression.SoulShopService;

/** Soul shop purchase request for one entry. */
public class C2SProgressionPurchasePacket {
    private final BlockPos corePos;
    private final ResourceLocation entryId;

    public C2SProgressionPurchasePacket(BlockPos corePos, ResourceLocation entryId) {
        this.corePos = corePos;
        this.entryId = entryId;
    }

    public C2SProgressionPurchasePacket(FriendlyByteBuf buf) {
        // Fields are read as block position then entry id, matching encode.
        this.corePos = buf.m_130135_();
        this.entryId = buf.m_130281_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(corePos);
        buf.m_130085_(entryId);
    }

    public static void handle(C2SProgressionPurchasePacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        if (player != null) {
            ProgressionFeedback result = SoulShopService.purchase(
                    player, packet.corePos, packet.entryId);
            // Feedback goes back for every outcome, success or not, so the client always learns
            // the result.
            HungryCraftNetwork.sendToPlayer(new S2CProgressionFeedbackPacket(result), player);
            // Only a successful purchase triggers a fresh snapshot; any other result leaves the
            // client's snapshot as it was.
            if (result == ProgressionFeedback.PURCHASE_OK) {
                ProgressionService.sendSnapshot(player, packet.corePos, false);
            }
        }
        // Marked handled whether or not a sender was present.
        context.setPacketHandled(true);
    }
}
