/*
 * Deals a ball burst's splash damage to living creatures within a sphere around a point and
 * returns how many were actually damaged. It gathers creatures in a cube of side twice the radius,
 * then skips the entity already hit, the shooter, entities failing m_6084_ or passing m_5833_,
 * m_7500_ players, anything outside the true radius and queen allies. Burning follows only when
 * m_6469_ reports success, so each counted hit both took damage and started burning.
 */
package fensator.soulfire.skill;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import fensator.faction.QueenAllyUnits;
import fensator.soulfire.burning.SoulfireBurning;

public final class SoulfireBurstDamage {
	private SoulfireBurstDamage() {
	}

	public static int apply(ServerLevel level, SoulfireBallProjectile ball, Vec3 at, @Nullable Entity shooter, @Nullable Entity alreadyHit) {
		double radius = SoulfireSkillConstants.BURST_DAMAGE_RADIUS;
		AABB around = AABB.m_165882_(at, radius * 2.0D, radius * 2.0D, radius * 2.0D);
		List<LivingEntity> creatures = level.m_45976_(LivingEntity.class, around);
		int hits = 0;
		for (LivingEntity target : creatures) {
			if (target == alreadyHit || target == shooter || !target.m_6084_() || target.m_5833_()) {
				continue;
			}
			if (target instanceof Player player && player.m_7500_()) {
				continue;
			}
			// Cube corners lie up to about 1.73 times the radius away; this squared check trims
			// the cube down to the sphere.
			if (target.m_20238_(at) > radius * radius || QueenAllyUnits.isAllyOf(shooter, target)) {
				continue;
			}
			if (target.m_6469_(SoulfireSkillDamageTypes.ball(ball, shooter), SoulfireSkillConstants.BURST_DAMAGE)) {
				SoulfireBurning.apply(target, SoulfireSkillConstants.BURST_BURN_TICKS, shooter);
				hits++;
			}
		}
		return hits;
	}
}
