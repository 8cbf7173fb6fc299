package fensator.human.spawn;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;

import fensator.entity.HumanCombatantEntity;

/**
 * Creates spawned humans and records where each one came from.
 */
public final class HumanSpawnFactory {

	private HumanSpawnFactory() { }

	/**
	 * Creates one entity of the requested type at the position, records the origin on humans before
	 * finalization, and adds it to the level. This factory does not equip anything.
	 *
	 * @param type   the entity type to create, already chosen by the caller
	 * @param reason the spawn type passed to finalization
	 * @param origin the origin recorded on the human
	 * @return the spawned mob, or null when the type is not a mob or the level add failed
	 */
	public static Mob spawn(EntityType<?> type, ServerLevel level, BlockPos pos, MobSpawnType reason, HumanSpawnOrigin origin) {
		Entity created = type.m_20615_(level);
		// Anything created that is not a Mob is discarded before returning null.
		if (!(created instanceof Mob mob)) {
			if (created != null) created.m_146870_();
			return null;
		}
		// Centres the mob on the block, matching the box the validator tests at x+0.5 and z+0.5.
		// The mob faces a random yaw from 0 to 360 degrees.
		mob.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, level.f_46441_.m_188501_() * 360.0F, 0.0F);
		if (mob instanceof HumanCombatantEntity human) human.setSpawnOrigin(origin);
		mob.m_6518_(level, level.m_6436_(pos), reason, null, null);
		// When the level refuses the mob it is discarded, so a caller only ever gets back a mob
		// that was added.
		if (!level.m_7967_(mob)) {
			mob.m_146870_();
			return null;
		}
		return mob;
	}
}
