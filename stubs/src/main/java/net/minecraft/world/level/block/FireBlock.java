// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.FireBlock: only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class FireBlock extends BaseFireBlock {
    public FireBlock(BlockBehaviour.Properties properties) {
        super(properties, 1.0F);
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Checks only below; the game also accepts flammable neighbours.
        BlockPos below = pos.m_7495_();
        return !level.m_8055_(below).m_60795_();
    }
}
