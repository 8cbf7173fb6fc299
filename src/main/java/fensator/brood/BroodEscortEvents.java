/*
 * Feeds the escort system from Forge events. Entities joining a level or ticking are registered
 * with their online owner through EscortUnits.track, and destroyed units are dropped from that
 * owner's follow roster. At the end of each server tick, every player's dimension and position are
 * compared with the previous tick to start BroodEscort.relocate on a long move. Pending recoveries
 * are then advanced and players no longer online are forgotten. The static LAST_SEEN map and the
 * escort journeys are cleared when the server stops.
 */
package fensator.brood;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.faction.QueenOwnerProtection;
import fensator.player.QueenData;
import fensator.player.QueenDataCapability;

/**
 * 在服务端登记女王所属的随行单位，并在女王长途移动后触发随行回收。
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BroodEscortEvents {
    /**
     * Previous-tick dimension and position per player UUID; forgetDeparted removes players who are
     * no longer online.
     */
    private static final Map<UUID, LastSeen> LAST_SEEN = new HashMap<>();

    private BroodEscortEvents() {}

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) { track(event.getEntity()); }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        track(event.getEntity());
    }

    private static void track(Entity entity) {
        // Client-side levels, unsupported entities and entities without a server are skipped, and
        // units whose owner is offline are not tracked.
        if (entity.m_9236_().m_5776_() || !EscortUnits.supported(entity) || entity.m_20194_() == null) return;
        UUID owner = QueenOwnerProtection.ownerOf(entity);
        ServerPlayer queen = owner == null ? null : entity.m_20194_().m_6846_().m_11259_(owner);
        if (queen != null) EscortUnits.track(entity, queen);
    }

    // 区块卸载或换维度不算离开；只有被销毁的单位才从追随名单移除。
    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        Entity entity = event.getEntity();
        if (entity.m_9236_().m_5776_() || entity.m_146911_() == null || !entity.m_146911_().m_146965_()
                || entity.m_20194_() == null) {
            return;
        }
        UUID owner = QueenOwnerProtection.ownerOf(entity);
        ServerPlayer queen = owner == null ? null : entity.m_20194_().m_6846_().m_11259_(owner);
        if (queen != null) {
            // Only an online owner's roster is updated; the roster of an offline owner keeps the
            // entry.
            QueenDataCapability.get(queen).ifPresent(data -> data.followRoster().remove(entity.m_20148_()));
        }
    }

    @SubscribeEvent
    public static void onStop(ServerStoppedEvent event) {
        LAST_SEEN.clear();
        BroodEscort.clearRecoveries();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so each tick is processed once.
        if (event.phase != TickEvent.Phase.END) return;
        var server = event.getServer();
        if (server == null) return;
        for (ServerPlayer queen : server.m_6846_().m_11314_()) {
            LastSeen previous = LAST_SEEN.get(queen.m_20148_());
            LastSeen now = new LastSeen(queen.m_9236_().m_46472_(),
                queen.m_20185_(), queen.m_20186_(), queen.m_20189_());
            // Updated before the comparison, so each tick compares only against the tick before
            // it. Several shorter jumps that add up past 64 blocks never trigger a relocation.
            LAST_SEEN.put(queen.m_20148_(), now);
            // A player with no previous entry, such as one who just joined, only gets a baseline.
            if (previous == null || !BroodEscort.isLongRelocation(previous.dimension, previous.x, previous.y, previous.z,
                    queen)) continue;
            BroodEscort.relocate(queen);
        }
        // Runs after relocate, so a journey started this tick gets its first retry in the same
        // tick.
        BroodEscort.tickRecoveries(server);
        forgetDeparted(server);
    }

    private static void forgetDeparted(MinecraftServer server) {
        for (Iterator<Map.Entry<UUID, LastSeen>> iterator = LAST_SEEN.entrySet().iterator(); iterator.hasNext();) {
            if (server.m_6846_().m_11259_(iterator.next().getKey()) == null) iterator.remove();
        }
    }

    private record LastSeen(ResourceKey<Level> dimension,
                            double x, double y, double z) {
    }
}
