// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.util.LandRandomPos: only what the mod calls.
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class LandRandomPos {
    public static Vec3 getPos(PathfinderMob mob, int horizontal, int vertical) {
        // One random roll and never null, unlike Minecraft, which tries several checked
        // candidates.
        return m_148492_(mob, horizontal, vertical, mob.m_20182_());
    }

    public static Vec3 m_148492_(PathfinderMob mob, int horizontal, int vertical, Vec3 centre) {
        RandomSource random = mob.m_217043_();
        double angle = random.m_188500_() * Math.PI * 2.0;
        double distance = random.m_188500_() * horizontal;
        BlockPos pos = BlockPos.m_274561_(centre.f_82479_ + Math.cos(angle) * distance, centre.f_82480_,
                centre.f_82481_ + Math.sin(angle) * distance);
        Level level = mob.m_9236_();
        for (int dy = 0; dy <= vertical && !level.m_8055_(pos.m_7495_()).blocksMotion(); dy++) {
            pos = pos.m_7495_();
        }
        return Vec3.m_82539_(pos);
    }
}
