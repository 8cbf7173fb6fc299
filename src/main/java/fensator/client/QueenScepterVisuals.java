package fensator.client;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.brood.QueenCommandRay;
import fensator.network.S2CQueenScepterPacket;
import fensator.registry.HungryCraftItems;

/**
 * Client-side state for the Queen-Staff outlines and ground marker.
 * <p>
 * The class tracks:
 * <ul>
 *   <li><b>Hover target hint</b> - while the scepter is in hand, the entity its command ray hits,
 *       for the outline renderer. Refreshed every client tick from the local ray.</li>
 *   <li><b>Attack confirmation</b> - the entity the server accepted as the attack target, for a
 *       short window.</li>
 *   <li><b>Ground marker</b> - the spot the server accepted for a move command, drawn until the
 *       squad arrives, something new replaces it, or it times out.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class QueenScepterVisuals {
    /**
     * How long an accepted attack target stays "confirmed" on the client, in game ticks.
     **/
    public static final int ATTACK_CONFIRM_TICKS = 80;

    /**
     * How long the ground marker lingers before it is cleared, in game ticks, in case no arrival
     * report comes.
     **/
    public static final int MARKER_TICKS = 600;

    @Nullable
    private static Entity hovered;
    @Nullable
    private static Entity confirmed;
    private static long confirmUntil;

    @Nullable
    private static ClientLevel markerLevel;
    @Nullable
    private static BlockPos markerPos;
    /**
     * Matched against MOVE_ARRIVED, so only the arrival for the command that placed this marker
     * can clear it.
     */
    private static int markerCommandId;
    private static long markerUntil;

    @Nullable
    private static ClientLevel trackedLevel;

    private QueenScepterVisuals() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, at the END phase only.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        ClientLevel level = mc.f_91073_;
        // With no player or level, everything is wiped, so no entity or position from a previous
        // world survives.
        if (player == null || level == null) {
            releaseAll();
            return;
        }
        // A different level instance also wipes all state, including a marker that would otherwise
        // wait out its timeout.
        if (level != trackedLevel) {
            releaseAll();
            trackedLevel = level;
        }

        // Hover indicator: the entity under the command ray, only while the scepter is held.
        hovered = holdingScepter(player) ? rayTarget(player) : null;

        // State decay - grounded in the local game clock, never in network traffic.
        if (confirmed != null && (!confirmed.m_6084_() || level.m_46467_() > confirmUntil)) {
            confirmed = null;
        }
        // The marker also goes away when the level it was placed in is no longer the current one.
        if (markerPos != null && (markerLevel != level || level.m_46467_() > markerUntil)) {
            markerPos = null;
            markerLevel = null;
        }
    }

    @Nullable
    private static Entity rayTarget(LocalPlayer player) {
        QueenCommandRay.Hit hit = QueenCommandRay.cast(player);
        return hit.hasEntity() ? hit.entity() : null;
    }

    /**
     * Whether the scepter is in either hand.
     */
    private static boolean holdingScepter(LocalPlayer player) {
        for (ItemStack handItem : player.m_6167_()) {
            if (handItem.m_150930_(HungryCraftItems.QUEEN_SCEPTER.get())) {
                return true;
            }
        }
        return false;
    }

    // ---------- renderer-facing accessors ----------

    @Nullable
    public static Entity hoveredTarget(@Nullable ClientLevel level) {
        // Null unless the asked level is the tracked one and the entity belongs to it, so no
        // outline carries over from another world.
        return hovered != null && level == trackedLevel && hovered.m_9236_() == level ? hovered : null;
    }

    @Nullable
    public static Entity confirmedTarget(@Nullable ClientLevel level) {
        // Expiry is inclusive. With confirmUntil = T, the target shows up to game time T and hides
        // from T + 1.
        if (confirmed == null || level == null || confirmed.m_9236_() != level
                || !confirmed.m_6084_() || level.m_46467_() > confirmUntil) {
            return null;
        }
        return confirmed;
    }

    // ---------- state reset and server feedback ----------

    private static void releaseAll() {
        hovered = null;
        confirmed = null;
        confirmUntil = 0L;
        markerPos = null;
        markerLevel = null;
        markerCommandId = 0;
        markerUntil = 0L;
        trackedLevel = null;
    }

    /** Applies the server's command feedback carried by an S2CQueenScepterPacket. */
    public static void onFeedback(S2CQueenScepterPacket packet) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // Feedback that arrives with no level loaded is dropped, not queued.
        if (level == null) {
            return;
        }
        switch (packet.kind()) {
            case MOVE_ACCEPTED -> {
                // A new move drops any attack highlight, so only one accepted command shows at a
                // time.
                confirmed = null;
                confirmUntil = 0L;
                markerLevel = level;
                markerPos = packet.markerPos();
                markerCommandId = packet.commandId();
                // E.g. accepted at game time 1000, the marker shows through 1600, which is 30
                // seconds at 20 ticks per second.
                markerUntil = level.m_46467_() + MARKER_TICKS;
            }
            case ATTACK_ACCEPTED -> {
                // An accepted attack command replaces the move marker.
                markerPos = null;
                markerLevel = null;
                // If the lookup yields null, nothing is highlighted, but the window is still set.
                confirmed = level.m_6815_(packet.targetEntityId());
                confirmUntil = level.m_46467_() + ATTACK_CONFIRM_TICKS;
            }
            case MOVE_ARRIVED -> {
                // Only THIS command's landing clears the marker: a later command's pulse must not
                // hide the live one.
                if (markerPos != null && markerCommandId == packet.commandId()) {
                    markerPos = null;
                    markerLevel = null;
                }
            }
            case RALLY_ACCEPTED -> {
                // A rally clears both the marker and the confirmed target.
                markerPos = null;
                markerLevel = null;
                confirmed = null;
                confirmUntil = 0L;
            }
            // Any other kind leaves all state as it is.
            default -> {
            }
        }
    }

    // ---------- ground marker ----------

    /**
     * The block to draw the marker over, or {@code null} when nothing should show.
     */
    @Nullable
    public static BlockPos markerToDraw(@Nullable ClientLevel level) {
        if (markerPos == null || level == null || level != markerLevel) {
            return null;
        }
        // Same inclusive expiry as the tick decay. It is checked here too, so the marker vanishes
        // on the exact frame instead of at the next tick.
        return level.m_46467_() > markerUntil ? null : markerPos;
    }

    /**
     * Clears all tracked state.
     */
    public static void clear() {
        releaseAll();
    }
}
