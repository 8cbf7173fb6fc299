// Stand-in for Minecraft 1.20.1's net.minecraft.gametest.framework.GameTestRunner: only what the mod calls. Places the
// tests on a grid from a corner and hands them to the ticker (structure templates are not placed here).
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Rotation;

public class GameTestRunner {
    private static final int SPACING = 64;

    public static Collection<GameTestInfo> m_127752_(Collection<TestFunction> functions, BlockPos corner, Rotation rotation,
            ServerLevel level, GameTestTicker ticker, int testsPerRow) {
        List<GameTestInfo> tests = new ArrayList<>();
        int i = 0;
        for (TestFunction function : functions) {
            BlockPos origin = corner.m_7918_(i % testsPerRow * SPACING, 0, i / testsPerRow * SPACING);
            GameTestInfo info = new GameTestInfo(function, origin, level);
            tests.add(info);
            ticker.add(info);
            i++;
        }
        return tests;
    }
}
