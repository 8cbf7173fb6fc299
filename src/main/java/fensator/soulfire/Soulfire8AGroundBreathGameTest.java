/*
 * Four game tests of a stage-2 dragon spawned at relative (1,1,1), with targets three blocks along
 * z at (1,1,4). Two of them call SoulfireBreath.tick directly and read the husk's health at once.
 * The other two give breatheAt orders and watch the dragon through a repeated callback, counting
 * the calls made while breathing and latching any sighting of flying or hovering. Because expect
 * only reports a failure, several checks can run in a row and the success call is still reached at
 * the end.
 */
package fensator.soulfire;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.registry.HungryCraftEntities;

/**
 * The breath of a dragon standing on the floor, under a live server: it reaches a victim on the same floor,
 * burns a nearby point, is credited to the dragon, does none of it by lifting the animal into the air,
 * and does not pass through a solid wall.
 */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class Soulfire8AGroundBreathGameTest {
    /** Relative to the structure origin. */
    private static final BlockPos DRAGON_POS = new BlockPos(1, 1, 1);
    /**
     * Three blocks along z from DRAGON_POS at the same height, so the wall built two blocks along
     * z stands between the two.
     */
    private static final BlockPos VICTIM_POS = new BlockPos(1, 1, 4);

    private Soulfire8AGroundBreathGameTest() {
    }

    /**
     * Reports what only when ok is false and never returns early, so the caller keeps running
     * after a failed expectation.
     */
    private static void expect(GameTestHelper helper, String what, boolean ok) {
        if (!ok) helper.m_177284_(what);
    }

    /**
     * Spawns only the dragon, at stage 2, with yaw and body rotation zeroed so that every test
     * begins with the same facing.
     */
    private static SoulfireDragonEntity pairOnTheFloor(GameTestHelper helper) {
        var dragon = helper.m_177176_(HungryCraftEntities.SOULFIRE_DRAGON.get(), DRAGON_POS);
        dragon.setStage(2);
        dragon.m_146922_(0.0F);
        dragon.f_20883_ = 0.0F;
        return dragon;
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire8a_groundbreath", m_177042_ = 100)
    public static void groundbreathreachthevictimandiscreditedtothedragon(GameTestHelper helper) {

        var dragon = pairOnTheFloor(helper);
        Husk victim = helper.m_177176_(EntityType.f_20458_, VICTIM_POS);
        victim.m_21557_(true);
        // Health is read before the single direct breath tick; the message prints it as "before ->
        // after" so a miss shows both values.
        float before = victim.m_21223_();

        SoulfireBreath.tick(dragon, victim.m_20191_().m_82399_());

        expect(helper, "the beam of a standing dragon reaches a victim on the same floor: "
                + before + " -> " + victim.m_21223_(), victim.m_21223_() < before);
        expect(helper, "and the damage is the dragon's work: " + victim.m_21188_(), victim.m_21188_() == dragon);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire8a_groundbreath", m_177042_ = 120)
    public static void anearbypointisburntwithoutleavingthefloor(GameTestHelper helper) {

        var dragon = pairOnTheFloor(helper);
        // The order is given before the callback is registered, so all forty observed calls come
        // after it.
        dragon.breatheAt(helper.m_177449_(VICTIM_POS));
        int[] ticks = {0};
        boolean[] flew = {false};
        int[] breathing = {0};

        helper.m_177423_(() -> {
            ticks[0]++;
            // Latched with |=, so one call with either flag set fails the test even if the flag
            // has cleared again by the fortieth call.
            flew[0] |= dragon.isFlying() || dragon.isHovering();
            // Counts the calls during which breathing is on; at least 25 of the 40 are required,
            // which rules out a breath that starts and stops almost at once.
            breathing[0] += dragon.isBreathing() ? 1 : 0;
            if (ticks[0] != 40) return;
            expect(helper, "the nearby point was really burnt: " + breathing[0] + " breathing ticks",
                    breathing[0] >= 25);
            expect(helper, "and the animal never left the floor for it: flying=" + dragon.isFlying()
                    + " hovering=" + dragon.isHovering() + " (seen at all: " + flew[0] + ")", !flew[0]);
            helper.m_177412_();
        });
    }

    /**
     * Waits until the dragon stands on the floor, neither flying nor hovering, before ordering the breath,
     * then checks that it breathes without leaving the floor.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire8a_groundbreath", m_177042_ = 200)
    public static void anearbypointisburntaftertheanimalhassettled(GameTestHelper helper) {

        var dragon = pairOnTheFloor(helper);
        int[] ticks = {0};
        // ordered makes the order one-shot; groundedAtOrder is only ever set at the same moment,
        // so it stays false exactly when no order was given.
        boolean[] ordered = {false};
        boolean[] flew = {false};
        int[] breathing = {0};
        boolean[] groundedAtOrder = {false};

        helper.m_177423_(() -> {
            ticks[0]++;
            // The order waits until after the twentieth call, and until the dragon reports
            // on-ground with both flags off; if that never holds, nothing is counted.
            if (!ordered[0] && ticks[0] > 20 && dragon.m_20096_()
                    && !dragon.isFlying() && !dragon.isHovering()) {
                ordered[0] = true;
                groundedAtOrder[0] = true;
                dragon.breatheAt(helper.m_177449_(VICTIM_POS));
            }
            if (ordered[0]) {
                flew[0] |= dragon.isFlying() || dragon.isHovering();
                breathing[0] += dragon.isBreathing() ? 1 : 0;
            }
            // The verdict comes on call 140. The earliest order is on call 21, which leaves at
            // most 120 counted calls. An order on call 116 still allows the 25 needed, but one on
            // call 117 can reach only 24.
            if (ticks[0] == 140) {
                expect(helper, "the order was given while the animal stood: " + groundedAtOrder[0],
                        groundedAtOrder[0]);
                expect(helper, "the nearby point was really burnt: " + breathing[0] + " breathing ticks",
                        breathing[0] >= 25);
                expect(helper, "and the animal never left the floor for it: flying=" + dragon.isFlying()
                        + " hovering=" + dragon.isHovering() + " (seen at all: " + flew[0] + ")", !flew[0]);
                helper.m_177412_();
            } else if (ticks[0] > 180) {
                helper.m_177284_("the animal never settled on the floor: onGround=" + dragon.m_20096_()
                        + " flying=" + dragon.isFlying() + " hovering=" + dragon.isHovering());
            }
        });
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire8a_groundbreath", m_177042_ = 40)
    public static void thebeamdoesnotpassthroughasolidwall(GameTestHelper helper) {

        var dragon = pairOnTheFloor(helper);
        Husk victim = helper.m_177176_(EntityType.f_20458_, VICTIM_POS);
        victim.m_21557_(true);
        // A stone wall, three wide and three high, between the dragon and the victim.
        BlockPos wall = helper.m_177449_(DRAGON_POS.m_7918_(0, 0, 2));
        // Each layer uses the wall point's own y, so the lowest stone sits level with the dragon's
        // spawn block and two more are stacked above it.
        int floor = wall.m_123342_();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = 0; dy <= 2; dy++) {
                helper.m_177100_().m_46597_(new BlockPos(wall.m_123341_() + dx, floor + dy, wall.m_123343_()),
                        Blocks.f_50069_.m_49966_());
            }
        }
        float before = victim.m_21223_();

        SoulfireBreath.tick(dragon, victim.m_20191_().m_82399_());

        expect(helper, "a victim behind solid stone takes nothing: "
                + before + " -> " + victim.m_21223_(), Math.abs(victim.m_21223_() - before) < 0.001F);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = 0; dy <= 2; dy++) {
                // The same nine positions are set back, so the second half shows the beam hits
                // once the wall is gone, tying the first result to the wall.
                helper.m_177100_().m_46597_(new BlockPos(wall.m_123341_() + dx, floor + dy, wall.m_123343_()),
                        Blocks.f_50016_.m_49966_());
            }
        }
        // Five direct breath ticks are fired; the following check needs only some drop after any
        // of them.
        for (int volley = 0; volley < 5; volley++) {
            SoulfireBreath.tick(dragon, victim.m_20191_().m_82399_());
        }
        expect(helper, "and with the wall gone the very same beam does reach it: "
                + before + " -> " + victim.m_21223_(), victim.m_21223_() < before);
        helper.m_177412_();
    }
}
