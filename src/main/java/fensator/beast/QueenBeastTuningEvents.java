package fensator.beast;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.network.HungryCraftNetwork;
import fensator.network.S2CBeastTuningPacket;

/**
 * Server wiring for the beast tuning JSONs: registers the reload listener so
 * data/&lt;namespace&gt;/queen_beast/* files override the defaults, and pushes
 * the resolved values to every player in a datapack sync.
 */
@Mod.EventBusSubscriber(
    modid = "spiderqueen_hungrycraft"
)
public final class QueenBeastTuningEvents {
    private QueenBeastTuningEvents() {}
    
    @SubscribeEvent
    public static void onAddReloadListener(
        AddReloadListenerEvent event
    ) {
        // Registering here makes every data reload run QueenBeastTuning.load.
        event.addListener(
            new QueenBeastTuningReloadListener());
    }
    
    @SubscribeEvent
    public static void onDatapackSync(
        OnDatapackSyncEvent event
    ) {
        // Built once from the current values and shared by every player in the event, which is one
        // joining player or everyone after a reload.
        S2CBeastTuningPacket packet = S2CBeastTuningPacket.ofCurrent();
        for (ServerPlayer player : event.getPlayers()) {
            HungryCraftNetwork.sendToPlayer(packet, player);
        }
    }
}
