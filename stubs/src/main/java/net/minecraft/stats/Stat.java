// Stand-in for Minecraft 1.20.1's net.minecraft.stats.Stat: one statistic, a value of a stat type.
package net.minecraft.stats;

public class Stat<T> {
    private final StatType<T> type;
    private final T value;

    Stat(StatType<T> type, T value) {
        this.type = type;
        this.value = value;
    }

    public StatType<T> type() {
        return type;
    }

    public T value() {
        return value;
    }

    @Override
    public String toString() {
        return "Stat{" + type.name() + ":" + value + "}";
    }
}
