// Stand-in for Minecraft 1.20.1's net.minecraft.gametest.framework.GameTestInfo: one running test: its place, its tick
// count, what it scheduled, and how it ended.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class GameTestInfo {
    private final TestFunction function;
    private final ServerLevel level;
    private final BlockPos origin;
    private final List<Scheduled> scheduled = new ArrayList<>();
    private final List<Runnable> eachTick = new ArrayList<>();
    private final List<Runnable> succeedWhen = new ArrayList<>();
    private long tick;
    private boolean started;
    private boolean done;
    @Nullable
    private Throwable error;
    @Nullable
    private Throwable lastPending;

    /**
     * Unlike Minecraft's constructor, which takes a rotation and gets its place from a structure
     * block, this one takes the origin directly, and the test has no rotation.
     */
    public GameTestInfo(TestFunction function, BlockPos origin, ServerLevel level) {
        this.function = function;
        this.origin = origin;
        this.level = level;
    }

    private record Scheduled(long atTick, Runnable task) {
    }

    public String m_127633_() {
        return function.testName();
    }

    public TestFunction function() {
        return function;
    }

    public BlockPos origin() {
        return origin;
    }

    public ServerLevel level() {
        return level;
    }

    public long tickCount() {
        return tick;
    }

    public boolean m_127641_() {
        return done;
    }

    public boolean m_127638_() {
        return done && error == null;
    }

    @Nullable
    public Throwable m_127642_() {
        return error;
    }

    void runAt(long atTick, Runnable task) {
        scheduled.add(new Scheduled(atTick, task));
    }

    void onEachTick(Runnable task) {
        eachTick.add(task);
    }

    void succeedWhen(Runnable check) {
        succeedWhen.add(check);
    }

    void succeed() {
        if (!done) {
            done = true;
        }
    }

    void fail(Throwable cause) {
        if (!done) {
            done = true;
            error = cause;
        }
    }

    // One server tick of the test: the test function runs once its setup ticks have passed, then the scheduled
    // tasks, the per-tick tasks and the success checks run; the test fails when it runs past its time.
    public void tick() {
        if (done) {
            return;
        }
        if (!started) {
            if (tick < function.setupTicks()) {
                tick++;
                return;
            }
            started = true;
            tick = 0;
            guard(() -> function.run(new GameTestHelper(this)));
        }
        if (done) {
            return;
        }
        tick++;
        for (Iterator<Scheduled> it = new ArrayList<>(scheduled).iterator(); it.hasNext() && !done; ) {
            Scheduled s = it.next();
            if (s.atTick() <= tick) {
                scheduled.remove(s);
                guard(s.task());
            }
        }
        for (Runnable task : new ArrayList<>(eachTick)) {
            if (done) {
                return;
            }
            guard(task);
        }
        for (Runnable check : new ArrayList<>(succeedWhen)) {
            if (done) {
                return;
            }
            try {
                check.run();
                succeed();
            } catch (GameTestAssertException e) {
                lastPending = e;
            } catch (Throwable t) {
                fail(t);
            }
        }
        if (!done && tick >= function.maxTicks()) {
            // A timeout here is the last pending check's failure or a GameTestAssertException,
            // where Minecraft raises its GameTestTimeoutException.
            fail(lastPending != null ? lastPending : new GameTestAssertException("Timed out after " + tick + " ticks"));
        }
    }

    private void guard(Runnable task) {
        try {
            task.run();
        } catch (Throwable t) {
            fail(t);
        }
    }
}
