// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.ChunkGenerator: only what the mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.state.BlockState;

public abstract class ChunkGenerator {
    public abstract BlockState stateAt(int heightAboveBottom);
}
