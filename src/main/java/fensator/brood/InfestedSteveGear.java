/*
 * Exposes an entity's equipment as an eight-slot Container whose contents live on the body itself.
 * Indices 0–3 map to the armour equipment slots, 4 to the offhand, 5 and 6 to the body's melee and
 * bow accessors, and 7 to a stack built from the body's integer golden-apple stock. Reads go
 * through m_8020_ and writes through m_6836_, so m_7407_, m_8016_ and m_6211_ all end up changing
 * the body. Only the apple index keeps local state: the presentation stack and the stock last
 * seen. m_6596_ reconciles that stack with the body, and the body's value wins when both have
 * changed.
 */
package fensator.brood;

import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The one gear surface shared by the body and its container.
 *
 * Everything lives on the living entity: armour, shield and weapons are read
 * from and written to the body directly. This container stores only the small
 * presentation stack that makes the integer golden-apple stock editable through
 * an item slot.
 */
public final class InfestedSteveGear implements Container {
    /**
     * HEAD to FEET must stay 0 to 3 in this order, because they index ARMOUR_SLOTS directly; SIZE
     * is one past APPLES.
     */
    public static final int HEAD = 0;
    public static final int CHEST = 1;
    public static final int LEGS = 2;
    public static final int FEET = 3;
    public static final int SHIELD = 4;
    public static final int MELEE = 5;
    public static final int BOW = 6;
    public static final int APPLES = 7;
    public static final int SIZE = 8;
    public static final int MAX_APPLES = 64;

    /**
     * Read only after a switch has confined the index to HEAD..FEET, so it can never be indexed
     * out of range.
     */
    private static final EquipmentSlot[] ARMOUR_SLOTS = {
        EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    private final InfestedSteveEntity body;
    /**
     * A cache of the body's apple stock shaped as an item stack, not an independent store; the
     * body's integer is the stock.
     */
    private ItemStack apples = ItemStack.f_41583_;
    /**
     * -1 means no stock has been seen yet, so m_6596_ does nothing until the apple slot is first
     * read or written, and the first appleStack call treats any stock, even 0, as a change.
     */
    private int observedAppleStock = -1;

    public InfestedSteveGear(InfestedSteveEntity body) {
        this.body = body;
    }

    public InfestedSteveEntity body() {
        return body;
    }

    @Override
    public int m_6643_() {
        return SIZE;
    }

    @Override
    public boolean m_7983_() {
        // Goes through m_8020_, so checking emptiness can rebuild the apple stack; an apple stock
        // above zero alone makes the container non-empty.
        for (int index = 0; index < SIZE; index++) {
            if (!m_8020_(index).m_41619_()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack m_8020_(int index) {
        final ItemStack stack;
        // Any index outside 0..7 falls to default and yields f_41583_ instead of throwing.
        switch (index) {
            case HEAD:
            case CHEST:
            case LEGS:
            case FEET:
                stack = body.m_6844_(ARMOUR_SLOTS[index]);
                break;
            case SHIELD:
                stack = body.m_6844_(EquipmentSlot.OFFHAND);
                break;
            case MELEE:
                stack = body.getMeleeWeapon();
                break;
            case BOW:
                stack = body.getBowWeapon();
                break;
            case APPLES:
                // Uses appleStack rather than the field, so a stock changed elsewhere on the body
                // is seen here.
                stack = appleStack();
                break;
            default:
                stack = ItemStack.f_41583_;
                break;
        }
        return stack;
    }

    @Override
    public ItemStack m_7407_(int index, int amount) {
        if (index < 0 || index >= SIZE || amount <= 0) {
            return ItemStack.f_41583_;
        }
        // Splits a copy and writes the remainder back through m_6836_ so the body sees the
        // reduction; with 5 apples and amount 2, two are returned and the stock becomes 3.
        final ItemStack present = m_8020_(index).m_41777_();
        if (present.m_41619_()) {
            return ItemStack.f_41583_;
        }
        final ItemStack taken = present.m_41620_(amount);
        if (index == APPLES) {
            m_6836_(APPLES, present);
        } else {
            m_6836_(index, present);
        }
        return taken;
    }

    @Override
    public ItemStack m_8016_(int index) {
        // Returns the stack as read, which for APPLES is the cached stack itself, then clears the
        // slot, so the apple stock drops to 0.
        final ItemStack present = m_8020_(index);
        if (index == APPLES) {
            // The golden-apple item stack is only a UI presentation of the entity's integer count.
            m_6836_(APPLES, ItemStack.f_41583_);
        } else {
            m_6836_(index, ItemStack.f_41583_);
        }
        return present;
    }

    @Override
    public void m_6836_(int index, ItemStack stack) {
        // A null stack is treated like f_41583_, which clears the slot.
        ItemStack piece = stack == null ? ItemStack.f_41583_ : stack;
        if (index < 0 || index >= SIZE) {
            return;
        }
        // Every slot but APPLES holds one item; a stack of 3 written to MELEE is stored with a
        // count of 1.
        if (index != APPLES && piece.m_41613_() > 1) {
            piece = piece.m_255036_(1);
        }
        switch (index) {
            case HEAD:
            case CHEST:
            case LEGS:
            case FEET:
                body.m_8061_(ARMOUR_SLOTS[index], piece);
                break;
            case SHIELD:
                body.m_8061_(EquipmentSlot.OFFHAND, piece);
                break;
            case MELEE:
                body.setMeleeWeapon(piece);
                break;
            case BOW:
                body.setBowWeapon(piece);
                break;
            case APPLES:
                // Caps at MAX_APPLES: writing 80 records 64, keeps a 64-count stack and sets the
                // body to 64. Updating observedAppleStock here means the next appleStack call sees
                // no outside change and keeps this stack.
                observedAppleStock = Math.min(MAX_APPLES, piece.m_41613_());
                apples = piece.m_41619_() ? ItemStack.f_41583_ : piece.m_255036_(observedAppleStock);
                body.setGoldenAppleStock(observedAppleStock);
                break;
            default:
                break;
        }
    }

    @Override
    public int m_6893_() {
        // Container-wide limit; the one-item rule for other slots comes from m_6836_.
        return MAX_APPLES;
    }

    @Override
    public boolean m_7013_(int index, ItemStack stack) {
        // An empty stack is rejected for every index.
        if (stack.m_41619_()) {
            return false;
        }
        switch (index) {
            case HEAD:
            case CHEST:
            case LEGS:
            case FEET:
                // An ArmorItem is accepted only when its own slot equals the slot this index maps
                // to, so boots are refused on HEAD.
                return stack.m_41720_() instanceof ArmorItem armour && armour.m_40402_() == ARMOUR_SLOTS[index];
            case SHIELD:
                return stack.m_150930_(Items.f_42740_);
            case MELEE:
                return isMeleeWeapon(stack);
            case BOW:
                // Only a BowItem is accepted; the game test expects a crossbow to be refused here.
                return stack.m_41720_() instanceof BowItem;
            case APPLES:
                return stack.m_150930_(Items.f_42436_);
            default:
                return false;
        }
    }

    /**
     * Melee means non-empty, not a bow, crossbow or the SHIELD item, and carrying at least one
     * main-hand modifier for Attributes.f_22281_; an item without such a modifier never qualifies.
     */
    public static boolean isMeleeWeapon(ItemStack stack) {
        return !stack.m_41619_()
            && !(stack.m_41720_() instanceof BowItem)
            && !(stack.m_41720_() instanceof CrossbowItem)
            && !stack.m_150930_(Items.f_42740_)
            && !stack.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_).isEmpty();
    }

    @Override
    public boolean m_6542_(Player player) {
        // The squared distance is compared with 64.0, so the player must stand within 8 blocks of
        // a body that exists, is m_6084_ and is not m_213877_.
        return body != null && body.m_6084_() && !body.m_213877_() && player.m_20280_(body) <= 64.0;
    }

    @Override
    public void m_6596_() {
        // Nothing to reconcile before the apple slot has been touched once.
        if (observedAppleStock < 0) {
            return;
        }
        // The body's count moved since it was last seen, so the body wins: the stack is rebuilt
        // and any in-place edit to the old stack is dropped.
        if (body.getGoldenAppleStock() != observedAppleStock) {
            appleStack();
            return;
        }
        // The body is unchanged, so a slot may have edited the stack in place; its count is
        // adopted, e.g. observed 5, shrunk to 3, and the body becomes 3.
        observedAppleStock = apples.m_41613_();
        body.setGoldenAppleStock(observedAppleStock);
    }

    /** Rebuild the presentation stack only after some other writer changed the entity count. */
    private ItemStack appleStack() {
        // Comparing with observedAppleStock keeps the same stack instance between reads, so
        // in-place edits survive until m_6596_; a stock of 0 or less gives f_41583_.
        final int stock = body.getGoldenAppleStock();
        if (stock != observedAppleStock) {
            observedAppleStock = stock;
            apples = stock <= 0 ? ItemStack.f_41583_ : new ItemStack(Items.f_42436_, stock);
        }
        return apples;
    }

    @Override
    public void m_6211_() {
        // Each index goes through m_6836_, so this unequips the body and sets its apple stock to
        // 0.
        for (int index = 0; index < SIZE; index++) {
            m_6836_(index, ItemStack.f_41583_);
        }
    }
}
