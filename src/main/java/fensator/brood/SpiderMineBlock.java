package fensator.brood;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The queen's trap: a block that remembers its placer in a {@link SpiderMineBlockEntity} and,
 * when set off, bursts into a ring of imp spiders through {@link SpiderMineExplosion}.
 *
 * <p>Redstone power, flint and steel and the scepter set it off at once. It is blast proof, so
 * another explosion leaves it standing with its owner.
 */
public class SpiderMineBlock extends BaseEntityBlock {

	public SpiderMineBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		return new SpiderMineBlockEntity(pos, state);
	}

	@Override
	public RenderShape m_7514_(BlockState state) {
		return RenderShape.MODEL;
	}

	/** Marks the mine as the placing player's. */
	@Override
	public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
		super.m_6402_(level, pos, state, placer, stack);
		if (!level.f_46443_ && placer instanceof Player player
				&& level.m_7702_(pos) instanceof SpiderMineBlockEntity be) {
			be.setOwner(player.m_20148_());
		}
	}

	/** A mine placed on a powered spot goes off on the next tick, not while it is being placed. */
	@Override
	public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
		super.m_6807_(state, level, pos, oldState, movedByPiston);
		if (!level.f_46443_ && level.m_276867_(pos)) {
			level.m_186460_(pos, this, 1);
		}
	}

	@Override
	public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		if (level.m_276867_(pos)) {
			ignite(level, pos);
		}
	}

	@Override
	public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighbor,
			BlockPos neighborPos, boolean movedByPiston) {
		if (!level.f_46443_ && level.m_276867_(pos)) {
			ignite(level, pos);
		}
	}

	/**
	 * Flint and steel sets the mine off and wears the lighter by one point. Anything else, an
	 * empty hand included, passes the click on.
	 */
	@Override
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
			InteractionHand hand, BlockHitResult hit) {
		ItemStack held = player.m_21120_(hand);
		if (!held.m_150930_(Items.f_42409_)) {
			return InteractionResult.PASS;
		}
		if (!level.f_46443_) {
			ignite(level, pos);
			held.m_41622_(1, player, broken -> broken.m_21190_(hand));
		}
		return InteractionResult.m_19078_(level.f_46443_);
	}

	/** The scepter sets the mine off at once; the queen is told. */
	public void triggerFromScepter(ServerLevel level, BlockPos pos, ServerPlayer queen) {
		SpiderMineExplosion.detonate(level, pos, true, queen);
	}

	/** Redstone and fire set the mine off at once. */
	protected void ignite(Level level, BlockPos pos) {
		if (level instanceof ServerLevel serverLevel) {
			SpiderMineExplosion.detonate(serverLevel, pos, false, null);
		}
	}
}
