/*
 * Adds two brewing-stand recipes during common setup. The first turns a stack holding the
 * Potions.f_43602_ potion into DAY_VISION, and the second turns DAY_VISION into LONG_DAY_VISION,
 * so the two form a chain. Each recipe is a PotionMix record, which checks the input stack's
 * container and potion and the ingredient, then builds a new stack carrying the output potion.
 */
package fensator.brewing;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraftforge.common.brewing.BrewingRecipeRegistry;
import net.minecraftforge.common.brewing.IBrewingRecipe;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

import fensator.registry.HungryCraftPotions;

@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class HungryCraftBrewing {
    private HungryCraftBrewing() {
    }

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs registration on the main thread after the parallel setup phase, instead
        // of on the event's worker thread.
        event.enqueueWork(HungryCraftBrewing::registerRecipes);
    }

    private static void registerRecipes() {
        BrewingRecipeRegistry.addRecipe(new PotionMix(
                Items.f_42589_,
                Potions.f_43602_,
                Items.f_151056_,
                Items.f_42589_,
                HungryCraftPotions.DAY_VISION.get()
        ));

        // Its input potion is the first recipe's output, so a brewed DAY_VISION can be brewed
        // again with the second ingredient.
        BrewingRecipeRegistry.addRecipe(new PotionMix(
                Items.f_42589_,
                HungryCraftPotions.DAY_VISION.get(),
                Items.f_42451_,
                Items.f_42589_,
                HungryCraftPotions.LONG_DAY_VISION.get()
        ));
    }

    private record PotionMix(
            Item inputContainer,
            Potion inputPotion,
            Item ingredient,
            Item outputContainer,
            Potion outputPotion
    ) implements IBrewingRecipe {
        @Override
        public boolean isInput(ItemStack input) {
            // The potions are compared by reference, so only the exact inputPotion instance read
            // from the stack passes, together with the container check.
            return input.m_150930_(inputContainer) && PotionUtils.m_43579_(input) == inputPotion;
        }

        @Override
        public boolean isIngredient(ItemStack ingredient) {
            return ingredient.m_150930_(this.ingredient);
        }

        @Override
        public ItemStack getOutput(ItemStack input, ItemStack ingredient) {
            // Both checks run again because getOutput can be given any input and ingredient pair.
            // A mismatch yields the ItemStack constant rather than null.
            if (!isInput(input) || !isIngredient(ingredient)) {
                return ItemStack.f_41583_;
            }
            // Builds a new one-item stack of outputContainer and attaches outputPotion to it.
            return PotionUtils.m_43549_(new ItemStack(outputContainer), outputPotion);
        }
    }
}
