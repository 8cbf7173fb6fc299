package fensator.human.spawn;

import javax.annotation.Nullable;

/**
 * Where a human came from, recorded at spawn time.
 *
 * <p>{@link #UNKNOWN} is what a missing or unrecognised persisted value reads back as.</p>
 */
public enum HumanSpawnOrigin {

	/** Spawned by the natural surface mechanic. */
	NATURAL_SURFACE("natural_surface"),
	/** Placed by the village garrison mechanic. */
	VILLAGE_GARRISON("village_garrison"),
	/** Summoned with a spawn egg. */
	SPAWN_EGG("spawn_egg"),
	/** Summoned through a command. */
	COMMAND("command"),
	/** No known origin. */
	UNKNOWN("unknown");

	/**
	 * The id is the persisted form. Renaming one makes already stored values read back as UNKNOWN.
	 */
	private final String id;

	HumanSpawnOrigin(String id) {
		this.id = id;
	}

	public String id() { return this.id; }

	/**
	 * Reads a persisted value back. An absent or unrecognised id resolves to {@link #UNKNOWN}.
	 */
	public static HumanSpawnOrigin byId(@Nullable String id) {
		if (id != null) {
			for (HumanSpawnOrigin origin : values()) {
				// The match is exact and case-sensitive.
				if (origin.id.equals(id)) return origin;
			}
		}
		return UNKNOWN;
	}
}
