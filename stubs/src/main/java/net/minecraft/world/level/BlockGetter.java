// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.BlockGetter: only what the mod calls.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;

public interface BlockGetter {
    @Nullable
    BlockEntity m_7702_(BlockPos pos);

    BlockState m_8055_(BlockPos pos);

    default FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    default BlockHitResult m_45547_(ClipContext context) {
        return ClipContext.clip(this, context);
    }

    /**
     * Fixed to the overworld's range here; real levels take it from their dimension.
     */
    default int m_141937_() {
        return -64;
    }

    default int m_151558_() {
        return 320;
    }
}
