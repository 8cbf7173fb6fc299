package fensator.brood.ability;

/**
 * What an ability needs the queen's gaze to name before it will cast.
 */
public enum SpiderAbilityTarget {
    /** The ability needs no target. */
    NONE("none"),
    /** Needs a position (e.g. the chrono shift landing). */
    POSITION("position"),
    /** Needs a living entity under her gaze. */
    ENTITY("entity"),
    /** Either one. */
    ENTITY_OR_POSITION("entity_or_position");

    /**
     * Lower-case id, separate from the constant name.
     */
    private final String id;

    SpiderAbilityTarget(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public boolean isSatisfiedBy(SpiderAbilityContext context) {
        // A switch expression on an enum must be exhaustive, so a new constant will not compile
        // until it has a case here.
        return switch (this) {
            case NONE -> true;
            case POSITION -> context.hasPosition();
            case ENTITY -> context.hasEntity();
            case ENTITY_OR_POSITION -> context.hasEntity() || context.hasPosition();
        };
    }
}
