/*
 * Declares two potions carrying the Day Vision effect at two durations, and builds item stacks
 * that hold them. Both potions go through one deferred register. The lambdas look up the effect
 * only when Forge builds the entries. register must therefore be called on the mod event bus
 * during setup. bottle and family call potion.get() and so only work after that registration has
 * run.
 */
package fensator.registry;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * The Day Vision potion family, in a normal and a long duration.
 */
public final class HungryCraftPotions {

    /**
     * Entries get the namespace "spiderqueen_hungrycraft", so "day_vision" becomes
     * spiderqueen_hungrycraft:day_vision.
     */
    public static final DeferredRegister<Potion> POTIONS =
            DeferredRegister.create(Registries.f_256973_, "spiderqueen_hungrycraft");

    /** 3 minutes. */
    public static final int NORMAL_DURATION_TICKS = 3600;
    /** 8 minutes, the long variant. */
    public static final int LONG_DURATION_TICKS = 9600;

    public static final RegistryObject<Potion> DAY_VISION = POTIONS.register("day_vision",
            () -> new Potion(new MobEffectInstance(HungryCraftEffects.DAY_VISION.get(), NORMAL_DURATION_TICKS)));
    public static final RegistryObject<Potion> LONG_DAY_VISION = POTIONS.register("long_day_vision",
            () -> new Potion(new MobEffectInstance(HungryCraftEffects.DAY_VISION.get(), LONG_DURATION_TICKS)));

    private HungryCraftPotions() {}

    public static void register(IEventBus modEventBus) {
        POTIONS.register(modEventBus);
    }

    /** A stack of the given container holding the given potion. */
    public static ItemStack bottle(Item container, RegistryObject<Potion> potion) {
        // Each call wraps a new one-item stack of the container with the resolved potion.
        return PotionUtils.m_43549_(new ItemStack(container), potion.get());
    }

    /** All six entries: {normal, long} x {potion bottle, splash, lingering}. */
    public static List<ItemStack> family() {
        // List.of makes an unmodifiable list, while each call builds fresh stacks. The order pairs
        // the normal potion, then the long one, for each container.
        return List.of(
                bottle(Items.f_42589_, DAY_VISION), bottle(Items.f_42589_, LONG_DAY_VISION),
                bottle(Items.f_42736_, DAY_VISION), bottle(Items.f_42736_, LONG_DAY_VISION),
                bottle(Items.f_42739_, DAY_VISION), bottle(Items.f_42739_, LONG_DAY_VISION));
    }
}
