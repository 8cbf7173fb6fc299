// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.LevelAccessor: only what the mod calls.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    boolean m_7471_(BlockPos pos, boolean isMoving);

    RandomSource m_213780_();

    Difficulty m_46791_();

    @Nullable
    MinecraftServer m_7654_();

    void m_186460_(BlockPos pos, Block block, int delay);
}
