package fensator.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.beast.QueenBeastConstants;

/**
 * Camera shake for the local player when a beast stomp lands.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT)
public final class QueenBeastStompClient {

    /** Client ticks counted here; the clock the shake samples against. */
    private static int clientTick;
    /** Client tick the feedback landed on, {@link Integer#MIN_VALUE} when idle. */
    private static int shakeStartTick = Integer.MIN_VALUE;

    private QueenBeastStompClient() {
    }

    /** Starts the shake if the feedback is for the local player. */
    public static void onStompFeedback(int entityId) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null && player.m_19879_() == entityId) {
            // A new feedback restarts the shake from age zero, even mid-shake.
            shakeStartTick = clientTick;
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Counts even with no world loaded. Only the difference from shakeStartTick matters.
        clientTick++;
        if (Minecraft.m_91087_().f_91073_ == null) {
            // No world loaded: drop any pending shake.
            shakeStartTick = Integer.MIN_VALUE;
        }
    }

    /**
     * Adds the shake offsets to the camera rotation.
     */
    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        float intensity = shakeStrength((float) event.getPartialTick());
        // Checked after sampling, so the shake's age keeps advancing while it is suppressed. It
        // does not resume from the start later.
        if (intensity == 0.0F || !canShake()) {
            return;
        }
        QueenBeastClientTuning.Shake tuning = QueenBeastClientTuning.stompShake();
        event.setPitch(event.getPitch() + intensity * tuning.shakePitch());
        event.setYaw(event.getYaw() + intensity * tuning.shakeYaw());
        event.setRoll(event.getRoll() + intensity * tuning.shakeRoll());
    }

    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        float intensity = shakeStrength((float) event.getPartialTick());
        if (intensity == 0.0F || !canShake()) {
            return;
        }
        // Subtracting narrows the field of view for positive profile values.
        event.setFOV(event.getFOV() - intensity * QueenBeastClientTuning.stompShake().shakeFov());
    }

    /**
     * Shake only in first person with no screen open.
     */
    private static boolean canShake() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft.f_91080_ == null && minecraft.f_91066_.m_92176_().m_90612_();
    }

    /**
     * Samples {@link QueenBeastConstants#BEAST_STOMP_SHAKE_PROFILE} at the
     * shake's current age, interpolating between entries so the profile reads
     * as continuous motion instead of stepping.
     */
    private static float shakeStrength(float partialTick) {
        if (shakeStartTick == Integer.MIN_VALUE) {
            return 0.0F;
        }
        int age = clientTick - shakeStartTick;
        // A start that lies ahead of the clock reads as no shake.
        if (age < 0) {
            return 0.0F;
        }
        float[] profile = QueenBeastConstants.BEAST_STOMP_SHAKE_PROFILE;
        // The profile gives the shape; the tuned tick count stretches it.
        int duration = QueenBeastClientTuning.stompShake().shakeTicks();
        // Also covers a zero or negative tuned duration, which would otherwise be divided by
        // below.
        if (age >= duration) {
            return 0.0F;
        }
        // With 4 entries and 8 ticks, age 3 at partial 0.5 gives 3.5 × 4 / 8 = 1.75. That is index
        // 1, blended 75% toward entry 2.
        float position = (age + partialTick) * profile.length / duration;
        int index = (int) Math.floor(position);
        // An empty profile, or rounding that lands on the length, yields no shake.
        if (index < 0 || index >= profile.length) {
            return 0.0F;
        }
        float current = profile[index];
        // Past the last entry the curve blends toward zero, so the shake ends without a jump.
        float next = index + 1 < profile.length ? profile[index + 1] : 0.0F;
        return Mth.m_14179_(position - index, current, next);
    }
}
