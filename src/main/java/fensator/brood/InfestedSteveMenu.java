package fensator.brood;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import fensator.registry.HungryCraftMenus;

/**
 * The Infested Steve's eight-station gear screen, followed by the player's
 * inventory. The only real rules -- what belongs in which station -- live in
 * {@link InfestedSteveGear} itself; the screen stays open only while
 * {@link InfestedSteveGear#m_6542_} holds.
 */
public class InfestedSteveMenu extends AbstractContainerMenu {
    /** Top-left x of each of the eight stations, in head, chest, legs, feet,
     *  shield, melee, bow, apple order. */
    private static final int[] SLOT_X = {108, 108, 108, 108, 126, 90, 90, 126};
    /**
     * Parallel to SLOT_X and indexed by station.
     */
    private static final int[] SLOT_Y = {16, 36, 56, 76, 36, 36, 56, 56};

    private final InfestedSteveGear gear;

    /** Client side: the body id rides along with the menu-open packet, so the
     *  menu can resolve it against the client world's entity list itself. */
    public InfestedSteveMenu(int id, Inventory playerInventory, FriendlyByteBuf buffer) {
        // The body's id is the first value read from the buffer.
        this(id, playerInventory, resolve(playerInventory, buffer.m_130242_()));
    }

    /** Builds the menu around a known body; on the client the stations are backed by a plain container. */
    public InfestedSteveMenu(int id, Inventory playerInventory, InfestedSteveEntity body) {
        super(HungryCraftMenus.INFESTED_STEVE.get(), id);
        this.gear = new InfestedSteveGear(body);
        // On the client side the slots use a plain container that is filled by sync, while the
        // gear still supplies the placement rules.
        final Container slots = playerInventory.f_35978_.m_9236_().m_5776_() ? new SimpleContainer(InfestedSteveGear.SIZE) : gear;

        for (int index = 0; index < InfestedSteveGear.SIZE; index++) {
            m_38897_(new GearSlot(slots, gear, index, SLOT_X[index], SLOT_Y[index]));
        }
        // The player inventory starts at y 112; the hotbar sits 58 below (three 18-pixel rows plus
        // a 4-pixel gap).
        int top = 112;
        // Main inventory.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9 to 35 fill menu slots 8 to 34, and hotbar 0 to 8 fills menu
                // slots 35 to 43.
                m_38897_(new Slot(playerInventory, 9 + row * 9 + column, 8 + column * 18, top + row * 18));
            }
        }
        // Hotbar.
        for (int column = 0; column < 9; column++) {
            m_38897_(new Slot(playerInventory, column, 8 + column * 18, top + 58));
        }
    }

    public InfestedSteveGear gear() {
        return gear;
    }

    /**
     * The body this screen edits, or {@code null} if the world does not know
     * it under that id. The gear's validity check treats a missing body as a
     * closed screen.
     */
    private static InfestedSteveEntity resolve(Inventory playerInventory, int entityId) {
        final Entity entity = playerInventory.f_35978_.m_9236_().m_6815_(entityId);
        return entity instanceof InfestedSteveEntity body ? body : null;
    }

    @Override
    public boolean m_6875_(Player player) {
        return gear != null && gear.m_6542_(player);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        final Slot slot = index >= 0 && index < f_38839_.size() ? f_38839_.get(index) : null;
        if (slot == null || !slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        // The move works on a copy; the slot receives whatever is left at the end.
        final ItemStack present = slot.m_7993_().m_41777_();
        final ItemStack original = present.m_41777_();

        if (index < InfestedSteveGear.SIZE) {
            // From a gear station back into the player's inventory.
            if (!m_38903_(present, InfestedSteveGear.SIZE, f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else {
            // From the player's inventory: first to an empty station that accepts it,
            // then to any station at all.
            boolean placed = false;
            // Only empty stations that accept the item are tried, and the loop stops at the first
            // success.
            for (int place = 0; place < InfestedSteveGear.SIZE && !placed; place++) {
                if (gear.m_7013_(place, present) && !f_38839_.get(place).m_6657_()) {
                    placed = m_38903_(present, place, place + 1, false);
                }
            }
            // Each GearSlot still filters what it takes in this fallback.
            if (!placed && !m_38903_(present, 0, InfestedSteveGear.SIZE, false)) {
                return ItemStack.f_41583_;
            }
        }
        // A fully moved stack leaves the source slot empty.
        slot.m_269060_(present.m_41619_() ? ItemStack.f_41583_ : present);
        return original;
    }

    /**
     * A gear station: it accepts only what the gear allows, and holds a single
     * item except for the apple station, which piles up to the apple limit.
     */
    private static final class GearSlot extends Slot {
        private final int place;
        private final InfestedSteveGear rules;

        GearSlot(Container container, InfestedSteveGear rules, int place, int x, int y) {
            super(container, place, x, y);
            this.place = place;
            this.rules = rules;
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            return rules.m_7013_(place, stack);
        }

        @Override
        public int m_6641_() {
            // Matches m_6836_: the apple station holds up to 64, and every other station holds one
            // item.
            return place == InfestedSteveGear.APPLES ? InfestedSteveGear.MAX_APPLES : 1;
        }
    }

    public static void open(Player player, InfestedSteveEntity body) {
        // Only a server player opens the screen; on the client this does nothing.
        if (player instanceof ServerPlayer server) {
            body.openGearMenu(server);
        }
    }
}
