/*
 * At the end of each client tick, reads ascend and descend keys while the local player controls a
 * soulfire dragon. It applies them to the dragon locally and sends a control packet only when the
 * value or the dragon changes.
 */
package fensator.client;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.compat.iceandfire.IceAndFireSupport;
import fensator.compat.iceandfire.client.OptionalDragonKeys;
import fensator.network.C2SSoulfireRidingControlPacket;
import fensator.network.HungryCraftNetwork;
import fensator.soulfire.SoulfireDragonEntity;

@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT)
public final class SoulfireRidingInputClient {
    private static UUID vehicle;
    /**
     * Starts at -1, which no control value equals, so the first tick always sends.
     */
    private static int sent = -1;

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.m_91403_() == null
                || !(minecraft.f_91074_.m_20202_() instanceof SoulfireDragonEntity dragon)
                || dragon.m_6688_() != minecraft.f_91074_) {
            // Resetting here makes remounting the same dragon send its control again.
            vehicle = null; sent = -1;
            return;
        }

        // Bit 1: ascend, bit 2: descend
        int control = 0;
        // An open screen leaves control at 0, so held keys are sent as released.
        if (minecraft.f_91080_ == null) {
            if (minecraft.f_91066_.f_92089_.m_90857_()) control |= 1;
            // Descend comes from the Ice and Fire key when that mod is present, otherwise from the
            // BEAST_TRANSFORM mapping.
            boolean down = IceAndFireSupport.present() ? OptionalDragonKeys.descendDown()
                    : HungryCraftKeyMappings.BEAST_TRANSFORM.m_90857_();
            if (down) control |= 2;
        }
        // Applied locally on every tick, even when no packet is sent. Both keys held gives 3.
        dragon.setRiderControl(control);
        if (!dragon.m_20148_().equals(vehicle) || sent != control) {
            vehicle = dragon.m_20148_();
            sent = control;
            HungryCraftNetwork.sendToServer(new C2SSoulfireRidingControlPacket(dragon.m_19879_(), vehicle, control));
        }
    }
}
