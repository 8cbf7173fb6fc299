/*
 * Keeps a short countdown that tells callers of suppressesHurtBob whether to skip the hurt camera
 * bob. onHurtFeedback starts or clears the countdown when feedback for the local player arrives.
 * The end of each client tick lowers it by one and clears everything when there is no level.
 */
package fensator.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.beast.QueenBeastConstants;
import fensator.beast.QueenBeastState;

@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT)
public final class QueenBeastHurtClient {
    private static boolean suppressHurtBob;
    private static int suppressTicks;

    private QueenBeastHurtClient() {
    }

    public static void onHurtFeedback(int entityId, boolean suppress, float finalDamage) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Feedback for any other entity id is ignored, and so is feedback that arrives before a
        // player exists.
        if (player == null || player.m_19879_() != entityId) {
            return;
        }
        suppressHurtBob = suppress;
        // A false suppress resets the countdown to zero, ending any suppression still running.
        suppressTicks = suppress ? QueenBeastConstants.BEAST_SMALL_HIT_SUPPRESSION_TICKS : 0;
    }

    public static boolean suppressesHurtBob() {
        if (!suppressHurtBob || suppressTicks <= 0) {
            return false;
        }
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Even inside the window, the answer is false once the player is no longer transformed, is
        // dead or dying, or is a spectator.
        return player != null && QueenBeastState.isTransformed(player) && !player.m_21224_() && !player.m_5833_();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // If the constant is N, the countdown reaches zero after N end-phase ticks, and
        // suppression ends at that point.
        if (suppressTicks > 0) {
            suppressTicks--;
        }
        // With no level, the state is cleared so no suppression carries over into the next world.
        if (Minecraft.m_91087_().f_91073_ == null) {
            suppressHurtBob = false;
            suppressTicks = 0;
        }
    }
}
