/*
 * Each method hands its GameTestHelper straight to a static test in another class, so the checks
 * themselves live there. The six tests share the humanspawn_flat structure and are grouped under
 * the soulfire_riding_parts holder.
 */
package fensator.diagnostics;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.soulfire.Soulfire7IMultipartGameTest;
import fensator.soulfire.Soulfire8AMultipartAttackGameTest;
import fensator.soulfire.SoulfireMultipartGameTest;

/**
 * Runs the multipart index, damage, swing and arrow GameTests, each in its
 * own batch.
 */
@GameTestHolder("soulfire_riding_parts")
@PrefixGameTestTemplate(false)
public final class SoulfireRidingRegressionGameTest {
    /**
     * m_177042_ is 100 for the index, damage and swing tests.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "ride_parts_index", m_177042_ = 100)
    public static void indexes(final GameTestHelper helper) {
        Soulfire7IMultipartGameTest.realpartindexesandcullingenvelope(helper);
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "ride_parts_damage", m_177042_ = 100)
    public static void damage(final GameTestHelper helper) {
        SoulfireMultipartGameTest.ahittothewingreachesitsdragon(helper);
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "ride_parts_swing", m_177042_ = 100)
    public static void swing(final GameTestHelper helper) {
        Soulfire8AMultipartAttackGameTest.aplayerswingataregionreachestheanimal(helper);
    }

    /**
     * The three arrow tests set m_177042_ to 300 rather than 100.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "ride_parts_head", m_177042_ = 300)
    public static void headArrow(final GameTestHelper helper) {
        Soulfire8AMultipartAttackGameTest.arealarrowreachestheheadregion(helper);
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "ride_parts_wing", m_177042_ = 300)
    public static void wingArrow(final GameTestHelper helper) {
        Soulfire8AMultipartAttackGameTest.arealarrowreachesthewingregion(helper);
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "ride_parts_tail", m_177042_ = 300)
    public static void tailArrow(final GameTestHelper helper) {
        Soulfire8AMultipartAttackGameTest.arealarrowreachesthetailregion(helper);
    }
}
