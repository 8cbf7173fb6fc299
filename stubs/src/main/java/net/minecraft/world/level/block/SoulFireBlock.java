// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.SoulFireBlock: only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class SoulFireBlock extends BaseFireBlock {
    public SoulFireBlock(BlockBehaviour.Properties properties) {
        super(properties, 2.0F);
    }

    public static boolean m_154650_(BlockState state) {
        // Checks two fixed blocks, where the game reads a block tag, so blocks added to that tag
        // don't count here.
        return state.m_60713_(Blocks.f_50135_) || state.m_60713_(Blocks.f_50136_);
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return m_154650_(level.m_8055_(pos.m_7495_()));
    }
}
