/*
 * Checks that a landing Soulfire dragon keeps its cached destination when the owner shifts
 * slightly during the landing. Each test puts a stage 4 dragon in flight and shifts the owner
 * along x once landing starts. After 420 session steps, it asserts that the shift happened, that
 * there was at most one new takeoff, and that the dragon stood on the ground for a long stretch.
 */
package fensator.diagnostics;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/** Cached LANDING destination while the owner shifts during the landing. */
@GameTestHolder("soulfire_9d4")
@PrefixGameTestTemplate(false)
public final class Soulfire9D4GameTest {
    private static void run(GameTestHelper h, double shift) {
        Soulfire9CExperiment.Session s = Soulfire9CExperiment.startNavigationProbe(
                h.m_177100_(), h.m_177449_(BlockPos.f_121853_), "d4_landing_" + shift);
        s.dragon.setStage(4);
        s.dragon.m_146884_(s.point(20.0, 9.0, 24.0));
        s.dragon.setFlying(true);
        s.owner.m_146884_(s.point(28.0, 1.0, 24.0));
        s.owner.m_6853_(true);
        boolean[] changed = {false};
        // Starts true because the dragon begins flying, so only later ground-to-air transitions
        // count as takeoffs.
        boolean[] wasAir = {true};
        int[] takeoffs = {0};
        int[] landed = {0};
        h.m_177423_(() -> {
            if (s.tick >= 420) return;
            // Fires on the first landing tick only. With a shift of 0.75, the owner moves from
            // x=28 to x=28.75.
            if (!changed[0] && s.dragon.isLanding()) {
                s.owner.m_146884_(s.point(28.0 + shift, 1.0, 24.0));
                s.owner.m_6853_(true);
                changed[0] = true;
            }
            boolean air = s.dragon.isFlying() || s.dragon.isHovering();
            if (air && !wasAir[0]) takeoffs[0]++;
            wasAir[0] = air;
            if (s.dragon.m_20096_()) landed[0]++;
            s.step();
            if (s.tick == 420) {
                System.out.println("[ROUND9D4] shift=" + shift
                        + " takeoffsAfterInitialFlight=" + takeoffs[0]
                        + " groundedSamples=" + landed[0]
                        + " " + s.summary());
                boolean ground = s.dragon.m_20096_();
                s.finish("gametest9d4");
                h.m_246336_(changed[0], "owner actually moved during LANDING");
                h.m_246336_(takeoffs[0] <= 1,
                        "cached landing must not repeatedly restart flight: " + takeoffs[0]);
                // Grounded samples are taken before each step. Of the 420 samples, more than 160
                // must be on the ground, and the dragon must also have ground contact at the end.
                h.m_246336_(ground && landed[0] > 160,
                        "stable ground stand after landing");
                h.m_177412_();
            }
        });
    }

    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "d4_shift_one", m_177042_ = 460)
    public static void cachedLandingOne(GameTestHelper h) { run(h, 1.0); }
    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "d4_shift_fraction", m_177042_ = 460)
    public static void cachedLandingFraction(GameTestHelper h) { run(h, 0.75); }
}
