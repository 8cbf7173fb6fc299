package fensator.brood;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.faction.QueenColonyRelations;
import fensator.faction.QueenOwnerProtection;

/**
 * Shared "kinder explosion" rules for creeper spiders.
 *
 * <p>Both the manual mega-blast and the small death blast strip friendly entities
 * (the spider itself, protected owners, non-attackable minions and queen-side allies)
 * from the affected entity list in {@code ExplosionEvent.Detonate}. The death blast
 * leaves blocks alone; the mega-blast uses the mob block interaction.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class CreeperSpiderExplosionUtil {

	/** Power of the small blast at a creeper spider's death point. */
	public static final float DEATH_RADIUS = 4.0f;

	/** Power for the scepter mega-blast. */
	public static final float MEGA_POWER = 8.0f;

	private CreeperSpiderExplosionUtil() {
	}

	/**
	 * True when {@code target} should be protected from a blast coming out of
	 * {@code spider}:
	 * <ul>
	 *   <li>the spider itself;</li>
	 *   <li>{@link QueenOwnerProtection#mayAttack} — self/owner protection;</li>
	 *   <li>{@link SpiderMinionTargeting#isAttackable} — "don't friendly-fire your army";</li>
	 *   <li>{@link QueenColonyRelations#isQueenSideFriendly} — same queen or a colony ally.</li>
	 * </ul>
	 */
	public static boolean isFriendly(CreeperSpiderEntity spider, Entity target) {
		// Self is checked first, so the spider never reaches the owner or ally lookups for its own
		// body.
		if (target == spider) {
			return true;
		}
		// The first rule that matches protects the target. Only the ally check decides the rest.
		if (!QueenOwnerProtection.mayAttack(spider, target)) {
			return true;
		}
		// Only living targets go through minion targeting. Other entities fall through to the ally
		// check.
		if (target instanceof LivingEntity living && !SpiderMinionTargeting.isAttackable(spider, living)) {
			return true;
		}
		return QueenColonyRelations.isQueenSideFriendly(spider, target);
	}

	/**
	 * Small blast on the spider's own death point, reusing the vanilla explosion path.
	 * The {@link ExplosionEvent.Detonate} hook below strips friendlies out of the entity
	 * list before damage runs.
	 */
	public static void detonateSmall(CreeperSpiderEntity spider) {
		// A power-4 blast with no block interaction, so the death blast leaves terrain unchanged.
		blast(spider, DEATH_RADIUS, Level.ExplosionInteraction.NONE, false);
	}

	/**
	 * Scepter mega-blast: shared friendly-list, plus its own FX recipe and sound pair —
	 * see {@link CreeperSpiderExplosionFx#megaBlast}. Immediate detonation.
	 */
	public static void detonateMega(CreeperSpiderEntity spider) {
		blast(spider, MEGA_POWER, Level.ExplosionInteraction.MOB, true);
	}

	/**
	 * Common path: vanilla explosion with the given power and block interaction, then
	 * the matching particle and sound effects.
	 */
	private static void blast(CreeperSpiderEntity spider, float power, Level.ExplosionInteraction interaction,
			boolean mega) {
		// Off a ServerLevel nothing happens at all: no explosion, no particles, no sound.
		if (!(spider.m_9236_() instanceof ServerLevel level)) {
			return;
		}
		double x = spider.m_20185_();
		double coreY = spider.m_20227_(0.0625); // just above the feet
		double z = spider.m_20189_();
		// The block a quarter block under the core is read before detonating. That way a block the
		// blast may break still colors the debris.
		BlockPos ground = BlockPos.m_274561_(x, coreY - 0.25, z);
		BlockState standingOn = level.m_8055_(ground);
		level.m_255391_(spider, x, coreY, z, power, false, interaction);
		if (mega) {
			CreeperSpiderExplosionFx.megaBlast(level, x, coreY, z, power, standingOn);
		} else {
			CreeperSpiderExplosionFx.deathBlast(level, x, coreY, z, power, standingOn);
		}
	}

	@SubscribeEvent
	public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
		// Only blasts attributed to a creeper spider are filtered. Every other explosion keeps its
		// full entity list.
		if (!(event.getExplosion().m_252906_() instanceof CreeperSpiderEntity spider)) {
			return;
		}
		// Entities are removed in place from the event's list, so they drop out of the damage
		// pass.
		event.getAffectedEntities().removeIf(e -> isFriendly(spider, e));
	}
}
