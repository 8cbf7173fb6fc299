package fensator.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.network.C2SStomachWallAttackPacket;
import fensator.network.HungryCraftNetwork;
import fensator.stomach.StomachCellManager;
import fensator.stomach.StomachConstants;

/**
 * Lets the player hammer at the walls from inside the stomach.
 *
 * <p>While the player is in the stomach dimension, an attack press that has no
 * living creature in the crosshair is cancelled and sent to the server as a
 * wall attack, no faster than the attack recharge allows. Every other press
 * passes through untouched.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT)
public final class StomachWallAttackClient {
    /** The tick the last wall swing went out, or -1. */
    private static long lastWallAttackTick = -1;

    private StomachWallAttackClient() {
    }

    @SubscribeEvent
    public static void onAttackKey(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isAttack()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // Without a network connection the wall hit could not be sent.
        if (player == null || minecraft.f_91073_ == null || minecraft.f_91080_ != null || minecraft.m_91403_() == null) {
            return;
        }
        if (!minecraft.f_91073_.m_46472_().equals(StomachCellManager.DIMENSION)) {
            return;
        }
        // Something alive in the crosshair is left to the vanilla attack.
        if (minecraft.f_91077_ instanceof EntityHitResult entityHit && entityHit.m_82443_() instanceof LivingEntity) {
            return;
        }
        // From here the press is always cancelled and the arm swung, even when the gap below
        // blocks sending.
        event.setCanceled(true);
        // The swung arm is the animation the player sees for the wall hit.
        event.setSwingHand(true);
        long now = minecraft.f_91073_.m_46467_();
        // Simply holding the button must not swing every tick. Vanilla
        // recharges the attack by ticks-per-attack, so press at its rate.
        int minimumGap = Math.max(1, Mth.m_14167_(player.m_36333_() * StomachConstants.WALL_ATTACK_MIN_CHARGE));
        // The first swing has no earlier one, so it always passes.
        long sinceLast = lastWallAttackTick < 0 || now < lastWallAttackTick ? Long.MAX_VALUE : now - lastWallAttackTick;
        if (sinceLast < minimumGap) {
            return;
        }
        lastWallAttackTick = now;
        player.m_36334_();
        HungryCraftNetwork.sendToServer(new C2SStomachWallAttackPacket());
    }
}
