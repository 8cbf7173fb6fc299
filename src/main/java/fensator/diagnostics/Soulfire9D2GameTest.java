/*
 * Drives a Soulfire navigation probe through one named scenario per test. The shared run method
 * reshapes the arena or moves the dragon and owner according to the scenario string, and can issue
 * a soft rally over an older MOVE. It then registers a callback that samples flight transitions
 * and stationary runs before each session step. When the session reaches tick 360, the callback
 * logs a summary, finishes the session and asserts that the dragon ends near the owner on both
 * axes, grounded or hovering, with few takeoffs and no landing/hovering conflict.
 */
package fensator.diagnostics;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.soulfire.SoulfireOrders;

/** Full lifecycle and multi-axis return/no-jitter diagnostics. */
@GameTestHolder("soulfire_9d2")
@PrefixGameTestTemplate(false)
public final class Soulfire9D2GameTest {
    private static void run(GameTestHelper h, String scenario) {
        Soulfire9CExperiment.Session s = Soulfire9CExperiment.startNavigationProbe(
                h.m_177100_(), h.m_177449_(BlockPos.f_121853_), scenario);
        // The scenario flags can overlap: soft_wall sets wall here and also takes the soft branch
        // below, while soft_open takes only the soft branch.
        boolean raised = scenario.equals("height") || scenario.equals("platform");
        boolean wall = scenario.equals("wall") || scenario.equals("soft_wall");
        if (raised) {
            // Fills a 6-by-7 patch at y=10 (x 16 to 21, z 21 to 27) relative to the session
            // origin. The owner is then put at (18, 11, 24), one block above the middle of that
            // patch.
            for (int x = 16; x <= 21; x++) {
                for (int z = 21; z <= 27; z++) h.m_177100_().m_7731_(s.origin.m_7918_(x, 10, z),
                        Blocks.f_50069_.m_49966_(), 3);
            }
            s.owner.m_146884_(s.point(18.0, 11.0, 24.0));
        }
        if (wall) {
            for (int z = 0; z < 48; z++) {
                for (int y = 1; y <= 9; y++) h.m_177100_().m_7731_(s.origin.m_7918_(12, y, z),
                        Blocks.f_50069_.m_49966_(), 3);
            }
        }
        if (scenario.equals("ditch")) {
            // Replaces a 13-by-48 band from y=-3 to y=0 with a second block state, which comes to
            // 2496 placements.
            for (int x = 12; x <= 24; x++) for (int z = 0; z < 48; z++) {
                for (int y = -3; y <= 0; y++) h.m_177100_().m_7731_(s.origin.m_7918_(x, y, z),
                        Blocks.f_50016_.m_49966_(), 3);
            }
        }
        if (scenario.equals("air")) {
            s.dragon.m_146884_(s.point(20.0, 9.0, 24.0));
            s.dragon.setFlying(true);
            s.owner.m_146884_(s.point(28.0, 1.0, 24.0));
        }
        int version = s.dragon.getCommandVersion();
        if (scenario.startsWith("soft")) {
            // Gives the dragon a MOVE first so the soft rally has an older order to supersede. The
            // check needs followHere to return 1, a higher command version than the one captured
            // above, and a cleared move target.
            s.dragon.setMoveTo(BlockPos.m_274446_(s.point(2.0, 1.0, 2.0)), 77);
            s.softAccepted = SoulfireOrders.followHere(s.owner);
            h.m_246336_(s.softAccepted == 1 && s.dragon.getCommandVersion() > version
                    && s.dragon.getMoveTarget() == null,
                    "selected soft rally supersedes the old MOVE");
        }
        // Single-element arrays let the callback change these counters, because captured locals
        // must be effectively final.
        int[] takeoffs = {0};
        int[] maximumStall = {0};
        int[] stall = {0};
        // Seeded from the starting state, so a dragon that begins in flight, as in the air
        // scenario, is not counted as a takeoff.
        boolean[] airborne = {s.dragon.isFlying() || s.dragon.isHovering()};
        boolean[] leftDuringLanding = {false};
        Vec3[] previous = {s.dragon.m_20182_()};
        h.m_177423_(() -> {
            // Makes any call after the final tick-360 check do nothing.
            if (s.tick >= 360) return;
            if (scenario.equals("moving") && s.tick == 120) {
                s.owner.m_146884_(s.point(42.0, 1.0, 38.0));
                s.owner.m_6853_(true);
            }
            // Fires once, on the first landing tick from tick 20 on. It lifts the owner ten blocks
            // to (28, 11, 24), so the dragon's landing spot no longer matches the owner.
            if (scenario.equals("air") && s.tick >= 20 && !leftDuringLanding[0]
                    && s.dragon.isLanding()) {
                leftDuringLanding[0] = true;
                s.owner.m_146884_(s.point(28.0, 11.0, 24.0));
                s.owner.m_6853_(false);
            }
            boolean air = s.dragon.isFlying() || s.dragon.isHovering();
            if (air && !airborne[0]) takeoffs[0]++;
            airborne[0] = air;
            // A squared displacement below 0.0001 means the dragon moved less than 0.01 blocks
            // since the last sample. Any larger move resets the run, and maximumStall keeps the
            // longest run.
            if (s.dragon.m_20182_().m_82557_(previous[0]) < 0.0001) stall[0]++;
            else stall[0] = 0;
            maximumStall[0] = Math.max(maximumStall[0], stall[0]);
            previous[0] = s.dragon.m_20182_();
            s.step();
            if (s.tick == 360) {
                double horizontal = s.dragon.m_20182_().m_82546_(s.owner.m_20182_()).m_165924_();
                double height = Math.abs(s.owner.m_20186_() - s.dragon.m_20186_());
                boolean grounded = s.dragon.m_20096_();
                boolean hover = s.dragon.isHovering();
                String extra = "takeoffs=" + takeoffs[0] + " maximumStationaryTicks="
                        + maximumStall[0] + " grounded=" + grounded + " hover=" + hover;
                System.out.println("[ROUND9D2] " + scenario + " " + s.summary() + " " + extra);
                s.finish("gametest9d2");
                if (scenario.equals("air")) {
                    h.m_246336_(leftDuringLanding[0], "owner actually leaves during a controlled descent");
                }
                h.m_246336_(s.conflictTicks == 0, "no LANDING/HOVERING conflict");
                // Example: a dragon 20 blocks from the owner horizontally and 4 below passes,
                // while one 21 blocks away or 6 below fails.
                h.m_246336_(horizontal <= 20.5 && height <= 5.0,
                        "arrives beside owner in both axes: horizontal=" + horizontal + " height=" + height);
                h.m_246336_(grounded || hover, "ends in a supported stand or stable hover");
                h.m_246336_(takeoffs[0] <= 2, "no repeated takeoff/landing loop");
                h.m_177412_();
            }
        });
    }

    /**
     * Each test passes run a string that must match the literals checked inside run. A string that
     * matches none of them gets no terrain or position changes.
     */
    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "d2_height", m_177042_ = 400)
    public static void height(GameTestHelper h) { run(h, "height"); }
    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "d2_platform", m_177042_ = 400)
    public static void platform(GameTestHelper h) { run(h, "platform"); }
    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "d2_wall", m_177042_ = 400)
    public static void wall(GameTestHelper h) { run(h, "wall"); }
    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "d2_ditch", m_177042_ = 400)
    public static void ditch(GameTestHelper h) { run(h, "ditch"); }
    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "d2_moving", m_177042_ = 400)
    public static void moving(GameTestHelper h) { run(h, "moving"); }
    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "d2_air", m_177042_ = 400)
    public static void air(GameTestHelper h) { run(h, "air"); }
    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "d2_soft_open", m_177042_ = 400)
    public static void softOpen(GameTestHelper h) { run(h, "soft_open"); }
    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "d2_soft_wall", m_177042_ = 400)
    public static void softWall(GameTestHelper h) { run(h, "soft_wall"); }
}
