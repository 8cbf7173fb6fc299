package fensator.loadout;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * The rolled kit of one human. An empty hand holds the empty stack, an armour slot that rolled
 * nothing has no entry in the armour map.
 */
public final class HumanLoadout {
    /**
     * The map is stored as given, not copied, so a later change by the caller changes this kit
     * too.
     */
    private final Map<EquipmentSlot, ItemStack> armor;
    private final ItemStack shield;
    private final ItemStack meleeWeapon;
    private final ItemStack bow;
    private final int goldenApples;

    public HumanLoadout(Map<EquipmentSlot, ItemStack> armor, ItemStack shield, ItemStack meleeWeapon,
            ItemStack bow, int goldenApples) {
        this.armor = armor;
        this.shield = shield;
        this.meleeWeapon = meleeWeapon;
        this.bow = bow;
        this.goldenApples = goldenApples;
    }

    public Map<EquipmentSlot, ItemStack> armor() {
        return armor;
    }

    public ItemStack shield() {
        return shield;
    }

    public ItemStack meleeWeapon() {
        return meleeWeapon;
    }

    public ItemStack bow() {
        return bow;
    }

    public int goldenApples() {
        return goldenApples;
    }

    /**
     * The loadout rolled for a tier the table has no data for: an empty armour map, the same stack
     * constant in all three hands and no golden apples.
     */
    public static HumanLoadout empty() {
        return new HumanLoadout(new EnumMap<>(EquipmentSlot.class), ItemStack.f_41583_, ItemStack.f_41583_,
                ItemStack.f_41583_, 0);
    }
}
