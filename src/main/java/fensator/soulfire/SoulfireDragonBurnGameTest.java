/*
 * Game tests for the dragon's breath hitting a target. Each test builds the same scene with
 * fixture, which returns a dragon, a cow placed on the jet's path and the jet itself. It then
 * calls the breath's burn method once or twice through hit and checks health, the soul burn and
 * its credit, and the target's ordinary fire state. Only the cow is added to the level; the dragon
 * is only created.
 */
package fensator.soulfire;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.registry.HungryCraftEntities;
import fensator.soulfire.burning.SoulfireBurning;
import fensator.soulfire.burning.SoulfireBurningCapability;

@GameTestHolder("soulfire_dragon_burn")
@PrefixGameTestTemplate(false)
public final class SoulfireDragonBurnGameTest {
    private static Fixture fixture(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // Stage 1 is set before the jet is computed, so the jet's origin, aim and reach come from
        // that stage.
        SoulfireDragonEntity dragon = HungryCraftEntities.SOULFIRE_DRAGON.get().m_20615_(level);
        dragon.setStage(1);
        dragon.m_146884_(Vec3.m_82539_(helper.m_177449_(new BlockPos(3, 3, 2))));
        // Aims 12 blocks along +z from the muzzle. This makes the jet run along z, which the wall
        // test relies on.
        SoulfireBreath.Jet j = SoulfireBreath.jet(dragon, dragon.getMuzzlePosition().m_82520_(0, 0, 12));
        // The cow is placed 2 blocks along the aim, so a reach of 2.5 or more is needed for the
        // hit to reach it at all.
        helper.m_246336_(j.reach > 2.5, "fixture target is inside the unobstructed jet");
        var cow = EntityType.f_20557_.m_20615_(level);
        cow.m_21557_(true);
        cow.m_20242_(true);
        // The cow's feet go half its m_20206_ below the point 2 blocks down the jet, which puts
        // its middle on the jet line.
        cow.m_146884_(j.origin.m_82549_(j.aim.m_82490_(2)).m_82520_(0, -cow.m_20206_() * .5, 0));
        level.m_7967_(cow);
        return new Fixture(dragon, cow, j);
    }

    /**
     * Finds burn by its exact parameter types. If that signature changes, getDeclaredMethod
     * throws, and the error is rethrown as a RuntimeException that fails the test.
     */
    private static void hit(GameTestHelper helper, Fixture f) {
        try {
            Method m = SoulfireBreath.class.getDeclaredMethod("burn", net.minecraft.server.level.ServerLevel.class,
                SoulfireDragonEntity.class, SoulfireBreath.Jet.class);
            m.setAccessible(true);
            m.invoke(null, helper.m_177100_(), f.dragon(), f.jet());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "dragon_soul_burn")
    public static void hitUsesBlueBurnAndPreservesDirectDamageAndCredit(GameTestHelper helper) {
        Fixture f = fixture(helper);
        float before = f.target().m_21223_();
        hit(helper, f);
        // Health must drop by exactly getBreathDamage, within 0.001. The message includes reach
        // and burn state to help diagnose a failure.
        helper.m_246336_(Math.abs(f.target().m_21223_() - (before - f.dragon().getBreathDamage())) < 0.001,
            "direct breath damage unchanged: before=" + before + " after=" + f.target().m_21223_()
                + " damage=" + f.dragon().getBreathDamage() + " reach=" + f.jet().reach
                + " active=" + SoulfireBurning.isActive(f.target()));
        // 100 ticks is five seconds at 20 ticks per second.
        helper.m_246336_(SoulfireBurning.isActive(f.target())
            && SoulfireBurning.remainingTicks(f.target()) == 100, "existing soul burn lasts five seconds");
        helper.m_246336_(f.dragon().m_20148_().equals(SoulfireBurningCapability.of(f.target()).sourceUuid()),
            "burn credited to dragon");
        helper.m_246336_(!f.target().m_6060_(), "breath no longer starts ordinary fire");
        // After this second hit the duration must still read 100. A burn that added to the
        // remaining time would give about 200 and fail.
        f.target().f_19802_ = 0;
        hit(helper, f);
        helper.m_246336_(SoulfireBurning.remainingTicks(f.target()) == 100,
            "repeated hits refresh instead of stacking duration");
        f.target().m_146870_();
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "dragon_soul_burn")
    public static void refusedDamageDoesNotApplyBurn(GameTestHelper helper) {
        Fixture f = fixture(helper);
        // With this flag set, the hit must change nothing: no health loss, no soul burn and no
        // ordinary fire. So the burn must depend on the damage being applied.
        f.target().m_20331_(true);
        float hp = f.target().m_21223_();
        hit(helper, f);
        helper.m_246336_(f.target().m_21223_() == hp && !SoulfireBurning.isActive(f.target())
            && !f.target().m_6060_(), "refused hit has no burn or damage");
        f.target().m_146870_();
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "dragon_soul_burn")
    public static void wallsStillBlockDamageAndBothBurns(GameTestHelper helper) {
        Fixture f = fixture(helper);
        // The wall's centre is 1 block down the jet, between the origin and the cow at 2 blocks.
        BlockPos wall = BlockPos.m_274446_(f.jet().origin.m_82549_(f.jet().aim.m_82490_(1)));
        // A 5x5 plane in x and y at a single z. It lies across the jet, which runs along z.
        for (int x = -2; x <= 2; x++) for (int y = -2; y <= 2; y++)
            helper.m_177100_().m_7731_(wall.m_7918_(x, y, 0), net.minecraft.world.level.block.Blocks.f_50069_.m_49966_(), 3);
        float hp = f.target().m_21223_();
        hit(helper, f);
        helper.m_246336_(f.target().m_21223_() == hp && !SoulfireBurning.isActive(f.target())
            && !f.target().m_6060_(), "solid cover blocks damage and ignition");
        f.target().m_146870_();
        helper.m_177412_();
    }

    private record Fixture(SoulfireDragonEntity dragon, net.minecraft.world.entity.Mob target, SoulfireBreath.Jet jet) {}
}
