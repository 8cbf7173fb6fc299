// Stand-in for Minecraft 1.20.1's net.minecraft.data.worldgen.features.TreeFeatures: only what the mod calls (the key
// it names; its id here is the field name).
package net.minecraft.data.worldgen.features;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public final class TreeFeatures {
    public static final ResourceKey<ConfiguredFeature<?, ?>> f_195130_ =
            ResourceKey.m_135785_(Registries.f_256911_, new ResourceLocation("minecraft", "f_195130_"));

    private TreeFeatures() {
    }
}
