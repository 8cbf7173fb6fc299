/*
 * Decides whether a cell can hold fire and which fire block goes there. fireStateFor requires
 * isReplaceable, then gives vanilla soul fire when the vanilla soul fire block accepts the block
 * below, and otherwise this mod's temporary fire only if canSurvive holds. ignite writes whatever
 * fireStateFor chose.
 */
package fensator.soulfire.fire;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoulFireBlock;
import net.minecraft.world.level.block.state.BlockState;

import fensator.registry.HungryCraftBlocks;

/**
 * 灵魂火能否在某处点着、点着后放哪种火的判据。
 */
public final class SoulfireFireRules {

    /** 临时灵魂火的寿命(tick)。 */
    public static final int TEMPORARY_LIFETIME_TICKS = 100;

    private SoulfireFireRules() {
    }

    /**
     * 该点没有流体,且下方方块的顶面坚固时,火才能立住。
     */
    public static boolean canSurvive(LevelReader level, BlockPos pos) {
        // Any fluid in the cell itself, such as water or lava, rules it out before the block below
        // is examined.
        if (!level.m_6425_(pos).m_76178_()) {
            return false;
        }
        BlockPos below = pos.m_7495_();
        return level.m_8055_(below).m_60783_(level, below, Direction.UP);
    }

    /**
     * 空气,或者可替换、没有方块实体、也没有流体的方块。
     */
    public static boolean isReplaceable(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) {
            return true;
        }
        return state.m_247087_() && !state.m_155947_() && state.m_60819_().m_76178_();
    }

    /** @return 该点要放的火焰方块状态;该点不能着火时返回 null。 */
    @Nullable
    public static BlockState fireStateFor(Level level, BlockPos pos) {
        if (!isReplaceable(level, pos)) {
            return null;
        }
        BlockState below = level.m_8055_(pos.m_7495_());
        // This branch returns vanilla soul fire without consulting canSurvive, so on such a base
        // only the vanilla check matters.
        if (SoulFireBlock.m_154650_(below)) {
            return Blocks.f_50084_.m_49966_();
        }
        // Example: an air cell above air fails the sturdy-top test and yields null, so nothing is
        // lit.
        return canSurvive(level, pos) ? HungryCraftBlocks.SOULFIRE_TEMPORARY_FIRE.get().m_49966_() : null;
    }

    public static boolean isSoulFireBase(BlockState below) {
        return below.m_204336_(BlockTags.f_13085_);
    }

    /** 在该点放下对应的火;不能着火或写入失败时返回 false。 */
    public static boolean ignite(Level level, BlockPos pos) {
        BlockState fire = fireStateFor(level, pos);
        if (fire == null) {
            return false;
        }
        // 11:通知邻居、同步客户端并立即重绘。
        return level.m_7731_(pos, fire, 11);
    }
}
