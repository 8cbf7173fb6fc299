/*
 * Game tests that drive SoulfireFlightAnimation tick by tick and compare interpolated fly and
 * hover values with expected numbers. The tolerance is 1e-4.
 */
package fensator.soulfire;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("soulfire_flight_animation")
@PrefixGameTestTemplate(false)
public final class SoulfireFlightAnimationGameTest {
    private static void close(GameTestHelper h, float value, float expected, String why) {
        h.m_246336_(Math.abs(value - expected) < 1.0e-4f, why + ": " + value + " != " + expected);
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "flight_animation")
    public static void nativeEntryAndExitRates(GameTestHelper h) {
        SoulfireFlightAnimation a = new SoulfireFlightAnimation();
        // Fly rises 0.5 per tick and reaches 20 at tick 40. Ticks 41 to 45 check that it stays
        // capped there.
        for (int i = 1; i <= 45; i++) { a.tick(true, false); close(h, a.fly(1), Math.min(20, i * .5f), "native fly entry tick " + i); }
        // Fly falls 2 per tick from 20 and reaches 0 at tick 10. Ticks 11 and 12 check the floor
        // at 0, while hover climbs 0.5 per tick.
        for (int i = 1; i <= 12; i++) { a.tick(false, true); close(h, a.fly(1), Math.max(0, 20 - i * 2), "native fly exit tick " + i); close(h, a.hover(1), i * .5f, "native hover entry tick " + i); }
        h.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "flight_animation")
    public static void reversingMidTransitionKeepsBothEndpoints(GameTestHelper h) {
        SoulfireFlightAnimation a = new SoulfireFlightAnimation();
        for (int i = 0; i < 40; i++) a.tick(false, true);
        // 40 hover ticks saturate hover at 20. Four flight ticks then give fly 4×0.5 = 2 and hover
        // 20 − 4×2 = 12.
        for (int i = 0; i < 4; i++) a.tick(true, false);
        close(h, a.fly(1), 2, "partial flight progress");
        close(h, a.hover(1), 12, "hover is still fading");
        // Fly goes from 2 to 0 and hover from 12 to 12.5. So partial 0 gives the previous values
        // (2 and 12), and partial 0.5 gives 1 and 12.25.
        a.tick(false, true);
        close(h, a.fly(0), 2, "reversal starts at previous fly endpoint");
        close(h, a.hover(0), 12, "reversal starts at previous hover endpoint");
        close(h, a.fly(.5f), 1, "fly interpolates while fading");
        close(h, a.hover(.5f), 12.25f, "hover interpolates while entering");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "flight_animation")
    public static void renderingDoesNotAdvanceTimeOrShareState(GameTestHelper h) {
        SoulfireFlightAnimation a = new SoulfireFlightAnimation();
        SoulfireFlightAnimation b = new SoulfireFlightAnimation();
        a.tick(true, false);
        b.tick(false, true);
        for (int frame = 0; frame < 200; frame++) {
            // After one tick the previous value is 0 and the current value is 0.5, so half a tick
            // gives 0.25 on every one of the 200 reads.
            close(h, a.fly(.5f), .25f, "repeated render must not accelerate flight");
            close(h, b.hover(.5f), .25f, "other dragon has independent hover");
            close(h, a.hover(1), 0, "no shared hover state");
            close(h, b.fly(1), 0, "no shared flight state");
        }
        // Partial −1 clamps to 0 and returns the previous value, 0. Partial 2 clamps to 1 and
        // returns the current value, 0.5.
        close(h, a.fly(-1), 0, "partial tick lower clamp");
        close(h, a.fly(2), .5f, "partial tick upper clamp");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "flight_animation")
    public static void ticksAdvanceEvenWithoutRenderingAndGroundClearsProgress(GameTestHelper h) {
        SoulfireFlightAnimation a = new SoulfireFlightAnimation();
        for (int i = 0; i < 80; i++) a.tick(true, true);
        close(h, a.fly(1), 20, "offscreen flight saturates");
        close(h, a.hover(1), 20, "simultaneous AI flight and hover supported");
        // Ten ground ticks bring both values from 20 to 0. The eleventh tick also sets the
        // previous endpoint to 0, so the half-tick value is 0 and not 1.
        for (int i = 0; i < 11; i++) a.tick(false, false);
        close(h, a.fly(.5f), 0, "ground clears fly including previous endpoint");
        close(h, a.hover(.5f), 0, "ground clears hover including previous endpoint");
        h.m_177412_();
    }
}
