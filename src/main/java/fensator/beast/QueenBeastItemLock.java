/*
 * Blocks a transformed player from using items, interacting with blocks or entities, starting item
 * use, and attacking. Each handler cancels its event only while the player is transformed, so the
 * lock lifts as soon as that state ends. The four interact handlers share one cancel path that
 * also sets a FAIL result.
 */
package fensator.beast;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class QueenBeastItemLock {
    private QueenBeastItemLock() {
    }

    /**
     * This handler and the next three differ only in event subtype; each goes through deny.
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        deny(event);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        deny(event);
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        deny(event);
    }

    @SubscribeEvent
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        deny(event);
    }

    /**
     * This event fires for any living entity, so non-players are skipped before the lock check.
     */
    @SubscribeEvent
    public static void onUseItemStart(LivingEntityUseItemEvent.Start event) {
        if (event.getEntity() instanceof Player player && isLocked(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        if (isLocked(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /**
     * Cancelling alone leaves a default result, so FAIL is set as well to make the interaction
     * report failure.
     */
    private static void deny(PlayerInteractEvent event) {
        if (!isLocked(event.getEntity())) {
            return;
        }

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
    }

    /**
     * The single place that decides the lock; changing it affects every handler above.
     */
    private static boolean isLocked(Player player) {
        return QueenBeastState.isTransformed(player);
    }
}
