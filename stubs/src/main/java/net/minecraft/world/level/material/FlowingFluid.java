// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.material.FlowingFluid: only what the mod calls.
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

public class FlowingFluid extends Fluid {
    private final Supplier<Block> block;
    private final int tickDelay;
    private final int maxDistance;
    private final FluidState source = new FluidState(this, true, 8, false);
    private final FluidState fallingSource = new FluidState(this, true, 8, true);

    public FlowingFluid(Supplier<Block> block, int tickDelay, int maxDistance) {
        this.block = block;
        this.tickDelay = tickDelay;
        this.maxDistance = maxDistance;
    }

    @Override
    public FluidState defaultFluidState() {
        return source;
    }

    public FluidState m_76068_(boolean falling) {
        return falling ? fallingSource : source;
    }

    public FluidState getFlowing(int amount, boolean falling) {
        return new FluidState(this, false, amount, falling);
    }

    public int tickDelay() {
        return tickDelay;
    }

    public int maxDistance() {
        return maxDistance;
    }

    @Override
    protected BlockState createLegacyBlock(FluidState state) {
        // Falling flow always maps to 8 here, while Minecraft adds 8 to (8 minus amount), so
        // amount 6 falling gives 10.
        int level = state.m_76170_() ? 0 : state.falling() ? 8 : 8 - state.getAmount();
        return block.get().m_49966_().m_61124_(LiquidBlock.LEVEL, level);
    }
}
