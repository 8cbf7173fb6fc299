package fensator.faction;

import java.util.UUID;

import javax.annotation.Nullable;

/**
 * Marks creatures that belong to the Giant Spider Queen's faction. The stored
 * id is the UUID of the owning player, or null when the creature has no owner.
 */
public interface QueenOwnedEntity {
    /**
     * Two creatures share a faction only when both return equal non-null ids.
     */
    @Nullable
    UUID getQueenOwnerUUID();
}
