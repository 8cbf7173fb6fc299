/*
 * Game tests of the soulfire dragon's responses to orders in a flat arena. airborneUnit spawns a
 * dragon at START, overwrites a box around it with Blocks.f_50016_, and sets it flying and
 * hovering 20 blocks up, facing yaw 0 with no motion. The two turn tests order a move 20 blocks
 * along +x. For LEG_TICKS ticks they compare each tick's yaw change and horizontal motion against
 * the facing, either inline or through a Leg, and run the verdicts once at the last sampled tick.
 * The descent test follows landing state and animation blend, and the breath test measures how
 * steadily the synced head yaw holds.
 */
package fensator.soulfire;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.registry.HungryCraftEntities;

/** Flight-order behaviour of the soulfire dragon in a flat test arena. */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class Soulfire7IFlightCourseGameTest {
    /**
     * One leg is 120 sampled ticks, well inside the 400-tick limit of the turn tests.
     */
    private static final int LEG_TICKS = 120;
    /**
     * Speed from m_165924_ above which a tick counts as moving and its direction is checked;
     * slower drift is ignored.
     */
    private static final double MOVING = 0.08D;
    private static final double TURN_LIMIT = 8.05D;
    private static final BlockPos START = new BlockPos(2, 1, 2);

    private Soulfire7IFlightCourseGameTest() {
    }

    private static void expect(GameTestHelper helper, String what, boolean ok) {
        if (!ok) {
            helper.m_177284_(what);
        }
    }

    private static SoulfireDragonEntity airborneUnit(GameTestHelper helper) {
        SoulfireDragonEntity dragon = helper.m_177176_(
            HungryCraftEntities.SOULFIRE_DRAGON.get(), START);
        BlockPos start = helper.m_177449_(START);
        // The box spans x from -6 to 30, z from -6 to 6 and y from 1 to 26 around START, 37 by 13
        // by 26 positions, covering the 20-block legs along +x and the 20-block lift.
        for (int x = -6; x <= 30; x++) {
            for (int z = -6; z <= 6; z++) {
                for (int y = 1; y <= 26; y++) {
                    helper.m_177100_().m_46597_(start.m_7918_(x, y, z),
                        Blocks.f_50016_.m_49966_());
                }
            }
        }
        dragon.m_6021_(start.m_123341_() + 0.5D, start.m_123342_() + 20.0D,
            start.m_123343_() + 0.5D);
        // Yaw and f_20883_ are set together, and motion is zeroed below, so the first samples
        // start from a known facing and any movement comes from the order.
        dragon.m_146922_(0.0F);
        dragon.f_20883_ = 0.0F;
        dragon.setFlying(true);
        dragon.setHovering(true);
        dragon.m_20256_(Vec3.f_82478_);
        return dragon;
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire7i_flight", m_177042_ = 400)
    public static void aninetydegreeorderturnsbeforeitflies(GameTestHelper helper) {
        SoulfireDragonEntity dragon = airborneUnit(helper);
        helper.m_177449_(START);
        double dx = 20.0;
        // With dx 20 and no z offset, atan2(-20, 0) gives -90 degrees; the forward vector (-sin
        // yaw, cos yaw) used below is then (1, 0), pointing along +x at the target.
        float desiredYaw = (float) Math.toDegrees(Math.atan2(-dx, 0.0));
        dragon.setMoveTo(BlockPos.m_274446_(dragon.m_20182_())
            .m_7918_((int) dx, 0, 0), 7001);
        // Single-element arrays hold the running counts, because the tick lambda can only capture
        // effectively final locals yet must update them on every call.
        int[] ticks = {0};
        float[] lastYaw = {dragon.m_146908_()};
        int[] moving = {0};
        int[] misaligned = {0};
        int[] backwards = {0};
        int[] travelledWhileTurning = {0};
        double[] worstTurn = {0.0D};
        helper.m_177423_(() -> {
            ticks[0]++;
            float yaw = dragon.m_146908_();
            // turn is the size of this tick's yaw change and remaining the distance left to
            // desiredYaw, both passed through Mth.m_14177_ first.
            double turn = Math.abs(Mth.m_14177_(yaw - lastYaw[0]));
            double remaining = Math.abs(Mth.m_14177_(desiredYaw - yaw));
            Vec3 motion = dragon.m_20184_();
            double speed = motion.m_165924_();
            worstTurn[0] = Math.max(worstTurn[0], turn);
            expect(helper, "no turn over 8.05 degrees in one tick: " + turn,
                turn <= TURN_LIMIT);
            if (speed > MOVING) {
                moving[0]++;
                // cosine is the dot product of horizontal motion with the unit forward vector,
                // divided by speed: at yaw -90 a motion of (0.3, y, 0) with speed 0.3 gives 1, and
                // sideways motion gives 0.
                double cosine = (motion.f_82479_ * -Math.sin(Math.toRadians(yaw))
                    + motion.f_82481_ * Math.cos(Math.toRadians(yaw))) / speed;
                // 0.94 is about cos 20 degrees, so motion more than roughly 20 degrees off the
                // facing counts as misaligned; below -0.05 it points slightly behind the facing
                // and counts as backwards.
                if (cosine < 0.94D) {
                    misaligned[0]++;
                }
                if (cosine < -0.05D) {
                    backwards[0]++;
                }
            }
            // Fast travel while still far off the desired bearing counts as travelling while turning.
            if (remaining > 60.0D && speed > 0.25D) {
                travelledWhileTurning[0]++;
            }
            lastYaw[0] = yaw;
            // The verdicts run once, at sample 120, and need at least 20 moving samples, so a
            // dragon that never set off cannot pass.
            if (ticks[0] == LEG_TICKS) {
                expect(helper, "the unit really moved on the order: "
                    + moving[0] + " moving samples", moving[0] >= 20);
                expect(helper, "and every moving sample agreed with the facing: "
                    + misaligned[0] + " of " + moving[0] + " disagreed (worst turn "
                    + worstTurn[0] + ")", misaligned[0] == 0);
                expect(helper, "and it never travelled backwards: "
                    + backwards[0] + " samples", backwards[0] == 0);
                expect(helper, "and it never travelled while it still had to turn: "
                    + travelledWhileTurning[0] + " samples", travelledWhileTurning[0] == 0);
                helper.m_177412_();
            }
        });
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire7i_flight", m_177042_ = 400)
    public static void afullreversalturnsinsteadofflyingbackwards(GameTestHelper helper) {
        SoulfireDragonEntity dragon = airborneUnit(helper);
        helper.m_177449_(START);
        // Starting at yaw 90 while the +x target lies at -90 makes the order a full 180-degree
        // reversal, which Leg checks with the same rules as the first test.
        dragon.m_146922_(90.0F);
        dragon.f_20883_ = 90.0F;
        Leg leg = new Leg(90.0F, -90.0);
        dragon.setMoveTo(BlockPos.m_274446_(dragon.m_20182_()).m_7918_(20, 0, 0), 7002);
        helper.m_177423_(() -> {
            leg.sample(helper, dragon);
            if (leg.ticks == LEG_TICKS) {
                leg.report(helper, "the reversal");
                // Adding 90 to the final yaw measures its distance from -90: a yaw of -80 gives 10
                // and passes the 25-degree bound.
                expect(helper, "and the unit really turned around, it faces "
                    + Math.round(Mth.m_14177_(dragon.m_146908_() + 90.0F))
                    + " degrees off the new bearing",
                    Math.abs(Mth.m_14177_(dragon.m_146908_() + 90.0F)) < 25.0F);
                helper.m_177412_();
            }
        });
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire7i_flight", m_177042_ = 600)
    public static void adescentpassesmeasuredlandingposes(GameTestHelper helper) {
        SoulfireDragonEntity dragon = airborneUnit(helper);
        BlockPos floor = helper.m_177449_(START);
        dragon.setMoveTo(floor, 7003);
        int[] ticks = {0};
        boolean[] sawLanding = {false};
        float[] maxBlend = {0.0F};
        boolean[] blendCameHome = {false};
        // Assert only once the unit stands on the ground after the first 20 ticks.
        helper.m_177423_(() -> {
            ticks[0]++;
            float blend = dragon.landingAnimationProgress();
            maxBlend[0] = Math.max(maxBlend[0], blend);
            if (dragon.isLanding()) {
                sawLanding[0] = true;
            }
            // Standing needs ground contact with flying, hovering and landing all off.
            boolean standing = dragon.m_20096_() && !dragon.isFlying() && !dragon.isHovering()
                && !dragon.isLanding();
            // The blend only counts as back at rest if it falls to 0.001 or below while standing,
            // after a landing was seen.
            if (sawLanding[0] && standing && blend <= 0.001F) {
                blendCameHome[0] = true;
            }
            if (standing && ticks[0] > 20) {
                expect(helper, "the descent was seen as a landing", sawLanding[0]);
                expect(helper, "and the animation blend rose during it: " + maxBlend[0],
                    maxBlend[0] > 0.25F);
                expect(helper, "and the blend went back to rest after touchdown: " + blend,
                    blendCameHome[0]);
                expect(helper, "and the unit stands on the floor",
                    Math.abs(dragon.m_20186_() - floor.m_123342_()) < 3.0D);
                helper.m_177412_();
            } else if (ticks[0] > 560) {
                helper.m_177284_("the unit never came down: landing="
                    + dragon.isLanding() + " blend=" + blend + " y=" + dragon.m_20186_()
                    + " onGround=" + dragon.m_20096_());
            }
        });
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire7i_flight", m_177042_ = 500)
    public static void theheadholdsthelinethroughoutthebreath(GameTestHelper helper) {
        SoulfireDragonEntity dragon = airborneUnit(helper);
        // The breath is aimed 8 blocks along +x from START at floor level, well below the dragon.
        dragon.breatheAt(helper.m_177449_(START).m_7918_(8, 0, 0));
        int[] ticks = {0};
        int[] samples = {0};
        int[] flips = {0};
        double[] biggestStep = {0.0D};
        float[] minYaw = {Float.MAX_VALUE};
        float[] maxYaw = {-Float.MAX_VALUE};
        float[] lastYaw = {0.0F};
        double[] lastStep = {0.0D};
        helper.m_177423_(() -> {
            ticks[0]++;
            // Tick 80 sets the baseline head yaw and sampling starts after it, so the first 80
            // ticks are not measured.
            if (ticks[0] == 80) {
                lastYaw[0] = dragon.syncedHeadYaw();
            }
            if (ticks[0] > 80 && dragon.isBreathing()) {
                float headYaw = dragon.syncedHeadYaw();
                // A flip needs two consecutive signed steps both larger than 0.1 degree with
                // opposite signs: +0.5 then -0.4 counts, +0.5 then -0.05 does not.
                double signed = Mth.m_14177_(headYaw - lastYaw[0]);
                double step = Math.abs(signed);
                samples[0]++;
                biggestStep[0] = Math.max(biggestStep[0], step);
                minYaw[0] = Math.min(minYaw[0], headYaw);
                maxYaw[0] = Math.max(maxYaw[0], headYaw);
                // Count reversals of the head's turning direction.
                if (step > 0.1D && Math.abs(lastStep[0]) > 0.1D
                    && Math.signum(signed) != Math.signum(lastStep[0])) {
                    flips[0]++;
                }
                lastStep[0] = signed;
                lastYaw[0] = headYaw;
            }
            if (ticks[0] == 160) {
                // With no samples, min and max still hold their starting extremes, so width is
                // forced to 0 and the samples check reports the failure instead.
                float width = samples[0] == 0 ? 0.0F : maxYaw[0] - minYaw[0];
                expect(helper, "the unit really breathed: " + samples[0]
                    + " samples", samples[0] >= 30);
                expect(helper, "and the head never jumped: " + biggestStep[0]
                    + " degrees in one tick", biggestStep[0] <= 3.0D);
                expect(helper, "and the aim stayed where it was pointed: "
                    + width + " degrees", width <= 30.0F);
                expect(helper, "and the aim did not shake: " + flips[0]
                    + " changes of direction in " + samples[0] + " ticks",
                    flips[0] <= samples[0] / 4);
                helper.m_177412_();
            }
        });
    }

    /**
     * Accumulates one leg's counts with the same rules as the inline sampling of the first test;
     * report asks for at least 15 moving samples rather than 20.
     */
    private static final class Leg {
        private final double desiredYaw;
        private int ticks;
        private float lastYaw;
        private int moving;
        private int misaligned;
        private int backwards;
        private int travelledWhileTurning;
        private double worstTurn;

        /**
         * lastYaw is seeded with the facing set before the order, so the first turn is measured
         * from it.
         */
        private Leg(float startYaw, double desiredYaw) {
            lastYaw = startYaw;
            this.desiredYaw = desiredYaw;
        }

        private void sample(GameTestHelper helper, SoulfireDragonEntity dragon) {
            ticks++;
            float yaw = dragon.m_146908_();
            double turn = Math.abs(Mth.m_14177_(yaw - lastYaw));
            double remaining = Math.abs(Mth.m_14175_(desiredYaw - yaw));
            Vec3 motion = dragon.m_20184_();
            double speed = motion.m_165924_();
            worstTurn = Math.max(worstTurn, turn);
            expect(helper, "no turn over 8.05 degrees in one tick: " + turn,
                turn <= TURN_LIMIT);
            if (speed > MOVING) {
                moving++;
                double cosine = (motion.f_82479_ * -Math.sin(Math.toRadians(yaw))
                    + motion.f_82481_ * Math.cos(Math.toRadians(yaw))) / speed;
                if (cosine < 0.94D) {
                    misaligned++;
                }
                if (cosine < -0.05D) {
                    backwards++;
                }
            }
            if (remaining > 60.0D && speed > 0.25D) {
                travelledWhileTurning++;
            }
            lastYaw = yaw;
        }

        private void report(GameTestHelper helper, String name) {
            expect(helper, name + ": the unit really moved (" + moving
                + " moving samples)", moving >= 15);
            expect(helper, name + ": every moving sample agreed with the facing (" + misaligned
                + " of " + moving + " disagreed, worst turn " + worstTurn + " degrees)",
                misaligned == 0);
            expect(helper, name + ": it never travelled backwards (" + backwards
                + " samples)", backwards == 0);
            expect(helper, name + ": it never travelled while it still had to turn ("
                + travelledWhileTurning + " samples)", travelledWhileTurning == 0);
        }
    }
}
