package fensator.brood;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;

import fensator.player.QueenDataCapability;

/**
 * The queen's commands to her brood: reads the player's brood selection and
 * applies orders to the loaded units it names.
 */
public final class SpiderCommand {
    private SpiderCommand() {}

    /** Every unit loaded in the queen's server level that is owned by {@code queen}. */
    public static List<CommandableMinion> ownedLoaded(Player queen) {
        // Stays empty when the queen's level is not a ServerLevel, so no order reaches any unit
        // there.
        List<CommandableMinion> ownUnits = new ArrayList<>();
        if (queen.m_9236_() instanceof ServerLevel level) {
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof CommandableMinion unit && unit.isOwnedBy(queen)) {
                    ownUnits.add(unit);
                }
            }
        }
        return ownUnits;
    }

    /** The units a command reaches: the loaded own units whose IDs are in the
     *  queen's selection. */
    public static List<CommandableMinion> commanded(Player queen) {
        List<CommandableMinion> commanded = new ArrayList<>();
        // A queen without queen data counts as having an empty selection.
        Collection<UUID> selection = QueenDataCapability.get(queen)
                .<Collection<UUID>>map(data -> data.broodSelection().ids())
                .orElse(List.of());
        // Returning early on an empty selection avoids scanning every loaded entity.
        if (selection.isEmpty()) {
            return commanded;
        }
        // Selected IDs whose units are unloaded or no longer owned are skipped, but they stay in
        // the selection.
        for (CommandableMinion unit : ownedLoaded(queen)) {
            if (selection.contains(unit.unitId())) {
                commanded.add(unit);
            }
        }
        return commanded;
    }

    /** The unit's pathfinder body, for navigation and targeting calls. */
    private static net.minecraft.world.entity.PathfinderMob body(CommandableMinion unit) {
        // Every unit's asMinion() must be a PathfinderMob, otherwise this cast throws
        // ClassCastException.
        return (net.minecraft.world.entity.PathfinderMob) unit.asMinion();
    }

    /** The commanded units that are spider minions. */
    public static List<SpiderMinionEntity> commandedSpiders(Player queen) {
        List<SpiderMinionEntity> spiders = new ArrayList<>();
        for (CommandableMinion unit : commanded(queen)) {
            if (unit instanceof SpiderMinionEntity spider) {
                spiders.add(spider);
            }
        }
        return spiders;
    }

    /**
     * Checks only the stored selection, so this can be true while commanded() is empty because no
     * selected unit is loaded.
     */
    public static boolean hasSelection(Player queen) {
        return QueenDataCapability.get(queen).map(d -> !d.broodSelection().isEmpty()).orElse(false);
    }

    // --- Direct orders ---

    /** Force-attacks {@code victim}. Returns how many units accepted the order. */
    public static int attack(Player queen, LivingEntity victim) {
        int ordered = 0;
        for (CommandableMinion unit : commanded(queen)) {
            // A unit selected as its own victim is skipped and not counted.
            if (unit == victim) continue;
            unit.setForcedTarget(victim);
            if (unit.getForcedTarget() == victim) {   // rejected orders are not counted
                unit.leaveFreeAttack();               // drop any self-hunted target
                ordered++;
            }
        }
        return ordered;
    }

    /** Walks the commanded units to {@code navigationTarget}, discarding any
     *  temporary command first. */
    public static int moveTo(Player queen, BlockPos navigationTarget, int commandId) {
        int ordered = 0;
        for (CommandableMinion unit : commanded(queen)) {
            // Unlike the waiting states, this does not call stopErrand, so navigation and target
            // are left to setMoveTo and leaveFreeAttack.
            unit.clearTemporaryCommand();
            unit.setMoveTo(navigationTarget, commandId);
            unit.leaveFreeAttack();               // drop any self-hunted target
            ordered++;
        }
        return ordered;
    }

    /** Every commanded unit hunts freely from where it stands. */
    public static int freeAttack(Player queen) {
        int ordered = 0;
        for (CommandableMinion unit : commanded(queen)) {
            stopErrand(unit);
            unit.freeAttackHere();
            ordered++;
        }
        return ordered;
    }

    /** Clears the selection and rallies every loaded unit the queen owns. */
    public static int rally(Player queen) {
        // The selection is cleared first, and the rally then reaches every loaded owned unit,
        // whether it was selected or not.
        QueenDataCapability.get(queen).ifPresent(d -> d.broodSelection().clear());
        int rallied = 0;
        for (CommandableMinion unit : ownedLoaded(queen)) {
            unit.rally();
            rallied++;
        }
        return rallied;
    }

    // --- Waiting states ---

    /** The commanded units hold where they stand. */
    public static int holdHere(Player queen) {
        int held = 0;
        for (CommandableMinion unit : commanded(queen)) {
            stopErrand(unit);
            // Each unit holds at its own current block, not at one shared point.
            unit.holdAt(unit.unitBlockPos());
            held++;
        }
        return held;
    }

    /** The commanded units follow the queen; the selection stays. */
    public static int followHere(Player queen) {
        int followed = 0;
        for (CommandableMinion unit : commanded(queen)) {
            stopErrand(unit);
            unit.followQueen();
            followed++;
        }
        return followed;
    }

    /** Drops temporary commands, stops navigation and clears the target. */
    private static void stopErrand(CommandableMinion unit) {
        unit.clearTemporaryCommand();
        body(unit).m_21573_().m_26573_();
        body(unit).m_6710_(null);
    }

    // --- Brood orders ---

    /** Advances the brood one order step. A mixed selection snaps the whole
     *  squad to FOLLOW instead of cycling from different starting points.
     *  Returns the new order, or null when nobody is selected. */
    @Nullable
    public static SpiderOrderMode cycleOrder(Player queen) {
        List<CommandableMinion> units = commanded(queen);
        if (units.isEmpty()) {
            return null;
        }
        // For example, two units in FOLLOW and one in another mode all end up in FOLLOW, and no
        // unit cycles.
        if (!isUniform(units)) {
            for (CommandableMinion unit : units) {
                stopErrand(unit);
                unit.setOrderMode(SpiderOrderMode.FOLLOW);
            }
            return SpiderOrderMode.FOLLOW;
        }
        // Read before the loop because cycleOrder changes the modes. The modes are uniform here,
        // so the first unit stands for all of them.
        SpiderOrderMode next = units.get(0).getOrderMode().next();
        for (CommandableMinion unit : units) {
            stopErrand(unit);                  // an order replaces any errand
            unit.cycleOrder();
        }
        return next;
    }

    /** True when every unit in the non-empty list shares one order mode. */
    private static boolean isUniform(List<CommandableMinion> units) {
        // Callers must pass a non-empty list, because get(0) throws on an empty one. cycleOrder
        // returns before calling this when its list is empty.
        SpiderOrderMode first = units.get(0).getOrderMode();
        for (CommandableMinion unit : units) {
            if (unit.getOrderMode() != first) {
                return false;
            }
        }
        return true;
    }

    /** True when {@code victim} is a unit owned by {@code queen}. */
    public static boolean isOwnSpider(Player queen, @Nullable Entity victim) {
        // A null victim gives false, because instanceof never matches null.
        return victim instanceof CommandableMinion unit && unit.isOwnedBy(queen);
    }

}
