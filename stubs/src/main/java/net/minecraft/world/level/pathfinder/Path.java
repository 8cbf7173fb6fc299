// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.pathfinder.Path: only what the mod calls.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

public class Path {
    private final BlockPos target;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(BlockPos target, boolean reached) {
        this.target = target;
        this.reached = reached;
    }

    public BlockPos m_77406_() {
        return target;
    }

    public boolean m_77403_() {
        return reached;
    }

    public int m_77398_() {
        // Always one node here, while Minecraft returns the size of the node list.
        return 1;
    }

    public int m_77399_() {
        return nextNodeIndex;
    }

    public boolean isDone() {
        return nextNodeIndex >= m_77398_();
    }

    public void advance() {
        nextNodeIndex++;
    }
}
