package fensator.brood;

import javax.annotation.Nullable;

/**
 * The standing order a minion follows.
 */
public enum SpiderOrderMode {
    /**
     * The ids are what byId matches and what translationKey is built from, so renaming one changes
     * both.
     */
    FOLLOW("follow"),
    HOLD("hold"),
    PATROL("patrol"),
    FREE_ATTACK("free_attack");

    private final String id;

    SpiderOrderMode(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /** The mode after this one, wrapping around to the first. */
    public SpiderOrderMode next() {
        SpiderOrderMode[] modes = values();
        // Cycles FOLLOW, HOLD, PATROL, FREE_ATTACK and back to FOLLOW, so the order of the
        // constants is the cycle order.
        return modes[(ordinal() + 1) % modes.length];
    }

    /** Whether this mode needs an anchor position; every mode but {@link #FOLLOW} does. */
    public boolean needsAnchor() {
        return this != FOLLOW;
    }

    /** Whether the minion roams in this mode. */
    public boolean roams() {
        return this == PATROL || this == FREE_ATTACK;
    }

    /** Whether the minion picks its own targets in this mode. */
    public boolean huntsFreely() {
        return this == FREE_ATTACK;
    }

    public String translationKey() {
        return "mode.spiderqueen_hungrycraft." + id;
    }

    /** The mode with this id, or {@link #FOLLOW} when none matches. */
    public static SpiderOrderMode byId(@Nullable String key) {
        if (key != null) {
            for (SpiderOrderMode mode : values()) {
                if (mode.id.equals(key)) {
                    return mode;
                }
            }
        }
        // Null or an unknown id falls back to FOLLOW.
        return FOLLOW;
    }
}
