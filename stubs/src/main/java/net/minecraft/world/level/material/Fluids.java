// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.material.Fluids: only what the mod calls.
package net.minecraft.world.level.material;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

public class Fluids {
    static final MappedRegistry<Fluid> REGISTRY =
            BuiltInRegistries.registry(ResourceKey.createRegistryKey(new ResourceLocation("fluid")));
    public static final Fluid EMPTY = new EmptyFluid();
    public static final FlowingFluid f_76193_ = new FlowingFluid(() -> Blocks.f_49990_, 5, 7);
    /**
     * Lava's delay is fixed at 30 here, while Minecraft uses 10 in ultrawarm dimensions.
     */
    public static final FlowingFluid LAVA = new FlowingFluid(() -> Blocks.f_49991_, 30, 3);

    static {
        REGISTRY.register(new ResourceLocation("empty"), EMPTY);
        REGISTRY.register(new ResourceLocation("water"), f_76193_);
        REGISTRY.register(new ResourceLocation("lava"), LAVA);
    }
}
