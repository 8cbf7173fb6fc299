/*
 * Cancels, on the server only, the first-time arrival of a soulfire dragon in a level when Ice and
 * Fire support is absent, and logs the translated no-support message.
 */
package fensator.soulfire;

import net.minecraft.network.chat.Component;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.FensaTor;
import fensator.compat.iceandfire.IceAndFireSupport;

@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class SoulfireOptionalSpawnEvents {
    @SubscribeEvent
    public static void joined(EntityJoinLevelEvent event) {
        // Entities loaded back from disk are let through, so only new spawns are stopped and saved
        // dragons are not lost when the world loads.
        if (event.getLevel().f_46443_
                || event.loadedFromDisk()
                || !(event.getEntity() instanceof SoulfireDragonEntity)
                || IceAndFireSupport.present()) {
            return;
        }
        event.setCanceled(true);
        FensaTor.LOGGER.info("{}",
                Component.m_237115_("message.spiderqueen_hungrycraft.necromancy.no_support").getString());
    }
}
