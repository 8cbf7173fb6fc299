package fensator.human;

/**
 * The human archetypes. The entity type a unit was spawned as decides its archetype
 * ({@link HumanEntityTypes}).
 */
public enum HumanArchetype {
    /** The ordinary human unit. */
    STANDARD("standard", true),
    /** The transcendent human unit (Chad Steve). */
    TRANSCENDENT("transcendent", false);

    private final String id;
    /** Whether this archetype counts toward surface population counts. */
    private final boolean countsTowardSurfacePopulation;

    /**
     * Only STANDARD passes true, so transcendent units never count toward surface population.
     */
    HumanArchetype(String id, boolean countsTowardSurfacePopulation) {
        this.id = id;
        this.countsTowardSurfacePopulation = countsTowardSurfacePopulation;
    }

    public String id() {
        return id;
    }

    public boolean countsTowardSurfacePopulation() {
        return countsTowardSurfacePopulation;
    }
}
