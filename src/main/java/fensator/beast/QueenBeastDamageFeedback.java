package fensator.beast;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.network.HungryCraftNetwork;
import fensator.network.S2CBeastHurtFeedbackPacket;

/**
 * Reports damage taken by a transformed queen to her own client. Hits above 0 and up to 1.0 are
 * flagged to suppress the hurt bob: 0.5 is flagged, 0 and 1.5 are not.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class QueenBeastDamageFeedback {
    private QueenBeastDamageFeedback() {
    }

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !QueenBeastState.isTransformed(player)) {
            return;
        }

        float damage = event.getAmount();
        boolean suppressHurtBob = damage > 0.0F && damage <= QueenBeastConstants.BEAST_SMALL_HIT_THRESHOLD;
        HungryCraftNetwork.sendToPlayer(new S2CBeastHurtFeedbackPacket(player.m_19879_(), suppressHurtBob, damage), player);
    }
}
