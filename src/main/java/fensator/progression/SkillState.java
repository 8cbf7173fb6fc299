package fensator.progression;

/**
 * What a node looks like to <em>this</em> player.
 */
public enum SkillState {
    /** Already learned. */
    UNLOCKED,
    /** Level and prerequisites are satisfied. */
    AVAILABLE,
    /** The level or at least one prerequisite is missing. */
    LOCKED
}
