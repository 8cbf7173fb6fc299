// Stand-in for Forge 1.20.1's net.minecraftforge.common.brewing.BrewingRecipeRegistry: the extra brewing recipes.
package net.minecraftforge.common.brewing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BrewingRecipeRegistry {
    /**
     * Starts empty; Forge's list begins with the vanilla brewing recipe.
     */
    private static final List<IBrewingRecipe> RECIPES = new ArrayList<>();

    public static boolean addRecipe(IBrewingRecipe recipe) {
        return RECIPES.add(recipe);
    }

    public static List<IBrewingRecipe> getRecipes() {
        return Collections.unmodifiableList(RECIPES);
    }
}
