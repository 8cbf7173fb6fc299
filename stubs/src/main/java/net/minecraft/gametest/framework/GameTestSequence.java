// Stand-in for Minecraft 1.20.1's net.minecraft.gametest.framework.GameTestSequence: only what the mod calls. Steps
// run one after the other, each idle step waiting its ticks.
package net.minecraft.gametest.framework;

public class GameTestSequence {
    private final GameTestHelper helper;
    private long nextTick;

    GameTestSequence(GameTestHelper helper) {
        this.helper = helper;
        this.nextTick = helper.m_177436_();
    }

    public GameTestSequence m_177544_(int ticks) {
        nextTick += ticks;
        return this;
    }

    public GameTestSequence m_177562_(Runnable task) {
        helper.m_177127_(nextTick, task);
        return this;
    }

    public void m_177543_() {
        helper.m_177127_(nextTick, helper::m_177412_);
    }
}
