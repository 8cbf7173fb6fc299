package fensator.progression;

import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Closes a player's {@link ProgressionSessions} entry whenever the bond
 * between the player and a Core is severed.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class ProgressionEvents {

    private ProgressionEvents() {
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // After this, isValid fails for the player until a Core opens a new session.
        ProgressionSessions.close(event.getEntity().m_20148_());
    }

    /** A respawn ends the session as well. */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        ProgressionSessions.close(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // isValid would already refuse the old dimension. Closing also drops the stale entry.
        ProgressionSessions.close(event.getEntity().m_20148_());
    }
}
