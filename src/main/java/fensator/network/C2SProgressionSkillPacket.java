/*
 * Requests unlocking a skill, named by resource id, against a core; the server reports the outcome
 * and refreshes client state on success.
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

/** Skill unlock request for one progression skill. */
public class C2SProgressionSkillPacket {
    private final BlockPos corePos;
    private final ResourceLocation skillId;

    public C2SProgressionSkillPacket(BlockPos corePos,
            ResourceLocation skillId) {
        this.corePos = corePos;
        this.skillId = skillId;
    }

    public C2SProgressionSkillPacket(FriendlyByteBuf buf) {
        // Reads position then skill id, the same order encode writes them.
        this.corePos = buf.m_130135_();
        this.skillId = buf.m_130281_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(corePos);
        buf.m_130085_(skillId);
    }

    public static void handle(C2SProgressionSkillPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        if (player != null) {
            ProgressionFeedback result = ProgressionService.unlockSkill(
                    player, packet.corePos, packet.skillId);
            // Feedback is sent for every result, before any state refresh.
            HungryCraftNetwork.sendToPlayer(new S2CProgressionFeedbackPacket(result), player);
            // On SKILL_OK the skill state goes out before the core snapshot; any other result
            // sends neither.
            if (result == ProgressionFeedback.SKILL_OK) {
                ProgressionService.sendSkillState(player);
                ProgressionService.sendSnapshot(player, packet.corePos, false);
            }
        }
        // Marked handled whether or not a sender was present.
        context.setPacketHandled(true);
    }
}
