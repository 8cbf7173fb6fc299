/*
 * Forge registers this class on its event bus through the class annotation, so the static handler
 * sees every living entity's knockback and keeps no state.
 */
package fensator.entity;

import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * ChadSteve ignores knockback completely: every {@link LivingKnockBackEvent}
 * it receives is cancelled.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class ChadSteveEvents {

    private ChadSteveEvents() {}

    @SubscribeEvent
    public static void onLivingKnockBack(LivingKnockBackEvent event) {
        // The instanceof check also matches subclasses of ChadSteveEntity; other entities'
        // knockback passes through unchanged.
        if (event.getEntity() instanceof ChadSteveEntity) {
            event.setCanceled(true);
        }
    }
}
