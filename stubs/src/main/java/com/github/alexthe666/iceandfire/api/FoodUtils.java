// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.api.FoodUtils: how much a dragon gains from a food.
package com.github.alexthe666.iceandfire.api;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;

public final class FoodUtils {
    private FoodUtils() {
    }

    /** Ten points per nutrition point; with meatOnly, only meat counts. */
    public static int getFoodPoints(ItemStack stack, boolean meatOnly, boolean includeFish) {
        FoodProperties food = stack.getFoodProperties(null);
        if (food == null || (meatOnly && !food.m_38746_())) {
            return 0;
        }
        return food.m_38744_() * 10;
    }
}
