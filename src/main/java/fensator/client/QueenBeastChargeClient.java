/*
 * Adds a camera rumble and a wider field of view while the queen beast charge is active on the
 * client. Another part of the program sets the active flag through acceptState. Each client tick
 * clears it again when there is no player, no level, or the player is not transformed. Both
 * viewport handlers check the flag and canShake before changing anything.
 */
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
import fensator.beast.QueenBeastState;

@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT)
public final class QueenBeastChargeClient {
    private static boolean active;
    /**
     * This counts end-phase client ticks and only drives the wave, so the shake changes once per
     * tick.
     */
    private static int clientTick;

    private QueenBeastChargeClient() {
    }

    public static void acceptState(boolean value) {
        active = value;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        clientTick++;
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null || !QueenBeastState.isTransformed(player) || Minecraft.m_91087_().f_91073_ == null) {
            active = false;
        }
    }

    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (!active || !canShake()) {
            return;
        }
        // The two sine terms at different rates keep the motion from looking regular. Wave stays
        // within ±0.75.
        float wave = Mth.m_14031_(clientTick * 0.9F) * 0.5F + Mth.m_14031_(clientTick * 1.7F) * 0.25F;
        event.setPitch(event.getPitch() + QueenBeastConstants.BEAST_CHARGE_RUMBLE_PITCH * wave);
        // Yaw gets 60% of the wave, so the horizontal sway is weaker than the pitch.
        event.setYaw(event.getYaw() + QueenBeastConstants.BEAST_CHARGE_RUMBLE_YAW * wave * 0.6F);
    }

    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        if (!active || !canShake()) {
            return;
        }
        event.setFOV(event.getFOV() + QueenBeastClientTuning.chargeFovWidening());
    }

    private static boolean canShake() {
        Minecraft minecraft = Minecraft.m_91087_();
        // The shake applies only when no screen is open and the camera is in first person.
        return minecraft.f_91080_ == null && minecraft.f_91066_.m_92176_().m_90612_();
    }
}
