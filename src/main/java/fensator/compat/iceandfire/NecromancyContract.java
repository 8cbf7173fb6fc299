/*
 * Holds one dragon's contract as an immutable value. started() makes a new one, and withOrder,
 * withStance and withPhase each return a changed copy. A copy only reaches the dragon when write()
 * is called with it. write() stores everything under ROOT_KEY in the entity's persistent data,
 * of() rebuilds it, and clear() deletes it. Reading forgives a missing or odd command part by
 * falling back to no order, no position or target, and the travelling phase.
 */
package fensator.compat.iceandfire;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import fensator.brood.SpiderOrderMode;

/**
 * A timed contract that hands an Ice and Fire dragon to a player, stored in
 * the dragon's persistent data together with its current order and stance.
 */
public final class NecromancyContract {
    /**
     * This key is shared by write, of and clear. Contracts saved under a different key are no
     * longer seen by isContracted.
     */
    public static final String ROOT_KEY = "spiderqueen_hungrycraft:necromancy_contract";

    private static final String OWNER = "owner";
    private static final String STARTED_AT = "started_at";
    private static final String EXPIRES_AT = "expires_at";
    /**
     * This is only stored and read back. The contract itself never acts on it.
     */
    private static final String AGING_WAS_DISABLED = "aging_was_disabled";
    private static final String COMMAND = "command";
    private static final String COMMAND_KIND = "kind";
    private static final String COMMAND_X = "x";
    private static final String COMMAND_Y = "y";
    private static final String COMMAND_Z = "z";
    /**
     * The order-related keys COMMAND_KIND through COMMAND_PHASE live inside the nested command
     * compound. The stance and anchor keys sit directly in the root.
     */
    private static final String COMMAND_TARGET = "target";
    /**
     * The phase is saved by ordinal. Reordering the Phase constants changes what already saved
     * contracts mean.
     */
    private static final String COMMAND_PHASE = "phase";
    /** Saved by id. */
    private static final String STANCE = "stance";
    /** Absent unless the stance needs an anchor. */
    private static final String ANCHOR_X = "anchor_x";
    private static final String ANCHOR_Y = "anchor_y";
    private static final String ANCHOR_Z = "anchor_z";

    private final UUID owner;
    private final long startedAt;
    private final long expiresAt;
    private final boolean agingWasDisabled;
    /**
     * This is NONE until an order is given. Position and target are null when the order does not
     * set them.
     */
    private final Order order;
    @Nullable
    private final BlockPos position;
    @Nullable
    private final UUID target;
    private final Phase phase;
    private final SpiderOrderMode stance;
    @Nullable
    private final BlockPos anchor;

    /** What the dragon was last ordered to do. */
    public enum Order {
        NONE,
        MOVE,
        ATTACK,
        BOMBARD
    }

    /** Where an order stands. */
    public enum Phase {
        /** Still on the way. */
        TRAVELLING,
        /** Lining the breath up with the target. */
        AIMING,
        /** Breathing at the target. */
        BREATHING
    }

    private NecromancyContract(
        UUID owner,
        long startedAt,
        long expiresAt,
        boolean agingWasDisabled,
        Order order,
        @Nullable BlockPos position,
        @Nullable UUID target,
        Phase phase,
        SpiderOrderMode stance,
        @Nullable BlockPos anchor
    ) {
        this.owner = owner;
        this.startedAt = startedAt;
        this.expiresAt = expiresAt;
        this.agingWasDisabled = agingWasDisabled;
        this.order = order;
        this.position = position;
        this.target = target;
        this.phase = phase;
        this.stance = stance;
        this.anchor = anchor;
    }

    /** A fresh contract: no order yet, following its owner. */
    public static NecromancyContract started(UUID owner, long now, int durationTicks, boolean agingWasDisabled) {
        return new NecromancyContract(
            owner,
            now,
            now + durationTicks,
            agingWasDisabled,
            Order.NONE,
            null,
            null,
            Phase.TRAVELLING,
            SpiderOrderMode.FOLLOW,
            null
        );
    }

    /** Returns a copy carrying a new order, back in the travelling phase. */
    public NecromancyContract withOrder(
        Order newOrder,
        @Nullable BlockPos newPosition,
        @Nullable UUID newTarget
    ) {
        // A new order always restarts at TRAVELLING, so a dragon that was breathing begins the new
        // order from the start. Stance and anchor stay as they were.
        return new NecromancyContract(
            owner,
            startedAt,
            expiresAt,
            agingWasDisabled,
            newOrder,
            newPosition,
            newTarget,
            Phase.TRAVELLING,
            stance,
            anchor
        );
    }

    /** Returns a copy with the new stance; the anchor is kept only if the stance needs one. */
    public NecromancyContract withStance(SpiderOrderMode newStance, @Nullable BlockPos newAnchor) {
        // The anchor is dropped when the new stance does not need one. In that case write() stores
        // no anchor keys at all.
        return new NecromancyContract(
            owner,
            startedAt,
            expiresAt,
            agingWasDisabled,
            order,
            position,
            target,
            phase,
            newStance,
            newStance.needsAnchor() ? newAnchor : null
        );
    }

    /** Returns a copy in the new phase; order, target, stance and anchor carry over unchanged. */
    public NecromancyContract withPhase(Phase newPhase) {
        return new NecromancyContract(
            owner,
            startedAt,
            expiresAt,
            agingWasDisabled,
            order,
            position,
            target,
            newPhase,
            stance,
            anchor
        );
    }

    public UUID owner() {
        return owner;
    }

    public long startedAt() {
        return startedAt;
    }

    public long expiresAt() {
        return expiresAt;
    }

    public boolean agingWasDisabled() {
        return agingWasDisabled;
    }

    public Order order() {
        return order;
    }

    @Nullable
    public BlockPos position() {
        return position;
    }

    @Nullable
    public UUID target() {
        return target;
    }

    public Phase phase() {
        return phase;
    }

    public SpiderOrderMode stance() {
        return stance;
    }

    @Nullable
    public BlockPos anchor() {
        return anchor;
    }

    public boolean isOwner(UUID who) {
        return owner.equals(who);
    }

    /**
     * The expiry tick itself counts as expired. With expiresAt 7000, tick 7000 returns true.
     */
    public boolean hasExpired(long now) {
        return now >= expiresAt;
    }

    /**
     * The result is clamped at zero. At tick 7500 with expiresAt 7000 it returns 0, not -500.
     */
    public long remaining(long now) {
        return Math.max(expiresAt - now, 0L);
    }

    @Nullable
    public Vec3 positionCentre() {
        // This is null exactly when the order carries no position.
        return position == null ? null : Vec3.m_82512_(position);
    }

    public void write(Entity dragon) {
        // A fresh root is built on each write and replaces the old one whole. Keys from an earlier
        // contract, such as a dropped anchor, do not linger.
        CompoundTag root = new CompoundTag();
        root.m_128362_(OWNER, owner);
        root.m_128356_(STARTED_AT, startedAt);
        root.m_128356_(EXPIRES_AT, expiresAt);
        root.m_128379_(AGING_WAS_DISABLED, agingWasDisabled);
        CompoundTag command = new CompoundTag();
        // The order is saved by name. Renaming a constant makes saved contracts read back as NONE.
        command.m_128359_(COMMAND_KIND, order.name());
        command.m_128405_(COMMAND_PHASE, phase.ordinal());
        // Coordinates are written only as a full set of three, which matches readPosition's need
        // for all three.
        if (position != null) {
            command.m_128405_(COMMAND_X, position.m_123341_());
            command.m_128405_(COMMAND_Y, position.m_123342_());
            command.m_128405_(COMMAND_Z, position.m_123343_());
        }
        if (target != null) {
            command.m_128362_(COMMAND_TARGET, target);
        }
        root.m_128365_(COMMAND, command);
        // The stance is always written. It is read back through SpiderOrderMode.byId.
        root.m_128359_(STANCE, stance.id());
        if (anchor != null) {
            root.m_128405_(ANCHOR_X, anchor.m_123341_());
            root.m_128405_(ANCHOR_Y, anchor.m_123342_());
            root.m_128405_(ANCHOR_Z, anchor.m_123343_());
        }
        dragon.getPersistentData().m_128365_(ROOT_KEY, root);
    }

    public static Optional<NecromancyContract> of(@Nullable Entity entity) {
        if (entity == null) {
            return Optional.empty();
        }
        CompoundTag data = entity.getPersistentData();
        // The entity holds no contract unless ROOT_KEY is a compound tag.
        if (!data.m_128425_(ROOT_KEY, Tag.TAG_COMPOUND)) {
            return Optional.empty();
        }
        CompoundTag root = data.m_128469_(ROOT_KEY);
        // A root counts as a contract only if it passes the owner check and expires_at is a long.
        // STARTED_AT is not checked here.
        if (!root.m_128403_(OWNER) || !root.m_128425_(EXPIRES_AT, Tag.TAG_LONG)) {
            return Optional.empty();
        }
        // A missing command compound is swapped for an empty one, so each reader below falls back
        // to its default instead of failing.
        CompoundTag command = root.m_128425_(COMMAND, Tag.TAG_COMPOUND)
            ? root.m_128469_(COMMAND)
            : new CompoundTag();
        return Optional.of(new NecromancyContract(
            root.m_128342_(OWNER),
            root.m_128454_(STARTED_AT),
            root.m_128454_(EXPIRES_AT),
            root.m_128471_(AGING_WAS_DISABLED),
            readOrder(command),
            readPosition(command),
            readTarget(command),
            readPhase(command),
            SpiderOrderMode.byId(root.m_128461_(STANCE)),
            readAnchor(root)
        ));
    }

    /**
     * This parses the whole contract. A root that fails the checks in of() counts as not
     * contracted.
     */
    public static boolean isContracted(@Nullable Entity entity) {
        return of(entity).isPresent();
    }

    /**
     * Everything under ROOT_KEY is removed, including the order, stance and anchor.
     */
    public static void clear(Entity dragon) {
        dragon.getPersistentData().m_128473_(ROOT_KEY);
    }

    private static Order readOrder(CompoundTag command) {
        // The match is on the exact, case-sensitive name. A missing or unknown kind gives NONE.
        for (Order candidate : Order.values()) {
            if (candidate.name().equals(command.m_128461_(COMMAND_KIND))) {
                return candidate;
            }
        }
        return Order.NONE;
    }

    private static Phase readPhase(CompoundTag command) {
        int ordinal = command.m_128451_(COMMAND_PHASE);
        // An ordinal of 2 gives BREATHING. Values of 3 or -1 fall back to TRAVELLING, and an
        // ordinal of 0 also means TRAVELLING.
        return ordinal >= 0 && ordinal < Phase.values().length
            ? Phase.values()[ordinal]
            : Phase.TRAVELLING;
    }

    @Nullable
    private static BlockPos readPosition(CompoundTag command) {
        // All three coordinates must be present. A partial set gives null rather than a position
        // partly built from defaults.
        if (!command.m_128441_(COMMAND_X) || !command.m_128441_(COMMAND_Y) || !command.m_128441_(COMMAND_Z)) {
            return null;
        }
        return new BlockPos(
            command.m_128451_(COMMAND_X),
            command.m_128451_(COMMAND_Y),
            command.m_128451_(COMMAND_Z)
        );
    }

    @Nullable
    private static UUID readTarget(CompoundTag command) {
        return command.m_128403_(COMMAND_TARGET) ? command.m_128342_(COMMAND_TARGET) : null;
    }

    @Nullable
    private static BlockPos readAnchor(CompoundTag root) {
        // Just like the position, all three anchor keys must be present. Otherwise the anchor is
        // null.
        if (!root.m_128441_(ANCHOR_X) || !root.m_128441_(ANCHOR_Y) || !root.m_128441_(ANCHOR_Z)) {
            return null;
        }
        return new BlockPos(
            root.m_128451_(ANCHOR_X),
            root.m_128451_(ANCHOR_Y),
            root.m_128451_(ANCHOR_Z)
        );
    }
}
