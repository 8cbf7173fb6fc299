package fensator.soulfire.skill;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.registry.HungryCraftItems;

/**
 * Keeps the Soulfire Longsword out of the world and out of other containers.
 *
 * <ul>
 *   <li>Tossing the longsword cancels the toss and removes every longsword from the
 *       player's inventory; it is never spawned in the world.</li>
 *   <li>Longsword item entities are never allowed to join a level.</li>
 *   <li>While a container other than the player's own inventory is open, longswords are
 *       cleared from every slot that does not belong to the player's inventory.</li>
 *   <li>Longswords are removed from a player's death drops and cannot be put into
 *       item frames.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SoulfireLongswordGuard {

    /**
     * Private constructor: the class only holds static event handlers.
     */
    private SoulfireLongswordGuard() {}

    /**
     * Every handler below uses this check, so they all agree on what counts as a longsword.
     */
    private static boolean isLongsword(ItemStack stack) {
        return stack.m_150930_(HungryCraftItems.SOULFIRE_LONGSWORD.get());
    }

    /**
     * Cancels tossing the longsword and removes it from the player's inventory instead.
     */
    @SubscribeEvent
    public static void onTossed(ItemTossEvent event) {
        // Only server-side players go on, since the handler edits the player's inventory.
        if (!(event.getPlayer() instanceof ServerPlayer player)
                || player.m_9236_().m_5776_()) {
            return;
        }
        if (!isLongsword(event.getEntity().m_32055_())) {
            return;
        }
        // Canceling keeps the tossed item out of the world, and the sweep below leaves no
        // longsword in the inventory either.
        event.setCanceled(true);
        // Sweep the longsword out of the player's inventory altogether — it is
        // never spawned. Guard against multiple stacks just in case.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (isLongsword(player.m_150109_().m_8020_(i))) {
                player.m_150109_().m_6836_(i, ItemStack.f_41583_);
            }
        }
        // The resync runs once, after the whole sweep, not once for each cleared slot.
        player.m_150109_().m_6596_();
        player.f_36096_.m_38946_();
    }

    /**
     * Stops any longsword item entity from joining a level, whatever spawned it.
     */
    @SubscribeEvent
    public static void onEntityJoinsLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        if (!(event.getEntity() instanceof ItemEntity item)) {
            return;
        }
        if (isLongsword(item.m_32055_())) {
            event.setCanceled(true);
        }
    }

    /**
     * Clears the longsword from the slots of an open container that are not part of
     * the player's own inventory. Runs on the server only.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // PlayerTickEvent fires in both the START and END phases. Handling only END runs the sweep
        // once per tick.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)
                || player.m_9236_().m_5776_()) {
            return;
        }
        AbstractContainerMenu menu = player.f_36096_;
        if (menu == null || menu == player.f_36095_) {
            return; // inventory (no extra container) — nothing to police
        }
        // Remove the longsword from every slot outside the player's own inventory.
        Container own = player.m_150109_();
        // For example, a single chest menu has 27 chest slots and 36 player slots, and only the 27
        // chest slots are checked and cleared.
        for (Slot slot : menu.f_38839_) {
            // This compares by identity, so any slot backed by the player's own inventory object
            // is skipped, whatever menu it sits in.
            if (slot.f_40218_ == own) {
                continue; // slot lives in the player's own inventory
            }
            if (isLongsword(slot.m_7993_())) {
                // The longsword is emptied out of the slot and is not moved back to the player.
                slot.m_5852_(ItemStack.f_41583_);
                slot.m_6654_();
            }
        }
    }

    /** A dying player never drops the longsword. */
    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || player.m_9236_().m_5776_()) {
            return;
        }
        // Only longsword drops are removed. Everything else the player drops stays, and the
        // removed stacks are gone.
        event.getDrops().removeIf(d -> isLongsword(d.m_32055_()));
    }

    /** Using the longsword on an item frame cancels the interaction and removes the held longsword. */
    @SubscribeEvent
    public static void onInteractEntity(PlayerInteractEvent.EntityInteract event) {
        // Only item frames are handled; other entity interactions with the longsword go ahead
        // normally.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(event.getTarget() instanceof ItemFrame)) {
            return;
        }
        ItemStack held = player.m_21120_(event.getHand());
        if (isLongsword(held)) {
            event.setCanceled(true);
            // This clears whichever hand triggered the event, so an off-hand longsword is taken
            // too, and it is not returned.
            player.m_21008_(event.getHand(), ItemStack.f_41583_);
            player.f_36096_.m_38946_();
        }
    }
}
