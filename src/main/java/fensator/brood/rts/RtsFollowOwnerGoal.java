package fensator.brood.rts;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import fensator.brood.CommandableMinion;
import fensator.brood.SpiderOrderMode;
import fensator.brood.goal.SpiderFollowOwnerGoal;

/**
 * Shared RTS follow. It keeps the vanilla navigator heading for the owner and teleports the minion
 * to a safe spot near the owner once it has fallen too far behind.
 */
public class RtsFollowOwnerGoal extends Goal {
	/** The spider starts walking to the owner once the owner is over this far away. */
	public static final double START_DISTANCE = 10.0D;

	/** And stops there, leaving a gap instead of pressing into the owner. */
	public static final double STOP_DISTANCE = 3.0D;

	/** Beyond this the spider teleports instead of walking. */
	public static final double TELEPORT_DISTANCE = 32.0D;

	/**
	 * Both delays go through m_183277_ before use.
	 */
	private static final int PATH_RECALC_TICKS = 10;
	private static final int TELEPORT_RETRY_TICKS = 20;
	/**
	 * Up to ten spots are requested per teleport. The first that accepts the spider ends the loop.
	 * If none does, nothing moves until the retry delay runs out.
	 */
	private static final int TELEPORT_ATTEMPTS = 10;

	private final CommandableMinion unit;
	private final Mob body;
	private final double speed;

	private int recalcTicks;
	private int teleportTicks;

	public RtsFollowOwnerGoal(CommandableMinion unit, Mob body, double speed) {
		this.unit = unit;
		this.body = body;
		this.speed = speed;
		this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
	}

	@Override
	public boolean m_8036_() {
		if (!this.mayFollow()) {
			return false;
		}
		Player owner = unit.getOwnerPlayer();
		// While combat is suppressed the spider keeps close to the owner.
		double startDistance = unit.isCombatSuppressed() ? STOP_DISTANCE : START_DISTANCE;
		// Squared distances: 10 blocks becomes 100. Following starts beyond 10 blocks (3 while
		// suppressed) but continues until within 3, so the spider does not restart in that band.
		return owner != null && body.m_20280_(owner) > startDistance * startDistance;
	}

	@Override
	public boolean m_8045_() {
		if (!this.mayFollow()) {
			return false;
		}
		Player owner = unit.getOwnerPlayer();
		return owner != null && body.m_20280_(owner) > STOP_DISTANCE * STOP_DISTANCE;
	}

	private boolean mayFollow() {
		// Any attack or forced target pauses following, so a fight is not broken off to walk back.
		return unit.getOrderMode() == SpiderOrderMode.FOLLOW && unit.getForcedTarget() == null && unit.getAttackTarget() == null;
	}

	@Override
	public void m_8056_() {
		this.recalcTicks = 0;
		this.teleportTicks = 0;
	}

	@Override
	public void m_8041_() {
		body.m_21573_().m_26573_();
	}

	@Override
	public void m_8037_() {
		Player owner = unit.getOwnerPlayer();
		if (owner == null) {
			return;
		}
		body.m_21563_().m_24960_(owner, 10.0F, body.m_8132_());

		// recalcTicks starts at 0, so the first tick paths at once.
		if (this.recalcTicks > 0) {
			this.recalcTicks--;
		}
		if (this.recalcTicks <= 0) {
			this.recalcTicks = this.m_183277_(PATH_RECALC_TICKS);
			body.m_21573_().m_5624_(owner, this.speed);
		}

		if (this.teleportTicks > 0) {
			this.teleportTicks--;
		}
		// Beyond 32 blocks (1024 squared) the spider teleports, at most once per retry delay
		// whether or not the attempt worked.
		if (this.teleportTicks <= 0 && unit.getAttackTarget() == null && unit.getForcedTarget() == null
			&& body.m_20280_(owner) > TELEPORT_DISTANCE * TELEPORT_DISTANCE) {
			this.teleportTicks = this.m_183277_(TELEPORT_RETRY_TICKS);
			this.teleportNear(owner);
		}
	}

	private void teleportNear(Player owner) {
		Level level = body.m_9236_();
		BlockPos base = owner.m_20183_();
		for (int attempt = 0; attempt < TELEPORT_ATTEMPTS; attempt++) {
			BlockPos spot = SpiderFollowOwnerGoal.findSafeSpot(level, base);
			// Centres the spider on the block. The navigator is then stopped so the old path does
			// not pull it away, and the sound plays at the new position.
			if (spot != null && body.m_20984_(spot.m_123341_() + 0.5D, spot.m_123342_(), spot.m_123343_() + 0.5D, true)) {
				body.m_21573_().m_26573_();
				Vec3 where = body.m_20182_();
				level.m_6263_(null, where.f_82479_, where.f_82480_, where.f_82481_, SoundEvents.f_12423_, SoundSource.NEUTRAL, 0.6F, 1.5F);
				return;
			}
		}
	}
}
