/*
 * Three checks on the dragon fixture from SoulfireRidingFlightGameTest, each reading the mouth
 * position that SoulfireRidingMuzzle.position computes. The first puts a stone wall between that
 * mouth and a husk and expects SoulfireBreath to leave the husk's health unchanged and its jet
 * short of breathReach. The second checks the mouth offset for stages 3 to 5, near the origin and
 * at distant coordinates. The third expects a null rider mouth after the player call, while
 * getMuzzlePosition still differs from the dragon's position.
 */
package fensator.diagnostics;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import fensator.soulfire.SoulfireBreath;
import fensator.soulfire.SoulfireDragonEntity;
import fensator.soulfire.SoulfireRidingMuzzle;

/** Rider-rig geometry and contiguous breath blocking tests in the game test JVM. */
public final class SoulfireMuzzleNativeTests {
    /** Breath damage from the actual rig mouth stops at a solid stone wall. */
    public static void actualRigWallBlocksDamage(GameTestHelper helper) {
        SoulfireRidingFlightGameTest.Fixture fixture = SoulfireRidingFlightGameTest.fixture(helper);
        SoulfireDragonEntity dragon = fixture.dragon();
        dragon.f_20883_ = 0f;
        Vec3 mouth = SoulfireRidingMuzzle.position(dragon);
        helper.m_246336_(mouth != null, "actual I&F mouth geometry loaded");

        BlockPos origin = BlockPos.m_274446_(dragon.m_20182_());
        // The wall is 21 blocks wide and 13 high, at z offset 8 from the dragon's block, and the
        // husk is placed 15 blocks along z from the mouth, so the wall lies between them whenever
        // the mouth sits less than 8 blocks along z from the dragon's block.
        for (int x = -10; x <= 10; x++) for (int y = 0; y <= 12; y++)
            helper.m_177100_().m_7731_(origin.m_7918_(x, y, 8), Blocks.f_50069_.m_49966_(), 3);
        Husk victim = EntityType.f_20458_.m_20615_(helper.m_177100_());
        victim.m_21557_(true); victim.m_20242_(true);
        victim.m_146884_(mouth.m_82520_(0, -victim.m_20206_() * 0.5, 15));
        helper.m_177100_().m_7967_(victim);
        // Health is read before the breath step, so any damage from tick shows as a changed value
        // in the check below.
        float health = victim.m_21223_();

        // tick is aimed at the centre of the husk's box, and jet is then queried with the same
        // target, so its reach can be compared with the dragon's full breathReach.
        SoulfireBreath.tick(dragon, victim.m_20191_().m_82399_());
        SoulfireBreath.Jet jet = SoulfireBreath.jet(dragon, victim.m_20191_().m_82399_());
        helper.m_246336_(jet.reach < dragon.breathReach()
                && victim.m_21223_() == health, "wall blocks actual-mouth damage");
        victim.m_146870_(); dragon.m_146870_(); helper.m_177412_();
    }

    /** Growth stages 3 to 5 and distant coordinates stay bounded and finite. */
    public static void stagesAndLargeCoordinates(GameTestHelper helper) {
        for (int stage = 3; stage <= 5; stage++) {
            SoulfireRidingFlightGameTest.Fixture fixture =
                    SoulfireRidingFlightGameTest.fixture(helper);
            SoulfireDragonEntity dragon = fixture.dragon();
            dragon.setStage(stage); dragon.f_20883_ = 0f;
            dragon.m_6034_(0, 149, 0); dragon.m_6853_(false);
            dragon.setRiderFlight(false, true);
            Vec3 mouth = SoulfireRidingMuzzle.position(dragon);
            helper.m_246336_(mouth != null, "actual I&F server-safe rig assets must load");
            // The check uses the offset from the dragon rather than absolute coordinates, so the
            // same vector can be compared after the move; the bound grows with stageScale, so a
            // scale of 2 allows a length under 8.
            Vec3 local = mouth.m_82546_(dragon.m_20182_());
            helper.m_246336_(Double.isFinite(local.f_82480_) && local.f_82481_ > 0
                    && local.m_82553_() < 4f * dragon.stageScale(), "bounded forward lip stage " + stage);
            // At 28,000,000 a float's spacing is 2 blocks, so the recomputed offset can match the
            // near-origin offset within 0.000001 only if double precision is kept.
            dragon.m_6034_(28_000_000, 149, -28_000_000);
            Vec3 distant = SoulfireRidingMuzzle.position(dragon).m_82546_(dragon.m_20182_());
            helper.m_246336_(distant.m_82554_(local) < 0.000001,
                    "world coordinates must retain double precision");
            dragon.m_146870_();
        }
        helper.m_177412_();
    }

    /** Existing non-rider muzzle is untouched once the rider dismounts. */
    public static void unmountedFallback(GameTestHelper helper) {
        SoulfireRidingFlightGameTest.Fixture fixture = SoulfireRidingFlightGameTest.fixture(helper);
        SoulfireDragonEntity dragon = fixture.dragon();
        fixture.player().m_8127_();
        helper.m_246336_(SoulfireRidingMuzzle.position(dragon) == null,
                "non-rider path is untouched");
        helper.m_246336_(dragon.getMuzzlePosition().m_82554_(dragon.m_20182_()) > 0,
                "existing non-rider muzzle remains valid");
        dragon.m_146870_(); helper.m_177412_();
    }
}
