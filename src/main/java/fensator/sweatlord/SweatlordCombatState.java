package fensator.sweatlord;

/**
 * Brain-level combat state, mirrored into the entity's debug state. The
 * brain holds one of these at a time.
 */
public enum SweatlordCombatState {
	/**
	 * The id strings, not the constant names, reach logs and the debug sync.
	 */
	IDLE("idle"),
	PREBUFF("prebuff"),
	RANGED_COMBAT("ranged_combat"),
	MELEE_COMBAT("melee_combat"),
	RETREAT_HEAL("retreat_heal"),
	EMERGENCY("emergency");

	private final String id;

	SweatlordCombatState(final String id) {
		this.id = id;
	}

	public String id() {
		return id;
	}
}
