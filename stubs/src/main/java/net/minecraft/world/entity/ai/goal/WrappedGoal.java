// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.goal.WrappedGoal: only what the mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

/**
 * No equals or hashCode, unlike Minecraft, which compares by wrapped goal, so one goal added twice
 * is held twice.
 */
public class WrappedGoal {
    private final Goal goal;
    private final int priority;
    private boolean running;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    public boolean m_7620_() {
        return running;
    }

    public boolean m_8036_() {
        return goal.m_8036_();
    }

    public boolean m_8045_() {
        return goal.m_8045_();
    }

    public void m_8056_() {
        if (!running) {
            running = true;
            goal.m_8056_();
        }
    }

    public void m_8041_() {
        if (running) {
            running = false;
            goal.m_8041_();
        }
    }

    public void m_8037_() {
        goal.m_8037_();
    }

    public EnumSet<Goal.Flag> getFlags() {
        return goal.getFlags();
    }

    public Goal m_26015_() {
        return goal;
    }

    public int m_26012_() {
        return priority;
    }
}
