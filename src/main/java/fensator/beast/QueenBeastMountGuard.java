package fensator.beast;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Сбрасывает счётчик нажатий при посадке на транспорт и запрещает посадку в облике зверя.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class QueenBeastMountGuard {

    /** Отменяет посадку игрока, находящегося в облике зверя. */
    @SubscribeEvent
    public static void mount(EntityMountEvent event) {
        // Dismount events and non-player riders pass through untouched.
        if (!event.isMounting() || !(event.getEntityMounting() instanceof Player player)) {
            return;
        }
        // Taps are reset only on the server side. The cancel below runs on whichever side reads a
        // transformed state.
        if (!player.m_9236_().f_46443_) {
            QueenBeastState.of(player).ifPresent(QueenBeastState::resetTransformTaps);
        }
        if (QueenBeastState.isTransformed(player)) {
            event.setCanceled(true);
        }
    }
}
