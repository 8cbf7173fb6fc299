// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.StairBlock: only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class StairBlock extends Block {
    public static final DirectionProperty f_56841_ = BlockStateProperties.f_61374_;
    public static final EnumProperty<Half> HALF = BlockStateProperties.HALF;
    private static final VoxelShape BOTTOM_HALF = Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 8.0D, 16.0D);
    private static final VoxelShape TOP_HALF = Block.m_49796_(0.0D, 8.0D, 0.0D, 16.0D, 16.0D, 16.0D);

    public StairBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(f_56841_, Direction.NORTH).m_61124_(HALF, Half.BOTTOM));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Only facing and half are registered; the game's stair also has shape and waterlogged
        // properties, so corner stairs and waterlogging never occur here.
        builder.m_61104_(f_56841_, HALF);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        boolean top = state.m_61143_(HALF) == Half.TOP;
        VoxelShape slab = top ? TOP_HALF : BOTTOM_HALF;
        double y1 = top ? 0.0D : 8.0D;
        double y2 = top ? 8.0D : 16.0D;
        VoxelShape step = switch (state.m_61143_(f_56841_)) {
            case SOUTH -> Block.m_49796_(0.0D, y1, 8.0D, 16.0D, y2, 16.0D);
            case WEST -> Block.m_49796_(0.0D, y1, 0.0D, 8.0D, y2, 16.0D);
            case EAST -> Block.m_49796_(8.0D, y1, 0.0D, 16.0D, y2, 16.0D);
            default -> Block.m_49796_(0.0D, y1, 0.0D, 16.0D, y2, 8.0D);
        };
        return Shapes.or(slab, step);
    }
}
