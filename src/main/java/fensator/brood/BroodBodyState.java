package fensator.brood;

/**
 * Brain states for a producible living body. One active state per body at a time.
 */
public enum BroodBodyState {
    /** Standing by. */
    IDLE("idle"),
    /** Closing distance to the target. */
    APPROACH("approach"),
    /** Drawing the held bow before a release. */
    DRAW_BOW("draw_bow"),
    /** Arrow released; waits for the next decision. */
    RELEASE_BOW("release_bow"),
    /** Holding the shield up toward the attacker. */
    SHIELD_GUARD("shield_guard"),
    /** Backing off toward safety while wounded. */
    RETREAT("retreat"),
    /** Eating a golden apple. */
    EAT_GOLDEN_APPLE("eat_golden_apple"),
    /** Melee engagement with a queued wind-up. */
    MELEE_ATTACK("melee_attack"),
    /** Strafing or backing off between attacks. */
    REPOSITION("reposition");

    /**
     * Appears in the "state -> " debug lines written by enter().
     */
    private final String id;

    BroodBodyState(String id) {
        this.id = id;
    }

    /** Stable identifier used in log lines. */
    public String id() {
        // Stable across renames of the enum constants, so log lines keep their form.
        return id;
    }
}
