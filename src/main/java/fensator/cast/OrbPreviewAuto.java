package fensator.cast;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

import fensator.FensaTor;
import fensator.registry.HungryCraftEffects;

/**
 * Orb preview auto-start (dev tool).
 *
 * If the file {@code <gamedir>/orbpreview.flag} exists, every player who logs in gets the
 * HungryCraft cast pose AND the orbit effect for 5 minutes. Without the flag nothing happens.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class OrbPreviewAuto {

    /** Flag file in the game directory — presence turns the preview on. */
    public static final String FLAG = "orbpreview.flag";
    /** Effect duration: 5 minutes. */
    private static final int TICKS = 20 * 60 * 5;

    private OrbPreviewAuto() {
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The flag is checked at every login, so adding or deleting the file takes effect without
        // a restart.
        if (!(event.getEntity() instanceof ServerPlayer player) || !flagExists()) {
            return;
        }
        // 20 * 60 * 5 = 6000 ticks at 20 ticks per second. Amplifier 0, not ambient, with no
        // particles and no icon.
        player.m_7292_(new MobEffectInstance(HungryCraftEffects.CAST_POSE.get(), TICKS, 0, false, false, false));
        player.m_7292_(new MobEffectInstance(HungryCraftEffects.CAST_ORBIT.get(), TICKS, 0, false, false, false));
        FensaTor.LOGGER.info("[OrbPreview] {} found, gesture started for {}", FLAG, player.m_36316_().getName());
    }

    private static boolean flagExists() {
        // Only RuntimeException is caught. A missing file is not an error and simply reads as
        // false.
        try {
            Path flag = FMLPaths.GAMEDIR.get().resolve(FLAG);
            // Files.exists also returns false when existence cannot be determined.
            return Files.exists(flag);
        } catch (RuntimeException broken) {
            return false; // game directory unavailable — treat the flag as absent
        }
    }
}
