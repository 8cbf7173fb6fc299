package fensator.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.beast.QueenBeastState;

/**
 * Client-only easing of the beast's movement input.
 *
 * <p>While on the ground the forward and strafe axes ramp toward the pressed
 * keys instead of snapping to them, and sprinting is kept off while
 * transformed.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT)
public final class QueenBeastLocomotion {

    /** Per-tick step toward a stronger input on the same side. */
    private static final float ACCELERATION = 0.125F;
    /** Per-tick step when an axis weakens or reverses. */
    private static final float DECELERATION = 0.17F;

    /** Player and level the eased axes currently belong to. */
    private static LocalPlayer trackedPlayer;
    /**
     * Compared by identity on each input update. A new level object restarts the easing.
     */
    private static ClientLevel trackedLevel;
    private static float smoothedForward;
    private static float smoothedStrafe;

    private QueenBeastLocomotion() {
    }

    /**
     * Eases the raw keyboard axes toward the keys while the beast is on the
     * ground.
     */
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        // Anything but a transformed local player clears the easing, so the next transformation
        // starts from raw input.
        if (!(event.getEntity() instanceof LocalPlayer player)
            || !QueenBeastState.isTransformed(player)) {
            forget();
            return;
        }
        Input input = event.getInput();
        float rawForward = input.f_108567_;
        float rawStrafe = input.f_108566_;

        // Where no easing applies the raw axes pass through unchanged and
        // become the starting point of the next ramp.
        if (!canSmooth(player)) {
            smoothedForward = rawForward;
            smoothedStrafe = rawStrafe;
            return;
        }
        // A different player or level starts again from the raw input.
        if (trackedPlayer != player || trackedLevel != Minecraft.m_91087_().f_91073_) {
            trackedPlayer = player;
            trackedLevel = Minecraft.m_91087_().f_91073_;
            smoothedForward = rawForward;
            smoothedStrafe = rawStrafe;
        }
        smoothedForward = approach(smoothedForward, rawForward);
        smoothedStrafe = approach(smoothedStrafe, rawStrafe);
        // Keep the eased pair within unit length.
        float lengthSquared = smoothedForward * smoothedForward
            + smoothedStrafe * smoothedStrafe;
        // A pair at or inside the unit circle is left alone: 0.6 and 0.8 give exactly 1.
        if (lengthSquared > 1.0F) {
            float rescale = Mth.m_14116_(lengthSquared);
            smoothedForward /= rescale;
            smoothedStrafe /= rescale;
        }
        input.f_108567_ = smoothedForward;
        input.f_108566_ = smoothedStrafe;
    }

    /**
     * Keeps the transformed player from sprinting.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null || !QueenBeastState.isTransformed(player)) {
            forget();
            return;
        }
        // Cleared at the end of every client tick, so a sprint started by any means never outlasts
        // the tick.
        if (player.m_20142_()) {
            player.m_6858_(false);
        }
    }

    /**
     * Easing only applies while the player moves along the ground under their
     * own power.
     */
    private static boolean canSmooth(LocalPlayer player) {
        return player.m_20096_()
            && !player.m_6069_()
            && !player.m_150110_().f_35935_
            && !player.m_20159_()
            && !player.m_21255_();
    }

    private static float approach(float current, float requested) {
        // Weakening or reversing an axis uses the larger step.
        boolean reversing = isReversing(current, requested) || Math.abs(requested) <= Math.abs(current);
        float rate = reversing ? DECELERATION : ACCELERATION;
        return Mth.m_14121_(current, requested, rate);
    }

    private static boolean isReversing(float current, float requested) {
        return current != 0.0F && requested != 0.0F && Math.signum(current) != Math.signum(requested);
    }

    /**
     * Clearing trackedPlayer forces the mismatch branch, so easing restarts from the raw axes.
     */
    private static void forget() {
        trackedPlayer = null;
        trackedLevel = null;
        smoothedForward = 0.0F;
        smoothedStrafe = 0.0F;
    }
}
