/*
 * Defines a short-lived fire block. On a ServerLevel, m_6807_ calls m_186460_ with this block and
 * SoulfireFireRules.TEMPORARY_LIFETIME_TICKS. Both m_213897_ and m_6861_ clear the position with
 * m_7471_, the latter only when SoulfireFireRules.canSurvive fails. m_7892_ hands any LivingEntity
 * to SoulfireBurning.apply, and no method here places blocks anywhere else.
 */
package fensator.soulfire.fire;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import fensator.soulfire.burning.SoulfireBurning;

/**
 * 临时灵魂火:只在 {@link SoulfireFireRules#canSurvive} 成立处立住,
 * {@link SoulfireFireRules#TEMPORARY_LIFETIME_TICKS} 后自行熄灭,从不蔓延。
 * 站在里面的生物得到灵魂火灼烧,而不是原版的火。
 */
public class TemporarySoulFireBlock extends Block {

    /** 与地面齐平的一层薄片。 */
    private static final VoxelShape SHAPE = Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 1.0D, 16.0D);

    public TemporarySoulFireBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The same SHAPE is returned whatever the state, level, position or context.
        return SHAPE;
    }

    /** 放下时在服务端排定熄灭的 tick。 */
    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        // The pattern check limits the m_186460_ call to server levels; on a client level it does
        // nothing.
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.m_186460_(pos, this, SoulfireFireRules.TEMPORARY_LIFETIME_TICKS);
        }
    }

    /** 寿命到了,火熄灭;下面的方块不受影响。 */
    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Only pos is passed to m_7471_, so no block above, below or beside is changed here.
        level.m_7471_(pos, false);
    }

    /** 失去支撑或被流体淹没时立即熄灭。 */
    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighbor,
            BlockPos neighborPos, boolean movedByPiston) {
        // The neighbor, its position and movedByPiston are all ignored; canSurvive alone decides
        // from level and pos, and it is rechecked on every call.
        if (!SoulfireFireRules.canSurvive(level, pos)) {
            level.m_7471_(pos, false);
        }
    }

    /** 生物在火里只会被灵魂火灼烧。 */
    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Entities that are not LivingEntity pass with no effect. Each call passes
        // DEFAULT_DURATION_TICKS again rather than a remaining time.
        if (entity instanceof LivingEntity living) {
            SoulfireBurning.apply(living, SoulfireBurning.DEFAULT_DURATION_TICKS);
        }
    }
}
