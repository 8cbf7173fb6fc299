package fensator.faction;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;

import fensator.compat.iceandfire.NecromancyContract;
import fensator.compat.ironsspellbooks.IronSpellbooksSummons;
import fensator.compat.modulargolems.ModularGolemsCompat;
import fensator.stomach.StomachCoreEntity;
import fensator.stomach.StomachPardon;

/**
 * Keeps owned units from attacking their owner or each other.
 *
 * The owner is looked up through every source of allegiance in one place.
 */
public final class QueenOwnerProtection {
    private QueenOwnerProtection() {
    }

    /**
     * The first source that applies wins, even when it yields null. A golem that is also
     * OwnableEntity reports only the golem owner. The result is null when no source knows an
     * owner.
     */
    @Nullable
    public static UUID ownerOf(@Nullable Entity entity) {
        if (entity instanceof QueenOwnedEntity owned) {
            return owned.getQueenOwnerUUID();
        }
        if (ModularGolemsCompat.isGolem(entity)) {
            return ModularGolemsCompat.ownerOf(entity);
        }
        // a Necromancy contract owner comes before the generic OwnableEntity owner
        UUID contractOwner = NecromancyContract.of(entity)
                .map(NecromancyContract::owner)
                .orElse(null);
        if (contractOwner != null) {
            return contractOwner;
        }
        if (entity instanceof OwnableEntity ownable) {
            return ownable.m_21805_();
        }
        return IronSpellbooksSummons.ownerOf(entity);
    }

    public static boolean isSameOwner(@Nullable Entity a, @Nullable Entity b) {
        UUID ownerA = ownerOf(a);
        UUID ownerB = ownerOf(b);
        // Two unowned entities never count as having the same owner.
        return ownerA != null && ownerB != null && ownerA.equals(ownerB);
    }

    /**
     * May {@code source} attack {@code target}?
     *
     * Never itself, a stomach core that pardons it, its owning player, or
     * a unit of the same owner.  A source without an owner may attack.
     */
    public static boolean mayAttack(@Nullable Entity source, @Nullable Entity target) {
        if (source == null || target == null || source == target) {
            return false;
        }
        // The pardon is checked before ownership, so even an unowned source spares a core that
        // pardons it.
        if (target instanceof StomachCoreEntity core && StomachPardon.isPardoned(source, core)) {
            return false;
        }
        UUID owner = ownerOf(source);
        // An unowned source may attack anything except itself and a core that pardons it.
        if (owner == null) {
            return true;
        }
        // The owning player is matched by their own UUID, because ownerOf(player) would give the
        // player's owner, not the player.
        if (target instanceof Player player && owner.equals(player.m_20148_())) {
            return false;
        }
        // A target without an owner yields null, which never equals the owner, so it may be
        // attacked.
        return !owner.equals(ownerOf(target));
    }
}
