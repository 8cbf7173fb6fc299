// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.goal.GoalSelector: only what the mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    public void m_25352_(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    public void m_25363_(Goal goal) {
        availableGoals.stream().filter(wrapped -> wrapped.m_26015_() == goal).filter(WrappedGoal::m_7620_)
                .forEach(WrappedGoal::m_8041_);
        availableGoals.removeIf(wrapped -> wrapped.m_26015_() == goal);
    }

    public void m_262460_(Predicate<Goal> filter) {
        availableGoals.stream().filter(wrapped -> filter.test(wrapped.m_26015_())).filter(WrappedGoal::m_7620_)
                .forEach(WrappedGoal::m_8041_);
        availableGoals.removeIf(wrapped -> filter.test(wrapped.m_26015_()));
    }

    public Stream<WrappedGoal> m_25386_() {
        return availableGoals.stream().filter(WrappedGoal::m_7620_);
    }

    public Set<WrappedGoal> m_148105_() {
        return availableGoals;
    }

    public void tick() {
        for (WrappedGoal wrapped : new ArrayList<>(availableGoals)) {
            if (wrapped.m_7620_() && !wrapped.m_8045_()) {
                wrapped.m_8041_();
            }
        }
        List<WrappedGoal> byPriority = new ArrayList<>(availableGoals);
        // Sorts goals by priority, where Minecraft walks them in insertion order.
        byPriority.sort(Comparator.comparingInt(WrappedGoal::m_26012_));
        for (WrappedGoal wrapped : byPriority) {
            if (wrapped.m_7620_() || !availableGoals.contains(wrapped)) {
                continue;
            }
            boolean blocked = false;
            for (WrappedGoal other : availableGoals) {
                // Any running goal sharing a flag with equal or better priority blocks; Minecraft
                // also lets non-interruptable goals block at any priority and honours disabled
                // flags.
                if (other.m_7620_() && other.m_26012_() <= wrapped.m_26012_()
                        && !Collections.disjoint(other.getFlags(), wrapped.getFlags())) {
                    blocked = true;
                    break;
                }
            }
            if (blocked) {
                continue;
            }
            if (wrapped.m_8036_()) {
                for (WrappedGoal other : availableGoals) {
                    if (other.m_7620_() && !Collections.disjoint(other.getFlags(), wrapped.getFlags())) {
                        other.m_8041_();
                    }
                }
                wrapped.m_8056_();
            }
        }
        tickRunningGoals(true);
    }

    public void tickRunningGoals(boolean all) {
        for (WrappedGoal wrapped : new ArrayList<>(availableGoals)) {
            if (wrapped.m_7620_() && (all || wrapped.m_26015_().m_183429_())) {
                wrapped.m_8037_();
            }
        }
    }
}
