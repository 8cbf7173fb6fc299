// Stand-in for Minecraft 1.20.1's net.minecraft.tags.FluidTags: only what the mod calls (the tags it names: ids as the mod's
// uses show them, else the field name), filled from data/minecraft/tags/ when such files exist.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    private static final ResourceKey<Registry<Fluid>> FLUID = ResourceKey.createRegistryKey(new ResourceLocation("fluid"));
    public static final TagKey<Fluid> f_13131_ = tag("water");
    public static final TagKey<Fluid> f_13132_ = tag("lava");

    private FluidTags() {
    }

    private static TagKey<Fluid> tag(String name) {
        return TagKey.m_203882_(FLUID, new ResourceLocation("minecraft", name));
    }
}
