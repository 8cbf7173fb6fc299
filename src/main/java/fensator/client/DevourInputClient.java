/*
 * Sends the server one PRESS or RELEASE packet each time the held state of the devour key changes,
 * checked at the end of every client tick. wasDown holds the last state that was sent. It is reset
 * to false without sending anything when there is no player, when m_91403_ is null, or when
 * GIANT_DEVOUR is missing.
 */
package fensator.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.network.C2SDevourInputPacket;
import fensator.network.HungryCraftNetwork;
import fensator.progression.QueenSkills;

@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT)
public final class DevourInputClient {
    private static boolean wasDown;

    private DevourInputClient() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.m_91403_() == null) {
            wasDown = false;
            return;
        }
        if (!SkillClientState.has(QueenSkills.GIANT_DEVOUR)) {
            wasDown = false;
            return;
        }
        // Counts as released while f_91080_ is non-null, even if the key is physically held. So if
        // f_91080_ becomes set during a hold, a RELEASE is sent.
        boolean down = minecraft.f_91080_ == null && HungryCraftKeyMappings.DEVOUR_REGURGITATE.m_90857_();
        // Sends nothing on unchanged ticks; for example, holding the key for 40 ticks sends a
        // single PRESS.
        if (down == wasDown) {
            return;
        }
        wasDown = down;
        HungryCraftNetwork.sendToServer(new C2SDevourInputPacket(
                down ? C2SDevourInputPacket.Action.PRESS : C2SDevourInputPacket.Action.RELEASE));
    }
}
