// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.NumericTag: the common base of the number tags.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number asNumber();

    @Override
    public String getAsString() {
        return toString();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((NumericTag) o).asNumber().equals(asNumber());
    }

    @Override
    public int hashCode() {
        return asNumber().hashCode();
    }
}
