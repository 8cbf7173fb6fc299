/*
 * Game tests for SoulfireGroundAnimation.walkingBreath, a pure function of a breath stance, a
 * rider flag and a limb-movement sample. No entity is spawned: each test passes the function's
 * boolean result, with a failure message, to the helper's assertion and then ends the test.
 * Together the cases pin down when a ground breath switches to the walk cycle. A rider on
 * GROUND_STILL walks from a sample of 0.08 but not at 0.01 or NaN. Air and NONE stances never
 * walk, and GROUND_WALK always does.
 */
package fensator.soulfire;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/** The pure selector models a GROUND_STILL rider. */
@GameTestHolder("soulfire_ground_animation")
@PrefixGameTestTemplate(false)
public final class SoulfireGroundAnimationGameTest {
    /**
     * A rider flagged true overrides a GROUND_STILL stance once the movement sample is large
     * enough: both 0.25 and 0.08 must select walking.
     */
    @GameTest(m_177046_ = "humanspawn_flat",
            m_177043_ = "rider_ground_animation")
    public static void remoteRiderWalkingWhileServerVelocityIsZero(GameTestHelper helper) {
        helper.m_246336_(SoulfireGroundAnimation.walkingBreath(
                        SoulfireDragonEntity.BreathStance.GROUND_STILL, true, 0.25F),
                "moving rider must use walk cycle even with server GROUND_STILL");
        helper.m_246336_(SoulfireGroundAnimation.walkingBreath(
                        SoulfireDragonEntity.BreathStance.GROUND_STILL, true, 0.08F),
                "slow/backward/strafe displacement still walks");
        helper.m_177412_();
    }

    /**
     * The lower edge of the rider case: 0.0 and 0.01 stay planted, so the walking threshold lies
     * above 0.01 and at or below 0.08. A NaN sample must also fail the check.
     */
    @GameTest(m_177046_ = "humanspawn_flat",
            m_177043_ = "rider_ground_animation")
    public static void stoppingOrPushingAWallDoesNotWalkInPlace(GameTestHelper helper) {
        helper.m_246336_(!SoulfireGroundAnimation.walkingBreath(
                        SoulfireDragonEntity.BreathStance.GROUND_STILL, true, 0.0F),
                "stopped rider keeps planted feet");
        helper.m_246336_(!SoulfireGroundAnimation.walkingBreath(
                        SoulfireDragonEntity.BreathStance.GROUND_STILL, true, 0.01F),
                "tiny interpolation noise is not walking");
        helper.m_246336_(!SoulfireGroundAnimation.walkingBreath(
                        SoulfireDragonEntity.BreathStance.GROUND_STILL, true, Float.NaN),
                "invalid limb sample does not start a cycle");
        helper.m_177412_();
    }

    /**
     * Stances other than the two ground ones never walk, even with a full sample of 1.0. Without
     * the rider flag, GROUND_STILL stays planted at 1.0, while GROUND_WALK walks with or without
     * the flag.
     */
    @GameTest(m_177046_ = "humanspawn_flat",
            m_177043_ = "rider_ground_animation")
    public static void flightLandingAndAutonomousBreathKeepExistingSelection(GameTestHelper helper) {
        for (SoulfireDragonEntity.BreathStance stance : new SoulfireDragonEntity.BreathStance[] {
                SoulfireDragonEntity.BreathStance.NONE,
                SoulfireDragonEntity.BreathStance.AIR_HOVER,
                SoulfireDragonEntity.BreathStance.AIR_FLIGHT
        }) {
            helper.m_246336_(!SoulfireGroundAnimation.walkingBreath(stance, true, 1.0F),
                    "not a ground walking breath: " + stance);
        }
        // Landing/autonomous AI keeps its existing asymmetric selection.
        helper.m_246336_(!SoulfireGroundAnimation.walkingBreath(
                        SoulfireDragonEntity.BreathStance.GROUND_STILL, false, 1.0F),
                "AI planted breath stays planted");
        // An explicit GROUND_WALK stance walks even without limb activity.
        helper.m_246336_(SoulfireGroundAnimation.walkingBreath(
                        SoulfireDragonEntity.BreathStance.GROUND_WALK, false, 0.0F),
                "explicit AI walking stance keeps its existing early-tick cycle");
        helper.m_246336_(SoulfireGroundAnimation.walkingBreath(
                        SoulfireDragonEntity.BreathStance.GROUND_WALK, true, 0.25F),
                "explicit rider walking stance still walks");
        helper.m_177412_();
    }

}
