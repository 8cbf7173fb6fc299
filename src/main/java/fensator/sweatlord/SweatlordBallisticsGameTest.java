package fensator.sweatlord;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.FensaTor;
import fensator.entity.SweatlordSteveEntity;
import fensator.human.spawn.HumanSpawnFactory;
import fensator.human.spawn.HumanSpawnOrigin;
import fensator.registry.HungryCraftEntities;

/**
 * Game tests for the Sweatlord's shots at a moving target.
 *
 * <p>Two things have to be true at once for a scenario to count. The target must really be moving:
 * every scenario strafes it across the line of the shot and asserts that it drifts far enough
 * during the flight. And the shot must still arrive.
 *
 * <p>Each projectile (bow, egg, trident) is tested once with a standing shooter and once with a
 * shooter who walks at a lower speed than the target while he shoots.
 */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class SweatlordBallisticsGameTest {

	/**
	 * The floor sits at y 70, an 81 x 81 square offset 2048 / 1024 from the world spawn.
	 */
	private static final int SITE_FLOOR_Y = 70;
	private static final int SITE_HALF_WIDTH = 40;
	private static final int SITE_X = 2048;
	private static final int SITE_Z = 1024;

	/** Distance between the shooter and the target along +X. */
	private static final double RANGE = 18.0D;
	/** Speed at which the target strafes along +Z, in blocks per tick. */
	private static final double TARGET_SPEED = 0.30D;
	/**
	 * The walking shooter strafes along +Z as well, so the shooter and target separate sideways by
	 * only 0.10 blocks per tick.
	 */
	private static final double SHOOTER_SPEED = 0.20D;

	/** The flight has to carry the target this far along the strafe axis, or we prove nothing. */
	private static final double REQUIRED_DRIFT = 1.5D;

	// -----------------------------------------------------------------------------------------
	// ballistic truth: a solved aim point actually reaches a strafing target
	// -----------------------------------------------------------------------------------------

	@GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "sweatlord_ballistics", m_177042_ = 200)
	public static void bowHitsAMovingTargetFromAStandingShooter(GameTestHelper helper) {
		run(helper, MovingTargetBallistics.ProjectileProfile.BOW, false);
	}

	@GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "sweatlord_ballistics", m_177042_ = 200)
	public static void bowHitsAMovingTargetFromAWalkingShooter(GameTestHelper helper) {
		run(helper, MovingTargetBallistics.ProjectileProfile.BOW, true);
	}

	@GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "sweatlord_ballistics", m_177042_ = 200)
	public static void eggReachesAMovingTargetFromAStandingShooter(GameTestHelper helper) {
		run(helper, MovingTargetBallistics.ProjectileProfile.EGG, false);
	}

	@GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "sweatlord_ballistics", m_177042_ = 200)
	public static void eggReachesAMovingTargetFromAWalkingShooter(GameTestHelper helper) {
		run(helper, MovingTargetBallistics.ProjectileProfile.EGG, true);
	}

	@GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "sweatlord_ballistics", m_177042_ = 200)
	public static void tridentHitsAMovingTargetFromAStandingShooter(GameTestHelper helper) {
		run(helper, MovingTargetBallistics.ProjectileProfile.TRIDENT, false);
	}

	@GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "sweatlord_ballistics", m_177042_ = 200)
	public static void tridentHitsAMovingTargetFromAWalkingShooter(GameTestHelper helper) {
		run(helper, MovingTargetBallistics.ProjectileProfile.TRIDENT, true);
	}

	private static void run(GameTestHelper helper, MovingTargetBallistics.ProjectileProfile profile,
			boolean shootingWhileWalking) {
		// Every round gets its own corner, so a projectile of one scenario can never wander into
		// another one.
		final int cornerX = profile == MovingTargetBallistics.ProjectileProfile.BOW ? 0
				: profile == MovingTargetBallistics.ProjectileProfile.EGG ? 100 : 200;
		// The floors span 81 blocks (±SITE_HALF_WIDTH), so corners 100 apart on X and 120 apart on
		// Z leave gaps of 19 and 39 blocks between scenarios.
		final Site site = openSite(helper, cornerX, shootingWhileWalking ? 120 : 0);

		final SweatlordSteveEntity shooter = spawnShooter(site, helper);
		final Cow target = spawnTarget(site, helper);

		// The spawn helpers have already reported the failure, so no probe is started.
		if (shooter == null || target == null) {
			return;
		}

		ShotProbe probe = new ShotProbe(helper, site.level(), shooter, target, profile,
				shootingWhileWalking);
		// Once a probe sets judged, every later call returns at once.
		helper.m_177423_(() -> {
			try {
				probe.tick();
			} finally {
				if (probe.judged) {
					releaseSite(site);
				}
			}
		});
	}

	private record Site(ServerLevel level, BlockPos centre) {
	}

	private SweatlordBallisticsGameTest() {
	}

	// -----------------------------------------------------------------------------------------
	// site preparation: flatten a test-owned corner far away from the world spawn
	// -----------------------------------------------------------------------------------------

	private static Site openSite(GameTestHelper helper, int offsetX, int offsetZ) {
		ServerLevel level = helper.m_177100_();
		BlockPos spawn = level.m_220360_();
		BlockPos centre = new BlockPos(spawn.m_123341_() + SITE_X + offsetX, SITE_FLOOR_Y,
				spawn.m_123343_() + SITE_Z + offsetZ);

		for (int cx = -2; cx <= 2; cx++) {
			for (int cz = -2; cz <= 2; cz++) {
				// >> 4 turns block coordinates into chunk coordinates: a 5 x 5 square of chunks
				// around the centre's chunk. This runs before any block is written.
				level.m_8602_((centre.m_123341_() >> 4) + cx, (centre.m_123343_() >> 4) + cz, true);
			}
		}

		BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
		for (int dx = -SITE_HALF_WIDTH; dx <= SITE_HALF_WIDTH; dx++) {
			for (int dz = -SITE_HALF_WIDTH; dz <= SITE_HALF_WIDTH; dz++) {
				// For every column, one layer at SITE_FLOOR_Y - 1 and six layers from SITE_FLOOR_Y
				// to SITE_FLOOR_Y + 5 are rewritten.
				level.m_7731_(cursor.m_122178_(centre.m_123341_() + dx, SITE_FLOOR_Y - 1,
						centre.m_123343_() + dz), Blocks.f_50069_.m_49966_(), 2);
				for (int dy = 0; dy <= 5; dy++) {
					level.m_7731_(cursor.m_122178_(centre.m_123341_() + dx, SITE_FLOOR_Y + dy,
							centre.m_123343_() + dz), Blocks.f_50016_.m_49966_(), 2);
				}
			}
		}

		return new Site(level, centre);
	}

	/** Lets go of the 5 x 5 square of chunks that openSite forced around the centre. */
	private static void releaseSite(Site site) {
		for (int cx = -2; cx <= 2; cx++) {
			for (int cz = -2; cz <= 2; cz++) {
				site.level().m_8602_((site.centre().m_123341_() >> 4) + cx,
						(site.centre().m_123343_() >> 4) + cz, false);
			}
		}
	}

	@Nullable
	private static SweatlordSteveEntity spawnShooter(Site site, GameTestHelper helper) {
		Mob placed = HumanSpawnFactory.spawn(HungryCraftEntities.SWEATLORD_STEVE.get(), site.level(),
				site.centre(), MobSpawnType.COMMAND, HumanSpawnOrigin.COMMAND);
		if (!(placed instanceof SweatlordSteveEntity sweatlord)) {
			releaseSite(site);
			helper.m_177284_("the Sweatlord could not be placed: " + placed);
			return null;
		}
		sweatlord.m_21557_(true);
		return sweatlord;
	}

	/** Moves a body along +Z at a fixed speed by setting its velocity and position directly. */
	private static void strafe(Mob mob, double speed) {
		// X velocity is zeroed and Y velocity kept, so the body drifts only along +Z by speed per
		// tick. This is what the lateral motion check expects.
		mob.m_20334_(0.0D, mob.m_20184_().f_82480_, speed);
		mob.m_6034_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_() + speed);
	}

	@Nullable
	private static Cow spawnTarget(Site site, GameTestHelper helper) {
		Cow cow = EntityType.f_20557_.m_20615_(site.level());
		if (cow == null) {
			releaseSite(site);
			helper.m_177284_("the target of the scenario could not be created");
			return null;
		}
		cow.m_7678_(site.centre().m_123341_() + RANGE + 0.5D, SITE_FLOOR_Y,
				site.centre().m_123343_() + 0.5D, 180.0F, 0.0F);
		cow.m_21557_(true);
		cow.m_21530_();
		if (cow.m_21051_(Attributes.f_22276_) != null) {
			// A few hits must not kill the target during a ballistics test: 500 HP.
			cow.m_21051_(Attributes.f_22276_).m_22100_(500.0D);
			cow.m_21153_(500.0F);
		}
		site.level().m_7967_(cow);
		return cow;
	}

	// -----------------------------------------------------------------------------------------
	// the pure part: the solver must lead, and must be visibly better than aiming straight
	// -----------------------------------------------------------------------------------------

	/**
	 * No projectile entity spawned: the solution for a strafing target has to intercept it, while
	 * the same shot aimed at where the target <em>is</em> must miss.
	 */
	@GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "sweatlord_ballistics", m_177042_ = 40)
	public static void solverLeadsTheInterceptOfAllThreeProfiles(GameTestHelper helper) {
		final Vec3 from = new Vec3(0.5D, SITE_FLOOR_Y + 1.6D, 0.5D);
		final Vec3 targetCenter = new Vec3(0.5D + RANGE, SITE_FLOOR_Y + 0.7D, 0.5D);
		final Vec3 targetVelocity = new Vec3(0.0D, 0.0D, TARGET_SPEED);
		// The box spans 18.0 to 19.0 on X, 0.05 to 0.95 on Z and 1.4 high. targetCenter is its
		// centre at height 0.7.
		final AABB targetBox = new AABB(0.5D + RANGE - 0.5D, SITE_FLOOR_Y, 0.05D,
				0.5D + RANGE + 0.5D, SITE_FLOOR_Y + 1.4D, 0.95D);

		for (MovingTargetBallistics.ProjectileProfile profile : new MovingTargetBallistics.ProjectileProfile[] {
				MovingTargetBallistics.ProjectileProfile.BOW,
				MovingTargetBallistics.ProjectileProfile.EGG,
				MovingTargetBallistics.ProjectileProfile.TRIDENT
		}) {
			MovingTargetBallistics.Solution leaded = MovingTargetBallistics.solve(from, targetCenter,
					targetVelocity, targetBox, profile);
			MovingTargetBallistics.Solution straight = MovingTargetBallistics.solve(from, targetCenter,
					Vec3.f_82478_, targetBox, profile);
			if (leaded == null || straight == null) {
				helper.m_177284_(profile.id() + ": a target " + RANGE + " blocks away could not be solved at all");
				return;
			}

			// Both are judged the same way: the flight simulated tick by tick against the box the
			// target occupies at that tick, because the target is moving too.
			double leadedClosest = closestApproach(from, leaded.velocity(), profile, targetBox,
					targetVelocity);
			double straightClosest = closestApproach(from, straight.velocity(), profile, targetBox,
					targetVelocity);
			double lead = leaded.aimPoint().m_82554_(targetCenter);
			// This is the same drift formula ShotProbe uses, so both tests measure lead the same
			// way.
			double drift = targetVelocity.m_165924_() * (leaded.flightTicks() - 1);

			// A crossing returns exactly 0, so any larger value means the solved path never
			// entered the inflated box.
			if (leadedClosest > 0.05D) {
				helper.m_177284_(profile.id() + ": the solved shot does not really intercept: closest="
						+ leadedClosest + " blocks, flight=" + leaded.flightTicks() + " ticks, lead=" + lead);
				return;
			}
			// If aiming straight came that close, the scenario proves nothing about leading.
			if (straightClosest < drift * 0.5D) {
				helper.m_177284_(profile.id() + ": the straight aimed shot reaches the target as well (closest="
						+ straightClosest + " against a drift of " + drift + "), so this scenario can not tell the intercept from a straight line");
				return;
			}

			FensaTor.LOGGER.info("[BallisticsTest] {}: flight={} ticks, lead={} blocks, solved closest={}, straight closest={}, drift={}",
					profile.id(), leaded.flightTicks(), lead, leadedClosest, straightClosest, drift);
		}
		helper.m_177412_();
	}

	/**
	 * Simulates a shot tick by tick and returns how close it comes to the centre of the moving
	 * target's box, or 0 when it passes through the slightly inflated box.
	 */
	private static double closestApproach(Vec3 from, Vec3 velocity, MovingTargetBallistics.ProjectileProfile profile,
			AABB box, Vec3 targetVelocity) {
		Vec3 position = from;
		Vec3 motion = velocity;
		double closest = Double.MAX_VALUE;
		for (int tick = 1; tick <= profile.maxFlightTicks(); tick++) {
			Vec3 next = position.m_82549_(motion);
			// At tick t the target has moved t times its velocity. The 0.3 margin matches
			// HIT_INFLATE, so this pure check uses the same box as the live scenarios.
			AABB future = box.m_82383_(targetVelocity.m_82490_(tick)).m_82400_(0.3D);
			// The whole segment of this tick is tested, because a fast shot can cross the box
			// between two sampled positions.
			if (future.m_82371_(position, next).isPresent()) {
				return 0.0D;
			}
			closest = Math.min(closest, future.m_82399_().m_82554_(next));
			position = next;
			// Drag is applied before gravity is subtracted. The first tick moves with the launch
			// velocity unchanged.
			motion = new Vec3(motion.f_82479_ * profile.drag(),
					motion.f_82480_ * profile.drag() - profile.gravity(), motion.f_82481_ * profile.drag());
		}
		// Stays Double.MAX_VALUE when maxFlightTicks is below 1.
		return closest;
	}

	// -----------------------------------------------------------------------------------------
	// guidance: a dodged shot must be corrected, and an on-course arrow must be left alone
	// -----------------------------------------------------------------------------------------

	@GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "sweatlord_ballistics", m_177042_ = 400)
	public static void guidanceHelpsAgainstADodgeAndLeavesAnOnCourseShotAlone(GameTestHelper helper) {
		final Site site = openSite(helper, 300, 240);
		final SweatlordSteveEntity shooter = spawnShooter(site, helper);
		final Cow target = spawnTarget(site, helper);

		if (shooter == null || target == null) {
			return;
		}

		GuidanceProbe probe = new GuidanceProbe(helper, shooter, target);
		helper.m_177423_(() -> {
			try {
				probe.tick();
			} finally {
				if (probe.judged) {
					releaseSite(site);
				}
			}
		});
	}

	/** The geometry of the dodge test and nothing else's: a strafe and three shots from one site. */
	private static final class GuidanceProbe {
		/**
		 * Timeline: dodge pair on tick 20, dodge phase through tick 50, on-course shot on tick 70,
		 * verdict on tick 110.
		 */
		private static final int DODGE_TICK = 20;
		private static final int ON_COURSE_TICK = 70;
		private static final int PHASE_TICKS = 30;
		private static final int JUDGE_TICK = 110;
		/** How much closer the corrected shot must come than the unguided control. */
		private static final double MIN_HELP = 0.20D;
		/** Closest distance at which a shot counts as arrived. */
		private static final double ARRIVAL_DISTANCE = 0.75D;

		private final GameTestHelper helper;
		private final SweatlordSteveEntity shooter;
		private final Cow target;
		private final float healthBefore;
		/** Health of the target right before the on-course shot is fired. */
		private float healthAtOnCourse;

		private int ticks;
		/**
		 * Double.MAX_VALUE until the matching arrow exists and is sampled. describe prints it as
		 * "never near".
		 */
		private double controlClosest = Double.MAX_VALUE;
		private double guidedClosest = Double.MAX_VALUE;
		private double onCourseClosest = Double.MAX_VALUE;
		private double maxTurnedOnTheDodge;
		private double maxTurnedOnCourse;
		private Arrow control;
		private Arrow guided;
		private Arrow onCourse;
		private boolean judged;

		GuidanceProbe(GameTestHelper helper, SweatlordSteveEntity shooter, Cow target) {
			this.helper = helper;
			this.shooter = shooter;
			this.target = target;
			this.healthBefore = target.m_21223_();
		}

		void tick() {
			if (judged) {
				return;
			}
			ticks++;

			// The strafe only starts on tick 21. The dodge pair fired on tick 20 is aimed at a
			// standing target, which starts moving right after the launch.
			if (ticks > DODGE_TICK) {
				strafe(target, TARGET_SPEED);
			}

			if (ticks == DODGE_TICK) {
				fireTheDodge();
			}
			if (ticks == ON_COURSE_TICK) {
				fireTheOnCourseShot();
			}

			if (control != null) {
				controlClosest = Math.min(controlClosest, closest(control));
			}
			if (guided != null) {
				guidedClosest = Math.min(guidedClosest, closest(guided));
			}
			if (onCourse != null) {
				onCourseClosest = Math.min(onCourseClosest, closest(onCourse));
			}
			for (MovingTargetBallistics.GuidedShot shot : shooter.guidedShots()) {
				// Turns during the dodge phase are charged to the dodged shot, later ones to the
				// on-course shot.
				if (ticks <= DODGE_TICK + PHASE_TICKS) {
					maxTurnedOnTheDodge = Math.max(maxTurnedOnTheDodge, shot.turnedDegrees());
				} else {
					maxTurnedOnCourse = Math.max(maxTurnedOnCourse, shot.turnedDegrees());
				}
			}

			if (ticks >= JUDGE_TICK) {
				judge();
			}
		}

		/**
		 * Two identical shots aimed straight at where the target is: an unguided control and a
		 * guided one. Nothing but the guidance can separate their outcomes.
		 */
		private void fireTheDodge() {
			AABB box = target.m_20191_();
			Vec3 velocity = MovingTargetBallistics.solveAim(
					ProjectileBallistics.eyeOf(shooter), box.m_82399_(), Vec3.f_82478_, box,
					MovingTargetBallistics.ProjectileProfile.BOW);
			if (velocity == null) {
				judged = true;
				helper.m_177284_("the straight aim of the dodge scenario could not even be solved");
				return;
			}
			// Both arrows get the same velocity on the same tick from the same shooter. Only the
			// attach call differs between them.
			control = fire(velocity, false);
			guided = fire(velocity, true);
		}

		private void fireTheOnCourseShot() {
			AABB box = target.m_20191_();
			Vec3 velocity = MovingTargetBallistics.solveAim(
					ProjectileBallistics.eyeOf(shooter), box.m_82399_(), target.m_20184_(), box,
					MovingTargetBallistics.ProjectileProfile.BOW);
			if (velocity == null) {
				judged = true;
				helper.m_177284_("the on course shot of the guidance scenario could not be solved");
				return;
			}
			healthAtOnCourse = target.m_21223_();
			onCourse = fire(velocity, true);
		}

		private Arrow fire(Vec3 velocity, boolean guided) {
			Arrow arrow = new Arrow(shooter.m_9236_(), shooter);
			arrow.m_6686_(velocity.f_82479_, velocity.f_82480_, velocity.f_82481_,
					(float) velocity.m_82553_(), 0.0F);
			shooter.m_9236_().m_7967_(arrow);
			if (guided) {
				MovingTargetBallistics.attach(shooter, arrow, target,
						MovingTargetBallistics.ProjectileProfile.BOW);
			}
			return arrow;
		}

		private double closest(Arrow arrow) {
			return target.m_20191_().m_82399_().m_82554_(arrow.m_20182_());
		}

		private void judge() {
			judged = true;
			if (control == null || guided == null || onCourse == null) {
				helper.m_177284_("one of the phases of the guidance scenario never fired");
				return;
			}
			// If the unguided control came within 1 block anyway, the dodge cannot separate
			// correction from chance.
			if (controlClosest < 1.0D) {
				helper.m_177284_("the unguided control of the dodge scenario came within " + describe(controlClosest)
						+ " blocks anyway, so the dodge was too small to tell the correction from luck");
				return;
			}
			// Example: a control closest of 2.00 requires the guided shot to reach 1.80 or closer.
			if (guidedClosest > controlClosest - MIN_HELP) {
				helper.m_177284_("the corrected shot came no closer than " + describe(guidedClosest)
						+ " blocks to a target that dodged, while the unguided control of the very same launch"
						+ " was at " + describe(controlClosest) + " blocks: the correction did not help");
				return;
			}
			if (maxTurnedOnTheDodge <= 0.3D) {
				helper.m_177284_("the correction never turned the dodged shot at all ("
						+ describe(maxTurnedOnTheDodge) + " degrees), so the arrival above had another cause");
				return;
			}
			// 0.01 of slack over the 12.0 budget named in the message.
			if (maxTurnedOnTheDodge > 12.01D) {
				helper.m_177284_("the correction turned the dodged shot by " + describe(maxTurnedOnTheDodge)
						+ " degrees, which is more than the total budget of this round (12.0): that is a missile, not a nudge");
				return;
			}
			// Any turn above zero fails here, because this shot was solved with the target's real
			// motion.
			if (maxTurnedOnCourse > 0.0D) {
				helper.m_177284_("a shot that was solved for the real motion of its target was still steered by "
						+ describe(maxTurnedOnCourse) + " degrees, so the correction meddles with shots that are on course already");
				return;
			}
			// The honest shot itself has to land a real damage tick.
			if (target.m_21223_() >= healthAtOnCourse) {
				helper.m_177284_("the untouched shot did not even hit a target that kept its course (closest "
						+ describe(onCourseClosest) + " blocks), so the flight above was not a working shot");
				return;
			}
			if (onCourseClosest > ARRIVAL_DISTANCE && target.m_21223_() >= healthBefore) {
				helper.m_177284_("the shot that was solved for the real motion of its strafing target still did not arrive"
						+ " (closest " + describe(onCourseClosest) + " blocks), so the intercept of this round does not work"
						+ " where it has to");
				return;
			}
			FensaTor.LOGGER.info("[BallisticsTest] the correction helped a dodged shot"
					+ " ({} -> {} blocks, turned {} degrees) and left an on course shot untouched (closest {} blocks)",
					describe(controlClosest), describe(guidedClosest), describe(maxTurnedOnTheDodge),
					describe(onCourseClosest));
			helper.m_177412_();
		}

		private static String describe(double value) {
			// Double.MAX_VALUE is the never-sampled value of the closest trackers.
			return value == Double.MAX_VALUE ? "never near" : String.format(Locale.ROOT, "%.2f", value);
		}
	}

	// -----------------------------------------------------------------------------------------
	// the moving-target shot itself
	// -----------------------------------------------------------------------------------------

	private static final class ShotProbe {
		private static final int SHOT_TICK = 20;
		private static final int WATCH_TICKS = 60;
		/** The margin of the hit box every solved aim point is judged with: it must reach THIS box. */
		private static final double HIT_INFLATE = 0.3D;
		private static final double EGG_REACH_DISTANCE = 0.75D;

		private final GameTestHelper helper;
		private final SweatlordSteveEntity shooter;
		private final Cow target;
		private final MovingTargetBallistics.ProjectileProfile profile;
		private final boolean shootingWhileWalking;

		private int ticks;
		private boolean fired;
		private boolean lateralMotion;
		private double drift;
		private float healthBefore;
		private Projectile shot;
		private Vec3 lastPosition;
		private double targetZAtShot;
		private double targetMoved;
		private double closest = Double.MAX_VALUE;
		private boolean touched;
		private boolean judged;

		ShotProbe(GameTestHelper helper, ServerLevel level, SweatlordSteveEntity shooter, Cow target,
				MovingTargetBallistics.ProjectileProfile profile, boolean shootingWhileWalking) {
			this.helper = helper;
			this.shooter = shooter;
			this.target = target;
			this.profile = profile;
			this.shootingWhileWalking = shootingWhileWalking;
		}

		void tick() {
			if (judged) {
				return;
			}
			ticks++;

			if (shootingWhileWalking) {
				strafe(shooter, SHOOTER_SPEED);
			}
			strafe(target, TARGET_SPEED);

			if (ticks == SHOT_TICK) {
				fire();
			}
			track();

			// Judged once, on tick 81, after WATCH_TICKS of tracking from the shot on tick 20.
			if (fired && ticks > SHOT_TICK + WATCH_TICKS) {
				judge();
			}
		}

		private void fire() {
			fired = true;
			healthBefore = target.m_21223_();
			// The drift and the lateral check must run before the projectile exists. They judge
			// the target's motion at the moment of the launch.
			drift = driftOverTheFlight();
			Vec3 motion = target.m_20184_();
			// This reads the motion that strafe set earlier in this same tick. A velocity of 0.30
			// along Z and 0 along X passes the bounds of at least 0.15 on Z and at most 0.10 on X.
			lateralMotion = Math.abs(motion.f_82481_) >= 0.15D && Math.abs(motion.f_82479_) <= 0.10D;
			if (profile == MovingTargetBallistics.ProjectileProfile.BOW) {
				shot = PlayerLikeActions.shootArrow(shooter, target);
			} else if (profile == MovingTargetBallistics.ProjectileProfile.EGG) {
				shot = PlayerLikeActions.throwEgg(shooter, target);
			} else {
				shot = PlayerLikeActions.throwTrident(shooter, target);
			}
			// Recorded after the launch, so targetMoved counts only movement during the flight.
			targetZAtShot = target.m_20189_();
			lastPosition = shot.m_20182_();
		}

		/**
		 * Approximated with the flight time of this very solution: the drift a straight aimed
		 * shot would have missed by.
		 */
		private double driftOverTheFlight() {
			AABB box = target.m_20191_();
			MovingTargetBallistics.Solution solution = MovingTargetBallistics.solve(
					ProjectileBallistics.eyeOf(shooter), box.m_82399_(), target.m_20184_(), box,
					profile);
			int flight = solution == null ? 0 : solution.flightTicks();
			// The first flight tick is not counted. For example, 11 ticks at 0.30 gives 0.30 * 10
			// = 3.0 blocks. REQUIRED_DRIFT of 1.5 needs a flight of at least 6 ticks at this
			// speed. A null solution gives 0.
			return target.m_20184_().m_165924_() * Math.max(0, flight - 1);
		}

		private void track() {
			if (shot == null) {
				return;
			}
			Vec3 position = shot.m_20182_();
			// contact with the slightly inflated hit box anywhere along the path of the last tick
			if (target.m_20191_().m_82400_(HIT_INFLATE).m_82371_(lastPosition, position).isPresent()) {
				touched = true;
			}
			targetMoved = Math.max(targetMoved, Math.abs(target.m_20189_() - targetZAtShot));
			closest = Math.min(closest, target.m_20191_().m_82399_().m_82554_(position));
			lastPosition = position;
		}

		private void judge() {
			judged = true;
			if (!fired || shot == null) {
				helper.m_177284_("the scenario never fired a shot: " + profile.id());
				return;
			}
			if (!lateralMotion) {
				helper.m_177284_("the target did not strafe across the line of the shot, so the scenario proves nothing"
						+ " about the intercept: velocity=" + target.m_20184_());
				return;
			}
			if (drift < REQUIRED_DRIFT) {
				helper.m_177284_("the drift of the target during the flight was only " + describe(drift)
						+ " blocks (required " + REQUIRED_DRIFT + "), so a straight aimed shot could have hit just"
						+ " as well and the intercept is not being tested");
				return;
			}
			// This checks that the position actually changed, not only the velocity the target was
			// given.
			if (targetMoved < REQUIRED_DRIFT) {
				helper.m_177284_("the target was given a velocity of " + target.m_20184_() + " but really moved only "
						+ describe(targetMoved) + " blocks during the flight, so the scenario is not a strafing"
						+ " target at all");
				return;
			}

			boolean damaged = target.m_21223_() < healthBefore;
			// closest is measured to the box centre and EGG_REACH_DISTANCE applies to every
			// profile. Only the egg verdict relies on arrived.
			boolean arrived = touched || closest <= EGG_REACH_DISTANCE;
			// An egg does no damage: arriving at the target is the hit.
			boolean hit = profile == MovingTargetBallistics.ProjectileProfile.EGG ? arrived : damaged;

			if (!hit) {
				helper.m_177284_("the " + profile.id() + " did not reach a target that strafed " + describe(drift)
						+ " blocks during the flight: touched=" + touched + ", closest=" + describe(closest)
						+ " blocks, damaged=" + damaged + ", shooterWalked=" + shootingWhileWalking
						+ ", range=" + describe(shooter.m_20270_(target)) + " | " + shooter.getDebugState());
				return;
			}
			FensaTor.LOGGER.info("[BallisticsTest] {} reached a moving target: drift={} blocks, closest={}, damaged={}, shooterWalked={}",
					profile.id(), describe(drift), describe(closest), damaged, shootingWhileWalking);
			helper.m_177412_();
		}

		private static String describe(double value) {
			return value == Double.MAX_VALUE ? "never near" : String.format(Locale.ROOT, "%.2f", value);
		}
	}
}
