package fensator.brood.rts;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import fensator.brood.CommandableMinion;
import fensator.brood.SpiderMinionTargeting;
import fensator.brood.SpiderOrderMode;
import fensator.network.HungryCraftNetwork;
import fensator.network.S2CQueenScepterPacket;

/**
 * The RTS order state every unit embeds by composition: one
 * {@link SpiderOrderMode standing order} + {@link #anchor standing position}, plus the
 * runtime-only temporary command and ordered target. The order and anchor are persisted to NBT,
 * with a fallback to the legacy keys on load.
 */
public final class RtsUnitCore {

    /**
     * Renaming either key stops existing saves from loading their order and anchor; the legacy
     * pair below is the only fallback.
     */
    private static final String KEY_ORDER = "RtsOrder";
    private static final String KEY_ANCHOR = "RtsAnchor";
    // Legacy fallback keys, only read on load.
    private static final String LEGACY_KEY_ORDER = "ContractOrder";
    private static final String LEGACY_KEY_ANCHOR = "ContractAnchor";

    private final CommandableMinion unit;
    /**
     * Starts in FOLLOW, the one order with no standing position, so a new unit needs no anchor.
     */
    private SpiderOrderMode mode = SpiderOrderMode.FOLLOW;
    @Nullable
    private BlockPos anchor;
    /** Scepter command id awaiting completion (errand move); -1 = none. Runtime-only. */
    private int temporaryCommand = -1;
    /**
     * Like the command id, the ordered target is never written by save or read by load.
     */
    @Nullable
    private LivingEntity forcedTarget;

    public RtsUnitCore(CommandableMinion unit) {
        this.unit = unit;
    }

    public SpiderOrderMode mode() {
        return mode;
    }

    public void setMode(SpiderOrderMode mode) {
        // A null order becomes FOLLOW, so the switch in cycleOrder and mode.id() in save never get
        // a null from here.
        this.mode = mode == null ? SpiderOrderMode.FOLLOW : mode;
        if (this.mode == SpiderOrderMode.FOLLOW) {
            anchor = null; // follow has no standing position
        }
    }

    @Nullable
    public BlockPos anchor() {
        return anchor;
    }

    public void setAnchor(@Nullable BlockPos anchor) {
        this.anchor = anchor;
    }

    public boolean hasTemporaryCommand() {
        return temporaryCommand >= 0;
    }

    /**
     * Ends the errand: clears the temporary command and, if one was pending, tells the owning
     * player that the unit arrived.
     */
    public void finishErrand() {
        // Read before clearing: only the first call after an errand sees the id, and later calls
        // send nothing.
        int arrived = temporaryCommand;
        temporaryCommand = -1;
        // The errand is cleared even when no online ServerPlayer owner with f_8906_ set is found;
        // only the arrival message is skipped.
        if (arrived >= 0 && unit.getOwnerPlayer() instanceof ServerPlayer owner
                && owner.f_8906_ != null) {
            HungryCraftNetwork.sendToPlayer(S2CQueenScepterPacket.arrived(arrived), owner);
        }
    }

    @Nullable
    public LivingEntity forcedTarget() {
        // Rechecked on every read. A target that stopped being attackable reads as null, though
        // the field keeps it until it is replaced or cleared.
        LivingEntity ordered = forcedTarget;
        return SpiderMinionTargeting.isAttackable(unit, ordered) ? ordered : null;
    }

    public void setForcedTarget(@Nullable LivingEntity target) {
        // A rejected target clears the ordered target but leaves the unit's current attack target
        // as it was.
        LivingEntity valid = SpiderMinionTargeting.isAttackable(unit, target) ? target : null;
        forcedTarget = valid;
        if (valid != null) {
            unit.setAttackTarget(valid);
        }
    }

    /**
     * Temporary move command: drop any target, stop the current path and hold at the given point
     * until the errand is finished ({@link #hasTemporaryCommand()} + {@link #finishErrand()}).
     */
    public void setMoveTo(BlockPos point, int commandId) {
        // Targets and path are dropped before the HOLD order is set. The command id is set last,
        // and it alone makes hasTemporaryCommand true.
        unit.asMinion().m_6703_(null);
        forcedTarget = null;
        unit.setAttackTarget(null);
        if (unit.asMinion() instanceof Mob mob) {
            mob.m_21573_().m_26573_();
        }
        // Set directly rather than through setMode; the errand point becomes the anchor.
        mode = SpiderOrderMode.HOLD;
        anchor = point;
        temporaryCommand = commandId;
    }

    /** HOLD at the given position. */
    public void holdAt(BlockPos point) {
        mode = SpiderOrderMode.HOLD;
        anchor = point;
    }

    /** Switch to FREE_ATTACK, anchored at the unit's position if there is no anchor yet. */
    public void freeAttackHere() {
        // An existing anchor is kept, so a unit already standing at a point attacks around that
        // point, not where it is now.
        if (anchor == null) {
            anchor = unit.unitBlockPos().m_7949_();
        }
        mode = SpiderOrderMode.FREE_ATTACK;
    }

    /** Leave FREE_ATTACK and return to follow. False if not in it. */
    public boolean leaveFreeAttack() {
        if (mode != SpiderOrderMode.FREE_ATTACK) {
            return false;
        }
        // Goes through setMode so the FREE_ATTACK anchor is dropped with the switch to FOLLOW.
        setMode(SpiderOrderMode.FOLLOW);
        return true;
    }

    /** Drop any temporary box command and its ordered target. */
    public void clearTemporaryCommand() {
        temporaryCommand = -1;
        forcedTarget = null;
        // If the current order needs an anchor, the errand's point stays as the standing position;
        // otherwise it is dropped.
        if (!mode.needsAnchor()) {
            anchor = null;
        }
    }

    /**
     * Scepter command cycle FOLLOW → HOLD → PATROL → FREE_ATTACK → FOLLOW: anchored orders stand
     * AT the unit's current position. Returns the mode that took effect.
     */
    public SpiderOrderMode cycleOrder() {
        // The switch lists all four orders with no default, so a new SpiderOrderMode constant must
        // be added here before this compiles.
        SpiderOrderMode next = switch (mode) {
            case FOLLOW -> SpiderOrderMode.HOLD;
            case HOLD -> SpiderOrderMode.PATROL;
            case PATROL -> SpiderOrderMode.FREE_ATTACK;
            case FREE_ATTACK -> SpiderOrderMode.FOLLOW;
        };
        setMode(next); // clears the standing anchor on FOLLOW
        // Only a missing anchor is filled. HOLD to PATROL keeps the hold point, and FOLLOW to HOLD
        // takes the unit's current block.
        if (next.needsAnchor() && anchor == null) {
            anchor = unit.unitBlockPos().m_7949_();
        }
        return next;
    }

    public void save(CompoundTag tag) {
        tag.m_128359_(KEY_ORDER, mode.id());
        // Without an anchor the key is omitted. Load then leaves the field at whatever value it
        // already holds.
        if (anchor != null) {
            tag.m_128356_(KEY_ANCHOR, anchor.m_121878_());
        }
    }

    public void load(CompoundTag tag) {
        // The current key wins over the legacy one; with neither present, byId is passed null.
        String order = tag.m_128441_(KEY_ORDER) ? tag.m_128461_(KEY_ORDER)
                : tag.m_128441_(LEGACY_KEY_ORDER) ? tag.m_128461_(LEGACY_KEY_ORDER) : null;
        mode = SpiderOrderMode.byId(order);
        // With neither anchor key present, the anchor is left unchanged, not reset to null.
        if (tag.m_128441_(KEY_ANCHOR)) {
            anchor = BlockPos.m_122022_(tag.m_128454_(KEY_ANCHOR));
        } else if (tag.m_128441_(LEGACY_KEY_ANCHOR)) {
            anchor = BlockPos.m_122022_(tag.m_128454_(LEGACY_KEY_ANCHOR));
        }
    }
}
