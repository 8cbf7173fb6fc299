package fensator.ai;

/**
 * The current state of one humanoid fight.
 */
public enum HumanCombatState {
    /**
     * Every id is the lowercase form of its constant name; new constants follow the same pattern.
     */
    IDLE("idle"),
    /** Walking towards the target. */
    APPROACH("approach"),
    /** Drawing the bow. */
    DRAW_BOW("draw_bow"),
    /** Releasing the arrow. */
    RELEASE_BOW("release_bow"),
    /** Guarding with the shield. */
    SHIELD_GUARD("shield_guard"),
    /** Moving away from the target. */
    RETREAT("retreat"),
    /** Eating a golden apple. */
    EAT_GOLDEN_APPLE("eat_golden_apple"),
    /** Attacking in melee. */
    MELEE_ATTACK("melee_attack"),
    /** Moving into a better position. */
    REPOSITION("reposition");

    private final String id;

    HumanCombatState(String id) {
        this.id = id;
    }

    /** The string id of the state. */
    public String id() {
        return id;
    }
}
