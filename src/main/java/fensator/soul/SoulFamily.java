/*
 * Fifteen fixed structure families, each carrying a lowercase string id; byId maps an id back to
 * its constant.
 */
package fensator.soul;

import java.util.Optional;

/** The fixed structure families, each with a string id. */
public enum SoulFamily {
    VILLAGE("village"),
    DUNGEON("dungeon"),
    MINESHAFT("mineshaft"),
    SHIPWRECK("shipwreck"),
    BURIED_TREASURE("buried_treasure"),
    DESERT_PYRAMID("desert_pyramid"),
    JUNGLE_TEMPLE("jungle_temple"),
    PILLAGER_OUTPOST("pillager_outpost"),
    WOODLAND_MANSION("woodland_mansion"),
    ANCIENT_CITY("ancient_city"),
    STRONGHOLD("stronghold"),
    RUINED_PORTAL("ruined_portal"),
    NETHER_FORTRESS("nether_fortress"),
    BASTION("bastion"),
    END_CITY("end_city");

    private final String id;

    SoulFamily(final String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /**
     * Scans values() in order with a case-sensitive equals. An unknown or null id gives
     * Optional.empty: "Dungeon" finds nothing, while "dungeon" finds DUNGEON.
     */
    public static Optional<SoulFamily> byId(final String id) {
        for (final SoulFamily family : values()) {
            if (family.id.equals(id)) {
                return Optional.of(family);
            }
        }
        return Optional.empty();
    }
}
