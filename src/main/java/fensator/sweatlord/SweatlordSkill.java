package fensator.sweatlord;

import fensator.entity.SweatlordSteveEntity;

/**
 * <h2>One thing the Sweatlord can do.</h2>
 *
 * <p>A skill is asked through {@link #canStart} whether it may begin, is
 * started with {@link #start}, ticked with {@link #tick} for as long as
 * {@link #shouldContinue} says so, and torn down with {@link #stop}. Each
 * skill keeps its own cooldown.</p>
 */
public abstract class SweatlordSkill {

	/** Ticks until this skill may run again. Counts down in {@link #tickCooldown}. */
	private int cooldown;

	/** The skill's name, also used in the debug line. */
	public abstract String name();

	/** The combat state this skill plays in. */
	public abstract SweatlordCombatState state();

	/** The skill's priority. */
	public abstract int priority();

	/** The cooldown in ticks that {@link #beginCooldown} sets. */
	public abstract int cooldownTicks();

	/** May this skill be started right now? */
	public abstract boolean canStart(SweatlordSteveEntity mob, CombatContext ctx);

	/** Starts the skill. */
	public abstract void start(SweatlordSteveEntity mob, CombatContext ctx);

	/** One tick of the running skill. */
	public abstract void tick(SweatlordSteveEntity mob, CombatContext ctx);

	/** May the skill carry on next tick? */
	public abstract boolean shouldContinue(SweatlordSteveEntity mob, CombatContext ctx);

	/** Full teardown of the skill's state. */
	public abstract void stop(SweatlordSteveEntity mob);

	/**
	 * Whether the skill must not be cut off half-played. Defaults to {@code false}.
	 */
	public boolean holdsBody(SweatlordSteveEntity mob) {
		return false;
	}

	/**
	 * May this skill cut off the one that is playing right now? Defaults to {@code false}.
	 */
	public boolean mayTakeOver(SweatlordSkill running) {
		return false;
	}

	/** The remaining cooldown. */
	public final int cooldown() {
		return cooldown;
	}

	/** Ready once the cooldown has run out. */
	public final boolean ready() {
		return cooldown <= 0;
	}

	/** Counts the cooldown down by one tick. */
	public final void tickCooldown() {
		// The count stops at zero, so a zero cooldown stays zero and extra ticks do no harm.
		if (cooldown > 0) cooldown--;
	}

	/** Starts the cooldown with {@link #cooldownTicks()}. */
	protected final void beginCooldown() {
		// Unlike setCooldown this does not clamp, but ready() tests <= 0, so a negative
		// cooldownTicks() still reads as ready.
		cooldown = cooldownTicks();
	}

	/** Sets the cooldown, never below zero. */
	protected final void setCooldown(int ticks) {
		cooldown = Math.max(0, ticks);
	}

	/** Clears the cooldown. */
	public final void clearCooldown() {
		cooldown = 0;
	}

	/** "name(cd N)" in the debug line, or just the name when ready. */
	public String describe(SweatlordSteveEntity mob) {
		// With a cooldown of 20 and a name of "dash" this gives "dash(cd 20)"; at 0 it gives just
		// "dash".
		return name() + (cooldown > 0 ? "(cd " + cooldown + ")" : "");
	}
}
