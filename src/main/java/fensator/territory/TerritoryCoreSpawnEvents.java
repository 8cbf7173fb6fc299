package fensator.territory;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.FensaTor;

/**
 * "Mobs can't naturally spawn near the core" — the event wiring; the decision itself lives in
 * {@link TerritoryCoreSpawnRules}.
 *
 * <p>The deny lives in {@code PositionCheck} (placement validation only) and is gated to
 * {@code MobSpawnType.NATURAL}, so spawners, eggs, commands and other spawn types are left
 * alone.</p>
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class TerritoryCoreSpawnEvents {
    private TerritoryCoreSpawnEvents() {}

    @SubscribeEvent
    public static void onPositionCheck(MobSpawnEvent.PositionCheck event) {
        // This cheap type test runs before any saved-data lookup, and every non-NATURAL spawn
        // leaves here untouched.
        if (!TerritoryCoreSpawnRules.isNaturalSpawnType(event.getSpawnType())) return;
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return; // core data lives on the server

        Mob mob = event.getEntity();
        // Uses the block containing the mob's position; the section of that block decides
        // protection.
        BlockPos pos = BlockPos.m_274561_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_());
        if (TerritoryCoreSpawnRules.isNaturalSpawnBlocked(serverLevel, pos)) {
            // DENY applies only to this position check; the mob is refused at this spot.
            event.setResult(Event.Result.DENY);
            FensaTor.LOGGER.debug(
                    "[Territory] refused a natural {} spawn at {} {} {}",
                    mob.m_6095_(), pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        }
    }
}
