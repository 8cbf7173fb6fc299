// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.FlatLevelSource: only what the mod calls.
package net.minecraft.world.level.levelgen;

import java.util.List;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class FlatLevelSource extends ChunkGenerator {
    private final List<BlockState> layers;

    public FlatLevelSource() {
        this(List.of(Blocks.f_50752_.m_49966_(), Blocks.f_50493_.m_49966_(), Blocks.f_50493_.m_49966_(),
                Blocks.f_50440_.m_49966_()));
    }

    public FlatLevelSource(List<BlockState> layers) {
        this.layers = layers;
    }

    @Override
    public BlockState stateAt(int heightAboveBottom) {
        return heightAboveBottom >= 0 && heightAboveBottom < layers.size() ? layers.get(heightAboveBottom)
                : Blocks.f_50016_.m_49966_();
    }
}
