package fensator.faction;

import javax.annotation.Nullable;

/**
 * The factions of the simulation. Membership of entity types is data, not
 * instanceof — resolved through the tags of {@link FactionTags}.
 */
public enum FactionId {
    /** The Spider Queen player and entity types tagged as queen faction. */
    QUEEN("queen"),
    /** Human mobs and players that are not the queen. */
    HUMAN("human"),
    /** Villages and their defenders. */
    VILLAGE("village"),
    /** Generic monsters: hostile to humans, neutral to the queen. */
    MONSTER("monster"),
    /** Piglins: neutral to the queen. */
    PIGLIN("piglin"),
    /** Illagers: hostile to the queen, humans and villages. */
    ILLAGER("illager"),
    /** Nether fortress mobs: hostile to the queen, humans and villages. */
    NETHER_FORTRESS("nether_fortress"),
    /** Unclassified or excluded. */
    NONE("none");

    /**
     * byId matches this string exactly. If two constants shared an id, the one declared first
     * would always win.
     */
    private final String id;

    FactionId(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /**
     * Unknown, differently cased or null ids resolve to NONE and never throw.
     */
    public static FactionId byId(@Nullable String id) {
        if (id != null) {
            for (FactionId faction : values()) {
                if (faction.id.equals(id)) {
                    return faction;
                }
            }
        }
        return NONE;
    }
}
