/*
 * Sets the starting overworld time when a new world's spawn position is created, if the config
 * asks for it. The event handler passes the server level and its settings to applyNewWorldTime,
 * which is public and can also be called directly.
 */
package fensator.world;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.config.HungryCraftConfig;

@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class QueenWorldStartEvents {
    private QueenWorldStartEvents() {
    }

    @SubscribeEvent
    public static void onCreateSpawnPosition(LevelEvent.CreateSpawnPosition event) {
        // Only server levels are handled, because the time is written to server level data.
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }
        applyNewWorldTime(serverLevel, event.getSettings());
    }

    public static void applyNewWorldTime(ServerLevel level, ServerLevelData settings) {
        if (!HungryCraftConfig.startNewWorldAtMidnight()) {
            return;
        }
        // Only the level whose dimension key equals Level.f_46428_ gets the configured time; any
        // other dimension returns without changes.
        if (level.m_46472_() != Level.f_46428_) {
            return;
        }
        settings.m_6247_(HungryCraftConfig.initialOverworldTime());
    }
}
