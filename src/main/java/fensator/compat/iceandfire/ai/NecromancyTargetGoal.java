package fensator.compat.iceandfire.ai;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;

import fensator.brood.SpiderOrderMode;
import fensator.compat.iceandfire.IceAndFireSupport;
import fensator.compat.iceandfire.NecromancyContract;
import fensator.compat.iceandfire.NecromancyOrders;
import fensator.compat.iceandfire.NecromancyService;

/**
 * Picks what a contracted minion targets: its ordered victim, whatever last hurt it, or the
 * nearest prey its stance allows.
 */
public final class NecromancyTargetGoal extends Goal {

    /** Search radius for prey; free-hunting stances look further. */
    private static final double HUNT_RANGE = 24.0;
    /**
     * The search box is the minion's box grown by this range on every side, so prey in its corners
     * can be farther than the range.
     */
    private static final double FREE_HUNT_RANGE = 32.0;

    private final Mob minion;

    public NecromancyTargetGoal(Mob minion) {
        this.minion = minion;
        // Claims only TARGET, so it runs alongside the MOVE stance goal.
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        return stillUnderContract();
    }

    @Override
    public boolean m_8045_() {
        return stillUnderContract();
    }

    private boolean stillUnderContract() {
        return NecromancyService.isContractedDragon(minion)
                && minion.m_6084_()
                && !minion.m_213877_();
    }

    @Override
    public void m_8037_() {
        if (minion.m_20160_()) {
            // While it carries a rider, it keeps no target of its own.
            if (minion.m_5448_() != null) {
                minion.m_6710_(null);
            }
            return;
        }
        LivingEntity wanted = wantedTarget();
        LivingEntity current = minion.m_5448_();
        // Nothing changes when the wanted target is already set.
        if (Objects.equals(wanted, current)) {
            return;
        }
        if (wanted != null) {
            // A minion about to fight should not stay sitting.
            IceAndFireSupport.setSitting(minion, false);
        }
        // A null here clears the target, so a minion that wants nothing stops fighting.
        minion.m_6710_(wanted);
    }

    @Nullable
    private LivingEntity wantedTarget() {
        var contract = NecromancyOrders.contractOf(minion).orElse(null);
        if (contract == null) {
            return null;
        }
        // An attack order is dropped once its victim is gone, no longer a target, or on the
        // minion's own side.
        if (contract.order() == NecromancyContract.Order.ATTACK) {
            Optional<LivingEntity> victim = NecromancyOrders.orderedVictim(minion);
            if (victim.isEmpty() || !NecromancyHunting.isTarget(minion, victim.get())
                    || NecromancyHunting.isOwnSide(minion, victim.get())) {
                // Clearing the order means the stance rules apply from the next tick on. This tick
                // the target is cleared.
                NecromancyOrders.clearOrder(minion);
                return null;
            }
            return victim.get();
        }

        SpiderOrderMode stance = contract.stance();

        // Finish what has been started, but only prey this stance is allowed to pick a fight with.
        LivingEntity current = minion.m_5448_();
        // A current target is kept only while it is still prey for this stance, so changing stance
        // can drop it.
        if (current != null && isPrey(stance, current)) {
            return current;
        }
        // Strike back at whatever last hurt it, unless that is on its own side.
        LivingEntity byHurt = minion.m_21188_();
        // Striking back skips the stance's prey rules and still works under orders other than
        // ATTACK.
        if (NecromancyHunting.isTarget(minion, byHurt) && !NecromancyHunting.isOwnSide(minion, byHurt)) {
            return byHurt;
        }
        // Under any other order the minion does not go looking for prey of its own.
        if (contract.order() != NecromancyContract.Order.NONE) {
            return null;
        }
        return nearestPrey(stance);
    }

    private boolean isPrey(SpiderOrderMode stance, LivingEntity candidate) {
        return stance.huntsFreely()
                ? NecromancyHunting.isFreeAttackPrey(minion, candidate)
                : NecromancyHunting.isNaturalPrey(minion, queen(), candidate);
    }

    @Nullable
    private LivingEntity nearestPrey(SpiderOrderMode stance) {
        double range = stance.huntsFreely() ? FREE_HUNT_RANGE : HUNT_RANGE;
        AABB box = minion.m_20191_().m_82400_(range);
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity candidate : minion.m_9236_().m_45976_(LivingEntity.class, box)) {
            if (!isPrey(stance, candidate)) {
                continue;
            }
            double d = minion.m_20280_(candidate);
            // Strict < means that on a tie, the first candidate found wins.
            if (d < bestDist) {
                bestDist = d;
                best = candidate;
            }
        }
        return best;
    }

    @Nullable
    private Entity queen() {
        // May be null, and is passed as-is to the natural prey check.
        return NecromancyService.contractOwner(minion)
                .map(id -> minion.m_9236_().m_46003_(id))
                .orElse(null);
    }
}
