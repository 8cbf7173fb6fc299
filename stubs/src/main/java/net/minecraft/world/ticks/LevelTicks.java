// Stand-in for Minecraft 1.20.1's net.minecraft.world.ticks.LevelTicks: scheduled block ticks of a level.
package net.minecraft.world.ticks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;

public class LevelTicks<T> {
    private final List<Scheduled<T>> scheduled = new ArrayList<>();
    private long order;

    private record Scheduled<T>(BlockPos pos, T type, long triggerTick, long order) {
    }

    public void schedule(BlockPos pos, T type, long triggerTick) {
        for (Scheduled<T> existing : scheduled) {
            if (existing.pos().equals(pos) && existing.type() == type) {
                return;
            }
        }
        scheduled.add(new Scheduled<>(pos.m_7949_(), type, triggerTick, order++));
    }

    public boolean m_183582_(BlockPos pos, T type) {
        for (Scheduled<T> existing : scheduled) {
            if (existing.pos().equals(pos) && existing.type() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Due ticks run in trigger-tick order and then in insertion order, while Minecraft also sorts
     * by a tick priority, which this class does not store.
     */
    public void tick(long gameTime, int maxTicks, BiConsumer<BlockPos, T> ticker) {
        List<Scheduled<T>> due = new ArrayList<>();
        Iterator<Scheduled<T>> it = scheduled.iterator();
        while (it.hasNext()) {
            Scheduled<T> entry = it.next();
            if (entry.triggerTick() <= gameTime && due.size() < maxTicks) {
                due.add(entry);
                it.remove();
            }
        }
        due.sort((a, b) -> a.triggerTick() != b.triggerTick() ? Long.compare(a.triggerTick(), b.triggerTick())
                : Long.compare(a.order(), b.order()));
        for (Scheduled<T> entry : due) {
            ticker.accept(entry.pos(), entry.type());
        }
    }
}
