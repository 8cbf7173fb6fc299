package fensator.soulfire;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.registry.HungryCraftEntities;

/**
 * Game tests for the stance a soulfire dragon breathes in: grounded breaths
 * stay on the floor in one stance, airborne breaths hold an air stance, and
 * the head and body behave while the breath runs and after it ends.
 */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class Soulfire8BStanceGameTest {
    private static final int WATCH_TICKS = 150;

    private Soulfire8BStanceGameTest() {}

    /** The animal is spawned here, relative to the test origin. */
    private static final BlockPos START = new BlockPos(0, 1, 0);

    /**
     * Reports the reason only when the condition is false; a passing check does nothing.
     */
    private static void expect(GameTestHelper helper, String reason, boolean condition) {
        if (!condition) {
            helper.m_177284_(reason);
        }
    }

    // A stone floor seven blocks wide, from z = -3 to the given length,
    // with twenty blocks of air cleared above it.
    /**
     * Builds the lane the animal stands on and returns its origin in world
     * coordinates.
     */
    private static BlockPos buildLane(GameTestHelper helper, int lengthToWall) {
        // Every lane position is an offset from this origin, and the stone layer sits at its
        // relative y = 0.
        BlockPos origin = helper.m_177449_(new BlockPos(0, 0, 0));
        // With lengthToWall 20, the loops lay 7 × 24 = 168 stone blocks and clear 168 × 20 = 3360
        // blocks of air above them.
        for (int dx = -3; dx <= 3; ++dx) {
            for (int dz = -3; dz <= lengthToWall; ++dz) {
                helper.m_177100_().m_46597_(origin.m_7918_(dx, 0, dz),
                        Blocks.f_50069_.m_49966_());
                for (int dy = 1; dy <= 20; ++dy) {
                    helper.m_177100_().m_46597_(origin.m_7918_(dx, dy, dz),
                            Blocks.f_50016_.m_49966_());
                }
            }
        }
        return origin;
    }

    /**
     * Spawns a dragon at {@link #START}, sets it to stage 2 and faces its
     * body and yaw straight along the lane.
     */
    private static SoulfireDragonEntity standAtTheStart(GameTestHelper helper) {
        // START is one block above the stone layer, so the dragon is spawned standing on the
        // floor.
        SoulfireDragonEntity dragon = (SoulfireDragonEntity)
                helper.m_177176_(HungryCraftEntities.SOULFIRE_DRAGON.get(), START);
        dragon.setStage(2);

        // Both values are zeroed so that body and facing start in step. The helpers below offset
        // along z and x and rely on this facing.
        dragon.m_146922_(0.0f);
        dragon.f_20883_ = 0.0f;
        return dragon;
    }

    /**
     * The target keeps the mouth's height and moves only along z. It lies straight ahead only
     * while the dragon still faces the way standAtTheStart left it.
     */
    private static BlockPos aheadOfTheMouth(SoulfireDragonEntity dragon, double metresAhead) {
        Vec3 mouth = dragon.getMuzzlePosition();
        return BlockPos.m_274561_(mouth.f_82479_, mouth.f_82480_, mouth.f_82481_ + metresAhead);
    }

    /** A waypoint off the flank: the neck has to turn before the beam does. */
    private static BlockPos besideTheMouth(SoulfireDragonEntity dragon, double metresBeside) {
        // The offset is along x, at right angles to the starting facing, with the mouth's height
        // and z kept.
        Vec3 mouth = dragon.getMuzzlePosition();
        return BlockPos.m_274561_(mouth.f_82479_ + metresBeside, mouth.f_82480_, mouth.f_82481_);
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire8b_stance", m_177042_ = 400)
    public static void agroundbreathatapointtenblocksaheadneverleavesthefloor(GameTestHelper helper) {
        // A point ten blocks ahead of the mouth is burnt from the floor.
        // Checked both ways: the animal was grounded when the order went
        // out, and it never flew, hovered, held an air stance or drifted
        // from its post while it burnt.
        buildLane(helper, 20);
        SoulfireDragonEntity dragon = standAtTheStart(helper);

        // Single-element arrays, because a lambda may only capture effectively final locals; the
        // callback updates their contents across calls.
        int[] ticks = {0};
        boolean[] ordered = {false};
        boolean[] groundedWhenOrdered = {false};
        boolean[] everFlew = {false};
        int[] breathTicks = {0};
        int[] airStanceTicks = {0};
        double[] drifted = {0.0};
        Vec3[] post = {dragon.m_20182_()};

        helper.m_177423_(() -> {
            ++ticks[0];
            // The order waits past tick 10 and until the dragon is grounded, not flying and not
            // hovering. The ordered flag makes it fire at most once. If the dragon never settles,
            // every counter stays zero and the checks at tick 150 fail.
            if (!ordered[0] && ticks[0] > 10 && dragon.m_20096_()
                    && !dragon.isFlying() && !dragon.isHovering()) {
                ordered[0] = true;
                groundedWhenOrdered[0] = true;
                // The post is taken at the moment of the order, so drift measures only movement
                // during the breath, not settling after the spawn.
                post[0] = dragon.m_20182_();
                dragon.breatheAt(aheadOfTheMouth(dragon, 10.0));
            }
            if (ordered[0]) {
                // This is latched: a single tick of flying or hovering fails the test, even if the
                // dragon is back on the floor by the end.
                everFlew[0] = everFlew[0] || dragon.isFlying() || dragon.isHovering();
                breathTicks[0] += dragon.isBreathing() ? 1 : 0;
                airStanceTicks[0] += dragon.breathStance().isAir() ? 1 : 0;
                drifted[0] = Math.max(drifted[0], dragon.m_20182_().m_82554_(post[0]));
            }
            // The earliest order is at tick 11, which leaves at most 140 counted ticks (11 to
            // 150), so 80 breathing ticks need most of them.
            if (ticks[0] == 150) {
                expect(helper, "the order went out while the animal stood on the floor: "
                        + groundedWhenOrdered[0], groundedWhenOrdered[0]);
                expect(helper, "the nearby point was really burnt: "
                        + breathTicks[0] + " breathing ticks", breathTicks[0] >= 80);
                expect(helper, "and the animal never left the floor for it: flying=" + dragon.isFlying()
                        + " hovering=" + dragon.isHovering()
                        + " (seen at all: " + everFlew[0] + ")", !everFlew[0]);
                expect(helper, "and it never held an air stance: "
                        + airStanceTicks[0] + " air ticks", airStanceTicks[0] == 0);
                // Rounded to two places for the message: 1.23456 prints as 1.23.
                expect(helper, "and it stayed on its post: drifted "
                        + Math.round(drifted[0] * 100.0) / 100.0 + " blocks", drifted[0] < 2.0);
                helper.m_177412_();
            }
        });
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire8b_stance", m_177042_ = 400)
    public static void thestanceofagroundbreathdoesnotflicker(GameTestHelper helper) {
        // The stance of a grounded breath is counted every tick: it may
        // change at most twice over the whole run and must end as a ground
        // stance. The first letters of each stance and a tick-by-tick trace
        // of the flags go into the failure message.
        buildLane(helper, 20);
        SoulfireDragonEntity dragon = standAtTheStart(helper);

        int[] ticks = {0};
        boolean[] ordered = {false};
        int[] changes = {0};
        // Starting from NONE, the first stance after the order already counts as one change, which
        // leaves room for only one more.
        SoulfireDragonEntity.BreathStance[] last = {SoulfireDragonEntity.BreathStance.NONE};
        StringBuilder seen = new StringBuilder();
        StringBuilder states = new StringBuilder();

        helper.m_177423_(() -> {
            ++ticks[0];
            if (!ordered[0] && ticks[0] > 10 && dragon.m_20096_()
                    && !dragon.isFlying() && !dragon.isHovering()) {
                ordered[0] = true;
                dragon.breatheAt(aheadOfTheMouth(dragon, 10.0));
            }
            if (ordered[0]) {
                SoulfireDragonEntity.BreathStance stance = dragon.breathStance();
                if (stance != last[0]) {
                    ++changes[0];
                    // Each entry is two characters, so at most 30 stances are listed.
                    if (seen.length() < 60) {
                        seen.append(stance.name().charAt(0)).append(' ');
                    }
                    last[0] = stance;
                }
                // Each tick adds six characters and the cap is checked before appending, so only
                // the first 14 ticks after the order (84 characters) are traced.
                if (states.length() < 80) {
                    states.append(stance.isBreathing() ? 'B' : '.')
                            .append(dragon.m_20096_() ? 'g' : '-')
                            .append(dragon.isFlying() ? 'f' : '-')
                            .append(dragon.isHovering() ? 'h' : '-')
                            .append(dragon.isLanding() ? 'l' : '-')
                            .append(' ');
                }
            }
            if (ticks[0] == 150) {
                expect(helper, "the stance of the breath changed " + changes[0]
                        + " times in 150 ticks: [" + seen + "] , tick by tick: ["
                        + states + "] , grounded=" + dragon.groundedTicks()
                        + " airborne=" + dragon.airborneTicks(),
                        changes[0] <= 2);
                expect(helper, "and it ended as a ground stance: " + last[0],
                        !last[0].isAir());
                helper.m_177412_();
            }
        });
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire8b_stance", m_177042_ = 400)
    public static void theheaddoesnotshakewhilethegroundbreathruns(GameTestHelper helper) {
        // The synced head yaw is sampled every tick of a grounded breath
        // after tick 30: no single step may be large, and the head may not
        // keep reversing its direction.
        buildLane(helper, 20);
        SoulfireDragonEntity dragon = standAtTheStart(helper);

        int[] ticks = {0};
        boolean[] ordered = {false};
        boolean[] seen = {false};
        int[] samples = {0};
        int[] flips = {0};
        double[] biggestStep = {0.0};
        double[] lastStep = {0.0};
        float[] lastYaw = {0.0f};

        helper.m_177423_(() -> {
            ++ticks[0];
            if (!ordered[0] && ticks[0] > 10 && dragon.m_20096_()
                    && !dragon.isFlying() && !dragon.isHovering()) {
                ordered[0] = true;
                dragon.breatheAt(aheadOfTheMouth(dragon, 10.0));
            }
            // Sampling starts only after tick 30 and only while breathing. The first qualifying
            // tick just seeds lastYaw and is not counted as a sample.
            if (ordered[0] && dragon.isBreathing() && ticks[0] > 30) {
                float yaw = dragon.syncedHeadYaw();
                if (!seen[0]) {
                    seen[0] = true;
                    lastYaw[0] = yaw;
                } else {
                    // The signed step keeps the direction for the reversal test; step is its size
                    // for the jump test.
                    double signed = Mth.m_14177_(yaw - lastYaw[0]);
                    double step = Math.abs(signed);
                    ++samples[0];
                    biggestStep[0] = Math.max(biggestStep[0], step);
                    // A shake is the head reversing its direction between
                    // two consecutive moving ticks; a pause is not counted.
                    if (step > 0.1 && Math.abs(lastStep[0]) > 0.1
                            && Math.signum(signed) != Math.signum(lastStep[0])) {
                        ++flips[0];
                    }
                    lastStep[0] = signed;
                    lastYaw[0] = yaw;
                }
            }
            if (ticks[0] == 150) {
                // Ticks 31 to 150 give at most 120 breathing ticks, one of which only seeds, so 60
                // samples means breathing for about half of them.
                expect(helper, "the animal really breathed with samples to read: "
                        + samples[0], samples[0] >= 60);
                expect(helper, "and the head never jumped: "
                        + biggestStep[0] + " degrees in one tick", biggestStep[0] <= 13.75);
                expect(helper, "and the aim did not shake: " + flips[0]
                        + " changes of direction in " + samples[0] + " ticks",
                        flips[0] <= samples[0] / 4);
                helper.m_177412_();
            }
        });
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire8b_stance", m_177042_ = 500)
    public static void agroundedattackonadistantvictimdoesnottakeoff(GameTestHelper helper) {
        // A grounded animal is ordered to attack a husk 24 blocks down the
        // lane. The husk must be hurt, the first blow must come from the
        // animal, and the animal must never fly or hover while it attacks.
        BlockPos base = buildLane(helper, 30);
        SoulfireDragonEntity dragon = standAtTheStart(helper);

        // The victim has no AI, so it stays where it was put.
        Husk victim = helper.m_177176_(EntityType.f_20458_, new BlockPos(0, 1, 24));
        victim.m_21557_(true);
        // Any drop below this value counts as the victim being hurt.
        float before = victim.m_21223_();

        int[] ticks = {0};
        boolean[] ordered = {false};
        boolean[] everFlew = {false};
        boolean[] sawTheFirstBlow = {false};
        int[] groundStanceTicks = {0};
        int[] firstBlowTick = {0};
        LivingEntity[] firstAttacker = {null};

        helper.m_177423_(() -> {
            ++ticks[0];
            if (!ordered[0] && ticks[0] > 10 && dragon.m_20096_()
                    && !dragon.isFlying() && !dragon.isHovering()) {
                ordered[0] = true;
                // Runs once, at the order. Both sides are world positions, so this catches a husk
                // that moved or was placed elsewhere.
                expect(helper, "the victim of this test stands where it was put: "
                        + victim.m_20183_(), victim.m_20183_().equals(base.m_7918_(0, 1, 24)));
                expect(helper, "and the animal may hunt it",
                        SoulfireTargeting.isHuntable(dragon, victim));
                // A refused target gets its own message instead of a vaguer failure at tick 300.
                if (!dragon.setForcedTarget(victim)) {
                    helper.m_177284_("the attack order on a stranger was refused");
                }
            }
            if (ordered[0]) {
                everFlew[0] = everFlew[0] || dragon.isFlying() || dragon.isHovering();
                groundStanceTicks[0] += dragon.breathStance().isGround() ? 1 : 0;
                // Only the first drop is recorded; later blows never overwrite the attacker or the
                // tick.
                if (!sawTheFirstBlow[0] && victim.m_21223_() < before) {
                    sawTheFirstBlow[0] = true;
                    firstBlowTick[0] = ticks[0];
                    firstAttacker[0] = victim.m_21188_();
                }
            }
            if (ticks[0] == 300) {
                expect(helper, "the victim was really burnt: " + before + " -> "
                        + victim.m_21223_(), victim.m_21223_() < before);
                expect(helper, "and the very first blow was the animal's work: "
                        + firstAttacker[0] + " at tick " + firstBlowTick[0],
                        firstAttacker[0] == dragon);
                expect(helper, "and it never left the floor: flying=" + dragon.isFlying()
                        + " hovering=" + dragon.isHovering()
                        + " (seen at all: " + everFlew[0] + ")", !everFlew[0]);
                // More than 60 of the counted ticks had to be spent in a ground stance.
                expect(helper, "and it burnt from a ground stance: "
                        + groundStanceTicks[0] + " ticks", groundStanceTicks[0] > 60);
                helper.m_177412_();
            }
        });
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire8b_stance", m_177042_ = 700)
    public static void apointbeyondthegroundreachstilltakestotheair(GameTestHelper helper) {
        // A point 40 blocks down the lane is out of reach from the floor:
        // the animal must still take to the air for it, and must never claim
        // a ground stance while it is flying or hovering.
        BlockPos base = buildLane(helper, 20);
        SoulfireDragonEntity dragon = standAtTheStart(helper);
        // The point lies 40 along z, beyond the lane, which ends at 20. No floor is laid there;
        // only the 25 blocks at the point itself are cleared.
        BlockPos point = base.m_7918_(0, 1, 40);
        for (int dy = 1; dy <= 25; ++dy) {
            helper.m_177100_().m_46597_(point.m_6630_(dy), Blocks.f_50016_.m_49966_());
        }

        int[] ticks = {0};
        boolean[] ordered = {false};
        boolean[] tookOff = {false};
        int[] airStanceTicks = {0};
        int[] groundStanceTicks = {0};

        helper.m_177423_(() -> {
            ++ticks[0];
            if (!ordered[0] && ticks[0] > 10 && dragon.m_20096_()
                    && !dragon.isFlying() && !dragon.isHovering()) {
                ordered[0] = true;
                dragon.breatheAt(point);
            }
            if (ordered[0]) {
                tookOff[0] = tookOff[0] || dragon.isFlying() || dragon.isHovering();
                airStanceTicks[0] += dragon.breathStance().isAir() ? 1 : 0;
                // Ground stance is counted only on flying or hovering ticks, so a ground stance
                // while still on the floor is allowed.
                if (dragon.isFlying() || dragon.isHovering()) {
                    groundStanceTicks[0] += dragon.breathStance().isGround() ? 1 : 0;
                }
            }
            // The checks wait until tick 400 here, giving the flight longer than the 150 ticks of
            // the floor tests.
            if (ticks[0] == 400) {
                expect(helper, "a point far outside the reach of the beam is still taken from the air: "
                        + tookOff[0], tookOff[0]);
                expect(helper, "and the animal never claims a ground stance while it is on the wing: "
                        + groundStanceTicks[0] + " ticks", groundStanceTicks[0] == 0);
                helper.m_177412_();
            }
        });
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire8b_stance", m_177042_ = 400)
    public static void anairbornebreathholdsanairstance(GameTestHelper helper) {
        // An animal that is already hovering when the breath is ordered
        // must breathe from an air stance and never claim a ground stance.
        BlockPos base = buildLane(helper, 20);
        SoulfireDragonEntity dragon = standAtTheStart(helper);

        BlockPos point = base.m_7918_(0, 1, 8);
        for (int dy = 1; dy <= 25; ++dy) {
            helper.m_177100_().m_46597_(point.m_6630_(dy), Blocks.f_50016_.m_49966_());
        }

        // Put the animal in the air, hovering above the point, before the
        // breath is ordered.
        dragon.m_6021_(dragon.m_20185_(), dragon.m_20186_() + 15.0 + 1.0, dragon.m_20189_() + 8.0);
        // Hovering rather than flying, so the order arrives while the dragon holds still in the
        // air.
        dragon.setFlying(false);
        dragon.setHovering(true);
        dragon.m_20256_(Vec3.f_82478_);

        int[] ticks = {0};
        int[] airTicks = {0};
        int[] breathTicks = {0};
        int[] groundTicks = {0};

        helper.m_177423_(() -> {
            ++ticks[0];
            // There is no grounded gate here. The order goes out at tick 5 and counting starts at
            // tick 6, giving 115 counted ticks by tick 120.
            if (ticks[0] == 5) {
                dragon.breatheAt(point);
            }
            if (ticks[0] > 5) {
                airTicks[0] += dragon.breathStance().isAir() ? 1 : 0;
                groundTicks[0] += dragon.breathStance().isGround() ? 1 : 0;
                breathTicks[0] += dragon.isBreathing() ? 1 : 0;
            }
            if (ticks[0] == 120) {
                expect(helper, "the airborne animal really breathed: "
                        + breathTicks[0] + " ticks", breathTicks[0] > 20);
                expect(helper, "and it did it from an air stance: "
                        + airTicks[0] + " ticks", airTicks[0] > 20);
                expect(helper, "and it never claimed a ground stance while it was on the wing: "
                        + groundTicks[0] + " ticks", groundTicks[0] == 0);
                helper.m_177412_();
            }
        });
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire8b_stance", m_177042_ = 400)
    public static void asidewaypointturnsthebodyinsteadofwreakingtheneck(GameTestHelper helper) {
        // A point eight blocks to the side of the mouth: the neck turns
        // towards it without going past its limit, the body comes round
        // after it, and the animal stays on the floor.
        buildLane(helper, 16);
        SoulfireDragonEntity dragon = standAtTheStart(helper);

        int[] ticks = {0};
        boolean[] ordered = {false};
        boolean[] everFlew = {false};
        float[] widestHead = {0.0f};
        float[] widestBody = {0.0f};
        int[] beyondTheLimit = {0};

        helper.m_177423_(() -> {
            ++ticks[0];
            if (!ordered[0] && ticks[0] > 10 && dragon.m_20096_()
                    && !dragon.isFlying() && !dragon.isHovering()) {
                ordered[0] = true;
                // The x offset puts the target abeam, so the head has to turn to reach it.
                dragon.breatheAt(besideTheMouth(dragon, 8.0));
            }
            if (ordered[0] && dragon.isBreathing()) {
                float head = Math.abs(dragon.syncedHeadYaw());
                everFlew[0] = everFlew[0] || dragon.isFlying() || dragon.isHovering();
                widestHead[0] = Math.max(widestHead[0], head);
                // Body yaw starts at 0, so the widest value is how far the body has turned.
                widestBody[0] = Math.max(widestBody[0], Math.abs(Mth.m_14177_(dragon.m_146908_())));
                // The neck's limit is 55 degrees; two degrees of allowance.
                if (head > 57.0f) {
                    ++beyondTheLimit[0];
                }
            }
            if (ticks[0] == 120) {
                expect(helper, "the neck really turned towards the point: "
                        + widestHead[0] + " degrees off the body", widestHead[0] > 25.0f);
                expect(helper, "and the head never went past the limit of a neck: "
                        + beyondTheLimit[0] + " ticks over 55.0 degrees ("
                        + "worst " + widestHead[0] + ")", beyondTheLimit[0] == 0);
                expect(helper, "and the body came round after it: "
                        + widestBody[0] + " degrees", widestBody[0] > 8.0f);
                expect(helper, "and it never left the floor for it: flying="
                        + dragon.isFlying() + " hovering=" + dragon.isHovering(), !everFlew[0]);
                helper.m_177412_();
            }
        });
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire8b_stance", m_177042_ = 400)
    public static void theheadreturnstothefrontafterthebreathisover(GameTestHelper helper) {
        // The neck turns towards a point on the flank while it burns; after
        // the breath is cut short by a move order, the head must come back
        // to within five degrees of the body on its own.
        buildLane(helper, 16);
        SoulfireDragonEntity dragon = standAtTheStart(helper);

        int[] ticks = {0};
        boolean[] ordered = {false};
        boolean[] cancelled = {false};
        float[] widestHead = {0.0f};
        float[] headWhenCancelled = {0.0f};
        float[] headAtTheEnd = {0.0f};
        int[] samplesAfter = {0};

        helper.m_177423_(() -> {
            ++ticks[0];
            if (!ordered[0] && ticks[0] > 10 && dragon.m_20096_()
                    && !dragon.isFlying() && !dragon.isHovering()) {
                ordered[0] = true;
                dragon.breatheAt(besideTheMouth(dragon, 8.0));
            }
            // The widest head angle is tracked only until the move order.
            if (ordered[0] && !cancelled[0]) {
                widestHead[0] = Math.max(widestHead[0], Math.abs(dragon.syncedHeadYaw()));
                // The first tick past 90, tick 91, cancels the breath. samplesAfter then counts
                // ticks 91 to 250 (160 ticks), but only the last head yaw is checked.
                if (ticks[0] > 90) {
                    cancelled[0] = true;
                    headWhenCancelled[0] = dragon.syncedHeadYaw();
                    // A move order ends the breath.
                    dragon.setMoveTo(helper.m_177449_(new BlockPos(0, 1, 4)), 8001);
                }
            }
            if (cancelled[0]) {
                headAtTheEnd[0] = dragon.syncedHeadYaw();
                ++samplesAfter[0];
            }
            if (ticks[0] == 250) {
                expect(helper, "the neck really turned towards the point while it burnt: "
                        + widestHead[0] + " degrees", widestHead[0] > 20.0f);
                expect(helper, "and that breath is over: " + dragon.breathStance(),
                        !dragon.isBreathing());
                expect(helper, "and the head came home on its own: " + headAtTheEnd[0]
                        + " degrees off the body after " + samplesAfter[0]
                        + " ticks", Math.abs(headAtTheEnd[0]) <= 5.0f);
                helper.m_177412_();
            }
        });
    }
}
