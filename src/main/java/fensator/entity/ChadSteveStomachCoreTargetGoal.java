/*
 * Makes a ChadSteveEntity target the core of the stomach cell it stands in. The start check works
 * only on a ServerLevel and only on every 20th call; it has StomachCellManager ensure the cell has
 * a core and caches that core. While the goal runs, the core is set as the target again on each
 * check for as long as it is present, alive and accepted by isCellCore.
 */
package fensator.entity;

import java.util.EnumSet;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;

import fensator.stomach.StomachCell;
import fensator.stomach.StomachCellManager;
import fensator.stomach.StomachCoreEntity;

public class ChadSteveStomachCoreTargetGoal extends Goal {
    private static final int SCAN_INTERVAL_TICKS = 20;

    private final ChadSteveEntity mob;
    @Nullable
    private StomachCoreEntity core;
    private int scanTicker;

    public ChadSteveStomachCoreTargetGoal(ChadSteveEntity mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        if (this.mob.m_9236_().f_46443_ || !(this.mob.m_9236_() instanceof ServerLevel level)) {
            return false;
        }

        // Calls 1 to 19 return false; the 20th call scans and resets the counter.
        if (++this.scanTicker < SCAN_INTERVAL_TICKS) {
            return false;
        }
        this.scanTicker = 0;

        Optional<StomachCell> cell = this.mob.currentStomachCell();
        if (cell.isEmpty()) {
            return false;
        }

        StomachCellManager.ensureCore(level, cell.get());
        this.core = StomachCellManager.coreOf(level, cell.get()).orElse(null);
        return this.core != null;
    }

    @Override
    public boolean m_8045_() {
        if (this.core != null && !this.core.m_213877_() && this.core.m_6084_() && this.mob.isCellCore(this.core)) {
            this.mob.m_6710_(this.core);
            return true;
        }
        return false;
    }

    @Override
    public void m_8056_() {
        this.mob.m_6710_(this.core);
    }

    @Override
    public void m_8041_() {
        // The target is cleared only if it is still this core, so a target set elsewhere stays.
        if (this.mob.m_5448_() == this.core) {
            this.mob.m_6710_(null);
        }
        this.core = null;
    }
}
