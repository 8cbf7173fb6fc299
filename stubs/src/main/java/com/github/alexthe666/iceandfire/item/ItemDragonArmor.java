// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.item.ItemDragonArmor: dragon armour, an item kind the mod tests with instanceof.
package com.github.alexthe666.iceandfire.item;

import net.minecraft.world.item.Item;

public class ItemDragonArmor extends Item {
    public ItemDragonArmor(Item.Properties properties) {
        super(properties);
    }
}
