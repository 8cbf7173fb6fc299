package fensator.sweatlord;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;

import fensator.entity.SweatlordSteveEntity;

/**
 * A plain {@link Goal} that hands movement and look control to the mob's combat brain
 * while the brain wants control, and forwards start, tick and stop to it.
 */
public class SweatlordCombatGoal extends Goal {

    private final SweatlordSteveEntity mob;

    public SweatlordCombatGoal(final SweatlordSteveEntity mob) {
        this.mob = mob;
        // Claiming MOVE and LOOK blocks other goals that need those flags while this goal runs.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        return this.mob.brain().wantsControl();
    }

    @Override
    public boolean m_8045_() {
        // Same test as the start check, so the goal stops on the tick the brain gives up control.
        return this.mob.brain().wantsControl();
    }

    @Override
    public void m_8056_() {
        this.mob.brain().onGoalStart();
    }

    @Override
    public void m_8037_() {
        this.mob.brain().tick();
    }

    @Override
    public void m_8041_() {
        this.mob.brain().onGoalStop();
    }
}
