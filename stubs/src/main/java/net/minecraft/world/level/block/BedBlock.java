// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.BedBlock: only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.Level;

public class BedBlock {
    public static boolean m_49488_(Level level) {
        return level.m_6042_().bedWorks();
    }
}
