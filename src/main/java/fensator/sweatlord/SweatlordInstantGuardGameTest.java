package fensator.sweatlord;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.entity.projectile.ThrownEgg;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.FensaTor;
import fensator.attack.ShieldBlockFeedback;
import fensator.attack.ShieldProjectileInteraction;
import fensator.entity.SweatlordSteveEntity;
import fensator.human.spawn.HumanSpawnFactory;
import fensator.human.spawn.HumanSpawnOrigin;
import fensator.registry.HungryCraftEntities;
import fensator.web.WebShotProjectile;

/**
 * The instant guard of the Sweatlord has to block a thrown missile: a
 * snowball, an egg and a web shot, fired from the front, and a snowball
 * fired from behind.
 *
 * <p>Every scenario keeps the body on its post on a cleared flat site, with
 * a passive zombie as its target, and throws one missile at it on a
 * ballistic solution from {@link ProjectileBallistics}.</p>
 *
 * <p>"Blocked" is checked twice over: the shield feedback of the body has to
 * tick exactly once for the missile, and the {@code blockedProjectiles}
 * counter of the guard has to move as well. The body also has to face the
 * missile at least once while it flies, and in the rear case the yaw must
 * snap around. One scenario additionally checks that the guard lets go of
 * the body again soon after the shot.</p>
 */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class SweatlordInstantGuardGameTest {

	/** Offset of the flat test site from the world spawn. */
	private static final int SITE_X = 3584;
	/**
	 * The floor layer lies one block below this height, so bodies stand at this Y.
	 */
	private static final int SITE_FLOOR_Y = 70;
	private static final int SITE_Z = 512;
	/** Half the width of the cleared site, in blocks. */
	private static final int SITE_HALF_WIDTH = 44;

	/** Each scenario stands on its own pad, offset along Z. */
	private static final int PAD_SNOWBALL = 0;
	/**
	 * Pads are 200 blocks apart, so the 89-block sites and the 24-block clearing boxes of
	 * different scenarios never overlap.
	 */
	private static final int PAD_EGG = 200;
	private static final int PAD_WEB = 400;
	private static final int PAD_REAR = 600;
	/** The pad of the release scenario. */
	private static final int PAD_RELEASE = 800;
	/** The distance of the target zombie from the body, in blocks. */
	private static final double ENEMY_DISTANCE = 12.0;
	/** The distance of the shot origin from the body, in blocks. */
	private static final double SHOT_DISTANCE = 6.0;

	private SweatlordInstantGuardGameTest() {
	}

	@GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "sweatlord_guard", m_177042_ = 160)
	public static void snowballInstantGuard(GameTestHelper helper) {
		run(helper, PAD_SNOWBALL, Kind.SNOWBALL, SHOT_DISTANCE, false);
	}

	@GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "sweatlord_guard", m_177042_ = 160)
	public static void eggInstantGuard(GameTestHelper helper) {
		run(helper, PAD_EGG, Kind.EGG, SHOT_DISTANCE, false);
	}

	/**
	 * The web shot deals no damage: the guard has to answer it all the same.
	 */
	@GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "sweatlord_guard", m_177042_ = 160)
	public static void webShotInstantGuard(GameTestHelper helper) {
		run(helper, PAD_WEB, Kind.WEB_SHOT, SHOT_DISTANCE, false);
	}

	/**
	 * The snap turn: the missile comes from behind the body, and only a body
	 * that turns around fast enough has a shield in front of it while the
	 * missile flies in. The yaw has to visibly snap around for that.
	 */
	@GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "sweatlord_guard", m_177042_ = 160)
	public static void rearProjectileSnapTurn(GameTestHelper helper) {
		run(helper, PAD_REAR, Kind.SNOWBALL, SHOT_DISTANCE, true);
	}

	/**
	 * The reflex has to let go again once the missile is dealt with. A guard
	 * that stayed up after one shot would leave the body with a shield that
	 * is never lowered.
	 */
	@GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "sweatlord_guard", m_177042_ = 200)
	public static void theGuardReleasesTheBodyAfterTheShot(GameTestHelper helper) {
		Site site = openSite(helper, 0, PAD_RELEASE);
		SweatlordSteveEntity mob = spawnSweatlord(site, helper);
		// spawnSweatlord has already failed the test in this case.
		if (mob == null) {
			return;
		}
		Zombie zombie = spawnPassiveZombie(site, 0.0, ENEMY_DISTANCE, helper);
		mob.m_6710_(zombie);
		GuardProbe probe = new GuardProbe(helper, site, mob, zombie,
				Kind.SNOWBALL, SHOT_DISTANCE, false, true);
		helper.m_177423_(probe::tick);
	}

	// ------------------------------------------------------------ scenario

	private static void run(GameTestHelper helper, int paddingZ, Kind kind,
			double shotDistance, boolean fromBehind) {
		Site site = openSite(helper, 0, paddingZ);
		SweatlordSteveEntity mob = spawnSweatlord(site, helper);
		if (mob == null) {
			return;
		}
		Zombie zombie = spawnPassiveZombie(site, 0.0, ENEMY_DISTANCE, helper);
		mob.m_6710_(zombie);
		GuardProbe probe = new GuardProbe(helper, site, mob, zombie,
				kind, shotDistance, fromBehind, false);
		helper.m_177423_(probe::tick);
	}

	/** One of the three projectiles thrown at this body. */
	private enum Kind {
		SNOWBALL, EGG, WEB_SHOT
	}

	/**
	 * Watches the guard of one body through one shot. It records the block
	 * feedback and the block count at the moment of the shot, keeps the body
	 * on its post, counts the ticks on which the body faces the flying
	 * missile, and notes when the guard is down again afterwards.
	 */
	private static final class GuardProbe {

		/** The tick on which the missile is thrown. */
		private static final int SHOT_TICK = 25;
		/** The observation time after the shot before the verdict falls. */
		private static final int TAIL_TICKS = 45;
		/** The flight speed of the thrown missiles, in blocks per tick. */
		private static final double THROWN_SPEED = 1.5;
		/** The flight speed of a web shot, in blocks per tick. */
		private static final double WEB_SPEED = 1.6;

		private final GameTestHelper helper;
		private final SweatlordSteveEntity mob;
		private final Site site;
		@Nullable
		private final LivingEntity enemy;
		private final Kind kind;
		private final boolean fromBehind;
		private final boolean checkRelease;
		private final Vec3 post;
		private final Vec3 shotOrigin;
		/** The ballistic solution for the shot; {@code null} if none could be found. */
		@Nullable
		private final Vec3 shotVelocity;

		@Nullable
		private Projectile projectile;
		private int ticks;
		private boolean fired;
		private boolean threatProven;
		private int guardUpTicks;
		private int feedbacksBefore;
		private int blockedBefore;
		private int facingTicksAfterShot;
		private float yawBeforeShot;
		private float yawAfterShot;
		private boolean projectileGone;
		/** The first tick after the missile was gone with neither guard nor shield up; -1 until then. */
		private int releaseTick = -1;
		private boolean judged;

		GuardProbe(GameTestHelper helper, Site site, SweatlordSteveEntity mob, Zombie enemy,
				Kind kind, double shotDistance, boolean fromBehind, boolean checkRelease) {
			this.helper = helper;
			this.mob = mob;
			this.site = site;
			this.enemy = enemy;
			this.kind = kind;
			this.fromBehind = fromBehind;
			this.checkRelease = checkRelease;
			// Every later tick pulls the body back to this spot.
			this.post = mob.m_20182_();
			this.shotOrigin = shotOrigin(mob, shotDistance, fromBehind);
			// The throw is solved once, from the body's position at construction. This only stays
			// on target at the shot tick because holdPost keeps the body at that same spot.
			this.shotVelocity = ProjectileBallistics.solveThrow(site.level(), shotOrigin,
					aimPoint(mob), speedOf(kind), gravityOf(kind));
		}

		void tick() {
			// Once passed or failed, later ticks do nothing, so the helper is told only once.
			if (judged) {
				return;
			}
			// Ticks count from 1, so the shot goes out on the 25th call.
			ticks++;
			// Nothing but the one missile of this scenario is allowed on the pad.
			clearThePad();
			holdPost();

			// The target is restored every tick, so the body keeps the same enemy for the whole
			// scenario.
			if (enemy != null && mob.m_5448_() != enemy) {
				mob.m_6710_(enemy);
			}

			if (mob.brain().instantGuard().isActive()) {
				guardUpTicks++;
			}
			if (ticks == SHOT_TICK) {
				fire();
			}
			if (projectile != null) {
				// Facing is counted only while the missile still exists. The yaw after the shot is
				// sampled once, on the first tick it is gone.
				if (!projectile.m_213877_()) {
					if (faces(projectile)) {
						facingTicksAfterShot++;
					}
				} else if (!projectileGone) {
					projectileGone = true;
					yawAfterShot = mob.m_146908_();
				}
			}
			// The first tick after the missile is gone on which neither the
			// guard nor a shield is up counts as the release.
			if (projectileGone && releaseTick < 0
					&& !mob.brain().instantGuard().isActive()
					&& !ShieldProjectileInteraction.holdsUpAShield(mob)) {
				releaseTick = ticks;
			}
			// The verdict falls on tick 70 (25 + 45), whether the missile was blocked early or
			// not.
			if (ticks >= SHOT_TICK + TAIL_TICKS) {
				judge();
			}
		}

		/** Throws the missile at the body, on the ballistic solution computed above. */
		private void fire() {
			if (shotVelocity == null) {
				fail("the shot of this scenario could not be solved at all, so "
						+ "nothing could be fired");
				return;
			}
			// The zombie is named as the thrower. Only without a zombie does the body own the
			// missile thrown at it.
			LivingEntity owner = enemy == null ? mob : enemy;
			Projectile shot = switch (kind) {
				case SNOWBALL -> new Snowball(mob.m_9236_(), owner);
				case EGG -> new ThrownEgg(mob.m_9236_(), owner);
				case WEB_SHOT -> new WebShotProjectile(mob.m_9236_(), owner);
			};
			shot.m_146884_(shotOrigin);
			shot.m_20256_(shotVelocity);
			mob.m_9236_().m_7967_(shot);
			projectile = shot;
			fired = true;
			// The missile has to really be a threat to this body right now;
			// if it were not, the guard would have been right to stay silent,
			// and nothing could be said about it.
			threatProven = ProjectileThreatDetector.isThreatTo(mob, shot);
			feedbacksBefore = ShieldBlockFeedback.feedbacks(mob);
			blockedBefore = mob.brain().instantGuard().blockedProjectiles();
			yawBeforeShot = mob.m_146908_();
		}

		private void judge() {
			judged = true;
			if (!fired || !threatProven) {
				fail("the shot of this scenario was never a real threat to the body, "
						+ "so nothing could be measured: fired=" + fired
						+ ", onACollisionCourse=" + threatProven + " | "
						+ mob.getDebugState());
				return;
			}
			if (!projectileGone) {
				fail("the " + kind + " was still flying " + TAIL_TICKS
						+ " ticks after it was fired at a body six blocks away, so "
						+ "the guard never answered it | " + mob.getDebugState());
				return;
			}
			int feedbacks = ShieldBlockFeedback.feedbacks(mob) - feedbacksBefore;
			int blocks = mob.brain().instantGuard().blockedProjectiles() - blockedBefore;
			if (feedbacks < 1 || blocks < 1) {
				fail("a " + kind + " that deals no damage was not blocked at all: the "
						+ "guard answered " + blocks + " impacts and the block "
						+ "feedback of this body moved by " + feedbacks + " | "
						+ mob.getDebugState());
				return;
			}
			// The block feedback has to fire exactly once per blocked missile.
			if (feedbacks != 1) {
				fail("one blocked " + kind + " produced " + feedbacks + " block feedbacks "
						+ "instead of exactly one, so the shield of this body is "
						+ "either silent or doubled | " + mob.getDebugState());
				return;
			}
			if (guardUpTicks == 0) {
				fail("the guard of the body was never up during the whole scenario | "
						+ mob.getDebugState());
				return;
			}
			// A shield only ever covers the front of a body.
			if (facingTicksAfterShot == 0) {
				fail("the body never faced the " + kind + ", and a shield only covers "
						+ "the front of a body | " + mob.getDebugState());
				return;
			}
			// A shot from behind can only be answered by a body that turns
			// far enough around to have a shield in front of it.
			if (fromBehind) {
				// Only the size of the turn counts, not its direction; at least 60 degrees either
				// way passes.
				float turnedBy = Mth.m_14177_(yawAfterShot - yawBeforeShot);
				if (Math.abs(turnedBy) < 60.0f) {
					fail("a shot from behind was answered without the body snapping around "
							+ "(yaw " + yawBeforeShot + " -> " + yawAfterShot + "), so no "
							+ "shield could have covered it | " + mob.getDebugState());
					return;
				}
			}
			if (checkRelease) {
				if (releaseTick < 0) {
					fail("the guard never let go of the body again after the shot, so the "
							+ "reflex has become the parked shield this round removes | "
							+ mob.getDebugState());
					return;
				}
				// The hold is counted from the shot tick. For example, a release on tick 60 means
				// 35 ticks held, inside the limit of 40.
				int heldFor = releaseTick - SHOT_TICK;
				// The limit of 40 sits inside TAIL_TICKS (45), so a release that comes late can
				// still be recorded before the verdict.
				if (heldFor > 40) {
					fail("the shield stayed up for " + heldFor + " ticks after one shot, "
							+ "which is a lock and not a reflex | " + mob.getDebugState());
					return;
				}
			}
			FensaTor.LOGGER.info(
					"[GuardTest] the {} was answered: fromBehind={}, guardUpTicks={}, "
							+ "feedbacks={}, facingTicks={}, releaseTick={} | {}",
					kind, fromBehind, guardUpTicks, feedbacks, facingTicksAfterShot,
					releaseTick, mob.getDebugState());
			releaseSite(site);
			helper.m_177412_();
		}

		private void fail(String message) {
			judged = true;
			releaseSite(site);
			helper.m_177284_(message);
		}

		// ------------------------------------------------------- the helpers

		private static Vec3 shotOrigin(SweatlordSteveEntity mob, double shotDistance,
				boolean fromBehind) {
			Vec3 sight = mob.m_20252_(1.0f);
			Vec3 toward = new Vec3(sight.f_82479_, 0.0, sight.f_82481_);
			// With no horizontal sight, for example when the body looks straight up or down, +X is
			// used so the origin is still defined.
			if (toward.m_82556_() < 1.0e-6) {
				toward = new Vec3(1.0, 0.0, 0.0);
			}
			// The origin is the flat sight direction scaled to shotDistance, negated for a rear
			// shot. For example, with 6.0 and a body looking along +X, the missile starts 6 blocks
			// ahead on +X, or 6 blocks behind on -X.
			Vec3 direction = fromBehind ? toward.m_82541_().m_82490_(-shotDistance)
					: toward.m_82541_().m_82490_(shotDistance);
			// From chest height.
			return mob.m_20182_().m_82549_(direction).m_82520_(0.0, mob.m_20206_() * 0.6, 0.0);
		}

		private static Vec3 aimPoint(SweatlordSteveEntity mob) {
			return mob.m_20182_().m_82520_(0.0, mob.m_20206_() * 0.6, 0.0);
		}

		private static double speedOf(Kind kind) {
			// The web shot is solved at 1.6 blocks per tick, the other missiles at 1.5.
			return kind == Kind.WEB_SHOT ? WEB_SPEED : THROWN_SPEED;
		}

		private static double gravityOf(Kind kind) {
			// A web shot flies without gravity, so its solution is a straight line. The thrown
			// missiles lose 0.03 of vertical speed per tick.
			return kind == Kind.WEB_SHOT ? 0.0 : 0.03;
		}

		private boolean faces(Entity fresh) {
			Vec3 sight = mob.m_20252_(1.0f);
			Vec3 toShot = fresh.m_20182_().m_82546_(mob.m_20182_());
			Vec3 sightFlat = new Vec3(sight.f_82479_, 0.0, sight.f_82481_);
			Vec3 towardFlat = new Vec3(toShot.f_82479_, 0.0, toShot.f_82481_);
			// Both lengths are squared. A body looking straight up or down, or a missile almost
			// directly above the body, has no usable horizontal direction, so that tick never
			// counts as facing.
			if (sightFlat.m_82556_() < 1.0e-6 || towardFlat.m_82556_() < 1.0e-4) {
				return false;
			}
			// A dot product above 0.5 between the flat, normalised vectors means the missile lies
			// within 60 degrees to either side of the body's horizontal line of sight.
			return towardFlat.m_82541_().m_82526_(sightFlat.m_82541_()) > 0.5;
		}

		/**
		 * The body has to stand on its own mark: walking away from the shot
		 * would make this a measurement of dodging, not of blocking.
		 */
		private void holdPost() {
			// The distance is squared: a drift of more than 0.01 blocks snaps the body back. The
			// yaw and pitch are kept, so turning toward the missile is not undone.
			if (mob.m_20182_().m_82557_(post) > 1.0e-4) {
				mob.m_7678_(post.f_82479_, post.f_82480_, post.f_82481_, mob.m_146908_(), mob.m_146909_());
				// Without clearing the velocity, the body would drift off its mark again on the
				// next tick.
				mob.m_20256_(Vec3.f_82478_);
			}
		}

		/** Removes every valid enemy of the body on the pad except the scenario's own target. */
		private void clearThePad() {
			for (LivingEntity entity : mob.m_9236_().m_45976_(LivingEntity.class,
					mob.m_20191_().m_82400_(24.0))) {
				if (entity == mob || entity == enemy) {
					continue;
				}
				if (!CombatContext.isValidEnemy(mob, entity)) {
					continue;
				}
				entity.m_146870_();
			}
		}
	}

	// --------------------------------------------------------------- setup

	/** The level and centre of one scenario's site. */
	private record Site(ServerLevel level, BlockPos center) {
	}

	/** Spawns the body onto the centre of the site. */
	@Nullable
	private static SweatlordSteveEntity spawnSweatlord(Site site, GameTestHelper helper) {
		// The body spawns on the centre block of the site, at floor height.
		BlockPos spawnPos = new BlockPos(site.center().m_123341_(), SITE_FLOOR_Y, site.center().m_123343_());
		Mob spawned = HumanSpawnFactory.spawn(HungryCraftEntities.SWEATLORD_STEVE.get(),
				site.level(), spawnPos, MobSpawnType.COMMAND, HumanSpawnOrigin.COMMAND);
		if (!(spawned instanceof SweatlordSteveEntity mob)) {
			releaseSite(site);
			helper.m_177284_("the Sweatlord could not be placed: " + spawned);
			return null;
		}
		return mob;
	}

	/** A zombie of the scenario: placed and persistent, but without AI. */
	@Nullable
	private static Zombie spawnPassiveZombie(Site site, double offsetX, double offsetZ,
			GameTestHelper helper) {
		Zombie zombie = EntityType.f_20501_.m_20615_(site.level());
		if (zombie == null) {
			releaseSite(site);
			helper.m_177284_("the monster of the scenario could not be created");
			return null;
		}
		// The 0.5 offsets centre the zombie on its block, 12 blocks along +Z from the body.
		zombie.m_7678_(site.center().m_123341_() + offsetX + 0.5, SITE_FLOOR_Y,
				site.center().m_123343_() + offsetZ + 0.5, 180.0f, 0.0f);
		// The zombie has to stand on its mark and must not look for targets
		// of its own; it only serves as the body's target.
		zombie.m_21557_(true);
		zombie.m_21530_();
		site.level().m_7967_(zombie);
		return zombie;
	}

	/** Clears one big flat site at a fixed offset from the world spawn. */
	private static Site openSite(GameTestHelper helper, int offsetX, int paddingZ) {
		ServerLevel level = helper.m_177100_();
		BlockPos spawn = level.m_220360_();
		BlockPos center = new BlockPos(
				spawn.m_123341_() + SITE_X + offsetX,
				SITE_FLOOR_Y,
				spawn.m_123343_() + SITE_Z + paddingZ);

		// Keep the chunks around the site loaded for the whole scenario.
		BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
		for (int chunkX = -2; chunkX <= 2; chunkX++) {
			for (int chunkZ = -2; chunkZ <= 2; chunkZ++) {
				level.m_8602_((center.m_123341_() >> 4) + chunkX,
						(center.m_123343_() >> 4) + chunkZ, true);
			}
		}

		for (int x = -SITE_HALF_WIDTH; x <= SITE_HALF_WIDTH; x++) {
			for (int z = -SITE_HALF_WIDTH; z <= SITE_HALF_WIDTH; z++) {
				// Flag 2 sends the change to clients without neighbour updates, so clearing the
				// site triggers no block reactions.
				level.m_7731_(cursor.m_122178_(center.m_123341_() + x, SITE_FLOOR_Y - 1, center.m_123343_() + z),
						Blocks.f_50069_.m_49966_(), 2);
				// Six blocks of open air above the floor, so nothing stands
				// in the way of the body or the missile.
				for (int y = 0; y <= 5; y++) {
					level.m_7731_(cursor.m_122178_(center.m_123341_() + x, SITE_FLOOR_Y + y,
							center.m_123343_() + z), Blocks.f_50016_.m_49966_(),
							2);
				}
			}
		}

		return new Site(level, center);
	}

	/** Lets go of the chunks that openSite forced around the site. */
	private static void releaseSite(Site site) {
		for (int chunkX = -2; chunkX <= 2; chunkX++) {
			for (int chunkZ = -2; chunkZ <= 2; chunkZ++) {
				site.level().m_8602_((site.center().m_123341_() >> 4) + chunkX,
						(site.center().m_123343_() >> 4) + chunkZ, false);
			}
		}
	}
}
