/*
 * Tracks each player's chosen appearance on the client and lets a render run with a temporary
 * per-thread override. accept stores choices, with the default 1 kept by absence from the map;
 * selected prefers a preview for the same player on the current thread, then the stored choice,
 * then 1. active builds on selected to decide whether the custom look applies. Stored choices are
 * cleared on logout and on a level unload where m_5776_ holds.
 */
package fensator.client.appearance;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.appearance.PlayerAppearance;
import fensator.beast.QueenBeastState;
import fensator.client.AppearanceScreen;

@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT)
public final class PlayerAppearanceClientState {
    private static final Map<UUID, Integer> CHOICES = new HashMap<>();
    private record Preview(UUID player, int appearance) {
    }
    private static final ThreadLocal<Preview> PREVIEW = new ThreadLocal<>();

    private PlayerAppearanceClientState() {
    }

    /** Runs the render with the given appearance temporarily selected for the player on this thread. */
    public static void preview(UUID player, int appearance, Runnable render) {
        // Saving and restoring the previous value lets previews nest; the finally block restores
        // it even if render throws.
        Preview previous = PREVIEW.get();
        PREVIEW.set(new Preview(player, PlayerAppearance.normalize(appearance)));
        try {
            render.run();
        } finally {
            if (previous == null) {
                PREVIEW.remove();
            } else {
                PREVIEW.set(previous);
            }
        }
    }

    public static void accept(UUID player, int appearance) {
        // Any value that normalizes to 1 removes the entry instead of storing it.
        if (PlayerAppearance.normalize(appearance) == 1) {
            CHOICES.remove(player);
        } else {
            CHOICES.put(player, PlayerAppearance.normalize(appearance));
        }
        // The screen receives the raw, un-normalized value.
        AppearanceScreen.acceptSelection(player, appearance);
    }

    public static boolean isPreview(UUID player) {
        return PREVIEW.get() != null && PREVIEW.get().player().equals(player);
    }

    public static int selected(UUID player) {
        Preview preview = PREVIEW.get();
        if (preview != null && preview.player().equals(player)) {
            return preview.appearance();
        }
        return CHOICES.getOrDefault(player, 1);
    }

    public static boolean active(LivingEntity entity) {
        // False for non-players, when m_5833_ is true, for appearance 1, and while QueenBeastState
        // reports the player transformed.
        return entity instanceof Player player && !player.m_5833_()
                && selected(player.m_20148_()) != 1 && !QueenBeastState.isTransformed(player);
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        CHOICES.clear();
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        if (event.getLevel().m_5776_()) CHOICES.clear();
    }
}
