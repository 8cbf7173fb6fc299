/*
 * Resends the player's queen-related state (beast, appearance, wall climb, silk, souls, skills) to
 * their client on login, respawn and dimension change. A dimension change also gets a second full
 * sync a few ticks later. PENDING maps each player's UUID to the ticks left:
 * syncAfterDimensionChange fills it, the server tick handler counts it down and fires the retry,
 * and entries whose player is no longer online are dropped.
 */
package fensator.player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

import fensator.FensaTor;
import fensator.appearance.PlayerAppearance;
import fensator.beast.QueenBeastController;
import fensator.beast.QueenBeastState;
import fensator.movement.SimpleWallClimbController;
import fensator.network.HungryCraftNetwork;
import fensator.network.S2CWallClimbStatePacket;
import fensator.progression.ProgressionService;
import fensator.progression.QueenSkills;
import fensator.soul.Souls;

@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class QueenRuntimeSync {
    /**
     * Server ticks between the immediate dimension-change sync and its retry.
     */
    private static final int RETRY_DELAY_TICKS = 3;
    private static final Map<UUID, Integer> PENDING = new HashMap<>();

    private QueenRuntimeSync() {
    }

    public static void syncAll(ServerPlayer player, String reason) {
        // Returns early for a null player or one that fails either entity state check, so nothing
        // is sent for it.
        if (player == null || player.m_213877_() || !player.m_6084_()) {
            return;
        }

        QueenBeastController.sync(player);
        PlayerAppearance.sync(player);
        // The wall-climb packet is only sent when climbing is enabled; otherwise no climb state is
        // sent at all.
        if (SimpleWallClimbController.isEnabled(player)) {
            HungryCraftNetwork.sendToPlayer(new S2CWallClimbStatePacket(true), player);
        }
        QueenSilk.syncTo(player);
        Souls.syncTo(player);
        ProgressionService.sendSkillState(player);

        // Guarded so the lookups feeding the log arguments only run when debug logging is on.
        if (FensaTor.LOGGER.isDebugEnabled()) {
            FensaTor.LOGGER.debug(
                    "[DIMSYNC] syncAll reason={} queen={} beast={} climb={} silk={} skills={}",
                    reason,
                    QueenDataCapability.isQueen(player),
                    QueenBeastState.isTransformed(player),
                    SimpleWallClimbController.isEnabled(player),
                    QueenSilk.getSilkAmount(player),
                    QueenSkills.of(player).size()
            );
        }
    }

    public static void syncAfterDimensionChange(ServerPlayer player) {
        syncAll(player, "changed_dimension");
        // put overwrites, so a second dimension change before the retry restarts the countdown at
        // RETRY_DELAY_TICKS.
        PENDING.put(player.m_20148_(), RETRY_DELAY_TICKS);
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            syncAll(player, "logged_in");
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            syncAll(player, "respawn");
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            syncAfterDimensionChange(player);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only END-phase ticks count, so each server tick decrements once.
        if (event.phase != TickEvent.Phase.END || PENDING.isEmpty()) {
            return;
        }

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }

        // Iterates over a copy of the keys because entries are removed inside the loop. With a
        // delay of 3, the merges yield 2, 1, then 0, so the retry runs on the third END tick.
        for (UUID uuid : new ArrayList<>(PENDING.keySet())) {
            int remaining = PENDING.merge(uuid, -1, Integer::sum);
            if (remaining > 0) {
                continue;
            }
            PENDING.remove(uuid);
            // A player who logged out in the meantime is not found; the entry is still removed and
            // no sync is sent.
            ServerPlayer player = server.m_6846_().m_11259_(uuid);
            if (player != null) {
                syncAll(player, "changed_dimension_retry");
            }
        }
    }
}
