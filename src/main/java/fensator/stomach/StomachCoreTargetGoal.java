/*
 * Goal that keeps an attack-capable mob in a stomach cell targeting that cell's core. m_8036_
 * resolves the mob's cell, rejects pardoned mobs, and caches the cell's core; m_8056_, m_8037_ and
 * m_8045_ then act on that cached core. m_8041_ clears the cache and drops the mob's target only
 * if it is still the core.
 */
package fensator.stomach;

import java.util.EnumSet;
import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Makes swallowed guests that bring their own attack target the core of the stomach cell they are in.
 */
public final class StomachCoreTargetGoal extends Goal {
    private final Mob mob;
    private StomachCoreEntity core;

    public StomachCoreTargetGoal(Mob mob) {
        this.mob = mob;
        m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        // Client-side levels and mobs without their own attack never start this goal.
        if (!(mob.m_9236_() instanceof ServerLevel level) || !StomachCoreEntity.bringsOwnAttack(mob)) {
            return false;
        }

        Optional<StomachCell> cell = StomachCellManager.resolveCell(mob);
        if (cell.isEmpty() || StomachPardon.isPardoned(mob, cell.get())) {
            return false;
        }

        // The cached core stays null when the cell has no core, which also stops the goal from
        // starting.
        core = StomachCellManager.coreOf(level, cell.get()).orElse(null);
        return core != null && mob.m_6779_(core);
    }

    @Override
    public boolean m_8045_() {
        return mob.m_6084_()
                && StomachPardon.isHostileCore(mob, core)
                && mob.m_6779_(core);
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8056_() {
        mob.m_6710_(core);
    }

    @Override
    public void m_8037_() {
        if (m_8045_()) {
            //Re-assert the core as target every tick while it stays valid.
            mob.m_6710_(core);
        }
    }

    @Override
    public void m_8041_() {
        if (mob.m_5448_() == core) {
            mob.m_6710_(null);
        }
        core = null;
    }
}
