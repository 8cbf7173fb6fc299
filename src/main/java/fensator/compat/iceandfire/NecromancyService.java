package fensator.compat.iceandfire;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.player.Player;

import fensator.faction.QueenOwnerProtection;
import fensator.network.HungryCraftNetwork;
import fensator.network.S2CNecromancyStatePacket;

/**
 * The reconciliation pass for contracted dragons.
 *
 * <p>What it reconciles:</p>
 * <ul>
 *   <li><b>The contract has run out.</b>  The contract is ended and the
 *       countdown effect removed.</li>
 *   <li><b>The contract is still running.</b>  The countdown effect is kept
 *       in step with the time that is left, and the contract is enforced.</li>
 * </ul>
 */
public final class NecromancyService {

    private static final org.slf4j.Logger LOGGER = com.mojang.logging.LogUtils.getLogger();

    /** Length of a contract: ten minutes. */
    public static final int CONTRACT_TICKS = 12000;

    /**
     * Slack allowed between the countdown effect's duration and the
     * contract's remaining time before the effect is reapplied.
     */
    private static final int EFFECT_DRIFT_TICKS = 40;

    /** Upper bound for the countdown effect's duration (one day). */
    private static final long EFFECT_MAX_TICKS = 1_728_000L;

    private NecromancyService() {}

    /** A goal taken out of a selector, with its priority, so it can be put back. */
    public record RemovedGoal(int priority, Goal goal) {}
    /**
     * Takes every goal that is an instance of any of the given classes out of the selector and
     * returns each one with its priority, ready for restoreGoals. With no classes given, nothing
     * is removed and the list is empty.
     */
    public static List<RemovedGoal> detachGoals(GoalSelector selector,
                                                Class<?>... goalClasses) {
        List<RemovedGoal> removed = new ArrayList<>();
        // Walks a copy of the goal set because the loop removes goals from the selector it is
        // reading.
        for (WrappedGoal wrapped : new ArrayList<>(selector.m_148105_())) {
            for (Class<?> goalClass : goalClasses) {
                if (goalClass.isInstance(wrapped.m_26015_())) {
                    removed.add(new RemovedGoal(
                            wrapped.m_26012_(), wrapped.m_26015_()));
                    selector.m_25363_(wrapped.m_26015_());
                    // One record per goal, even when it matches more than one of the given
                    // classes.
                    break;
                }
            }
        }
        return removed;
    }

    /**
     * Re-adds the goals at their recorded priorities, in list order.
     */
    public static void restoreGoals(GoalSelector selector,
                                    List<RemovedGoal> removed) {
        for (RemovedGoal goal : removed) {
            selector.m_25352_(goal.priority(), goal.goal());
        }
    }

    /**
     * One reconciliation pass for a single level.
     */
    public static void tickLevel(ServerLevel level) {
        if (!IceAndFireSupport.present()) {
            return;
        }

        NecromancyIndex index = NecromancyIndex.get(level);
        // With no dragons indexed, the level time is never read and nothing is looked up.
        if (index.isEmpty()) {
            return;
        }
        long now = level.m_46467_();

        for (java.util.UUID uuid : index.dragons()) {
            Entity dragon = level.m_8791_(uuid);
            if (dragon == null) {
                // Not present in this level; nothing can be done from here.
                continue;
            }

            Optional<NecromancyContract> contract = NecromancyContract.of(dragon);
            if (contract.isEmpty()) {
                // The contract is gone from the dragon; stop watching it.
                index.remove(uuid);
                continue;
            }

            // A remaining time of exactly zero counts as over, so the contract ends on the tick it
            // expires.
            long remaining = contract.get().remaining(now);
            if (remaining <= 0L) {
                end(level, dragon, "the ten minutes are over");
                continue;
            }

            // The effect is brought in line with the remaining time before the contract is
            // enforced.
            keepMarked(dragon, remaining);
            if (dragon instanceof net.minecraft.world.entity.LivingEntity living) {
                IceAndFireSupport.enforceContract(living);
            }
        }
    }

    /** The holder of this dragon's contract, if any. */
    public static Optional<java.util.UUID> contractOwner(@Nullable Entity dragon) {
        // Empty when the dragon carries no contract.
        return NecromancyContract.of(dragon).map(NecromancyContract::owner);
    }

    public static boolean isContractedDragon(@Nullable Entity entity) {
        return NecromancyContract.isContracted(entity);
    }

    /**
     * The owner of a dragon: the contract holder, or else the owner recorded
     * by the revive marker.
     */
    public static Optional<java.util.UUID> ownerOf(@Nullable Entity dragon) {
        // The contract holder wins over the revive marker's recorded owner, even if the two
        // differ.
        Optional<java.util.UUID> contract = contractOwner(dragon);
        if (contract.isPresent()) {
            return contract;
        }
        return NecromancyMarker.isRevived(dragon)
                ? NecromancyMarker.owner(dragon)
                : Optional.empty();
    }

    /** Whether the dragon has an owner from either source. */
    public static boolean hasNecromancyOwner(@Nullable Entity dragon) {
        return ownerOf(dragon).isPresent();
    }

    public static boolean belongsTo(@Nullable Entity dragon, @Nullable Entity player) {
        // A null player never owns anything.
        return player != null && belongsTo(dragon, player.m_20148_());
    }

    public static boolean belongsTo(@Nullable Entity dragon, @Nullable java.util.UUID player) {
        return player != null
                && ownerOf(dragon).map(player::equals).orElse(false);
    }

    public static boolean isContractOwner(@Nullable Entity dragon,
                                          @Nullable Entity player) {
        return player != null && isContractOwner(dragon, player.m_20148_());
    }

    public static boolean isContractOwner(@Nullable Entity dragon,
                                          @Nullable java.util.UUID player) {
        return player != null
                && contractOwner(dragon).map(player::equals).orElse(false);
    }

    /**
     * Is {@code other} on the side of this dragon's owner?
     *
     * <p>The dragon itself and {@code null} are never counted.</p>
     */
    public static boolean isFriendlyToContract(@Nullable Entity dragon,
                                               @Nullable Entity other) {
        if (other == null || other == dragon) {
            return false;
        }
        return ownerOf(dragon)
                .map(owner -> isAllyOf(owner, other))
                .orElse(false);
    }

    /**
     * Whether {@code other} is the queen herself or is owned by her.
     */
    public static boolean isAllyOf(
            java.util.UUID qilin,
            @Nullable Entity other) {
        if (other == null) {
            return false;
        }
        // UUID.equals is false for a null owner, so an entity with no owner falls through to the
        // player check.
        if (qilin.equals(
                QueenOwnerProtection.ownerOf(other))) {
            return true;
        }
        return other instanceof Player player
                && qilin.equals(player.m_20148_());
    }

    /**
     * Sends this dragon's necromancy state to its contract owner, if that
     * player is online.
     */
    public static void resendState(Entity dragon) {
        Optional<NecromancyContract> contract = NecromancyContract.of(dragon);
        // Stops when there is no contract or no server to look up the owner on.
        if (contract.isEmpty() || dragon.m_9236_().m_7654_() == null) {
            return;
        }
        ServerPlayer owner = dragon.m_9236_().m_7654_().m_6846_()
                .m_11259_(contract.get().owner());
        // The owner must be online and f_8906_ must be set for the packet to be sent.
        if (owner == null || owner.f_8906_ == null) {
            return;
        }
        // Stance and order go out as enum ordinals, so reordering those enum constants changes
        // what the client receives.
        HungryCraftNetwork.sendToPlayer(new S2CNecromancyStatePacket(
                dragon.m_19879_(), true, true,
                contract.get().stance().ordinal(),
                contract.get().order().ordinal(),
                IceAndFireSupport.canBreathe(dragon)),
                owner);
    }

    /** Ends every indexed dragon's contract in this level and returns how many were ended. */
    public static int endAll(ServerLevel level, String reason) {
        // The count includes dragons present in the level whose contract was already gone, since
        // end is called for them too. Dragons not found in the level are unindexed and not
        // counted.
        NecromancyIndex index = NecromancyIndex.get(level);
        int count = 0;
        for (java.util.UUID uuid : index.dragons()) {
            Entity dragon = level.m_8791_(uuid);
            if (dragon != null) {
                end(level, dragon, reason);
                count++;
            } else {
                index.remove(uuid);
            }
        }
        return count;
    }

    /**
     * Ends the dragon's contract, drops it from the index and removes the
     * countdown effect.
     */
    public static void end(ServerLevel level, Entity dragon, String reason) {
        // Without a contract only the index entry is dropped. No log is written and the countdown
        // effect is left as it is.
        if (NecromancyContract.of(dragon).isEmpty()) {
            NecromancyIndex.get(level).remove(dragon.m_20148_());
            return;
        }

        LOGGER.info("{} contract ended for {} ({})",
                "[HungryCraft/IceFireProbe]", dragon.m_20148_(), reason);

        // 1. The contract itself.
        IceAndFireSupport.endContract(dragon);
        NecromancyContract.clear(dragon);
        NecromancyIndex.get(level).remove(dragon.m_20148_());

        // 2. Then the countdown effect.
        if (dragon instanceof net.minecraft.world.entity.LivingEntity living) {
            net.minecraft.world.effect.MobEffect mark =
                    fensator.registry.HungryCraftEffects.NECROMANCY_COUNTDOWN.get();
            // The effect is removed only if the dragon has it.
            if (living.m_21023_(mark)) {
                living.m_21195_(mark);
            }
        }

    }

    /**
     * Keeps the countdown effect in step with the contract.
     *
     * <p>Its duration is set to the time that is left, capped at
     * {@link #EFFECT_MAX_TICKS}.</p>
     */
    private static void keepMarked(Entity dragon, long remaining) {
        if (!(dragon instanceof net.minecraft.world.entity.LivingEntity living)) {
            return;
        }
        net.minecraft.world.effect.MobEffect mark =
                fensator.registry.HungryCraftEffects.NECROMANCY_COUNTDOWN.get();
        net.minecraft.world.effect.MobEffectInstance current = living.m_21124_(mark);

        // Reapply only when the effect is missing or has fallen behind by
        // more than the allowed drift, rather than every tick.
        int wanted = (int) Math.min(remaining, EFFECT_MAX_TICKS);
        if (current == null || current.m_19557_() < wanted - EFFECT_DRIFT_TICKS) {
            // Amplifier 0, not ambient, no particles, icon shown.
            living.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                    mark, wanted, 0, false, false, true));
        }
    }
}
