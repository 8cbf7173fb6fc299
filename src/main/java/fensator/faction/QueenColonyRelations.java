/*
 * Decides queen membership and colony identity. A queen player's colony is her own UUID and an
 * owned entity's colony is its owner's UUID, so two entities share a colony only when both ids
 * exist and match.
 */
package fensator.faction;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import fensator.player.QueenDataCapability;

/**
 * Which entities belong to a queen's side and colony.
 */
public final class QueenColonyRelations {

    private QueenColonyRelations() {
    }

    public static boolean isQueenSide(@Nullable Entity entity) {
        if (entity == null) {
            return false;
        }
        // Faction tags are checked first, so a tagged type counts as queen side even without an
        // owner.
        if (FactionResolver.getFaction(entity) == FactionId.QUEEN) {
            return true;
        }
        if (entity instanceof Player player) {
            return QueenDataCapability.isQueen(player);
        }
        return entity instanceof QueenOwnedEntity owned && owned.getQueenOwnerUUID() != null;
    }

    @Nullable
    public static UUID getColonyId(@Nullable Entity entity) {
        if (entity instanceof Player player) {
            return QueenDataCapability.isQueen(player) ? player.m_20148_() : null;
        }
        if (entity instanceof QueenOwnedEntity owned) {
            return owned.getQueenOwnerUUID();
        }
        return null;
    }

    public static boolean isSameColony(@Nullable Entity a, @Nullable Entity b) {
        UUID colonyA = getColonyId(a);
        UUID colonyB = getColonyId(b);
        // A null id on either side means no colony, so two unowned entities never share one.
        return colonyA != null && colonyB != null && colonyA.equals(colonyB);
    }

    public static boolean isQueenSideFriendly(@Nullable Entity a, @Nullable Entity b) {
        // An entity is never counted as friendly to itself.
        return a != null && b != null && a != b && isSameColony(a, b);
    }
}
