package fensator.faction;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.OwnableEntity;

import fensator.compat.modulargolems.ModularGolemsCompat;

/**
 * Which units count as allies of a shooter: the queen's side, a friendly
 * Modular Golems pair, or a tamed entity owned by the shooter.
 */
public final class QueenAllyUnits {
    private QueenAllyUnits() {
    }

    /**
     * Any one of the three checks suffices. Nothing counts as its own ally.
     */
    public static boolean isAllyOf(@Nullable Entity shooter, @Nullable Entity target) {
        if (shooter == null || target == null || shooter == target) {
            return false;
        }
        if (QueenColonyRelations.isQueenSideFriendly(shooter, target)) {
            return true;
        }
        return ModularGolemsCompat.isFriendlyPair(shooter, target)
                || isOwnTame(shooter, target);
    }

    private static boolean isOwnTame(Entity shooter, Entity target) {
        if (!(target instanceof OwnableEntity ownable)) {
            return false;
        }
        UUID owner = ownable.m_21805_();
        // An unowned tame never matches. Only the shooter's direct tames count, not tames owned by
        // the shooter's owner.
        return owner != null && owner.equals(shooter.m_20148_());
    }
}
