package fensator.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.beast.QueenBeastState;
import fensator.network.C2SBeastJumpPressPacket;
import fensator.network.C2SBeastJumpReleasePacket;
import fensator.network.HungryCraftNetwork;

/**
 * Client-side jump charging for the beast form. Counts how long the jump key
 * is held so {@link QueenBeastJumpMeter} can show the charge, and forwards the
 * press and release to the server.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT)
public final class QueenBeastJumpClient {

    private static boolean jumpWasDown;
    private static int chargeTicks;

    private QueenBeastJumpClient() {
    }

    /** Fraction of the beast jump that is currently charged, {@code 0..1}. */
    public static float meterFraction() {
        // A zero or negative tuning value shows an empty meter instead of dividing by it.
        int maxCharge = QueenBeastClientTuning.jumpMaxChargeTicks();
        if (maxCharge <= 0) {
            return 0.0F;
        }
        return Mth.m_14036_((float) chargeTicks / (float) maxCharge, 0.0F, 1.0F);
    }

    public static boolean isCharging() {
        return chargeTicks > 0;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so the charge advances once per client tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // Opening a screen or leaving the form while the key is held makes keyDown false, which
        // counts as a release on this tick.
        boolean keyDown = player != null
            && minecraft.f_91080_ == null
            && QueenBeastState.isTransformed(player)
            && minecraft.f_91066_.f_92089_.m_90857_();
        boolean justPressed = keyDown && !jumpWasDown;
        boolean justReleased = !keyDown && jumpWasDown;
        // Updated before the early return, so leaving the form mid-charge resets the charge
        // without sending a release packet.
        jumpWasDown = keyDown;

        if (player == null || !QueenBeastState.isTransformed(player)) {
            chargeTicks = 0;
            return;
        }

        // Starting at 1 makes isCharging true on the press tick itself. With a max charge of 20
        // the held count tops out at 25.
        if (justPressed) {
            chargeTicks = 1;
            HungryCraftNetwork.sendToServer(new C2SBeastJumpPressPacket());
        } else if (keyDown) {
            // Keep counting a few ticks past full charge; the meter clamps at full.
            chargeTicks = Math.min(chargeTicks + 1, QueenBeastClientTuning.jumpMaxChargeTicks() + 5);
        } else if (justReleased) {
            chargeTicks = 0;
            HungryCraftNetwork.sendToServer(new C2SBeastJumpReleasePacket());
        }
        // Any tick without the key, including the release tick, ends with the count at zero.
        if (!keyDown) {
            chargeTicks = 0;
        }
    }
}
