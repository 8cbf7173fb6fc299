package fensator.compat.iceandfire;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge events the Ice and Fire compatibility hooks into.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class IceAndFireCompatEvents {

    private IceAndFireCompatEvents() {}

    /**
     * Resyncs an entity's state to a player that starts tracking it, when Ice
     * and Fire is present.
     */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Returns before any resync work when Ice and Fire is absent.
        if (!IceAndFireSupport.present()) return;
        Entity target = event.getTarget();
        if (target == null) return;
        // Only server players receive a resync. Any other tracking entity is ignored.
        if (!(event.getEntity() instanceof ServerPlayer watcher)) return;
        IceAndFireSupport.resyncTracking(watcher, target);
    }

    /**
     * Ticks the contracts of each server level at the end of its tick.
     */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Level tick events fire in both START and END phases. Filtering to END ticks contracts
        // once per level tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.level.m_5776_()) return;
        // Narrows to ServerLevel, which tickContracts takes.
        if (!(event.level instanceof ServerLevel level)) return;
        IceAndFireSupport.tickContracts(level);
    }
}
