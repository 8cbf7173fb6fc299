package fensator.brood;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Variant of {@link SpiderMineBlock} that delays detonation, giving the player time to
 * run away.
 *
 * <p>Redstone power, scepter activation, ignition and explosions all convert the block
 * into a {@link PrimedSpiderMineEntity} with a fuse instead of going off directly. The
 * live entity handles the ticking and eventual detonation.
 */
public class DelayedSpiderMineBlock extends SpiderMineBlock {

	public static final float EXPLOSION_RESISTANCE = 0.0f;

	public DelayedSpiderMineBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	/**
	 * Scepter activation: primes this mine with the standard fuse and tells the queen
	 * the fuse is lit.
	 */
	@Override
	public void triggerFromScepter(ServerLevel level, BlockPos pos, ServerPlayer queen) {
		prime(level, pos, true, queen);
	}

	@Override
	public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		// The mine primes only if the power check still passes when the tick runs.
		if (level.m_276867_(pos)) {
			prime(level, pos, false, null);
		}
	}

	@Override
	public void m_6861_(BlockState state, net.minecraft.world.level.Level level, BlockPos pos, Block neighbor,
			BlockPos neighborPos, boolean movedByPiston) {
		// prime needs a ServerLevel, and the cast below relies on the first condition.
		if (!level.f_46443_ && level.m_276867_(pos)) {
			prime((ServerLevel) level, pos, false, null);
		}
	}

	/**
	 * Ignition from the base block routes here and primes the mine instead of setting
	 * it off at once.
	 */
	@Override
	protected void ignite(net.minecraft.world.level.Level level, BlockPos pos) {
		if (level instanceof ServerLevel serverLevel) {
			prime(serverLevel, pos, false, null);
		}
	}

	/** Explosions remove the block and light a short, randomised fuse, keeping the owner. */
	@Override
	public void onBlockExploded(BlockState state, net.minecraft.world.level.Level level, BlockPos pos,
			net.minecraft.world.level.Explosion explosion) {
		// The owner is read before the block is removed, because its block entity goes with it.
		UUID owner = (level.m_7702_(pos) instanceof SpiderMineBlockEntity be) ? be.getOwner() : null;
		level.m_7471_(pos, false);
		if (level instanceof ServerLevel serverLevel) {
			// Chain priming never counts as a scepter trigger and sends no message.
			lightFuse(serverLevel, pos, owner, false, chainFuse(serverLevel.f_46441_));
		}
	}

	/** No drops when blown up. */
	@Override
	public boolean canDropFromExplosion(BlockState state, BlockGetter level, BlockPos pos,
			Explosion explosion) {
		return false;
	}

	private void prime(ServerLevel level, BlockPos pos, boolean fromScepter, @Nullable ServerPlayer player) {
		BlockState current = level.m_8055_(pos);
		// The first trigger replaces the block, so a second trigger for the same spot returns
		// here. It does not spawn a second primed entity.
		if (!(current.m_60734_() instanceof DelayedSpiderMineBlock)) {
			return;
		}
		UUID owner = (level.m_7702_(pos) instanceof SpiderMineBlockEntity be) ? be.getOwner() : null;
		// Remove the block before spawning the entity so no mine stays visible under it.
		level.m_7471_(pos, false);
		// The standard fuse is 80 ticks, 4 seconds at 20 ticks per second. Chain fuses are far
		// shorter.
		lightFuse(level, pos, owner, fromScepter, PrimedSpiderMineEntity.FUSE_TICKS);
		// The fuse message is sent only for scepter triggers that come with a player.
		if (fromScepter && player != null && player.f_8906_ != null) {
			player.m_5661_(Component.m_237115_("message.spiderqueen_hungrycraft.mine_fuse_lit"), true);
		}
	}

	private void lightFuse(ServerLevel level, BlockPos pos, @Nullable UUID owner, boolean fromScepter, int fuse) {
		// The entity is centred on the block's x and z, at the block's bottom y.
		PrimedSpiderMineEntity primed = new PrimedSpiderMineEntity(level, pos.m_123341_() + 0.5, pos.m_123342_(),
				pos.m_123343_() + 0.5, owner, fromScepter);
		primed.m_32085_(fuse);
		level.m_7967_(primed);
		level.m_6263_(null, primed.m_20185_(), primed.m_20186_(), primed.m_20189_(),
				SoundEvents.f_12512_, SoundSource.BLOCKS, 1f, 1f);
	}

	/**
	 * At most 29 ticks, well under the standard 80, so a blast sets neighbouring mines off
	 * quickly.
	 */
	private static int chainFuse(RandomSource random) {
		// 10 to 29 ticks, randomised so chained mines don't all go off together.
		return 10 + random.m_188503_(20);
	}
}
