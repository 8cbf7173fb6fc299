// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.alchemy.PotionUtils: only what the mod calls.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;

public class PotionUtils {
    private static final int NO_EFFECT_COLOR = 0xF800F8;
    private static final int WATER_COLOR = 0x385DC6;

    static Potion register(String id, Potion potion) {
        return registry().register(new ResourceLocation(id), potion);
    }

    private static MappedRegistry<Potion> registry() {
        return BuiltInRegistries.registry(Registries.f_256973_);
    }

    private static String idOf(Potion potion) {
        return String.valueOf(registry().m_7981_(potion));
    }

    /**
     * Unknown or malformed ids give null here; the real lookup falls back to the empty potion.
     */
    @Nullable
    private static Potion byId(String id) {
        ResourceLocation location = ResourceLocation.m_135820_(id);
        return location == null ? null : registry().m_7745_(location);
    }

    public static ItemStack m_43549_(ItemStack stack, Potion potion) {
        stack.m_41784_().m_128359_("Potion", idOf(potion));
        return stack;
    }

    @Nullable
    public static Potion m_43579_(ItemStack stack) {
        return stack.m_41783_() == null ? null : byId(stack.m_41783_().m_128461_("Potion"));
    }

    /**
     * Leaves out CustomPotionEffects, which the real method adds.
     */
    public static List<MobEffectInstance> m_43547_(ItemStack stack) {
        List<MobEffectInstance> effects = new ArrayList<>();
        Potion potion = m_43579_(stack);
        if (potion != null) {
            for (MobEffectInstance effect : potion.effects()) {
                effects.add(new MobEffectInstance(effect));
            }
        }
        return effects;
    }

    /**
     * Ignores a CustomPotionColor tag and effect visibility, both of which the real colour uses.
     */
    public static int m_43575_(ItemStack stack) {
        List<MobEffectInstance> effects = m_43547_(stack);
        if (m_43579_(stack) == null) {
            return NO_EFFECT_COLOR;
        }
        if (effects.isEmpty()) {
            return WATER_COLOR;
        }
        float red = 0.0F;
        float green = 0.0F;
        float blue = 0.0F;
        int weight = 0;
        for (MobEffectInstance effect : effects) {
            int color = effect.m_19544_().getColor();
            int times = effect.m_19564_() + 1;
            red += times * ((color >> 16) & 0xFF) / 255.0F;
            green += times * ((color >> 8) & 0xFF) / 255.0F;
            blue += times * (color & 0xFF) / 255.0F;
            weight += times;
        }
        return (int) (red / weight * 255.0F) << 16 | (int) (green / weight * 255.0F) << 8
                | (int) (blue / weight * 255.0F);
    }
}
