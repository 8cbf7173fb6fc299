/*
 * Keeps the client's copy of the server's soul count plus a smoothed value for display that chases
 * it frame by frame. Server updates arrive through acceptServerSouls, and each drawableSouls call
 * advances the animation by the real time since the previous call. Both login and logout wipe all
 * static state, so the next session's first packet snaps into place instead of animating from an
 * old number.
 */
package fensator.client;

import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Authoritative client soul smoothing and reconnect lifecycle. */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT)
public final class SoulClientState {
    /**
     * Rate of the exponential approach: each call removes 1 - e^(-9·elapsed) of the gap, about 14%
     * of it at 60 frames per second.
     */
    private static final double APPROACH_PER_SECOND = 9.0;
    /**
     * Minimum speed in souls per second, so small gaps close quickly; at 1/60 s a call moves at
     * least 15.
     */
    private static final double MIN_STEP_PER_SECOND = 900.0;
    /**
     * Caps the time credited to one call, so a stall or a long gap between calls moves the value
     * at most as far as 0.25 s would.
     */
    private static final double MAX_FRAME_SECONDS = 0.25;
    private static boolean initialized;
    private static long targetSouls;
    private static double displayedSouls;
    /**
     * Zero means no frame has been timed yet, so the first call after a reset credits no time and
     * does not move.
     */
    private static long lastFrameNanos;

    private SoulClientState() {}

    /** Clamps and snaps the first packet, then smoothly chases later authoritative changes. */
    public static void acceptServerSouls(long souls) {
        // Negative server values are shown as zero.
        long clamped = Math.max(0L, souls);
        if (!initialized) {
            initialized = true;
            targetSouls = clamped;
            displayedSouls = clamped;
            return;
        }
        targetSouls = clamped;
    }

    /** Final clamped value received from the server this session. */
    public static long targetSouls() {
        return targetSouls;
    }

    /** Frame-rate-independent drawable value, rounded only at the renderer boundary. */
    public static long drawableSouls() {
        long now = System.nanoTime();
        // Elapsed time in seconds since the previous call.
        double elapsed = lastFrameNanos == 0L ? 0.0 : (now - lastFrameNanos) / 1_000_000_000.0;
        lastFrameNanos = now;
        elapsed = Mth.m_14008_(elapsed, 0.0, MAX_FRAME_SECONDS);
        double remaining = targetSouls - displayedSouls;
        if (remaining != 0.0 && elapsed > 0.0) {
            // Example at 0.016 s with target 1000 and display 0: proportional is 1000·(1 -
            // e^-0.144) ≈ 134, floor is 14.4, so the step is 134.
            double proportional = Math.abs(remaining) * (1.0 - Math.exp(-APPROACH_PER_SECOND * elapsed));
            double floor = MIN_STEP_PER_SECOND * elapsed;
            // The floor wins for small gaps and the final min stops overshoot: with a gap of 10,
            // the floor of 14.4 is cut to 10 and lands exactly.
            double step = Math.min(Math.max(proportional, floor), Math.abs(remaining));
            displayedSouls += Math.signum(remaining) * step;
            // Snaps within half a unit so floating-point residue ends the animation and rounding
            // shows the exact target.
            if (Math.abs(targetSouls - displayedSouls) < 0.5) {
                displayedSouls = targetSouls;
            }
        }
        return Math.round(displayedSouls);
    }

    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        reset();
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        reset();
    }

    private static void reset() {
        initialized = false;
        targetSouls = 0L;
        displayedSouls = 0.0;
        lastFrameNanos = 0L;
    }
}
