package fensator.compat.iceandfire;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import fensator.brood.SpiderOrderMode;
import fensator.player.QueenDataCapability;

/**
 * The one place queen-issued dragon orders are written.
 *
 * <p>Every order and stance goes into the contract tags of the dragon itself
 * ({@link NecromancyContract}).</p>
 */
public final class NecromancyOrders {
    /**
     * Compared squared in rally: a dragon more than 12 blocks away gives more than 12 * 12 = 144
     * and is pulled.
     */
    private static final double RALLY_DISTANCE = 12.0;
    private static final int PULL_ATTEMPTS = 12;

    private NecromancyOrders() {
    }

    /** The queen's brood selection reduced to the dragons that are truly hers. */
    public static List<Entity> commanded(ServerPlayer queen) {
        List<Entity> commanded = new ArrayList<>();
        Collection<UUID> selected = selectionOf(queen);
        // Off a server level, or with an empty selection, the result is empty. Selection ids that
        // don't resolve, or that belong to another queen, are dropped.
        if (selected.isEmpty() || !(queen.m_9236_() instanceof ServerLevel level)) {
            return commanded;
        }
        for (UUID id : selected) {
            Entity entity = level.m_8791_(id);
            if (isContractDragonOf(queen, entity)) {
                commanded.add(entity);
            }
        }
        return commanded;
    }

    /** True when the queen owns the candidate's contract. */
    public static boolean isContractDragonOf(ServerPlayer queen, @Nullable Entity entity) {
        return NecromancyService.isContractOwner(entity, queen);
    }

    public static List<Integer> selectedEntityIds(ServerPlayer queen) {
        List<Integer> ids = new ArrayList<>();
        for (Entity entity : commanded(queen)) {
            ids.add(entity.m_19879_());
        }
        return ids;
    }

    /** Orders every commanded dragon to move to the destination. */
    public static int moveTo(ServerPlayer queen, BlockPos destination) {
        int ordered = 0;
        for (Entity entity : commanded(queen)) {
            write(entity, NecromancyContract.Order.MOVE, destination, null, NecromancyContract.Phase.TRAVELLING);
            ordered++;
        }
        return ordered;
    }

    /** Orders every commanded dragon to attack the target, unless it is the target or friendly to it. */
    public static int attack(ServerPlayer queen, LivingEntity target) {
        int ordered = 0;
        for (Entity entity : commanded(queen)) {
            // Skipped dragons are not counted, so the return value can be lower than the selection
            // size.
            if (entity == target || NecromancyService.isFriendlyToContract(entity, target)) {
                continue;
            }
            write(entity, NecromancyContract.Order.ATTACK, null, target.m_20148_(), NecromancyContract.Phase.TRAVELLING);
            ordered++;
        }
        return ordered;
    }

    /** Orders every commanded dragon to bombard the ground target. */
    public static int bombard(ServerPlayer queen, BlockPos groundTarget) {
        int ordered = 0;
        for (Entity entity : commanded(queen)) {
            bombard(entity, groundTarget);
            ordered++;
        }
        return ordered;
    }

    public static void bombard(Entity dragon, BlockPos groundTarget) {
        write(dragon, NecromancyContract.Order.BOMBARD, groundTarget, null, NecromancyContract.Phase.TRAVELLING);
    }

    /** Clears the dragon's order; its stance is left as it is. */
    public static void clearOrder(Entity dragon) {
        // The phase is reset to TRAVELLING as well as clearing the order.
        write(dragon, NecromancyContract.Order.NONE, null, null, NecromancyContract.Phase.TRAVELLING);
    }

    /** skyOpen checks every block up to SKY_HEIGHT above the point. */
    public static final int BOMBARD_HEIGHT = 12;
    /**
     * 12 + 13 = 25, so blocks 1 to 25 above the point are checked. The point itself is not
     * checked.
     */
    public static final int SKY_HEIGHT = BOMBARD_HEIGHT + 13;

    public static boolean skyOpen(Level level, BlockPos point) {
        // Stops at the first failing block.
        for (int above = 1; above <= SKY_HEIGHT; above++) {
            if (!level.m_46859_(point.m_6630_(above))) {
                return false;
            }
        }
        return true;
    }

    /** The queen's contract dragons inside the box. */
    public static List<Entity> dragonsIn(ServerPlayer queen, AABB sphere) {
        List<Entity> found = new ArrayList<>();
        for (LivingEntity living : queen.m_9236_().m_45976_(LivingEntity.class, sphere)) {
            if (isContractDragonOf(queen, living)) {
                found.add(living);
            }
        }
        return found;
    }

    // -- stances -------------------------------------------------------------

    /**
     * Writes the intended stance to the dragon. Any stance other than HOLD also
     * makes the dragon stop sitting.
     */
    public static void setStance(Entity dragon, SpiderOrderMode stance, @Nullable BlockPos anchor) {
        // The contract is written before resendState, so the pushed state already carries the new
        // stance. A dragon without a contract gets no stance, but still has sitting cleared and is
        // resent.
        NecromancyContract.of(dragon)
                .ifPresent(contract -> contract.withStance(stance, anchor).write(dragon));
        // HOLD leaves the sitting flag as it is. Every other stance releases it.
        if (stance != SpiderOrderMode.HOLD) {
            IceAndFireSupport.setSitting(dragon, false);
        }
        // Push the new state out right away.
        NecromancyService.resendState(dragon);
    }

    public static SpiderOrderMode stanceOf(@Nullable Entity dragon) {
        // A dragon without a contract reads as FOLLOW.
        return NecromancyContract.of(dragon).map(NecromancyContract::stance).orElse(SpiderOrderMode.FOLLOW);
    }

    /** Puts the commanded dragons on FOLLOW. */
    public static int followHere(ServerPlayer queen) {
        int called = 0;
        for (Entity dragon : commanded(queen)) {
            setStance(dragon, SpiderOrderMode.FOLLOW, null);
            called++;
        }
        return called;
    }

    /** The commanded dragons hold where they stand. */
    public static int holdHere(ServerPlayer queen) {
        int held = 0;
        for (Entity dragon : commanded(queen)) {
            // Holding also drops any running errand.
            NecromancyContract.Order interrupted = orderOf(dragon);
            clearOrder(dragon);
            // Cancel mid-flight as well, and anchor at the current spot.
            IceAndFireSupport.interrupt(dragon);
            // The anchor is the spot the dragon occupies after interrupt.
            setStance(dragon, SpiderOrderMode.HOLD, dragon.m_20183_());
            NecromancyDiagnostics.log(() -> "HOLD written for " + String.valueOf(dragon.m_20148_())
                    + ": interrupted errand=" + interrupted
                    + " post=" + dragon.m_20183_().m_123344_()
                    + ", stance=HOLD; " + IceAndFireSupport.describeState(dragon));
            held++;
        }
        return held;
    }

    /**
     * Every revived dragon of this queen that is listed in the level's index and
     * currently loaded, selected or not.
     */
    public static List<Entity> ownedLoaded(ServerPlayer queen) {
        List<Entity> owned = new ArrayList<>();
        if (!(queen.m_9236_() instanceof ServerLevel level)) {
            return owned;
        }
        for (UUID id : NecromancyIndex.get(level).dragons()) {
            Entity dragon = level.m_8791_(id);
            if (isContractDragonOf(queen, dragon)) {
                owned.add(dragon);
            }
        }
        return owned;
    }

    /**
     * Sets the commanded dragons to FREE_ATTACK. A dragon already in that stance
     * keeps its anchor; others are anchored where they stand.
     */
    public static int freeAttack(ServerPlayer queen) {
        int set = 0;
        for (Entity dragon : commanded(queen)) {
            // Re-issuing FREE_ATTACK keeps the old anchor, so repeated presses don't drift the
            // anchor with the dragon.
            BlockPos anchor = stanceOf(dragon) == SpiderOrderMode.FREE_ATTACK
                    ? anchorOf(dragon, dragon.m_20183_())
                    : dragon.m_20183_();
            setStance(dragon, SpiderOrderMode.FREE_ATTACK, anchor);
            set++;
        }
        return set;
    }

    /**
     * Cycles the selection to the next stance. A mixed selection is set to
     * FOLLOW instead.
     */
    public static @Nullable SpiderOrderMode cycleStance(ServerPlayer queen) {
        List<Entity> units = commanded(queen);
        // null means nothing was commanded. FOLLOW is returned for a mixed selection.
        if (units.isEmpty()) {
            return null;
        }
        SpiderOrderMode first = stanceOf(units.get(0));
        boolean agreed = true;
        for (Entity entity : units) {
            if (stanceOf(entity) != first) {
                agreed = false;
                break;
            }
        }
        if (!agreed) {
            for (Entity member : units) {
                setStance(member, SpiderOrderMode.FOLLOW, null);
            }
            return SpiderOrderMode.FOLLOW;
        }
        SpiderOrderMode next = first.next();
        for (Entity dragon : units) {
            // PATROL keeps an existing anchor; other stances anchor where the
            // dragon stands.
            BlockPos anchor = next == SpiderOrderMode.PATROL
                    ? anchorOf(dragon, dragon.m_20183_()) : dragon.m_20183_();
            setStance(dragon, next, anchor);
        }
        return next;
    }

    private static BlockPos anchorOf(Entity dragon, BlockPos fallback) {
        BlockPos anchor = NecromancyContract.of(dragon).map(NecromancyContract::anchor).orElse(null);
        return anchor != null ? anchor : fallback;
    }

    /**
     * Recalls every loaded dragon of the queen, selection or not: clears the
     * order, puts it on FOLLOW, zeroes its motion and pulls distant ones near.
     */
    public static int rally(ServerPlayer queen) {
        int called = 0;
        for (Entity entity : ownedLoaded(queen)) {
            // Non-Mob entries are skipped and not counted.
            if (!(entity instanceof Mob dragon)) {
                continue;
            }
            NecromancyContract.Order interrupted = orderOf(dragon);
            clearOrder(dragon);
            setStance(dragon, SpiderOrderMode.FOLLOW, null);
            // Motion is zeroed so earlier momentum does not carry the dragon on after the recall.
            dragon.m_20256_(Vec3.f_82478_);
            if (dragon.m_20280_(queen) > RALLY_DISTANCE * RALLY_DISTANCE) {
                // The result is not checked, so a dragon that finds no free spot in 12 tries stays
                // where it is but is still counted.
                pullNear(dragon, queen);
            }
            NecromancyDiagnostics.log(() -> "rally: dragon=" + String.valueOf(dragon.m_20148_())
                    + " interrupted errand=" + interrupted + " stance=FOLLOW; "
                    + IceAndFireSupport.describeState(dragon));
            called++;
        }
        return called;
    }

    /** Same as {@link #ownedLoaded}. */
    public static List<Entity> loadedAll(ServerPlayer queen) {
        return ownedLoaded(queen);
    }

    /** Tries to teleport the dragon to a free spot near the anchor entity. */
    public static boolean pullNear(Mob dragon, Entity queen) {
        for (int i = 0; i < PULL_ATTEMPTS; i++) {
            int x = queen.m_20183_().m_123341_() + dragon.m_217043_().m_188503_(11) - 5;
            int z = queen.m_20183_().m_123343_() + dragon.m_217043_().m_188503_(11) - 5;
            int y = queen.m_20183_().m_123342_() + dragon.m_217043_().m_188503_(4);
            // Both blocks at y and y + 1 must pass m_46859_ before m_20984_ is tried.
            if (dragon.m_9236_().m_46859_(new BlockPos(x, y, z))
                    && dragon.m_9236_().m_46859_(new BlockPos(x, y + 1, z))
                    && dragon.m_20984_(x + 0.5, y, z + 0.5, true)) {
                // m_26573_ is called only after a successful move.
                dragon.m_21573_().m_26573_();
                return true;
            }
        }
        return false;
    }

    /** Writes only the phase of the dragon's contract. */
    public static void writePhase(Entity dragon, NecromancyContract.Phase phase) {
        // Order and target are left untouched.
        NecromancyContract.of(dragon).ifPresent(contract -> contract.withPhase(phase).write(dragon));
    }

    public static NecromancyContract.Order orderOf(@Nullable Entity dragon) {
        return NecromancyContract.of(dragon).map(NecromancyContract::order)
                .orElse(NecromancyContract.Order.NONE);
    }

    public static Optional<NecromancyContract> contractOf(@Nullable Entity dragon) {
        return NecromancyContract.of(dragon);
    }

    /**
     * The live victim behind the current order, or empty once the order is not
     * an attack or the victim is no longer alive and present.
     */
    public static Optional<LivingEntity> orderedVictim(@Nullable Entity dragon) {
        Optional<NecromancyContract> contract = NecromancyContract.of(dragon);
        // Empty when there is no contract or the order is not ATTACK. Empty also when the target
        // is null, unresolved, not living or fails the liveness checks.
        if (contract.isEmpty() || contract.get().order() != NecromancyContract.Order.ATTACK) {
            return Optional.empty();
        }
        UUID target = contract.get().target();
        if (target == null || !(dragon.m_9236_() instanceof ServerLevel level)) {
            return Optional.empty();
        }
        Entity entity = level.m_8791_(target);
        return entity instanceof LivingEntity living && living.m_6084_() && !living.m_213877_()
                ? Optional.of(living) : Optional.empty();
    }

    private static void write(Entity dragon, NecromancyContract.Order order, @Nullable BlockPos position,
                              @Nullable UUID target, NecromancyContract.Phase phase) {
        // Without a contract nothing is written, but the order is still logged and resent.
        NecromancyContract.of(dragon)
                .ifPresent(contract -> contract.withOrder(order, position, target).withPhase(phase).write(dragon));
        NecromancyDiagnostics.log("order written: dragon=" + String.valueOf(dragon.m_20148_()) + " order=" + order
                + " phase=" + phase
                + " pos=" + (position == null ? "none" : position.m_123344_())
                + " target=" + (target == null ? "none" : target.toString()));
        // Push the new order out right away.
        NecromancyService.resendState(dragon);
    }

    private static Collection<UUID> selectionOf(ServerPlayer queen) {
        // A queen without the capability has an empty selection, so every command reaches no
        // dragon.
        return QueenDataCapability.get(queen).<Collection<UUID>>map(data -> data.broodSelection().ids())
                .orElse(List.of());
    }
}
