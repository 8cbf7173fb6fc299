// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.material.FluidState: only what the mod calls.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid fluid;
    private final boolean source;
    private final int amount;
    private final boolean falling;

    FluidState(Fluid fluid, boolean source, int amount, boolean falling) {
        this.fluid = fluid;
        this.source = source;
        this.amount = amount;
        this.falling = falling;
    }

    public Fluid m_76152_() {
        return fluid;
    }

    public boolean m_76178_() {
        return fluid instanceof EmptyFluid;
    }

    /**
     * Reads the stored source flag, where the game asks the fluid type.
     */
    public boolean m_76170_() {
        return source && !m_76178_();
    }

    public boolean isFluid(Fluid other) {
        return fluid == other;
    }

    public int getAmount() {
        return amount;
    }

    public boolean m_205070_(TagKey<Fluid> tag) {
        return Fluids.REGISTRY.isInTag(tag, fluid);
    }

    public BlockState m_76188_() {
        return fluid.createLegacyBlock(this);
    }

    boolean falling() {
        return falling;
    }
}
