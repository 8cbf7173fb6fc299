package fensator.brood;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import fensator.registry.HungryCraftEntities;

/**
 * The egg the Queen lays, which hatches into an imp spider.
 *
 * <p><b>Where the ownership lies.</b> In the block entity, set when it is placed by a
 * player, not in the tick. The tick is only the timer.
 */
public class SpiderEggBlock extends BaseEntityBlock {

    /** Ticks from placement to hatching. */
    public static final int HATCH_TICKS = 200;

    private static final VoxelShape SHAPE = Block.m_49796_(4.0D, 0.0D, 4.0D, 12.0D, 8.0D, 12.0D);

    public SpiderEggBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    // ---- Block ----

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new SpiderEggBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    // ---- Birth ----

    /** Schedules the hatch tick on the server when the block is placed. */
    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        super.m_6807_(state, level, pos, oldState, moving);
        // Only the server schedules the hatch. A client-side placement does nothing more.
        if (level.f_46443_) {
            return;
        }
        // This is the same HATCH_TICKS the block entity adds to the game time, so the first tick
        // normally finds the egg due. An early tick reschedules itself.
        level.m_186460_(pos, this, HATCH_TICKS);
    }

    /** Marks the egg as the placing player's. */
    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Only a Player placer records an owner. Any other placer, or none, leaves the hatchling
        // ownerless.
        if (!level.f_46443_ && placer instanceof Player player
                && level.m_7702_(pos) instanceof SpiderEggBlockEntity be) {
            be.setOwner(player.m_20148_());
        }
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        SpiderEggBlockEntity be = level.m_7702_(pos) instanceof SpiderEggBlockEntity found ? found : null;
        // Without a block entity the remaining time counts as 0, so the egg hatches at once with
        // no owner.
        long remaining = be == null ? 0L : be.getHatchAt() - level.m_46467_();
        if (remaining > 0L) {
            // Not due yet: reschedule for exactly the time that is left.
            level.m_186460_(pos, this, (int) Math.min(remaining, Integer.MAX_VALUE));
            return;
        }

        UUID owner = be == null ? null : be.getOwner();
        ImpSpiderEntity spider = HungryCraftEntities.IMP_SPIDER.get().m_20615_(level);
        // If the spider cannot be built, the egg is still removed below, so nothing hatches.
        if (spider != null) {
            spider.setOwnerUUID(owner);
            // The spider is centred on the block's X and Z, at the block's own Y.
            spider.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D,
                    random.m_188501_() * 360F, 0F);
            level.m_7967_(spider);
        }

        level.m_7471_(pos, false);
        level.m_46796_(2001, pos, Block.m_49956_(state));
        level.m_5594_(null, pos, SoundEvents.f_12535_, SoundSource.BLOCKS, 0.8F, 1.1F);
    }
}
