/*
 * Runs a timed daytime sleep for queen players, keyed by player UUID in one shared map. start
 * records a session and tells the client. Each server end-of-tick then validates the session,
 * counts the tick, pins the player near where they stood and, after DURATION_TICKS, completes it
 * by moving world time toward the next night and awarding sleep stats. isStillValid failures and
 * logout, clone and dimension events end it early through cancel. While a key exists, the
 * interaction, block-break and attack events from that player are cancelled.
 */
package fensator.bed;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.FensaTor;
import fensator.beast.QueenBeastState;
import fensator.devour.DevourInput;
import fensator.network.HungryCraftNetwork;
import fensator.network.S2CSpiderBedHibernationPacket;
import fensator.player.QueenDataCapability;
import fensator.registry.HungryCraftBlocks;

@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class SpiderBedHibernation {
    /**
     * At the standard 20 ticks per second this is five seconds of hibernation.
     */
    public static final int DURATION_TICKS = 100;

    /**
     * Distance in blocks a player may stray from the anchor before freeze tries to put them back.
     */
    private static final double MAX_DRIFT = 1.5D;
    /**
     * A key's presence is the whole hibernating state: isHibernating, blocksActions and every
     * event handler read only this map.
     */
    private static final Map<UUID, Session> SESSIONS = new ConcurrentHashMap<>();

    private SpiderBedHibernation() {
    }

    /**
     * Per-player record: the dimension and bed position are rechecked each tick, anchor is the
     * player's position when the session started, and elapsedTicks counts only ticks that passed
     * validation.
     */
    private static final class Session {
        private final ResourceKey<Level> dimension;
        private final BlockPos bedPos;
        private final Vec3 anchor;
        private int elapsedTicks;

        Session(ResourceKey<Level> dimension, BlockPos bedPos, Vec3 anchor) {
            this.dimension = dimension;
            this.bedPos = bedPos;
            this.anchor = anchor;
        }
    }

    public static boolean isHibernating(Player player) {
        return player != null && SESSIONS.containsKey(player.m_20148_());
    }

    public static boolean blocksActions(Player player) {
        return isHibernating(player);
    }

    public static void start(ServerPlayer player, BlockPos bedPos) {
        // Dropping any old session first means a repeated start begins again at zero elapsed
        // ticks.
        SESSIONS.remove(player.m_20148_());
        DevourInput.clear(player);

        Session session = new Session(
                player.m_9236_().m_46472_(),
                bedPos.m_7949_(),
                player.m_20182_()
        );
        SESSIONS.put(player.m_20148_(), session);
        HungryCraftNetwork.sendToPlayer(
                new S2CSpiderBedHibernationPacket(true, DURATION_TICKS),
                player
        );
        // Freezing right away stops motion in the start tick, before the first tick call runs.
        freeze(player, session);
        FensaTor.LOGGER.debug(
                "[hibernation] started player={} bed={}",
                player.m_36316_().getName(),
                bedPos
        );
    }

    public static void leave(ServerPlayer player) {
        cancel(player, "leave");
    }

    public static void tick(ServerPlayer player) {
        Session session = SESSIONS.get(player.m_20148_());
        if (session == null) {
            return;
        }
        // Validity is checked before counting, so a tick where the bed is gone or the player is no
        // longer a queen never counts toward completion.
        if (!isStillValid(player, session)) {
            cancel(player, "invalid");
            return;
        }

        session.elapsedTicks++;
        freeze(player, session);
        // With DURATION_TICKS 100, complete runs on the 100th valid tick, after that tick's
        // freeze.
        if (session.elapsedTicks >= DURATION_TICKS) {
            complete(player, session);
        }
    }

    /**
     * Checks run from cheapest to costliest: entity state, dimension, queen and transform status,
     * then the block actually standing at bedPos.
     */
    private static boolean isStillValid(ServerPlayer player, Session session) {
        if (player.m_213877_() || !player.m_6084_() || player.m_5833_()) {
            return false;
        }
        if (!player.m_9236_().m_46472_().equals(session.dimension)) {
            return false;
        }
        if (!QueenDataCapability.isQueen(player) || QueenBeastState.isTransformed(player)) {
            return false;
        }
        BlockState state = player.m_9236_().m_8055_(session.bedPos);
        return state.m_60713_(HungryCraftBlocks.SPIDER_BED.get());
    }

    private static void freeze(ServerPlayer player, Session session) {
        player.m_20256_(Vec3.f_82478_);
        player.m_183634_();
        player.m_6858_(false);
        player.f_19864_ = true;

        // Pull the player back to the anchor once they have drifted too far, if the spot is free
        Vec3 drift = session.anchor.m_82546_(player.m_20182_());
        if (drift.m_82553_() <= MAX_DRIFT) {
            return;
        }
        if (player.m_9236_().m_45756_(player, player.m_20191_().m_82383_(drift))) {
            player.m_6021_(session.anchor.f_82479_, session.anchor.f_82480_, session.anchor.f_82481_);
            player.f_19864_ = true;
        }
    }

    private static void complete(ServerPlayer player, Session session) {
        // The key is removed before the packet and rewards, so isHibernating is already false for
        // anything these calls trigger.
        SESSIONS.remove(player.m_20148_());
        HungryCraftNetwork.sendToPlayer(
                new S2CSpiderBedHibernationPacket(false, 0),
                player
        );

        player.f_19864_ = true;
        FensaTor.LOGGER.debug(
                "[hibernation] completed player={} ticks={}",
                player.m_36316_().getName(),
                session.elapsedTicks
        );

        // The target is nextNightTime of the current day time, passed through ForgeEventFactory so
        // other listeners may change the value actually set.
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8615_(
                    ForgeEventFactory.onSleepFinished(
                            level,
                            SpiderBedInteraction.nextNightTime(level.m_46468_()),
                            level.m_46468_()
                    )
            );
        }

        player.m_7166_(Stats.f_12988_.m_12902_(Stats.f_12992_));
        player.m_36220_(Stats.f_12969_);
        CriteriaTriggers.f_10583_.m_222618_(player);
    }

    private static void cancel(ServerPlayer player, String reason) {
        // No session means no packet or log, so logout, clone and dimension events for players who
        // are not hibernating do nothing.
        if (SESSIONS.remove(player.m_20148_()) == null) {
            return;
        }

        HungryCraftNetwork.sendToPlayer(
                new S2CSpiderBedHibernationPacket(false, 0),
                player
        );
        player.f_19864_ = true;
        FensaTor.LOGGER.debug(
                "[hibernation] cancelled player={} reason={}",
                player.m_36316_().getName(),
                reason
        );
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase on server players counts, so each server tick advances a session
        // once.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) {
            tick(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            cancel(player, "logout");
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Both the old and new player objects are cancelled; if they share a UUID the second call
        // finds no key and returns early.
        if (event.getOriginal() instanceof ServerPlayer player) {
            cancel(player, "clone");
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            cancel(player, "clone");
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            cancel(player, "dimension");
        }
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (blocksActions(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (blocksActions(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (blocksActions(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (blocksActions(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // The player is checked for null because block breaks can come without one.
        if (event.getPlayer() != null && blocksActions(event.getPlayer())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        if (blocksActions(event.getEntity())) {
            event.setCanceled(true);
        }
    }
}
