package fensator.stomach;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import fensator.brood.SpiderMinionEntity;
import fensator.contract.ContractSkeletonEntity;
import fensator.faction.QueenOwnerProtection;
import fensator.soulfire.SoulfireDragonEntity;

/**
 * Pardon rules for the owner's own minions inside the owner's stomach cell: a pardoned guest is not
 * digested or taunted by the core, and cannot hit it.
 */
public final class StomachPardon {
    private StomachPardon() {
    }

    /**
     * A guest is pardoned when it is one of the owner's minions and currently resolves to exactly
     * this cell.
     */
    public static boolean isPardoned(Entity guest, StomachCell cell) {
        // Only the three minion types qualify, and only when ownerOf matches. equals is called on
        // the cell's owner, so a null from ownerOf gives false.
        if (!(guest instanceof SpiderMinionEntity
                || guest instanceof ContractSkeletonEntity
                || guest instanceof SoulfireDragonEntity)
                || !cell.owner().equals(QueenOwnerProtection.ownerOf(guest))) {
            return false;
        }
        // A matching owner is not enough. The guest must currently resolve to this same owner and
        // index, so a minion in another cell of the same owner is not pardoned.
        return StomachCellManager.resolveCell(guest)
                .filter(actual -> actual.owner().equals(cell.owner())
                        && actual.index() == cell.index())
                .isPresent();
    }

    public static boolean isPardoned(Entity guest, StomachCoreEntity core) {
        // A guest in a different level is never pardoned, and neither is one checked against an
        // unbound core.
        return core.m_9236_() == guest.m_9236_()
                && core.cell().filter(cell -> isPardoned(guest, cell)).isPresent();
    }

    /** Both units must currently resolve to, and be pardoned in, the same cell. */
    public static boolean arePardonedAllies(Entity first, Entity second) {
        // Rejects null, self and cross-level pairs. The cell comes from first, and second must be
        // pardoned in that same cell.
        if (first == null || second == null || first == second
                || first.m_9236_() != second.m_9236_()) {
            return false;
        }
        return StomachCellManager.resolveCell(first)
                .filter(cell -> isPardoned(first, cell) && isPardoned(second, cell))
                .isPresent();
    }

    /** Blocks hits on the core whose causing (or else direct) entity is pardoned in its cell. */
    public static boolean blocksHit(StomachCoreEntity core, DamageSource source) {
        // The causing entity wins, so a hit caused by a pardoned minion is blocked whatever its
        // direct entity. Sources with neither entity are never blocked here.
        Entity attacker = source.m_7639_();
        if (attacker == null) {
            attacker = source.m_7640_();
        }
        return attacker != null && isPardoned(attacker, core);
    }

    /** True when the target is a live core of the guest's current cell and the guest is not pardoned. */
    public static boolean isHostileCore(LivingEntity guest, @Nullable LivingEntity target) {
        return target instanceof StomachCoreEntity core
                && core.m_6084_()
                && !core.m_213877_()
                && guest.m_9236_() == core.m_9236_()
                && StomachCellManager.resolveCell(guest)
                .filter(core::belongsTo)
                .isPresent()
                && !isPardoned(guest, core);
    }
}
