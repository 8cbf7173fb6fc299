/*
 * Game tests for rider-controlled flight and landing of a stage-three soulfire dragon. Each test
 * or loop pass builds a fresh dragon and seated driver through fixture(). It then sets a control
 * code (1 and 2 are single bits, 3 is both) or the player's input fields. Next it advances the
 * dragon by calling updateRider, m_7023_ or m_8119_, and asserts on the flight flags, velocity and
 * seat. The seven landing tests share land(), which builds a terrain, ticks until the dragon
 * settles and writes a per-terrain CSV trace that uses centerGroundDistance. Every path calls
 * m_146870_ on each dragon before m_177412_.
 */
package fensator.diagnostics;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.registry.HungryCraftEntities;
import fensator.soulfire.SoulfireDragonEntity;
import fensator.soulfire.SoulfireRiderController;

@GameTestHolder("soulfire_riding_flight")
@PrefixGameTestTemplate(false)
public final class SoulfireRidingFlightGameTest {

    /**
     * Builds a 48×48 stone floor, a stage-three dragon under contract, and a
     * driver seated on it through a main-hand interaction.
     */
    public static Fixture fixture(final GameTestHelper helper) {
        // The 48×48 floor at y=0 covers x,z 0..47, so the dragon placed at column (20,20) and the
        // terrain square built by land (12..28) both sit on it.
        for (int x = 0; x < 48; x++) for (int z = 0; z < 48; z++) {
            helper.m_177245_(new BlockPos(x, 0, z), Blocks.f_50069_);
        }
        final SoulfireGroundRidingGameTest.LocalDriver driver =
                new SoulfireGroundRidingGameTest.LocalDriver(helper.m_177100_());
        final SoulfireDragonEntity dragon =
                HungryCraftEntities.SOULFIRE_DRAGON.get().m_20615_(helper.m_177100_());
        // Flight tests run at stage three.
        dragon.setStage(3);
        dragon.m_146884_(Vec3.m_82539_(helper.m_177449_(new BlockPos(20, 1, 20))));
        driver.m_146884_(dragon.m_20182_());
        dragon.m_6853_(true);
        // The second argument is the current game time plus 2 400 ticks, ten times the 240-tick
        // cap of the landing loop.
        dragon.beginContract(driver.m_20148_(), helper.m_177100_().m_46467_() + 2_400L);
        dragon.m_6071_(driver, InteractionHand.MAIN_HAND);
        // Called right after seating, so each test begins with no up or down control held and sets
        // its own code.
        SoulfireRiderController.clearAbandonedInput(dragon);
        return new Fixture(dragon, driver);
    }

    public record Fixture(SoulfireDragonEntity dragon,
                          SoulfireGroundRidingGameTest.LocalDriver player) {}

    // ------------------------------------------------------------------
    // Native flight lifecycle and security
    // ------------------------------------------------------------------

    /** Holding up takes off into hover on tick 21, not earlier. */
    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "flight_takeoff")
    public static void takeoffThreshold(final GameTestHelper helper) {
        final Fixture fixture = fixture(helper);
        final SoulfireDragonEntity dragon = fixture.dragon();
        // Code 1 sets only the up bit; onlyActualDriverControls shows 3 sets both riderUp and
        // riderDown.
        dragon.setRiderControl(1);

        // Ticks 1 to 20 must leave the dragon neither flying nor hovering; the 21st call must
        // enter hover and reset spacebarTicks to 0.
        for (int tick = 1; tick <= 20; tick++) {
            SoulfireRiderController.updateRider(dragon);
            helper.m_246336_(!dragon.isFlying() && !dragon.isHovering(),
                    "no early takeoff tick " + tick);
        }
        SoulfireRiderController.updateRider(dragon);
        helper.m_246336_(dragon.isHovering() && !dragon.isFlying()
                && dragon.riderState().spacebarTicks() == 0
                && fixture.player().m_20202_() == dragon,
                "native hold tick 21 enters hover, retains rider");
        dragon.m_146870_();
        helper.m_177412_();
    }

    /** Releasing Space before the threshold must cancel, not automatically fly. */
    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "flight_release")
    public static void releasedChargeDecays(final GameTestHelper helper) {
        final Fixture fixture = fixture(helper);
        final SoulfireDragonEntity dragon = fixture.dragon();
        dragon.setRiderControl(1);
        // Ten held ticks is below the 21-tick threshold; ten released ticks must bring
        // spacebarTicks back to 0 with no hover.
        for (int i = 0; i < 10; i++) SoulfireRiderController.updateRider(dragon);
        dragon.setRiderControl(0);
        for (int i = 0; i < 10; i++) SoulfireRiderController.updateRider(dragon);
        helper.m_246336_(dragon.riderState().spacebarTicks() == 0
                        && !dragon.isHovering(),
                "native release decays, no automatic takeoff");
        dragon.m_146870_();
        helper.m_177412_();
    }

    /**
     * Checks air travel along all six directions and 0.9 air inertia once
     * input is released.
     */
    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "flight_motion")
    public static void sixDirectionsAndInertia(final GameTestHelper helper) {
        // Each row is {player strafe field f_20900_, player forward field f_20902_, control code};
        // code 2 is the down bit, so the last row expects falling.
        final float[][] cases = {
                {0, 1, 0}, {0, -1, 0},     // forward / backward input
                {1, 0, 0}, {-1, 0, 0},     // strafe input
                {0, 0, 1}, {0, 0, 2}       // up / down control
        };
        for (float[] input : cases) {
            // A new fixture per case keeps velocity and flight state from one direction out of the
            // next.
            final Fixture fixture = fixture(helper);
            final SoulfireDragonEntity dragon = fixture.dragon();
            final SoulfireGroundRidingGameTest.LocalDriver player = fixture.player();
            // Raised 80 blocks so neither the floor nor the descent case reaches ground during the
            // 60 calls that follow.
            dragon.m_146884_(dragon.m_20182_().m_82520_(0, 80, 0));
            dragon.m_6853_(false);
            dragon.setRiderFlight(false, true);
            player.f_20900_ = input[0];
            player.f_20902_ = input[1];
            dragon.setRiderControl((int) input[2]);
            Vec3 start = dragon.m_20182_();
            for (int t = 0; t < 40; t++) dragon.m_7023_(Vec3.f_82478_);
            Vec3 moved = dragon.m_20182_().m_82546_(start);
            // The first nonzero column picks the axis checked. For {-1,0,0}, moved.x * -1 must be
            // positive, so x must decrease. For {0,1,0}, z must increase. For code 1, y must rise,
            // and for code 2, y must fall.
            helper.m_246336_(input[0] != 0 ? moved.f_82479_ * input[0] > 0
                            : input[1] != 0 ? moved.f_82481_ * input[1] > 0
                            : input[2] == 1 ? moved.f_82480_ > 0 : moved.f_82480_ < 0,
                    "six native air directions " + moved);

            // The velocity is sampled after 40 driven ticks. With all input released, 20 more
            // ticks must scale it by 0.9^20 ≈ 0.1216 to within 1e-10, so no other force may act in
            // the air.
            Vec3 velocity = dragon.m_20184_();
            player.f_20902_ = 0;
            player.f_20900_ = 0;
            dragon.setRiderControl(0);
            for (int t = 0; t < 20; t++) dragon.m_7023_(Vec3.f_82478_);
            helper.m_246336_(dragon.m_20184_()
                                    .m_82546_(velocity.m_82490_(Math.pow(0.9D, 20)))
                                    .m_82553_() < 1.0E-10D,
                    "native 0.9 inertia after 20 released ticks");
            helper.m_246336_(player.m_20202_() == dragon,
                    "air travel retains driver");
            dragon.m_146870_();
        }
        helper.m_177412_();
    }

    /**
     * A sprinting rider glides forward without forward input, and vertical
     * velocity takes the opposite sign of the rider's pitch.
     */
    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "flight_glide")
    public static void glideFormulaAndDefaultSprintGate(final GameTestHelper helper) {
        // Pitch -30 must give upward velocity, 30 downward and 0 none (below 1e-9); forward input
        // stays at 0 throughout.
        for (float pitch : new float[]{-30.0F, 0.0F, 30.0F}) {
            final Fixture fixture = fixture(helper);
            final SoulfireDragonEntity dragon = fixture.dragon();
            final SoulfireGroundRidingGameTest.LocalDriver player = fixture.player();
            dragon.m_146884_(dragon.m_20182_().m_82520_(0, 80, 0));
            dragon.setRiderFlight(false, true);
            // m_264410_ must stay false on the dragon while the rider sprints.
            helper.m_246336_(!dragon.m_264410_(),
                    "preserve beta-5 default vehicle sprint gate");
            player.m_6858_(true);
            player.m_146926_(pitch);
            // A single travel step with a zero vector must already set gliding and give positive z
            // velocity.
            dragon.m_7023_(Vec3.f_82478_);
            helper.m_246336_(dragon.riderState().gliding()
                            && dragon.m_20184_().f_82481_ > 0,
                    "native glide advances without W");
            helper.m_246336_(pitch == 0.0F
                            ? Math.abs(dragon.m_20184_().f_82480_) < 1.0E-9D
                            : dragon.m_20184_().f_82480_ * pitch < 0,
                    "native pitch sign");
            dragon.m_146870_();
        }
        helper.m_177412_();
    }

    /** Only the current driver's control input is accepted; abandoned input is cleared. */
    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "flight_security")
    public static void onlyActualDriverControls(final GameTestHelper helper) {
        final Fixture fixture = fixture(helper);
        final SoulfireDragonEntity dragon = fixture.dragon();
        // A second driver created in the same level but never seated on the dragon.
        final SoulfireGroundRidingGameTest.LocalDriver stranger =
                new SoulfireGroundRidingGameTest.LocalDriver(helper.m_177100_());
        // Code 3 is a valid pair of bits, so rejection here depends only on who sends it.
        helper.m_246336_(!SoulfireRiderController.acceptControl(
                        dragon, stranger, 3),
                "stranger input rejected");
        // 1 << 2 = 4 lies outside the two control bits and is rejected even from the seated
        // driver.
        helper.m_246336_(!SoulfireRiderController.acceptControl(
                        dragon, fixture.player(), 1 << 2),
                "attack/unknown bits rejected");
        helper.m_246336_(SoulfireRiderController.acceptControl(
                        dragon, fixture.player(), 3) && dragon.riderUp()
                        && dragon.riderDown(),
                "actual owner input accepted");
        // After m_8127_ the same player is no longer the driver, so a later packet carrying code 1
        // must be refused.
        fixture.player().m_8127_();
        helper.m_246336_(!SoulfireRiderController.acceptControl(
                        dragon, fixture.player(), 1),
                "delayed driver input rejected after dismount");
        // riderUp and riderDown are still set from the accepted code 3; clearing must reset both.
        SoulfireRiderController.clearAbandonedInput(dragon);
        helper.m_246336_(!dragon.riderUp() && !dragon.riderDown(),
                "abandoned input cleared");
        dragon.m_146870_();
        helper.m_177412_();
    }

    /**
     * Boarding in the air keeps the explicit move version and target, cancels
     * only the AI descent, and seats a sprinting player without the vanilla
     * 60-tick ride cooldown.
     */
    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "flight_air_board")
    public static void airBoardingCancelsOnlyAiDescent(final GameTestHelper helper) {
        final Fixture fixture = fixture(helper);
        final SoulfireDragonEntity dragon = fixture.dragon();
        final SoulfireGroundRidingGameTest.LocalDriver player = fixture.player();
        // Version and target are read back after the order rather than taken from 9832, so the
        // final check compares with whatever setMoveTo stored.
        dragon.setMoveTo(helper.m_177449_(new BlockPos(40,1,20)), 9832);
        int version = dragon.getCommandVersion();
        Vec3 target = dragon.getMoveTarget();
        // The player leaves the seat and sprints before the dragon is lifted 15 blocks and sent
        // descending 10 under the same command version.
        player.m_8127_();
        player.m_6858_(true);
        dragon.m_146884_(dragon.m_20182_().m_82520_(0,15,0));
        dragon.m_6853_(false);
        dragon.landTo(dragon.m_20182_().m_82520_(0,-10,0), version);
        helper.m_246336_(dragon.isLanding(), "set up AI descent before taking the seat");

        // Re-seating happens mid-descent; the asserts then need the seat, the sprint, flying
        // without hover, no landing, no flight target and the unchanged order.
        dragon.m_6071_(player, InteractionHand.MAIN_HAND);
        helper.m_246336_(player.m_20202_() == dragon
                        && player.m_20142_(),
                "native-qualified air reboarding ignores vanilla 60-tick cooldown and preserves sprint");
        helper.m_246336_(dragon.isFlying() && !dragon.isHovering()
                        && !dragon.isLanding() && !dragon.isFlightActive(),
                "rider retains air state, cancels AI landing/flight target");
        helper.m_246336_(dragon.getCommandVersion() == version
                        && dragon.getMoveTarget().equals(target),
                "air boarding does not erase or replace the RTS order");
        dragon.m_146870_();
        helper.m_177412_();
    }

    // ------------------------------------------------------------------
    // Single-resolution landing against real collision surfaces
    // ------------------------------------------------------------------

    /**
     * Builds the given terrain, holds the down control and ticks the dragon
     * until it has stayed grounded for 40 ticks, writing a per-tick CSV trace.
     */
    private static void land(final GameTestHelper helper, final String terrain) {
        final Fixture fixture = fixture(helper);
        final SoulfireDragonEntity dragon = fixture.dragon();
        final SoulfireGroundRidingGameTest.LocalDriver player = fixture.player();
        // Heights over x,z 12..28: slope rises from 0 at x=12 to 5 at x=27–28. Peak is 5 at
        // (20,20) and drops by one per block of Chebyshev distance. Cliff is 5 from x=20, under
        // the dragon. Uneven is 2 where (x+z)%3==0, else 1 (at (20,20) 40%3=1 gives 1). Wall keys
        // fall to the default 0.
        if (!terrain.equals("flat")) {
            for (int x = 12; x <= 28; x++) for (int z = 12; z <= 28; z++) {
                int height = switch (terrain) {
                    case "slope" -> (x - 12) / 3;
                    case "peak" -> Math.max(0, 5 - Math.max(Math.abs(x - 20), Math.abs(z - 20)));
                    case "cliff" -> x >= 20 ? 5 : 0;
                    case "uneven" -> (x + z) % 3 == 0 ? 2 : 1;
                    default -> 0;
                };
                for (int y = 1; y <= height; y++) {
                    helper.m_177245_(new BlockPos(x, y, z), Blocks.f_50069_);
                }
            }
        }
        if (terrain.startsWith("wall")) {
            // A 9-wide, 12-high wall at z=23, three blocks from the dragon along +z, the direction
            // forward input moved it in sixDirectionsAndInertia.
            for (int x = 16; x <= 24; x++) for (int y = 1; y <= 12; y++) {
                helper.m_177245_(new BlockPos(x, y, 23), Blocks.f_50069_);
            }
        }
        if (terrain.equals("wall_up")) {
            // The wall-ascent course starts from the ground.
            dragon.setRiderFlight(false, false);
        } else {
            // Start airborne above the course; the wall course starts lower.
            dragon.m_146884_(dragon.m_20182_().m_82520_(0, terrain.equals("wall") ? 6 : 15, 0));
            dragon.m_6853_(false);
            dragon.setRiderFlight(false, true);
        }
        // Code 2 holds down; inside the loop wall_up replaces it with up for its first 60 ticks.
        dragon.setRiderControl(2);

        int transitions = 0;
        int collisions = 0;
        int airborneCollisions = 0;
        // "In air" means flying or hovering; each change of that value between ticks counts as one
        // transition.
        boolean wasInAir = dragon.isFlying() || dragon.isHovering();
        int settled = 0;
        final StringBuilder trace = new StringBuilder(
                "tick,uuid,x,y,z,verticalVelocity,flying,hovering,landing,onGround,centerGroundDistance,rider,horizontalCollision\n");
        try {
            for (int tick = 0; tick < 240; tick++) {
                // Wall courses push forward early; wall_up also climbs for its
                // first 60 ticks before descending.
                player.f_20902_ = ((terrain.equals("wall_up") && tick < 60)
                        || (terrain.equals("wall") && tick < 30)) ? 1.0F : 0.0F;
                if (terrain.equals("wall_up") && tick < 60) {
                    dragon.setRiderControl(1);
                } else {
                    dragon.setRiderControl(2);
                }
                dragon.m_8119_();
                final boolean inAir = dragon.isFlying() || dragon.isHovering();
                if (inAir != wasInAir) transitions++;
                wasInAir = inAir;
                // The flag also written to the horizontalCollision column; it counts separately
                // when the dragon is in the air.
                if (dragon.f_19862_) {
                    collisions++;
                    if (inAir) airborneCollisions++;
                }
                trace.append(tick).append(',')
                        .append(dragon.m_20148_()).append(',')
                        .append(dragon.m_20185_()).append(',')
                        .append(dragon.m_20186_()).append(',')
                        .append(dragon.m_20189_()).append(',')
                        .append(dragon.m_20184_().f_82480_).append(',')
                        .append(dragon.isFlying()).append(',')
                        .append(dragon.isHovering()).append(',')
                        .append(dragon.isLanding()).append(',')
                        .append(dragon.m_20096_()).append(',')
                        .append(centerGroundDistance(dragon)).append(',')
                        .append(player.m_20202_() == dragon).append(',')
                        .append(dragon.f_19862_).append('\n');
                // Every tick must keep the seat, never report landing and never be flying and
                // hovering at once.
                helper.m_246336_(player.m_20202_() == dragon
                                && !dragon.isLanding()
                                && !(dragon.isFlying() && dragon.isHovering()),
                        "exclusive rider states and retained seat on " + terrain);
                // settled counts consecutive grounded, non-air ticks and resets on any other tick;
                // 40 in a row ends the loop early, otherwise it stops after 240 ticks.
                if (dragon.m_20096_() && !inAir) settled++; else settled = 0;
                if (settled >= 40) break;
            }
        } finally {
            // Write the trace even when an assertion above fails.
            try {
                // Writes logs/round9e3a-terrain/<terrain>.csv under the game directory;
                // writeString replaces an earlier file of the same name. An IOException thrown
                // here replaces any assertion failure already propagating.
                final Path root = FMLPaths.GAMEDIR.get().resolve("logs/round9e3a-terrain");
                Files.createDirectories(root);
                Files.writeString(root.resolve(terrain + ".csv"), trace.toString());
            } catch (IOException exception) {
                throw new IllegalStateException(exception);
            }
        }

        System.out.println("[RIDE_LAND] terrain=" + terrain
                + " pos=" + dragon.m_20182_() + " transitions=" + transitions
                + " settled=" + settled + " wallCollisions=" + collisions
                + " airborneWallCollisions=" + airborneCollisions);
        // At most three air/ground changes are allowed. wall_up normally needs two (take off,
        // touch down) and airborne starts need one.
        helper.m_246336_(settled >= 40 && transitions <= 3,
                "stable physical landing without flight oscillation on " + terrain);
        // Wall terrains pass only if at least one tick had a horizontal collision while the dragon
        // was in the air.
        helper.m_246336_(!terrain.startsWith("wall") || airborneCollisions > 0,
                "wall scenarios must exercise actual horizontal collisions during flight");
        dragon.m_146870_();
        helper.m_177412_();
    }

    /** Distance from the feet down to the first collision surface in the entity's block column, or NaN. */
    private static double centerGroundDistance(final SoulfireDragonEntity dragon) {
        // Scans the dragon's block column downward from the block holding its feet, at most 25
        // blocks. It skips empty collision shapes and blocks whose top is above the feet. It
        // returns feet minus the first top at or below them, so feet at 1.0 over a full block at
        // y=0 give 0.0; NaN means nothing was found.
        final double feet = dragon.m_20191_().f_82289_;
        final int supportY = Mth.m_14107_(feet);
        for (int drop = 0; drop <= 24; drop++) {
            final BlockPos below = new BlockPos(dragon.m_146903_(), supportY - drop, dragon.m_146907_());
            final VoxelShape shape = dragon.m_9236_().m_8055_(below)
                    .m_60812_(dragon.m_9236_(), below);
            if (shape.m_83281_()) continue;
            final double top = below.m_123342_() + shape.m_83297_(Direction.Axis.Y);
            if (top <= feet + 1.0E-6D) return feet - top;
        }
        return Double.NaN;
    }

    /**
     * Each landing test only passes its terrain key to land; a key not matched in its switch gets
     * zero heights.
     */
    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "land_flat")
    public static void flatLanding(final GameTestHelper helper) { land(helper, "flat"); }

    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "land_peak")
    public static void peakLanding(final GameTestHelper helper) { land(helper, "peak"); }

    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "land_slope")
    public static void slopeLanding(final GameTestHelper helper) { land(helper, "slope"); }

    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "land_cliff")
    public static void cliffLanding(final GameTestHelper helper) { land(helper, "cliff"); }

    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "land_uneven")
    public static void unevenLanding(final GameTestHelper helper) { land(helper, "uneven"); }

    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "land_wall")
    public static void wallLanding(final GameTestHelper helper) { land(helper, "wall"); }

    /**
     * The one course that starts on the ground, climbing with forward input and up control before
     * descending.
     */
    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "land_wall_up")
    public static void wallAscentThenLanding(final GameTestHelper helper) {
        land(helper, "wall_up");
    }
}
