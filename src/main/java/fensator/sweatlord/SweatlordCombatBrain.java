package fensator.sweatlord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import fensator.FensaTor;
import fensator.entity.HumanCombatantTargeting;
import fensator.entity.SweatlordSteveEntity;
import fensator.sweatlord.skill.MeleeSkills;
import fensator.sweatlord.skill.RangedSkills;
import fensator.sweatlord.skill.SupportSkills;
import fensator.sweatlord.skill.WaterBucketClutch;

/**
 * Brain of the Sweatlord. The priority stack, strongest first:
 *
 * <pre>
 * 1 emergency      MLG Clutch / Extinguish Fire        priority 110/100
 * 2 retreat        heal                                priority  90
 * 3 prebuff        Enchanted Golden Apple opener       priority  80
 * 4 shield break   axe                                 priority  70
 * 5 pearl          offensive pearl gap-closer          priority  60
 * 6 ranged         bow                                 priority  50
 *                  trident                             priority  45
 *                  egg burst                           priority  40
 * 7 melee          sword                               priority  30
 * 8 default        keep the ranged/melee band, find the enemy
 * </pre>
 *
 * Every tick each ready skill says whether it can start right now, and
 * the highest priority that can starts. The brain owns timing; skills own
 * one behaviour each.
 */
public final class SweatlordCombatBrain {

	/**
	 * Counted from lastEnemySeenTick, so the encounter ends only after 240 game ticks, 12 seconds
	 * at 20 ticks per second, with no target at all.
	 */
	public static final int ENCOUNTER_TIMEOUT_TICKS = 240;

	public static final float RETREAT_HEALTH_RATIO = 0.32F;
	public static final float REENGAGE_HEALTH_RATIO = 0.7F;
	public static final double TARGET_SEARCH_RANGE = 32.0;

	/** Skill priorities; the higher one wins. */
	public static final int PRIORITY_RETREAT = 90;
	public static final int PRIORITY_PREBUFF = 80;
	public static final int PRIORITY_SHIELD_BREAK = 70;
	public static final int PRIORITY_PEARL = 60;
	public static final int PRIORITY_BOW = 50;
	public static final int PRIORITY_TRIDENT = 45;
	public static final int PRIORITY_EGG = 40;
	public static final int PRIORITY_SWORD = 30;
	/** Emergencies always win over everything above. */
	public static final int PRIORITY_MLG_CLUTCH = 110;
	public static final int PRIORITY_FIRE_CLUTCH = 100;

	/**
	 * Read once when the class loads; only the property value "true", in any letter case, turns it
	 * on.
	 */
	public static final boolean DEBUG = Boolean.getBoolean("fensator.sweatlord.debug");

	private final SweatlordSteveEntity mob;
	private final List<SweatlordSkill> skills = new ArrayList<>();
	private final List<SweatlordSkill> emergencies = new ArrayList<>();
	private final InstantProjectileGuard guard = new InstantProjectileGuard();
	private final RangedAttackRoundTracker rangedRounds = new RangedAttackRoundTracker();
	/** Kept apart so the missed-round override can force it. */
	private final SupportSkills.OffensivePearlSkill offensivePearl;

	private SweatlordCombatState state = SweatlordCombatState.IDLE;
	/**
	 * Last debug values mirrored into the entity. See {@link #syncDebug()}.
	 */
	private String lastSyncedSkill = "none";
	private boolean lastSyncedEncounter;
	private boolean lastSyncedGapple;
	private boolean lastSyncedThreat;
	private String lastSyncedPearlMode = "none";
	private @Nullable SweatlordCombatState lastSyncedState;
	private @Nullable SweatlordSkill active;

	private boolean encounter;
	private long lastEnemySeenTick;
	private boolean enchantedGappleUsedThisEncounter;
	private boolean retreatAppleEaten;
	private boolean retreatFinished;

	/** Debug state of the offensive pearl, {@code "none"} until recorded. */
	private String pearlMode = "none";
	/** Reason the most recent pearl attempt was rejected. */
	private String lastPearlRejection = "none";

	/**
	 * No game time equals Long.MIN_VALUE, so the first lookup always scans.
	 */
	private long scannedTick = Long.MIN_VALUE;
	private @Nullable LivingEntity scannedEnemy;
	/**
	 * Memoised {@link ProjectileThreatDetector#worst} result for the current
	 * game tick, so the detector runs at most once per tick.
	 */
	private long threatScanTick = Long.MIN_VALUE;
	private boolean threatScanFound;

	/**
	 * List order matters only on equal priority, where the earlier skill wins. The pearl is kept
	 * in a field and also listed, so it competes normally and can still be forced.
	 */
	public SweatlordCombatBrain(final SweatlordSteveEntity mob) {
		this.mob = mob;
		skills.add(new SupportSkills.RetreatHealSkill(this));
		skills.add(new SupportSkills.EnchantedGapplePrebuffSkill(this));
		skills.add(new MeleeSkills.AxeShieldBreakSkill());
		this.offensivePearl = new SupportSkills.OffensivePearlSkill(this);
		skills.add(offensivePearl);
		skills.add(new RangedSkills.BowAttackSkill());
		skills.add(new RangedSkills.TridentAttackSkill());
		skills.add(new RangedSkills.EggBurstSkill());
		skills.add(new MeleeSkills.SwordMeleeSkill());
		emergencies.add(new WaterBucketClutch.MlgClutchSkill());
		emergencies.add(new WaterBucketClutch.ExtinguishFireSkill());
	}

	/**
	 * Whether the combat goal wants control this tick. The goal yields
	 * otherwise, so the other goals can run untouched.
	 */
	public boolean wantsControl() {
		// The scanning checks are cached per game tick, so calling this from both goal checks in
		// one tick reuses one scan.
		return active != null
				|| guard.isActive()
				|| encounter
				|| mob.m_5448_() != null
				|| mob.m_6117_()
				|| hasEnemyInReach()
				|| isFallingFatally()
				|| mob.m_6060_()
				|| incomingShot();
	}

	/**
	 * Whether a projectile is currently on its way in, scanned at most once
	 * per game tick.
	 */
	private boolean incomingShot() {
		final long now = mob.m_9236_().m_46467_();
		// Keyed on game time, not on calls; a projectile appearing later in the same tick is not
		// seen until the next tick.
		if (threatScanTick != now) {
			threatScanTick = now;
			threatScanFound = ProjectileThreatDetector.worst(mob) != null;
		}
		return threatScanFound;
	}

	/**
	 * Falling with enough fall distance gathered that the clutch should
	 * take over.
	 */
	private boolean isFallingFatally() {
		return !mob.m_20096_()
				&& mob.m_20184_().f_82480_ < 0.0D
				&& mob.f_19789_ >= 6.0F;
	}

	public boolean hasEnemyInReach() {
		return enemyInReach(mob.m_9236_().m_46467_()) != null;
	}

	private @Nullable LivingEntity enemyInReach(final long now) {
		// A null result is cached too, so a tick with no enemy still scans only once.
		if (now != scannedTick) {
			scannedTick = now;
			scannedEnemy = findEnemy();
		}
		return scannedEnemy;
	}

	public void onGoalStart() {
		mob.loadout().equipCombatGrip();
	}

	public void onGoalStop() {
		// The skill's stop runs before the guard and navigation are released; state ends at IDLE,
		// so the next start begins clean.
		stopActive();
		guard.stop(mob);
		mob.m_5810_();
		mob.m_21573_().m_26573_();
		setState(SweatlordCombatState.IDLE, "goal stopped");
	}

	public void tick() {
		final long now = mob.m_9236_().m_46467_();
		// Cooldowns count down before any early return, so they advance during emergencies and
		// guard holds too.
		tickCooldowns();
		// sense must come before capture so the context sees the target picked this tick.
		sense(now);
		final CombatContext context = CombatContext.capture(mob);
		updateEncounter(context, now);

		// The order of these gates is the precedence: emergency, environment, guard, forced pearl,
		// then the skill stack. Every exit still syncs debug.
		if (emergencyTick(context, now)) {
			syncDebug();
			return;
		}

		if (handleEnvironmentSafety(context)) {
			syncDebug();
			return;
		}

		if (guard.tick(mob)) {
			// While the guard handles an incoming shot nothing else may run.
			stopActive();
			guard.hold(mob);
			syncDebug();
			return;
		}

		// Three-missed-rounds override: start the offensive pearl outside the
		// skill priority stack.
		if (forcePearlGapClose(context, now)) {
			syncDebug();
			return;
		}

		arbitrate(context, now);
		syncDebug();
	}

	/**
	 * Forces the offensive pearl when the ranged-round tracker asks for it,
	 * unless the pearl is already running or the active skill holds the body.
	 */
	public boolean forcePearlGapClose(final CombatContext context) {
		return forcePearlGapClose(context, mob.m_9236_().m_46467_());
	}

	private boolean forcePearlGapClose(final CombatContext context, final long now) {
		if (!rangedRounds.wantsForcedPearl(context)) {
			return false;
		}
		if (active == offensivePearl) {
			return false;
		}
		if (active != null && active.holdsBody(mob)) {
			return false;
		}
		offensivePearl.force();
		// The pearl must start this very tick, whatever its cooldown.
		offensivePearl.clearCooldown();
		// startSkill does not stop the previous skill, so it must be stopped here first.
		stopActive();
		startSkill(offensivePearl, context, now);
		// Consumed after starting, so the same streak cannot force a second pearl next tick.
		rangedRounds.consumeMissStreak();
		log("forced pearl after 3 missed ranged rounds: " + rangedRounds.describe());
		return true;
	}

	/**
	 * Keeps a running emergency skill going until it is done; otherwise starts
	 * the highest-priority emergency that can start now.
	 */
	private boolean emergencyTick(final CombatContext context, final long now) {
		// A running emergency never reaches arbitrate, so no normal skill can take over from it
		// and no other emergency is considered.
		if (active != null && emergencies.contains(active)) {
			active.tick(mob, context);
			if (active.shouldContinue(mob, context)) {
				return true;
			}
			stopActive();
			// Returning false lets the rest of this tick run, so a new skill can start in the same
			// tick.
			return false;
		}
		SweatlordSkill best = null;
		for (final SweatlordSkill skill : emergencies) {
			if (skill.ready() && skill.canStart(mob, context)
					&& (best == null || skill.priority() > best.priority())) {
				best = skill;
			}
		}
		if (best == null) {
			return false;
		}
		stopActive();
		startSkill(best, context, now);
		return true;
	}

	private void sense(final long now) {
		LivingEntity target = mob.m_5448_();
		if (target != null && (target.m_213877_() || !target.m_6084_()
				|| mob.m_20270_(target) > 48.0D || !CombatContext.isValidEnemy(mob, target))) {
			mob.m_6710_(null);
			target = null;
		}
		if (target == null) {
			// Reuses the per-tick scan, so an earlier hasEnemyInReach call in this tick costs
			// nothing extra.
			final LivingEntity found = enemyInReach(now);
			if (found != null) {
				mob.m_6710_(found);
				mob.m_6703_(found);
				target = found;
			}
		}
		if (target != null) {
			// Only refreshed while a target exists; the encounter timeout counts from here.
			lastEnemySeenTick = now;
		}
	}

	private @Nullable LivingEntity findEnemy() {
		LivingEntity nearest = null;
		// Starts at 32 * 32 = 1024; a candidate must be strictly closer than the best so far, so
		// among equally near ones the first found stays.
		double best = TARGET_SEARCH_RANGE * TARGET_SEARCH_RANGE;
		for (final LivingEntity candidate : mob.m_9236_().m_45976_(
				LivingEntity.class, mob.m_20191_().m_82400_(TARGET_SEARCH_RANGE))) {
			if (CombatContext.isValidEnemy(mob, candidate)
					&& HumanCombatantTargeting.mayPickBandTarget(mob, candidate)) {
				final double distance = mob.m_20280_(candidate);
				if (distance < best) {
					best = distance;
					nearest = candidate;
				}
			}
		}
		return nearest;
	}

	private void updateEncounter(final CombatContext context, final long now) {
		if (context.hasTarget()) {
			// Flags are reset when an encounter starts and again when it ends, so each new
			// encounter has its gapple and retreat available again.
			if (!encounter) {
				encounter = true;
				enchantedGappleUsedThisEncounter = false;
				retreatAppleEaten = false;
				retreatFinished = false;
				log("encounter started against " + context.summary());
			}
			return;
		}
		// A target seen again before the timeout continues the same encounter, keeping the gapple
		// flag and the round streak.
		if (encounter && now - lastEnemySeenTick >= ENCOUNTER_TIMEOUT_TICKS) {
			encounter = false;
			enchantedGappleUsedThisEncounter = false;
			retreatAppleEaten = false;
			retreatFinished = false;
			rangedRounds.reset();
			log("encounter ended after " + ENCOUNTER_TIMEOUT_TICKS + " ticks without an enemy");
			setState(SweatlordCombatState.IDLE, "encounter ended");
		}
	}

	/**
	 * Survival over combat: in a dangerous fluid or with bad ground ahead,
	 * abort whatever skill was running and walk toward a safe ring tile.
	 */
	private boolean handleEnvironmentSafety(final CombatContext context) {
		if (!context.inDangerousFluid() && !context.badGroundAhead()) {
			return false;
		}
		stopActive();
		// Only the first candidate is used; the loop returns on it.
		for (final BlockPos candidate : EnvironmentSafety.ringCandidates(
				mob.m_9236_(), mob.m_20182_(), 2.0D, 6.0D)) {
			// The 0.5 offsets aim at the block centre.
			mob.m_21573_().m_26519_(candidate.m_123341_() + 0.5D, candidate.m_123342_(),
					candidate.m_123343_() + 0.5D, 1.2D);
			mob.markTransition("environment: stepping to safe ground " + candidate);
			log("environment safety: stepping to " + candidate);
			return true;
		}
		// No safe tile in reach: hold position.
		mob.m_21573_().m_26573_();
		mob.markTransition("environment: no safe step, holding still");
		return true;
	}

	private void tickCooldowns() {
		for (final SweatlordSkill emergency : emergencies) {
			emergency.tickCooldown();
		}
		for (final SweatlordSkill skill : skills) {
			skill.tickCooldown();
		}
	}

	private void arbitrate(final CombatContext context, final long now) {
		if (active != null) {
			// A take-over is checked before the active skill ticks, so the replaced skill gets no
			// further tick.
			final SweatlordSkill takeOver = takeOver(context);
			if (takeOver != null) {
				stopActive();
				startSkill(takeOver, context, now);
				return;
			}
			active.tick(mob, context);
			if (active.shouldContinue(mob, context)) {
				return;
			}
			stopActive();
		}

		SweatlordSkill best = null;
		for (final SweatlordSkill skill : skills) {
			if (skill.ready() && skill.canStart(mob, context)
					&& (best == null || skill.priority() > best.priority())) {
				best = skill;
			}
		}
		if (best != null) {
			startSkill(best, context, now);
			return;
		}

		// Reached only when no skill can start this tick.
		defaultBehaviour(context, now);
	}

	private void startSkill(final SweatlordSkill skill, final CombatContext context, final long now) {
		// Set before start so the skill is already active during its own start call. Callers must
		// have stopped any previous skill.
		active = skill;
		skill.start(mob, context);
		mob.markTransition("skill " + skill.name() + " started: " + context.summary());
		log("skill " + skill.name() + " started against " + context.summary());
		setState(skill.state(), "skill " + skill.name());
	}

	private @Nullable SweatlordSkill takeOver(final CombatContext context) {
		SweatlordSkill best = null;
		for (final SweatlordSkill skill : skills) {
			// Priority is not compared with the active skill; whether a take-over is allowed is
			// left to mayTakeOver.
			if (skill == active || !skill.ready() || !skill.mayTakeOver(active)
					|| !skill.canStart(mob, context)) {
				continue;
			}
			if (best == null || skill.priority() > best.priority()) {
				best = skill;
			}
		}
		return best;
	}

	private void stopActive() {
		if (active != null) {
			final SweatlordSkill finished = active;
			// Cleared before stop runs, so a nested stopActive finds nothing and the skill is
			// never stopped twice.
			active = null;
			finished.stop(mob);
			log("skill " + finished.name() + " stopped");
		}
	}

	/**
	 * Fallback once no skill can start: within four blocks close in for
	 * melee, otherwise hold a ranged band, approaching beyond 24 blocks and
	 * backing off below 5.
	 */
	private void defaultBehaviour(final CombatContext context, final long now) {
		if (!context.hasTarget()) {
			setState(SweatlordCombatState.IDLE, "no enemy");
			mob.m_21573_().m_26573_();
			return;
		}
		final LivingEntity target = context.target();
		mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
		// Between 4 and 5 blocks the mob backs away; at 4 or less it closes in.
		if (context.distance() <= 4.0D) {
			setState(SweatlordCombatState.MELEE_COMBAT, "closing in for melee");
			mob.m_21573_().m_5624_(target, 1.2D);
		} else {
			setState(SweatlordCombatState.RANGED_COMBAT, "keeping the ranged band");
			if (context.distance() > 24.0D) {
				mob.m_21573_().m_5624_(target, 1.1D);
			} else if (context.distance() < 5.0D) {
				// Step three blocks straight away from the target.
				final Vec3 away = mob.m_20182_().m_82546_(target.m_20182_());
				// Without a usable direction away from the target, no step is taken.
				if (away.m_82556_() > 1.0E-6D) {
					final Vec3 step = mob.m_20182_().m_82549_(away.m_82541_().m_82490_(3.0D));
					mob.m_21573_().m_26519_(step.f_82479_, step.f_82480_, step.f_82481_, 1.1D);
				}
			} else {
				mob.m_21573_().m_26573_();
			}
		}
	}

	private void setState(final SweatlordCombatState next, final String reason) {
		// Logged only on a change, but the transition is marked on every call.
		if (state != next) {
			log("state " + state.id() + " -> " + next.id() + " (" + reason + ")");
		}
		state = next;
		mob.markTransition(reason);
	}

	/**
	 * Mirrors the visible debug facts into the entity's synced data, only
	 * when one of them changed.
	 */
	private void syncDebug() {
		final String skill = active == null
				? guard.isActive() ? guard.name() : "none" : active.name();
		if (state == lastSyncedState && skill.equals(lastSyncedSkill) && encounter == lastSyncedEncounter
				&& enchantedGappleUsedThisEncounter == lastSyncedGapple
				&& guard.isActive() == lastSyncedThreat
				&& pearlMode.equals(lastSyncedPearlMode)) {
			return;
		}
		lastSyncedState = state;
		lastSyncedSkill = skill;
		lastSyncedEncounter = encounter;
		lastSyncedGapple = enchantedGappleUsedThisEncounter;
		lastSyncedThreat = guard.isActive();
		lastSyncedPearlMode = pearlMode;
		mob.syncDebugState(state, skill, encounter, enchantedGappleUsedThisEncounter,
				guard.isActive(), pearlMode);
	}

	// ===== debug ==========================================================

	public void log(final String message) {
		if (DEBUG && mob.m_9236_() instanceof ServerLevel) {
			FensaTor.LOGGER.debug("[Sweatlord/{}] {}",
					mob.m_20149_().substring(0, 8), message);
		}
	}

	public String describeCooldowns() {
		final StringBuilder text = new StringBuilder();
		for (final SweatlordSkill skill : allSkills()) {
			if (text.length() > 0) {
				text.append(", ");
			}
			text.append(skill.describe(mob));
		}
		return text.toString();
	}

	private List<SweatlordSkill> allSkills() {
		// Emergencies first, so on a shared name skillNamed returns the emergency.
		final List<SweatlordSkill> all = new ArrayList<>(emergencies);
		all.addAll(skills);
		return all;
	}

	// ===== accessors for skills ===========================================

	public SweatlordCombatState state() {
		return state;
	}

	public @Nullable SweatlordSkill activeSkill() {
		return active;
	}

	public boolean isEncounterActive() {
		return encounter;
	}

	public boolean hasUsedEnchantedGappleThisEncounter() {
		return enchantedGappleUsedThisEncounter;
	}

	public void markEnchantedGappleUsed() {
		enchantedGappleUsedThisEncounter = true;
		log("enchanted golden apple of this encounter used");
	}

	public boolean isRetreatAppleEaten() {
		return retreatAppleEaten;
	}

	public void markRetreatAppleEaten() {
		retreatAppleEaten = true;
	}

	public boolean isRetreatOver() {
		return retreatFinished;
	}

	public void markRetreatOver() {
		retreatFinished = true;
		log("retreat over, back into the fight");
	}

	/** Records which pearl mode the skill chose. */
	public void recordPearlMode(final String mode) {
		this.pearlMode = mode;
	}

	public String pearlMode() {
		return pearlMode;
	}

	/** Records why the pearl could not start. */
	public void recordPearlRejection(final String summary) {
		this.lastPearlRejection = summary;
	}

	public String lastPearlRejection() {
		return lastPearlRejection;
	}

	public InstantProjectileGuard instantGuard() {
		return guard;
	}

	/** The ranged-round streak that may force the pearl out of turn. */
	public RangedAttackRoundTracker rangedRounds() {
		return rangedRounds;
	}

	public SweatlordSteveEntity mob() {
		return mob;
	}

	/** The skill of that name, emergencies included, or null. */
	public @Nullable SweatlordSkill skillNamed(final String name) {
		for (final SweatlordSkill skill : allSkills()) {
			if (skill.name().equals(name)) {
				return skill;
			}
		}
		return null;
	}

	public List<SweatlordSkill> skills() {
		// A read-only view of the live list; emergencies are not in it.
		return Collections.unmodifiableList(skills);
	}
}
