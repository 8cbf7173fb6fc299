package fensator.compat.iceandfire;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side lifecycle for the mirror: it is cleared when the player
 * disconnects, so no entry outlives a world.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT)
public final class ClientNecromancyEvents {

    private ClientNecromancyEvents() {}

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Runs on every logout. The reason only appears in the log, and an empty mirror logs
        // nothing.
        ClientNecromancyState.clear("disconnect");
    }
}
