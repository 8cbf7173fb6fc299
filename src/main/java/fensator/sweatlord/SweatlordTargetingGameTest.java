package fensator.sweatlord;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.FensaTor;
import fensator.entity.SweatlordSteveEntity;
import fensator.human.spawn.HumanSpawnFactory;
import fensator.human.spawn.HumanSpawnOrigin;
import fensator.player.QueenDataCapability;
import fensator.registry.HungryCraftEntities;

/**
 * <h2>Does the Sweatlord pick his fights himself?</h2>
 *
 * <p>An enemy that never attacks stands some blocks away on a flat site; the
 * test passes once the Sweatlord has a target and an active encounter.</p>
 */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class SweatlordTargetingGameTest {

	/** A flat site placed relative to the world spawn. */
	private static final int SITE_FLOOR_Y = 70;
	private static final int SITE_HALF_WIDTH = 12;
	private static final int SITE_X = +1280;
	private static final int SITE_Z = +512;

	/** How far from the Sweatlord the enemy stands. */
	private static final double ENEMY_DISTANCE = 10.0;

	/** How many ticks the pick-up may take before the test fails. */
	private static final int DEADLINE = 80; // 4 seconds

	/** Tests of this batch that stand on the site right now; the last one to leave releases the chunks. */
	private static int openSites;

	private SweatlordTargetingGameTest() {}

	@GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "sweatlord_targeting", m_177042_ = 140)
	public static void sweatlord_huntsAMonsterOnItsOwn(GameTestHelper helper) {
		// The zombie stands ENEMY_DISTANCE along z from the centre, where the Sweatlord is placed,
		// so the two start 10 blocks apart.
		Scenario scene = openScenario(helper, 0.0, ENEMY_DISTANCE);
		// A null scenario means a spawn helper has already failed the test with its reason.
		if (scene == null) return;

		// Without this check an enemy the Sweatlord may never pick would only show up as a timeout
		// with a misleading message.
		if (!CombatContext.isValidEnemy(scene.sweatlord(), scene.enemy())) {
			releaseSite(scene.site());
			helper.m_177284_("the monster of this test is not a legal enemy of the Sweatlord, so nothing else can be tested here: " + scene.enemy());
			return;
		}

		LookUpProbe watch = new LookUpProbe(helper, scene, "a monster");
		// LookUpProbe.tick alone decides pass or fail from here on.
		helper.m_177423_(watch::tick);
	}

	@GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "sweatlord_targeting", m_177042_ = 140)
	public static void sweatlord_huntsASpiderQueenOnItsOwn(GameTestHelper helper) {
		Site site = buildSite(helper);
		// A fresh random UUID gives a fake player of its own, apart from any earlier one.
		ServerPlayer queen = FakePlayerFactory.get(site.level(), new GameProfile(UUID.randomUUID(), "sweatlord_prey"));
		queen.m_143403_(GameType.SURVIVAL);
		// The queen stands ENEMY_DISTANCE along x from the centre, 0.5 putting her in the middle
		// of the block.
		queen.m_7678_(site.centre().m_123341_() + ENEMY_DISTANCE + 0.5, SITE_FLOOR_Y, site.centre().m_123343_() + 0.5, 180.0F, 0.0F);
		// The flag has to be set before the validity check below, since that check is what reads
		// it.
		QueenDataCapability.setQueen(queen, true);
		site.level().m_8834_(queen);

		SweatlordSteveEntity sweatlord = spawnSweatlord(site, helper);
		if (sweatlord == null) return;

		if (!CombatContext.isValidEnemy(sweatlord, queen)) {
			releaseSite(site);
			helper.m_177284_("a player with the queen flag is not a legal enemy of the Sweatlord, so nothing else can be tested here");
			return;
		}

		// The queen fills the enemy slot of the scenario.
		LookUpProbe watch = new LookUpProbe(helper, new Scenario(site, sweatlord, queen), "a Spider Queen");
		helper.m_177423_(watch::tick);
	}

	// =============================================================================================
	// Scene
	// =============================================================================================

	private record Scenario(Site site, SweatlordSteveEntity sweatlord, LivingEntity enemy) {}

	private record Site(ServerLevel level, BlockPos centre) {}

	/** Returns {@code null} if the Sweatlord or the enemy could not be placed;
	 *  the test has been failed with the reason by then. */
	@Nullable
	private static Scenario openScenario(GameTestHelper helper, double dx, double dz) {
		Site site = buildSite(helper);
		SweatlordSteveEntity sweatlord = spawnSweatlord(site, helper);
		Zombie enemy = spawnPassiveZombie(site, dx, dz, helper);
		// Both spawns are tried before this check, so either one may have failed the test.
		if (sweatlord == null || enemy == null) return null;
		return new Scenario(site, sweatlord, enemy);
	}

	/**
	 * Succeeds once the Sweatlord has a target and an active encounter, and
	 * fails after {@link #DEADLINE} ticks.
	 */
	private static final class LookUpProbe {
		private final GameTestHelper helper;
		private final Scenario scenario;
		private final String what;
		private int ticks;

		LookUpProbe(GameTestHelper helper, Scenario scenario, String what) {
			this.helper = helper;
			this.scenario = scenario;
			this.what = what;
		}

		void tick() {
			ticks++;

			boolean pickedSomething = scenario.sweatlord().m_5448_() == scenario.enemy();
			boolean inAFight = scenario.sweatlord().brain().isEncounterActive();
			// A target alone does not count; the brain must also report an active encounter.
			if (pickedSomething && inAFight) {
				FensaTor.LOGGER.info("[TargetingTest] he picked {} on his own after {} ticks: {}", what, ticks,
						scenario.sweatlord().getDebugState());
				clearScene();
				helper.m_177412_();
				return;
			}

			// With a DEADLINE of 80 this fails on the 81st tick without a pick.
			if (ticks > DEADLINE) {
				String reason = "the Sweatlord never picked " + what + " that stood "
						+ Math.round(scenario.sweatlord().m_20270_(scenario.enemy())) + " blocks away and never touched him: "
						+ "target=" + scenario.sweatlord().m_5448_()
						+ ", pickedAnything=" + pickedSomething
						+ ", encounter=" + inAFight
						+ ", goalRunning=" + !scenario.sweatlord().m_21573_().m_26571_()
						+ " | " + scenario.sweatlord().getDebugState();
				clearScene();
				helper.m_177284_(reason);
			}
		}

		private void clearScene() {
			scenario.sweatlord().m_146870_();
			scenario.enemy().m_146870_();
			releaseSite(scenario.site());
		}
	}

	private static Site buildSite(GameTestHelper helper) {
		openSites++;
		ServerLevel level = helper.m_177100_();
		// Placed relative to the world spawn
		BlockPos spawnPos = level.m_220360_();
		// A world spawn at x 0, z 0 gives a centre of (1280, 70, 512).
		BlockPos centre = new BlockPos(spawnPos.m_123341_() + SITE_X, SITE_FLOOR_Y, spawnPos.m_123343_() + SITE_Z);

		// Force-load the chunks around the site.
		for (int cx = -1; cx <= +1; cx++) {
			for (int cz = -1; cz <= +1; cz++) {
				// Shifting right by 4 turns a block coordinate into a chunk coordinate. The 3 by 3
				// chunks cover the 12-block half width: x 1280 is chunk 80 and x 1268 is chunk 79.
				level.m_8602_((centre.m_123341_() >> 4) + cx, (centre.m_123343_() >> 4) + cz, true);
			}
		}

		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		for (int dx = -SITE_HALF_WIDTH; dx <= +SITE_HALF_WIDTH; dx++) {
			for (int dz = -SITE_HALF_WIDTH; dz <= +SITE_HALF_WIDTH; dz++) {
				// Over 25 by 25 columns this sets y 69 to one block and y 70 to 75 to another.
				level.m_7731_(pos.m_122178_(centre.m_123341_() + dx, SITE_FLOOR_Y - 1, centre.m_123343_() + dz), Blocks.f_50069_.m_49966_(), 2);
				for (int dy = 0; dy <= 5; dy++) {
					level.m_7731_(pos.m_122178_(centre.m_123341_() + dx, SITE_FLOOR_Y + dy, centre.m_123343_() + dz), Blocks.f_50016_.m_49966_(), 2);
				}
			}
		}

		// A spectator fake player at the site centre, added to the level once.
		ServerPlayer anchor = FakePlayerFactory.get(level, new GameProfile(UUID.nameUUIDFromBytes("targeting_anchor".getBytes(StandardCharsets.UTF_8)), "targeting_anchor"));
		anchor.m_143403_(GameType.SPECTATOR);
		anchor.m_7678_(centre.m_123341_() + 0.5, SITE_FLOOR_Y, centre.m_123343_() + 0.5, 0.0F, 0.0F);
		// The check keeps the same player instance from being added to the level twice.
		if (!level.m_6907_().contains(anchor)) level.m_8834_(anchor);

		return new Site(level, centre);
	}

	/** Lets go of the chunks that buildSite forced, unless another test of the batch still uses the site. */
	private static void releaseSite(Site site) {
		if (--openSites > 0) return;
		for (int cx = -1; cx <= +1; cx++) {
			for (int cz = -1; cz <= +1; cz++) {
				site.level().m_8602_((site.centre().m_123341_() >> 4) + cx, (site.centre().m_123343_() >> 4) + cz, false);
			}
		}
	}

	/** Places the Sweatlord at the site centre, or fails the test. */
	@Nullable
	private static SweatlordSteveEntity spawnSweatlord(Site site, GameTestHelper helper) {
		Mob placed = HumanSpawnFactory.spawn(HungryCraftEntities.SWEATLORD_STEVE.get(), site.level(), site.centre(),
				MobSpawnType.COMMAND, HumanSpawnOrigin.COMMAND);
		if (placed instanceof SweatlordSteveEntity sweatlord) return sweatlord;

		releaseSite(site);
		helper.m_177284_("the Sweatlord could not be placed: " + placed);
		return null;
	}

	/**
	 * A zombie without AI that does not despawn, placed at the given offset
	 * from the site centre.
	 */
	@Nullable
	private static Zombie spawnPassiveZombie(Site site, double dx, double dz, GameTestHelper helper) {
		// Creation may return null, and that fails the test instead of throwing later.
		Zombie zombie = EntityType.f_20501_.m_20615_(site.level());
		if (zombie == null) {
			releaseSite(site);
			helper.m_177284_("the monster of the scenario could not be created");
			return null;
		}
		// The dx and dz offsets are taken from the centre, and 0.5 puts the zombie in the middle
		// of its block.
		zombie.m_7678_(site.centre().m_123341_() + dx + 0.5, SITE_FLOOR_Y, site.centre().m_123343_() + dz + 0.5, 180.0F, 0.0F);
		zombie.m_21557_(true);
		zombie.m_21530_();
		site.level().m_7967_(zombie);
		return zombie;
	}
}
