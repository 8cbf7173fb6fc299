// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.navigation.PathNavigation: only what the mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

public abstract class PathNavigation {
    protected final Mob f_26494_;
    protected final Level level;
    protected Path path;
    protected double f_26497_;
    private int stuckTicks;
    private double lastDistance = Double.MAX_VALUE;

    public PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
        this.level = level;
    }

    public Path createPath(BlockPos pos, int accuracy) {
        // Builds a one-node path straight to the block, ignoring accuracy and terrain; Minecraft's
        // pathfinder can return null.
        return new Path(pos.m_7949_(), true);
    }

    public Path m_6570_(Entity entity, int accuracy) {
        return createPath(entity.m_20183_(), accuracy);
    }

    public boolean m_26519_(double x, double y, double z, double speed) {
        return m_26536_(createPath(BlockPos.m_274561_(x, y, z), 1), speed);
    }

    public boolean m_5624_(Entity entity, double speed) {
        return m_26536_(m_6570_(entity, 1), speed);
    }

    public boolean m_26536_(Path path, double speed) {
        this.path = path;
        this.f_26497_ = speed;
        this.stuckTicks = 0;
        this.lastDistance = Double.MAX_VALUE;
        // Accepts a finished path, returning true for any non-null; Minecraft returns false for
        // one.
        return path != null;
    }

    public Path m_26570_() {
        return path;
    }

    public boolean m_26571_() {
        return path == null || path.isDone();
    }

    public boolean m_26572_() {
        return !m_26571_();
    }

    public void m_26573_() {
        this.path = null;
    }

    public boolean m_26577_() {
        return stuckTicks > 60;
    }

    public void m_7638_() {
        if (m_26571_()) {
            return;
        }
        BlockPos target = path.m_77406_();
        double x = target.m_123341_() + 0.5;
        double y = target.m_123342_();
        double z = target.m_123343_() + 0.5;
        double dx = x - f_26494_.m_20185_();
        double dz = z - f_26494_.m_20189_();
        double distance = Math.sqrt(dx * dx + dz * dz);
        double reach = Math.max(0.5, f_26494_.m_20205_() / 2.0);
        if (distance <= reach && Math.abs(y - f_26494_.m_20186_()) < 1.5) {
            path.advance();
            return;
        }
        stuckTicks = distance < lastDistance - 0.01 ? 0 : stuckTicks + 1;
        lastDistance = distance;
        f_26494_.m_21566_().m_6849_(x, y, z, f_26497_);
    }
}
