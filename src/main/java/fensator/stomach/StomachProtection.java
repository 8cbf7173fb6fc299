package fensator.stomach;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.player.FillBucketEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.PistonEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Protection of the stomach dimension.
 *
 * <p>Inside it the following are cancelled:
 * <ul>
 *   <li>block breaking and placing, including multi-block placements;</li>
 *   <li>right-clicking blocks and bucket use;</li>
 *   <li>portal spawning and piston moves;</li>
 *   <li>block damage from explosions (entities are still hit);</li>
 *   <li>travel to another dimension and teleports, except the mod's own
 *       moves through {@link StomachTeleport}.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class StomachProtection {

    private StomachProtection() {
    }

    /**
     * Only a Level can be checked. Any other LevelAccessor counts as outside, so its events are
     * never cancelled.
     */
    public static boolean isStomach(net.minecraft.world.level.LevelAccessor level) {
        return level instanceof Level real
                && real.m_46472_().equals(StomachCellManager.DIMENSION);
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (isStomach(event.getLevel())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // This covers any entity's placement, not only a player's.
        if (isStomach(event.getLevel())) {
            event.setCanceled(true);
        }
    }

    /** Placements of several blocks at once, such as beds. */
    @SubscribeEvent
    public static void onMultiPlace(BlockEvent.EntityMultiPlaceEvent event) {
        if (isStomach(event.getLevel())) {
            event.setCanceled(true);
        }
    }

    /** Every right-click on a block, e.g. flint and steel. */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (isStomach(event.getLevel())) {
            event.setCanceled(true);
        }
    }

    /** Filling or emptying buckets. */
    @SubscribeEvent
    public static void onBucket(FillBucketEvent event) {
        if (isStomach(event.getLevel())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPortalSpawn(BlockEvent.PortalSpawnEvent event) {
        if (isStomach(event.getLevel())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPiston(PistonEvent.Pre event) {
        // Cancelling Pre stops both pushing and retracting.
        if (isStomach(event.getLevel())) {
            event.setCanceled(true);
        }
    }

    /** Explosions still hurt entities but destroy no blocks. */
    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (isStomach(event.getLevel())) {
            // Clearing the block list instead of cancelling keeps the explosion's effect on
            // entities.
            event.getAffectedBlocks().clear();
        }
    }

    @SubscribeEvent
    public static void onTravelToDimension(EntityTravelToDimensionEvent event) {
        // The mod's own moves are let through.
        if (StomachTeleport.isInternalMove()) {
            // StomachRelease and StomachRegurgitation move entities out through StomachTeleport.
            // Without this exemption they could not carry contents to another dimension.
            return;
        }
        // The test uses the entity's current level. Travel into the stomach, or from outside to
        // outside, is never blocked here.
        boolean fromInside = isStomach(event.getEntity().m_9236_());
        boolean toInside = event.getDimension().equals(StomachCellManager.DIMENSION);
        if (fromInside && !toInside) {
            // Nothing leaves the stomach dimension by other means.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onTeleport(EntityTeleportEvent event) {
        // The mod's own moves are let through.
        if (StomachTeleport.isInternalMove()) {
            return;
        }
        // Any other teleport of an entity in the stomach dimension
        // (ender pearl, chorus fruit, commands) is cancelled.
        if (isStomach(event.getEntity().m_9236_())) {
            event.setCanceled(true);
        }
    }
}
