/*
 * Runs two existing game tests again under the soulfire_riding_features holder, as regressions for
 * riding. Each entry gives its own structure, batch and 80-tick timeout, and passes its helper
 * straight to the original test method, which does all the work.
 */
package fensator.diagnostics;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.progression.SkillProgressionGameTest;
import fensator.soulfire.SoulfireDragonGameTest;

@GameTestHolder("soulfire_riding_features")
@PrefixGameTestTemplate(false)
public final class SoulfireRidingFeatureRegressionGameTest {
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "riding_old_beast", m_177042_ = 80)
    public static void originalBeastTransform(GameTestHelper h) { SkillProgressionGameTest.thebeastformisbought(h); }
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "riding_old_bones", m_177042_ = 80)
    public static void originalBoneRecovery(GameTestHelper h) { SoulfireDragonGameTest.thedeathofaunithandstheremainsback(h); }
}
