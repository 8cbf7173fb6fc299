/*
 * Holds three ranged skills. Each owns a RangedCombatLocomotion ticked with its own Band. In
 * start, each skill opens a round with the mob's rangedRounds tracker and then registers every
 * projectile it fires under that round. BowAttackSkill draws for 20 ticks and fires one arrow,
 * recording how far it aimed ahead of the target. TridentAttackSkill throws once on tick 6 and
 * stays active until tick 20. EggBurstSkill throws 5 to 7 eggs, one every 2 ticks. All three need
 * a visible target at least 5 blocks away to start, and each stop begins the cooldown and restores
 * the sword-and-shield grip.
 */
package fensator.sweatlord.skill;

import net.minecraft.world.entity.LivingEntity;

import fensator.entity.SweatlordSteveEntity;
import fensator.sweatlord.CombatContext;
import fensator.sweatlord.MovingTargetBallistics;
import fensator.sweatlord.PlayerLikeActions;
import fensator.sweatlord.ProjectileBallistics;
import fensator.sweatlord.RangedAttackRoundTracker;
import fensator.sweatlord.RangedCombatLocomotion;
import fensator.sweatlord.SweatlordCombatState;
import fensator.sweatlord.SweatlordSkill;

/**
 * Ranged skill implementations.
 */
public final class RangedSkills {

	private RangedSkills() {
	}

	/** Steve draws the bow and shoots one arrow at the target. */
	public static final class BowAttackSkill extends SweatlordSkill {

		private static final float INACCURACY = 1.0F;

		/**
		 * Ticks the bow has been drawn without a break; reset to 0 whenever the draw is found
		 * stopped.
		 */
		private int drawTicks;
		/**
		 * Set once the arrow is fired; shouldContinue then ends the skill.
		 */
		private boolean released;
		private double aimLead;
		/**
		 * Round id from beginRound, handed back when the projectile is registered.
		 */
		private int round;
		private final RangedCombatLocomotion locomotion = new RangedCombatLocomotion();

		@Override
		public String name() {
			return "bow_attack";
		}

		@Override
		public SweatlordCombatState state() {
			return SweatlordCombatState.RANGED_COMBAT;
		}

		@Override
		public int priority() {
			return 50;
		}

		@Override
		public int cooldownTicks() {
			return 30;
		}

		@Override
		public boolean canStart(SweatlordSteveEntity mob, CombatContext ctx) {
			return ctx.hasTarget() && ctx.lineOfSight()
					&& ctx.distance() >= 5.0;
		}

		@Override
		public void start(SweatlordSteveEntity mob, CombatContext ctx) {
			this.drawTicks = 0;
			this.released = false;
			this.aimLead = 0.0;
			// Opens a bow round expecting one projectile, stamped with the level's m_46467_ value.
			this.round = mob.brain().rangedRounds().beginRound(ctx.target(),
					RangedAttackRoundTracker.Kind.BOW, 1, mob.m_9236_().m_46467_());

			PlayerLikeActions.brake(mob);
			mob.loadout().equipBow();
			// The draw begins in start so the first tick can already count it.
			PlayerLikeActions.startUsingMainHand(mob);
		}

		@Override
		public void tick(SweatlordSteveEntity mob, CombatContext ctx) {
			LivingEntity target = ctx.target();
			if (target == null) {
				return;
			}

			this.locomotion.tick(mob, ctx, RangedCombatLocomotion.Band.BOW);

			// If the draw has stopped for any reason, re-equip the bow, draw again and restart the
			// 20-tick count.
			if (!mob.isDrawingBow()) {
				mob.loadout().equipBow();
				PlayerLikeActions.startUsingMainHand(mob);
				this.drawTicks = 0;
				return;
			}

			this.drawTicks++;
			// Fires on the 20th consecutive drawing tick; a draw broken at tick 15 starts again
			// from 0.
			if (this.drawTicks < 20) {
				return;
			}

			// The lead is kept for lastLeadBlocks; shootArrow receives only the mob and the
			// target.
			this.aimLead = aimLeadBlocks(mob, target);
			mob.brain().rangedRounds().registerProjectile(this.round,
					PlayerLikeActions.shootArrow(mob, target));
			PlayerLikeActions.stopUsing(mob);
			this.released = true;
		}

		/**
		 * Blocks between the predicted aim point and the target's current centre; 0 when no
		 * solution is found.
		 */
		private static double aimLeadBlocks(SweatlordSteveEntity mob, LivingEntity target) {
			MovingTargetBallistics.Solution solution = MovingTargetBallistics.solve(
					ProjectileBallistics.eyeOf(mob), target.m_20191_().m_82399_(),
					target.m_20184_(), target.m_20191_(),
					MovingTargetBallistics.ProjectileProfile.BOW);
			return solution == null ? 0.0
					: solution.aimPoint().m_82554_(target.m_20191_().m_82399_());
		}

		public RangedCombatLocomotion locomotion() {
			return this.locomotion;
		}

		@Override
		public boolean shouldContinue(SweatlordSteveEntity mob, CombatContext ctx) {
			// One arrow per run: once released the skill ends even with the target still in range.
			if (this.released) {
				return false;
			}
			if (!ctx.hasTarget() || !ctx.lineOfSight()) {
				return false;
			}
			// Continues down to 3.0 blocks although it needs 5.0 to start, so a target closing in
			// a little does not cut the draw short.
			return ctx.distance() >= 3.0;
		}

		@Override
		public void stop(SweatlordSteveEntity mob) {
			beginCooldown();
			PlayerLikeActions.stopUsing(mob);
			mob.loadout().equipCombatGrip();
		}

		/** The blocks the last shot led the moving target by. */
		public double lastLeadBlocks() {
			return this.aimLead;
		}

		@Override
		public boolean holdsBody(SweatlordSteveEntity mob) {
			// Reports the body as held for exactly as long as the bow draw lasts.
			return mob.isDrawingBow();
		}
	}

	/**
	 * Throws the trident once after a short windup.
	 */
	public static final class TridentAttackSkill extends SweatlordSkill {

		/**
		 * The throw comes on tick 6, after which the skill lingers until tick 20 while locomotion
		 * keeps running.
		 */
		private static final int THROW_WINDUP_TICKS = 6;
		private static final int HOLD_TICKS = 20;

		private int ticks;
		private boolean thrown;
		private int round;
		private final RangedCombatLocomotion locomotion = new RangedCombatLocomotion();

		@Override
		public String name() {
			return "trident_attack";
		}

		@Override
		public SweatlordCombatState state() {
			return SweatlordCombatState.RANGED_COMBAT;
		}

		@Override
		public int priority() {
			return 45;
		}

		@Override
		public int cooldownTicks() {
			return 90;
		}

		@Override
		public boolean canStart(SweatlordSteveEntity mob, CombatContext ctx) {
			return ctx.hasTarget() && ctx.lineOfSight()
					&& ctx.distance() >= 5.0;
		}

		@Override
		public void start(SweatlordSteveEntity mob, CombatContext ctx) {
			this.ticks = 0;
			this.thrown = false;
			this.round = mob.brain().rangedRounds().beginRound(ctx.target(),
					RangedAttackRoundTracker.Kind.TRIDENT, 1, mob.m_9236_().m_46467_());

			PlayerLikeActions.brake(mob);
			mob.loadout().equipTrident();
		}

		@Override
		public void tick(SweatlordSteveEntity mob, CombatContext ctx) {
			LivingEntity target = ctx.target();
			if (target == null) {
				return;
			}

			// Counts from 1 on the first tick with a target; ticks without a target are not
			// counted.
			this.ticks++;

			this.locomotion.tick(mob, ctx, RangedCombatLocomotion.Band.TRIDENT);

			// The thrown flag stops a second throw on ticks 7 to 19.
			if (!this.thrown && this.ticks >= THROW_WINDUP_TICKS) {
				mob.brain().rangedRounds().registerProjectile(this.round,
						PlayerLikeActions.throwTrident(mob, target));
				mob.swingMainHand();
				this.thrown = true;
				return;
			}
		}

		@Override
		public boolean shouldContinue(SweatlordSteveEntity mob, CombatContext ctx) {
			// Ends when ticks reaches 20, whatever the line of sight or distance.
			return this.ticks < HOLD_TICKS && ctx.hasTarget();
		}

		@Override
		public void stop(SweatlordSteveEntity mob) {
			beginCooldown();
			mob.loadout().equipCombatGrip();
		}

		public RangedCombatLocomotion locomotion() {
			return this.locomotion;
		}
	}

	/**
	 * Throws a burst of 5-7 eggs at the target.
	 */
	public static final class EggBurstSkill extends SweatlordSkill {

		public static final int MIN_EGGS = 5;
		public static final int MAX_EGGS = 7;

		private static final int TICKS_BETWEEN_EGGS = 2;

		private final RangedCombatLocomotion locomotion = new RangedCombatLocomotion();
		private int eggs;
		private int thrown;
		private int ticks;
		private int round;

		@Override
		public String name() {
			return "egg_burst";
		}

		@Override
		public SweatlordCombatState state() {
			return SweatlordCombatState.RANGED_COMBAT;
		}

		@Override
		public int priority() {
			return 40;
		}

		@Override
		public int cooldownTicks() {
			return 120;
		}

		@Override
		public boolean canStart(SweatlordSteveEntity mob, CombatContext ctx) {
			return ctx.hasTarget() && ctx.lineOfSight()
					&& ctx.distance() >= 5.0;
		}

		@Override
		public void start(SweatlordSteveEntity mob, CombatContext ctx) {
			// The added term is drawn with bound 3 (MAX_EGGS - MIN_EGGS + 1), giving the 5 to 7
			// range the constants name.
			this.eggs = MIN_EGGS + mob.m_217043_().m_188503_(MAX_EGGS - MIN_EGGS + 1);
			this.thrown = 0;
			this.ticks = 0;
			// The round expects as many projectiles as eggs were rolled.
			this.round = mob.brain().rangedRounds().beginRound(ctx.target(),
					RangedAttackRoundTracker.Kind.EGG_BURST, this.eggs, mob.m_9236_().m_46467_());

			PlayerLikeActions.brake(mob);
			mob.loadout().equipEggs();
			mob.brain().log("egg burst: " + this.eggs + " eggs");
		}

		@Override
		public void tick(SweatlordSteveEntity mob, CombatContext ctx) {
			LivingEntity target = ctx.target();
			if (target == null) {
				return;
			}

			this.ticks++;

			this.locomotion.tick(mob, ctx, RangedCombatLocomotion.Band.EGG);

			// Throws on even ticks: with 5 eggs, on ticks 2, 4, 6, 8 and 10, after which
			// shouldContinue ends the skill.
			if (this.ticks % TICKS_BETWEEN_EGGS == 0 && this.thrown < this.eggs) {
				mob.brain().rangedRounds().registerProjectile(this.round,
						PlayerLikeActions.throwEgg(mob, target));
				this.thrown++;
				return;
			}
		}

		@Override
		public boolean shouldContinue(SweatlordSteveEntity mob, CombatContext ctx) {
			// Sight and distance are not rechecked here; only losing the target cuts a burst
			// short.
			return this.thrown < this.eggs && ctx.hasTarget();
		}

		@Override
		public void stop(SweatlordSteveEntity mob) {
			beginCooldown();
			mob.loadout().equipCombatGrip();
		}

		/**
		 * Eggs thrown in the current or most recent burst; only start resets it.
		 */
		public int thrownEggs() {
			return this.thrown;
		}

		public RangedCombatLocomotion locomotion() {
			return this.locomotion;
		}
	}
}
