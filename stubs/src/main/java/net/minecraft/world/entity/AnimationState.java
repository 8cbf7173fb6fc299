// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.AnimationState: only what the mod calls.
package net.minecraft.world.entity;

public class AnimationState {
    private long lastTime = Long.MAX_VALUE;
    private long accumulatedTime;

    public void m_216977_(int tickCount) {
        this.lastTime = tickCount * 1000L / 20L;
        this.accumulatedTime = 0L;
    }

    public void m_216973_() {
        this.lastTime = Long.MAX_VALUE;
    }

    public void m_246184_(boolean condition, int tickCount) {
        if (condition) {
            if (!m_216984_()) {
                m_216977_(tickCount);
            }
        } else {
            m_216973_();
        }
    }

    public boolean m_216984_() {
        return lastTime != Long.MAX_VALUE;
    }

    /**
     * Always zero here, as nothing in this stub advances the accumulated time.
     */
    public long m_216981_() {
        return accumulatedTime;
    }
}
