package fensator.brood;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Was die Brut satt macht.
 *
 * <p>Die Brut frisst Fleisch und alles, was im Tag {@link #BROOD_FOOD} steht, und zwar mit dem
 * Nährwert, den das Spiel dem Gegenstand gibt.
 */
public final class BroodFood {

  /** Zusätzliche Nahrung der Brut, auch wenn sie kein Fleisch ist. */
  public static final TagKey<Item> BROOD_FOOD =
      TagKey.m_203882_(
          Registries.f_256913_,
          ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "brood_food"));

  private BroodFood() {}

  /** Der Hunger, den dieser Bissen stillt; null, wenn er keine Nahrung der Brut ist. */
  public static int nutritionOf(ItemStack stack, @Nullable LivingEntity eater) {
    // Empty stacks are rejected before their food properties are read.
    if (stack.m_41619_()) {
      return 0;
    }
    // The eater may be null, and food properties can depend on who eats.
    FoodProperties food = stack.getFoodProperties(eater);
    // Zero or negative nutrition counts as no food at all.
    if (food == null || food.m_38744_() <= 0) {
      return 0;
    }
    // Meat, or anything in the tag, keeps the game's own value, so rotten flesh gives 4. Anything
    // else gives 0.
    return food.m_38746_() || stack.m_204117_(BROOD_FOOD) ? food.m_38744_() : 0;
  }
}
