// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.material.Fluids: only what the mod calls.
package net.minecraft.world.level.material;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

public class Fluids {
    static final MappedRegistry<Fluid> REGISTRY =
            BuiltInRegistries.registry(ResourceKey.m_135788_(new ResourceLocation("fluid")));
    public static final Fluid f_76191_ = new EmptyFluid();
    public static final FlowingFluid f_76193_ = new FlowingFluid(() -> Blocks.f_49990_, 5, 7);
    public static final FlowingFluid f_76195_ = new FlowingFluid(() -> Blocks.f_49991_, 30, 3);

    static {
        REGISTRY.register(new ResourceLocation("empty"), f_76191_);
        REGISTRY.register(new ResourceLocation("water"), f_76193_);
        REGISTRY.register(new ResourceLocation("lava"), f_76195_);
    }
}
