/*
 * Keeps a per-player wall-climb flag on the server and a single flag for the client side, and
 * drives SimpleWallClimbPhysics from player ticks. toggle and setEnabled change the server flag
 * and push the new value with S2CWallClimbStatePacket. Login, clone and dimension change clear the
 * entry and send an off packet, so both sides restart with climbing off. Logout only clears the
 * entry. Falls are cancelled while the physics class reports a recent slide down a wall.
 */
package fensator.movement;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.FensaTor;
import fensator.beast.QueenBeastState;
import fensator.bed.SpiderBedHibernation;
import fensator.network.HungryCraftNetwork;
import fensator.network.S2CWallClimbStatePacket;
import fensator.player.QueenDataCapability;

/**
 * Server side state for manual wall climbing.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class SimpleWallClimbController {

    /**
     * Translation keys for the message toggle sends to the player.
     */
    private static final String MESSAGE_ON = "message.spiderqueen_hungrycraft.wall_crawl_on";
    private static final String MESSAGE_OFF = "message.spiderqueen_hungrycraft.wall_crawl_off";

    /**
     * Server flags keyed by player object. Weak keys let a discarded player drop out, and a
     * missing entry reads as off.
     */
    private static final Map<Player, Boolean> ENABLED = new WeakHashMap<>();

    /**
     * One flag for the whole process, not per player. isEnabled returns it for any player whose
     * level passes the m_5776_ check.
     */
    private static boolean clientEnabled;

    private SimpleWallClimbController() {}

    public static boolean isEnabled(Player player) {
        if (player.m_9236_().m_5776_()) {
            return clientEnabled;
        }
        return ENABLED.getOrDefault(player, Boolean.FALSE);
    }

    public static void acceptClientState(boolean enabled) {
        clientEnabled = enabled;
    }

    /**
     * Flips the flag only for players who pass canUse. For example, a missing entry reads as
     * false, so the first toggle stores true, sends an on packet and shows MESSAGE_ON.
     */
    public static void toggle(ServerPlayer player) {
        if (!canUse(player)) {
            return;
        }
        boolean enabled = !ENABLED.getOrDefault(player, Boolean.FALSE);
        ENABLED.put(player, enabled);
        FensaTor.LOGGER.debug(
                "[wallclimb] toggle player={} enabled={}", player.m_36316_().getName(), enabled);
        HungryCraftNetwork.sendToPlayer(new S2CWallClimbStatePacket(enabled), player);
        player.m_5661_(Component.m_237115_(enabled ? MESSAGE_ON : MESSAGE_OFF), true);
    }

    /**
     * Unlike toggle, this skips canUse and shows no message; it stores the flag and informs the
     * client only when the value changes.
     */
    public static void setEnabled(ServerPlayer player, boolean enabled) {
        // Unchanged state: skip the packet.
        if (ENABLED.getOrDefault(player, Boolean.FALSE) == enabled) {
            return;
        }
        ENABLED.put(player, enabled);
        HungryCraftNetwork.sendToPlayer(new S2CWallClimbStatePacket(enabled), player);
    }

    /**
     * Runs only in the END phase. The physics call checks isEnabled and canClimb itself, so this
     * handler only filters out beast form and hibernation.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // No wall climbing in beast form or while hibernating.
        if (QueenBeastState.isTransformed(event.player)) {
            return;
        }
        if (SpiderBedHibernation.isHibernating(event.player)) {
            return;
        }
        SimpleWallClimbPhysics.apply(event.player);
    }

    /**
     * A fall is cancelled when climbing is on and apply recorded a slide that is still within its
     * grace window, so sliding down a wall deals no fall damage.
     */
    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof Player player) || player.m_9236_().m_5776_()) {
            return;
        }
        if (isEnabled(player) && SimpleWallClimbPhysics.isSlidingDownWall(player)) {
            event.setCanceled(true);
            player.m_183634_();
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Drops any entry left for this player object, so the session starts from off.
        ENABLED.remove(player);
        // A queen left without gravity, and not flying, gets gravity back on login.
        if (QueenDataCapability.isQueen(player) && player.m_20068_() && !player.m_150110_().f_35935_) {
            player.m_20242_(false);
        }
        // The client starts with wall climbing off as well.
        HungryCraftNetwork.sendToPlayer(new S2CWallClimbStatePacket(false), player);
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Both the old and the new player object are cleared, and the client is told, so the
        // replacement player starts with climbing off on both sides.
        ENABLED.remove(event.getOriginal());
        ENABLED.remove(event.getEntity());
        if (event.getEntity() instanceof ServerPlayer player) {
            HungryCraftNetwork.sendToPlayer(new S2CWallClimbStatePacket(false), player);
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ENABLED.remove(player);
        HungryCraftNetwork.sendToPlayer(new S2CWallClimbStatePacket(false), player);
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        ENABLED.remove(event.getEntity());
    }

    /**
     * Same alive, m_5833_ and queen gate as SimpleWallClimbPhysics.canClimb, plus the m_20159_ and
     * m_5803_ checks. canClimb adds more checks at tick time, so a toggle can succeed while
     * climbing still does not apply.
     */
    private static boolean canUse(ServerPlayer player) {
        if (!player.m_6084_() || player.m_5833_() || !QueenDataCapability.isQueen(player)) {
            return false;
        }
        return !player.m_20159_() && !player.m_5803_();
    }
}
