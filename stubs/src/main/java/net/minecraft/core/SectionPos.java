// Stand-in for Minecraft 1.20.1's net.minecraft.core.SectionPos: only what the mod calls.
package net.minecraft.core;

public class SectionPos extends Vec3i {
    private SectionPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static SectionPos m_123199_(BlockPos pos) {
        return new SectionPos(pos.m_123341_() >> 4, pos.m_123342_() >> 4, pos.m_123343_() >> 4);
    }

    public static long m_123209_(int x, int y, int z) {
        // Uses BlockPos's bit layout; the game packs sections as 22 bits x, 20 y, 22 z, so the
        // values differ.
        return BlockPos.asLong(x, y, z);
    }

    public static long m_175568_(BlockPos pos) {
        return m_123209_(pos.m_123341_() >> 4, pos.m_123342_() >> 4, pos.m_123343_() >> 4);
    }

    public SectionPos m_7918_(int dx, int dy, int dz) {
        return new SectionPos(x + dx, y + dy, z + dz);
    }

    public int m_123170_() {
        return x;
    }

    public int m_123206_() {
        return y;
    }

    public int m_123222_() {
        return z;
    }

    public int m_123229_() {
        return x << 4;
    }

    public int m_123234_() {
        return y << 4;
    }

    public int m_123239_() {
        return z << 4;
    }

    public int m_123244_() {
        return (x << 4) + 15;
    }

    public int m_123247_() {
        return (y << 4) + 15;
    }

    public int m_123248_() {
        return (z << 4) + 15;
    }
}
