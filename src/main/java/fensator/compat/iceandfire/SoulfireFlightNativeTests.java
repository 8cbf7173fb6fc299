/*
 * Game tests that give a soulfire dragon and an Ice and Fire fire dragon the same rider inputs
 * tick by tick and fail on the first tick where they differ. air drives both through 120 ticks of
 * one named manoeuvre and compares offsets and velocities, while takeoff compares the spacebar
 * charge counter and the hovering flag over 21 ticks. Both build a CSV row per tick and save it
 * when a mismatch is found and again at the end, so the divergence can be read afterwards.
 */
package fensator.compat.iceandfire;

import fensator.diagnostics.SoulfireGroundRidingGameTest;

/** Head-to-head scenarios that drive an actual beta-5 rider instead of copying its physics. */
public final class SoulfireFlightNativeTests {
    /**
     * Writes under the game directory's logs folder, creating it if needed; an IOException becomes
     * an IllegalStateException, so a table that cannot be written fails the test instead of being
     * lost.
     */
    private static void save(String name, String text) {
        try {
            java.nio.file.Path path = net.minecraftforge.fml.loading.FMLPaths.GAMEDIR.get().resolve(
                    "logs/round9e3a-flight/native");
            java.nio.file.Files.createDirectories(path);
            java.nio.file.Files.writeString(path.resolve(name), text);
        } catch (java.io.IOException error) {
            throw new IllegalStateException(error);
        }
    }

    public static void air(net.minecraft.gametest.framework.GameTestHelper helper,
                          String kind) {
        net.minecraft.server.level.ServerLevel level = helper.m_177100_();
        // Each dragon gets its own driver, and the loop sets identical input fields on both.
        var soulRider = new SoulfireGroundRidingGameTest.LocalDriver(level);
        var nativeRider = new SoulfireGroundRidingGameTest.LocalDriver(level);
        var soul = fensator.registry.HungryCraftEntities.SOULFIRE_DRAGON.get()
                .m_20615_(level);
        var actual = ((net.minecraft.world.entity.EntityType<
                com.github.alexthe666.iceandfire.entity.EntityFireDragon>)
                com.github.alexthe666.iceandfire.entity.IafEntityRegistry.FIRE_DRAGON.get())
                .m_20615_(level);
        soul.setStage(4);
        actual.growDragon(75);
        actual.m_7105_(true);
        actual.m_21816_(nativeRider.m_20148_());
        actual.m_21839_(false);
        actual.m_21557_(true);
        // The soulfire dragon's contract runs 2400 ticks from now, longer than the 120-tick run,
        // so it cannot expire during the comparison.
        soul.beginContract(soulRider.m_20148_(),
                level.m_46467_() + 2400L);
        // The fire dragon starts 12 blocks further along z, and each dragon's offset is taken from
        // its own start, so the two paths are compared from the same origin.
        net.minecraft.world.phys.Vec3 start = net.minecraft.world.phys.Vec3.m_82539_(
                helper.m_177449_(new net.minecraft.core.BlockPos(20, 170, 20)));
        soul.m_146884_(start);
        actual.m_146884_(start.m_82520_(0.0, 0.0, 12.0));
        soul.m_6853_(false);
        actual.m_6853_(false);
        soulRider.m_7998_(soul, true);
        nativeRider.m_7998_(actual, true);
        fensator.soulfire.SoulfireRiderController
                .clearAbandonedInput(soul);
        soul.setRiderFlight(false, true);
        actual.setHovering(true);
        // The fire dragon is given the soulfire dragon's value for this attribute, so their base
        // values match.
        actual.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_)
                .m_22100_(soul.m_21133_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_));
        StringBuilder table = new StringBuilder("tick,mode,soulX,soulY,soulZ,nativeX,nativeY,nativeZ,error,velocityError,yaw,pitch,up,down,sprint,soulFlying,soulHover,nativeFlying,nativeHover,controlEndpoint\n");
        for (int tick = 1; tick <= 120; tick++) {
            // The manoeuvre name sets the inputs: "left" gives strafe 1 and forward 0, "back"
            // gives forward -1, "glide_up" gives forward 0, boost on and pitch -30, and any
            // unknown name flies straight ahead.
            float strafe = kind.equals("left") ? 1 : kind.equals("right") ? -1 : 0;
            float forward = kind.equals("back") ? -1 : (kind.equals("up")
                    || kind.equals("down") || kind.equals("left")
                    || kind.equals("right") || kind.startsWith("glide")) ? 0 : 1;
            boolean up = kind.equals("up");
            boolean down = kind.equals("down");
            boolean boost = kind.startsWith("glide");
            float pitch = kind.equals("glide_up") ? -30F
                    : kind.equals("glide_down") ? 30F : 0F;
            // For "turn", yaw flips to 180 from tick 51, so the second half checks a reversal.
            float yaw = kind.equals("turn") && tick >= 51 ? 180F : 0F;
            // Inputs are released for ticks 101 to 120, so the final rows compare how both dragons
            // coast with no input.
            if (tick > 100) {
                forward = 0F;
                strafe = 0F;
                up = down = boost = false;
            }
            nativeRider.f_20900_ = strafe;
            soulRider.f_20900_ = strafe;
            nativeRider.f_20902_ = forward;
            soulRider.f_20902_ = forward;
            soulRider.m_6858_(boost);
            nativeRider.m_6858_(boost);
            soulRider.m_146922_(yaw);
            nativeRider.m_146922_(yaw);
            soulRider.m_146926_(pitch);
            nativeRider.m_146926_(pitch);
            actual.m_146922_(yaw);
            actual.m_146926_(pitch);
            // The soulfire dragon takes up and down as bits (up 1, down 2, both 3), while the fire
            // dragon takes two separate flags.
            soul.setRiderControl((up ? 1 : 0) | (down ? 2 : 0));
            actual.up(up);
            actual.down(down);
            // Both dragons are moved with the same vector in the same tick, after all inputs are
            // set.
            soul.m_7023_(net.minecraft.world.phys.Vec3.f_82478_);
            actual.m_7023_(net.minecraft.world.phys.Vec3.f_82478_);
            net.minecraft.world.phys.Vec3 soulOffset = soul.m_20182_().m_82546_(start);
            net.minecraft.world.phys.Vec3 nativeOffset = actual.m_20182_().m_82546_(
                    start.m_82520_(0.0, 0.0, 12.0));
            // Position error is the distance between the two offsets; a difference of 1e-6 blocks
            // or more, or 1e-8 in velocity, counts as a mismatch.
            double error = soulOffset.m_82546_(nativeOffset).m_82553_();
            double velocityError = soul.m_20184_().m_82546_(actual.m_20184_()).m_82553_();
            table.append(tick + "," + kind + "," + soulOffset.f_82479_ + "," + soulOffset.f_82480_ + "," + soulOffset.f_82481_ + ",");
            table.append(nativeOffset.f_82479_ + "," + nativeOffset.f_82480_ + "," + nativeOffset.f_82481_ + ",");
            table.append(error + "," + velocityError + "," + yaw + "," + pitch + "," + up + "," + down + "," + boost + ",");
            table.append(soul.isFlying() + "," + soul.isHovering() + ",");
            table.append(actual.isFlying() + "," + actual.isHovering() + ",local_fake_physics\n");
            // The table is saved before the failing assertion, because that assertion ends the
            // test and the save at the end would never run.
            if (error >= 1.0e-6 || velocityError >= 1.0e-8) {
                save(kind + ".csv", table.toString());
                helper.m_246336_(false,
                        "actual beta-5 air mismatch " + kind + " tick=" + tick + " error=" + error + " velocityError=" + velocityError);
            }
        }
        // Reached only when all 120 ticks matched: the full table is saved, both dragons discarded
        // and the test marked successful.
        save(kind + ".csv", table.toString());
        soul.m_146870_();
        actual.m_146870_();
        helper.m_177412_();
    }

    /**
     * Uses the shared fixture's soulfire dragon, and adds the native rider to the level before
     * mounting it.
     */
    public static void takeoff(net.minecraft.gametest.framework.GameTestHelper helper) {
        var fixture = fensator.diagnostics
                .SoulfireRidingFlightGameTest.fixture(helper);
        var soul = fixture.dragon();
        var nativeRider = new SoulfireGroundRidingGameTest.LocalDriver(
                helper.m_177100_());
        helper.m_177100_().m_7967_(nativeRider);
        var actual = ((net.minecraft.world.entity.EntityType<
                com.github.alexthe666.iceandfire.entity.EntityFireDragon>)
                com.github.alexthe666.iceandfire.entity.IafEntityRegistry.FIRE_DRAGON.get())
                .m_20615_(helper.m_177100_());
        actual.growDragon(75);
        actual.m_7105_(true);
        actual.m_21816_(nativeRider.m_20148_());
        actual.m_21839_(false);
        nativeRider.m_7998_(actual, true);
        // Both dragons hold the up input for the whole run; 1 is the same up bit used in air.
        soul.setRiderControl(1);
        actual.up(true);
        StringBuilder table = new StringBuilder("tick,soulCharge,nativeCharge,soulHover,nativeHover\n");
        // Each tick runs only the rider update on both dragons, then compares the charge counters
        // and hovering flags.
        for (int tick = 1; tick <= 21; tick++) {
            fensator.soulfire.SoulfireRiderController
                    .updateRider(soul);
            actual.updateRider();
            table.append(tick + "," + soul.riderState().spacebarTicks() + ",");
            table.append(actual.spacebarTicks + "," + soul.isHovering() + ","
                    + actual.isHovering() + "\n");
            if (soul.riderState().spacebarTicks() != actual.spacebarTicks
                    || soul.isHovering() != actual.isHovering()) {
                save("takeoff.csv", table.toString());
                helper.m_246336_(false,
                        "actual native takeoff threshold mismatch tick " + tick);
            }
        }
        // After 21 matching ticks, the fire dragon must be hovering and its second checked state
        // must be false, as the message describes.
        helper.m_246336_(actual.isHovering() && !actual.m_264410_(),
                "native hover takeoff and mounted start-sprint gate; inherited sprint is separate");
        save("takeoff.csv", table.toString());
        soul.m_146870_();
        actual.m_146870_();
        nativeRider.m_146870_();
        helper.m_177412_();
    }

}
