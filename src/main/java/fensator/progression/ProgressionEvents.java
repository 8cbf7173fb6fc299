package fensator.progression;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Closes a player's {@link ProgressionSessions} entry whenever the bond
 * between the player and a Core is severed, and settles the contribution
 * cursor and tray on logout and death.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class ProgressionEvents {

    private ProgressionEvents() {
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // After this, isValid fails for the player until a Core opens a new session.
        ProgressionSessions.close(event.getEntity().m_20148_());
        if (event.getEntity() instanceof ServerPlayer player) {
            ContributionService.onLogout(player);
        }
    }

    /** A dying player drops what she held in the contribution tray and on its cursor. */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ContributionService.dropOnDeath(player);
        }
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
