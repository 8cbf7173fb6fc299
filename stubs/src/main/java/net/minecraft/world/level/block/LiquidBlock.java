// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.LiquidBlock: the block behind Blocks' water and lava.
// A fluid block flows down into what it may replace, and a source or falling fluid on firm ground spreads sideways,
// losing one level per block; flowing fluid that nothing feeds any more dries up.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Unlike the game, where the fluid schedules and runs its own ticks, spreading here runs in block
 * ticks scheduled for this block, and lava meeting water never turns into stone or obsidian.
 */
public class LiquidBlock extends Block {
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL;
    protected final FlowingFluid fluid;

    public LiquidBlock(FlowingFluid fluid, BlockBehaviour.Properties properties) {
        super(properties);
        this.fluid = fluid;
        m_49959_(m_49966_().m_61124_(LEVEL, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(LEVEL);
    }

    @Override
    public FluidState getFluidState(BlockState state) {
        int level = state.m_61143_(LEVEL);
        if (level == 0) {
            return fluid.m_76068_(false);
        }
        return level >= 8 ? fluid.getFlowing(8, true) : fluid.getFlowing(8 - level, false);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83040_();
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        level.m_186460_(pos, this, fluid.tickDelay());
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos,
            boolean movedByPiston) {
        level.m_186460_(pos, this, fluid.tickDelay());
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int current = state.m_61143_(LEVEL);
        if (current != 0 && !isFed(level, pos, current)) {
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            return;
        }
        BlockPos below = pos.m_7495_();
        BlockState belowState = level.m_8055_(below);
        if (canFlowInto(belowState)) {
            level.m_7731_(below, m_49966_().m_61124_(LEVEL, 8), 3);
            return;
        }
        if (current != 0 && belowState.m_60713_(this)) {
            return;
        }
        // Two neighbouring sources never make a new source here, as water does in the game.
        int next = current == 0 || current >= 8 ? 1 : current + 1;
        if (next > fluid.maxDistance()) {
            return;
        }
        // Spreads to every open side alike, one level per block, unlike the game's fluids, which
        // favour sides leading to the nearest drop and where lava can lose two levels a block.
        for (Direction direction : new Direction[] {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST}) {
            BlockPos side = pos.m_121945_(direction);
            BlockState sideState = level.m_8055_(side);
            boolean weakerSameFluid = sideState.m_60713_(this) && sideState.m_61143_(LEVEL) > next
                    && sideState.m_61143_(LEVEL) < 8;
            if (canFlowInto(sideState) || weakerSameFluid) {
                level.m_7731_(side, m_49966_().m_61124_(LEVEL, next), 3);
            }
        }
    }

    private boolean isFed(ServerLevel level, BlockPos pos, int current) {
        BlockState above = level.m_8055_(pos.m_7494_());
        if (above.m_60713_(this)) {
            return true;
        }
        if (current >= 8) {
            return false;
        }
        for (Direction direction : new Direction[] {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST}) {
            BlockState side = level.m_8055_(pos.m_121945_(direction));
            if (side.m_60713_(this)) {
                int sideLevel = side.m_61143_(LEVEL);
                if (sideLevel == 0 || sideLevel >= 8 || sideLevel < current) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean canFlowInto(BlockState state) {
        return state.m_60795_() || (state.m_247087_() && state.m_60819_().m_76178_());
    }
}
