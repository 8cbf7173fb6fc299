// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.material.Fluid: only what the mod calls.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Fluid {
    private final FluidState defaultState = new FluidState(this, true, 0, false);

    public FluidState defaultFluidState() {
        return defaultState;
    }

    /**
     * This method is abstract in the game; here any fluid that does not override it gives one
     * fixed block's default state.
     */
    protected BlockState createLegacyBlock(FluidState state) {
        return Blocks.f_50016_.m_49966_();
    }
}
