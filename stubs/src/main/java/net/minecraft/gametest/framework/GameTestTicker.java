// Stand-in for Minecraft 1.20.1's net.minecraft.gametest.framework.GameTestTicker: ticks the running tests.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

public class GameTestTicker {
    private final List<GameTestInfo> running = new ArrayList<>();

    public void add(GameTestInfo info) {
        running.add(info);
    }

    public void m_127790_() {
        for (GameTestInfo info : new ArrayList<>(running)) {
            info.tick();
            if (info.m_127641_()) {
                running.remove(info);
            }
        }
    }
}
