// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.item.ItemSummoningCrystal: a summoning crystal, an item kind the mod tests with instanceof.
package com.github.alexthe666.iceandfire.item;

import net.minecraft.world.item.Item;

public class ItemSummoningCrystal extends Item {
    public ItemSummoningCrystal(Item.Properties properties) {
        super(properties);
    }
}
