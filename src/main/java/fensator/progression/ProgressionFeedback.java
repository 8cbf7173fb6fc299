package fensator.progression;

/**
 * What the server answers every time it acts on a request.
 */
public enum ProgressionFeedback {
    /**
     * UPGRADE_OK and SKILL_OK are returned only after souls were spent.
     */
    UPGRADE_OK,
    SKILL_OK,
    PURCHASE_OK,
    INSUFFICIENT_SOULS,
    NOT_THE_NEXT_LEVEL,
    ALREADY_MAX_LEVEL,
    UNKNOWN_PRODUCT,
    DENIED,
    SKILL_LOCKED,
    ALREADY_UNLOCKED,
    UNKNOWN_SKILL,
    INVENTORY_FULL,
    MISSING_ICE_AND_FIRE
}
