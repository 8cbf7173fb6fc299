/*
 * Registers three game tests under this holder and template that delegate to test bodies in
 * SoulfireOrbGameTest. The same orb interaction checks therefore run in this environment:
 * right-clicks on the body and every part, creative capture into the inventory orb, and refusal of
 * a different owner. Each method only forwards the helper.
 */
package fensator.soulfire;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Runs the orb's right-click interaction checks for the body and every part,
 * the creative capture branch, and the refusal of another owner.
 */
@GameTestHolder("spiderqueen_hungrycraft_interaction")
@PrefixGameTestTemplate(false)
public final class SoulfireItemInteractionGameTest {
    @GameTest(m_177046_ = "humanspawn_flat",
            m_177043_ = "soulfire_item_interaction", m_177042_ = 100)
    public static void bodyandallpartsuseactualhelditems(GameTestHelper helper) {
        // The delegated method receives this helper, so its assertions and completion apply to
        // this test.
        SoulfireOrbGameTest.realrightclicksignsandstoresbodyandeverypart(helper);
    }

    @GameTest(m_177046_ = "humanspawn_flat",
            m_177043_ = "soulfire_item_interaction", m_177042_ = 100)
    public static void creativecapturekeepsactualorb(GameTestHelper helper) {
        SoulfireOrbGameTest.creativebodyclickmustfilltheactualinventoryorb(helper);
    }

    @GameTest(m_177046_ = "humanspawn_flat",
            m_177043_ = "soulfire_item_interaction", m_177042_ = 100)
    public static void strangerisrefusedonbodyandallparts(GameTestHelper helper) {
        SoulfireOrbGameTest.realpartclickrefusesanotherowner(helper);
    }
}
