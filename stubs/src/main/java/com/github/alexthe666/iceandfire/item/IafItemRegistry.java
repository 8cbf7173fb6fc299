// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.item.IafItemRegistry: the dragon items the mod names.
package com.github.alexthe666.iceandfire.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Every item here is a plain Item with default properties, while in Ice and Fire the dragon horn
 * is its own item class that stores a captured dragon.
 */
public final class IafItemRegistry {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.f_256913_, "iceandfire");

    public static final RegistryObject<Item> DRAGON_STAFF = ITEMS.register("dragon_stick",
            () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> DRAGON_MEAL = ITEMS.register("dragon_meal",
            () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> SICKLY_DRAGON_MEAL = ITEMS.register("sickly_dragon_meal",
            () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> CREATIVE_DRAGON_MEAL = ITEMS.register("creative_dragon_meal",
            () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> DRAGON_HORN = ITEMS.register("dragon_horn",
            () -> new Item(new Item.Properties()));

    private IafItemRegistry() {
    }
}
