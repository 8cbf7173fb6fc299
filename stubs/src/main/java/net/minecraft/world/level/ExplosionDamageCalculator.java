// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.ExplosionDamageCalculator: only what the mod calls.
package net.minecraft.world.level;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class ExplosionDamageCalculator {
    public Optional<Float> getBlockExplosionResistance(Explosion explosion, BlockGetter level, BlockPos pos, BlockState state,
            FluidState fluid) {
        if (state.m_60795_() && fluid.m_76178_()) {
            return Optional.empty();
        }
        float resistance = state.m_60734_().getExplosionResistance(state, level, pos, explosion);
        // Any fluid counts as 100 here; Minecraft asks the fluid state its resistance.
        return Optional.of(Math.max(resistance, fluid.m_76178_() ? 0.0F : 100.0F));
    }

    public boolean shouldBlockExplode(Explosion explosion, BlockGetter level, BlockPos pos, BlockState state, float power) {
        return true;
    }
}
