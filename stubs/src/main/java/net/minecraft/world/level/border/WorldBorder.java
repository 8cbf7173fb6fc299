// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.border.WorldBorder: only what the mod calls.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public class WorldBorder {
    /**
     * Fixed at the default border, whereas Minecraft's border can move and resize.
     */
    private final double minX = -2.9999984E7D;
    private final double minZ = -2.9999984E7D;
    private final double maxX = 2.9999984E7D;
    private final double maxZ = 2.9999984E7D;

    public boolean m_61937_(BlockPos pos) {
        return pos.m_123341_() + 1 > minX && pos.m_123341_() < maxX && pos.m_123343_() + 1 > minZ
                && pos.m_123343_() < maxZ;
    }

    public boolean m_61935_(AABB box) {
        return box.f_82291_ > minX && box.f_82288_ < maxX && box.f_82293_ > minZ && box.f_82290_ < maxZ;
    }
}
