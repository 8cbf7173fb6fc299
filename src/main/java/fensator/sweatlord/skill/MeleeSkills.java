/*
 * Holds two melee skills that the skill framework drives through canStart, start, tick,
 * shouldContinue and stop. SwordMeleeSkill chases the target until PlayerLikeActions.canMelee
 * holds, then brakes and queues a swing. The swing lands after a two-tick windup, swings are
 * spaced twelve ticks apart, and a swing may open with a jump. AxeShieldBreakSkill has priority 70
 * against the sword's 30 and may take over from a running sword skill. It swaps to the axe, swings
 * once and calls ShieldBreak.smash when that hit was blocked; its stop puts the sword back.
 */
package fensator.sweatlord.skill;

import net.minecraft.world.entity.LivingEntity;

import fensator.attack.ShieldBreak;
import fensator.entity.SweatlordSteveEntity;
import fensator.sweatlord.CombatContext;
import fensator.sweatlord.PlayerLikeActions;
import fensator.sweatlord.SweatlordCombatState;
import fensator.sweatlord.SweatlordSkill;

/**
 * Melee skill implementations.
 */
public final class MeleeSkills {

	private MeleeSkills() {
	}

	/**
	 * Standard melee attack. Steve walks towards the target when it is not inside reach.
	 */
	public static final class SwordMeleeSkill extends SweatlordSkill {

		/**
		 * Ticks between queuing one swing and queuing the next; swingCooldown counts this down
		 * once per tick.
		 */
		public static final int ATTACK_COOLDOWN_TICKS = 12;

		/**
		 * Jump attacks are tried only within this many blocks of the target, tighter than the
		 * reach-plus-2.5 start test.
		 */
		private static final double JUMP_ATTACK_DISTANCE = 3.5;

		private int swingCooldown;
		/**
		 * Ticks left before a queued swing lands; 0 means no swing is queued.
		 */
		private int windup;
		private boolean critSwing;

		@Override
		public String name() {
			return "sword_melee";
		}

		@Override
		public SweatlordCombatState state() {
			return SweatlordCombatState.MELEE_COMBAT;
		}

		@Override
		public int priority() {
			return 30;
		}

		@Override
		public int cooldownTicks() {
			// Only one tick after stop; the swing rhythm is paced by swingCooldown instead.
			return 1;
		}

		@Override
		public boolean canStart(SweatlordSteveEntity mob, CombatContext ctx) {
			if (!ctx.hasTarget() || !ctx.lineOfSight()) {
				return false;
			}

			// With a reach of 3 the skill starts within 5.5 blocks, and shouldContinue keeps it
			// running out to 7.0, so a target drifting slightly away does not end it at once.
			return ctx.distance() <= mob.attackReach() + 2.5;
		}

		@Override
		public void start(SweatlordSteveEntity mob, CombatContext ctx) {
			// Zeroing swingCooldown lets the first swing be queued on the first tick in reach.
			this.swingCooldown = 0;
			this.windup = 0;
			this.critSwing = false;

			mob.loadout().equipSword();
		}

		@Override
		public void tick(SweatlordSteveEntity mob, CombatContext ctx) {
			LivingEntity target = ctx.target();
			if (target == null) {
				return;
			}

			mob.m_21563_().m_24960_(target, 30.0F, 30.0F);

			// Counted down even during a windup, so the 12 ticks run from the moment the swing was
			// queued.
			if (this.swingCooldown > 0) {
				this.swingCooldown--;
			}

			if (this.windup > 0) {
				this.windup--;
				// Reach is checked again when the windup ends; if the target stepped away the hit
				// is dropped, but swingCooldown keeps running.
				if (this.windup == 0 && PlayerLikeActions.canMelee(mob, target)) {
					PlayerLikeActions.meleeAttack(mob, target);
				}
				return;
			}

			if (!PlayerLikeActions.canMelee(mob, target)) {
				// Out of reach: move towards the target, with 1.2 as the speed argument, and leave
				// the swing logic to a later tick.
				mob.m_21573_().m_5624_(target, 1.2);
				return;
			}

			PlayerLikeActions.brake(mob);

			if (this.swingCooldown > 0) {
				return;
			}

			if (wantsJumpAttack(mob, ctx)) {
				mob.m_21569_().m_24901_();
				this.critSwing = true;
			}

			// Trace: a swing queued on tick t lands on tick t+2 when windup reaches 0, and
			// swingCooldown reaches 0 again on tick t+12, when the next swing is queued.
			this.windup = 2;
			this.swingCooldown = ATTACK_COOLDOWN_TICKS;
		}

		private boolean wantsJumpAttack(SweatlordSteveEntity mob, CombatContext ctx) {
			// A jump is wanted only from the ground, with no bad ground ahead, and within 3.5
			// blocks.
			if (!mob.m_20096_() || ctx.badGroundAhead() || ctx.distance() > JUMP_ATTACK_DISTANCE) {
				return false;
			}

			// Tests the mob's box shifted up 1.2 blocks with the level's m_45756_; the jump
			// happens only when that returns true.
			return mob.m_9236_().m_45756_(mob, mob.m_20191_().m_82386_(0.0, 1.2, 0.0));
		}

		@Override
		public boolean shouldContinue(SweatlordSteveEntity mob, CombatContext ctx) {
			if (!ctx.hasTarget() || !ctx.lineOfSight()) {
				return false;
			}

			return ctx.distance() <= mob.attackReach() + 4.0;
		}

		@Override
		public void stop(SweatlordSteveEntity mob) {
			beginCooldown();
			// Clearing windup means no pending swing survives into the next run.
			this.windup = 0;
			this.critSwing = false;
		}
	}

	/**
	 * Axe swing at a target that is really blocking with a shield. A blocked hit smashes the
	 * shield through {@link fensator.attack.ShieldBreak#smash}.
	 */
	public static final class AxeShieldBreakSkill extends SweatlordSkill {

		/**
		 * Ticks from start to the single swing; the skill ends once this count reaches 0.
		 */
		private static final int SWING_WINDUP_TICKS = 2;

		private int windup;

		@Override
		public String name() {
			return "axe_shield_break";
		}

		@Override
		public SweatlordCombatState state() {
			return SweatlordCombatState.MELEE_COMBAT;
		}

		@Override
		public int priority() {
			return 70;
		}

		@Override
		public int cooldownTicks() {
			return 24;
		}

		@Override
		public boolean canStart(SweatlordSteveEntity mob, CombatContext ctx) {
			// Needs the target's shield up and the target already in melee reach; this skill never
			// moves towards the target.
			return ctx.targetShieldUp() && ctx.hasTarget() && ctx.lineOfSight()
					&& PlayerLikeActions.canMelee(mob, ctx.target());
		}

		@Override
		public void start(SweatlordSteveEntity mob, CombatContext ctx) {
			this.windup = SWING_WINDUP_TICKS;

			PlayerLikeActions.brake(mob);
			mob.loadout().equipAxe();
			mob.brain().log("axe shield break: the target really holds a shield up in reach");
		}

		@Override
		public void tick(SweatlordSteveEntity mob, CombatContext ctx) {
			LivingEntity target = ctx.target();
			if (target == null) {
				return;
			}

			// Turns to face the target on every tick, including during the windup.
			PlayerLikeActions.faceTowards(mob, target.m_20182_());

			if (this.windup <= 0) {
				return;
			}

			this.windup--;
			if (this.windup != 0) {
				return;
			}

			if (PlayerLikeActions.canMelee(mob, target)) {
				// Sampled before meleeAttack, so it describes the shield state the hit met rather
				// than the state after it.
				boolean wasBlocking = CombatContext.isReallyBlocking(target)
						&& target.m_21275_(mob.m_269291_().m_269333_(mob));

				PlayerLikeActions.meleeAttack(mob, target);

				// Smashes only when the hit was blocked and m_6084_ still holds for the target
				// after the hit.
				if (wasBlocking && target.m_6084_()) {
					ShieldBreak.smash(target, mob);
					mob.brain().log("axe shield break: the shield of the target was smashed");
				}
			}
		}

		@Override
		public boolean shouldContinue(SweatlordSteveEntity mob, CombatContext ctx) {
			// With a windup of 2 this allows exactly two ticks: the swing lands on the second,
			// windup reaches 0 and the skill ends.
			return this.windup > 0 && ctx.hasTarget();
		}

		@Override
		public boolean mayTakeOver(SweatlordSkill running) {
			// True only when the running skill is a SwordMeleeSkill.
			return running instanceof SwordMeleeSkill;
		}

		@Override
		public void stop(SweatlordSteveEntity mob) {
			beginCooldown();
			this.windup = 0;
			// Restores the default melee item after the axe swing.
			mob.loadout().equipSword();
		}
	}
}
