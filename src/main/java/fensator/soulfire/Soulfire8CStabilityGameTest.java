/*
 * Runs game tests on a soulfire dragon placed at a fixed spot in the test structure. Three of them
 * drive the dragon from a per-call callback, counted in ticks, and check the result at a fixed
 * tick; the kill test runs its checks straight after the kill call. The breath tests order a
 * breath at a block behind the dragon and feed every breathing tick to a Turn, which keeps the
 * largest per-tick steps and reversal counts and judges them in report. The follower test binds
 * the dragon to a fake-player queen and watches its flight and stance flags. The kill test reads
 * the contract ledger and then drops its entry again.
 */
package fensator.soulfire;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.registry.HungryCraftEntities;

/**
 * Game tests for a soulfire dragon: the head and body angles are sampled every
 * tick while it breathes at rear targets and across a mid-breath target
 * switch, a follower is checked to hold the air beside a queen in the air,
 * and a killed unit with remains is checked to leave the world at once.
 */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class Soulfire8CStabilityGameTest {

    /**
     * Position handed to the helper for spawning; code that needs world coordinates passes it
     * through m_177449_ first.
     */
    private static final BlockPos DRAGON_POS = new BlockPos(2, 1, 2);
    /** Sideways distance of a rear target from the dragon. */
    private static final double REAR_SIDE = 4.0;
    /** Distance of a rear target behind the dragon. */
    private static final double REAR_BEHIND = 3.0;

    private Soulfire8CStabilityGameTest() {
    }

    /**
     * Does nothing when ok holds; otherwise hands the message to the helper, so the message should
     * say what was measured.
     */
    private static void expect(GameTestHelper helper, String what, boolean ok) {
        if (!ok) {
            helper.m_177284_(what);
        }
    }

    /**
     * Spawns a stage-2 dragon with facing and f_20883_ set to zero, so every run starts from the
     * same heading before a target is chosen.
     */
    private static SoulfireDragonEntity unitOnTheFloor(GameTestHelper helper) {
        SoulfireDragonEntity dragon = helper.m_177176_(HungryCraftEntities.SOULFIRE_DRAGON.get(), DRAGON_POS);
        dragon.setStage(2);
        dragon.m_146922_(0.0f);
        dragon.f_20883_ = 0.0f;
        return dragon;
    }

    /** A block off the flank and behind the dragon, one block above its feet. */
    private static BlockPos rearTarget(SoulfireDragonEntity dragon, boolean left) {
        // Left is the negative side, so the left and right targets mirror each other across the
        // dragon's line, both REAR_BEHIND blocks toward negative z.
        double side = left ? -REAR_SIDE : REAR_SIDE;
        return BlockPos.m_274561_(dragon.m_20185_() + side, dragon.m_20186_() + 1.0, dragon.m_20189_() - REAR_BEHIND);
    }

    /**
     * Reads the same m_6080_ value that Turn.sample records as yaw, so the final check compares
     * like with like.
     */
    private static double headBearing(SoulfireDragonEntity dragon) {
        return dragon.m_6080_();
    }

    /** The compass bearing from the dragon to a block: what "at the target" means. */
    private static double bearingTo(SoulfireDragonEntity dragon, BlockPos block) {
        // The x difference is negated and z comes second, giving degrees in -180..180. For a block
        // whose centre lies 4 blocks toward -x and 3 toward -z, atan2(4, -3) gives about 126.9
        // degrees; the mirrored block gives about -126.9.
        return Math.toDegrees(Math.atan2(
                -(block.m_123341_() + 0.5 - dragon.m_20185_()),
                block.m_123343_() + 0.5 - dragon.m_20189_()));
    }

    /**
     * Used only to keep the numbers in failure messages short.
     */
    private static long round(double value) {
        return Math.round(value);
    }

    /**
     * Head and body travel statistics over a run of ticks.
     */
    private static final class Turn {
        /**
         * Samples read this dragon's live angles, so one Turn belongs to one dragon for one run.
         */
        private final SoulfireDragonEntity dragon;

        private int samples;
        private int flips;
        private int bodyFlips;
        private double biggestYawStep;
        private double biggestPitchStep;
        private double biggestBodyStep;
        /**
         * NaN marks "no sample yet": the first sample only seeds these, and samples counts steps
         * between samples, not calls.
         */
        private float lastYaw = Float.NaN;
        private float lastPitch = Float.NaN;
        private float lastBody = Float.NaN;
        /**
         * Steps from the previous sample, kept to detect a change of direction against the next
         * step. They start at zero, which never counts as a reversal.
         */
        private double lastYawStep;
        private double lastBodyStep;

        private Turn(SoulfireDragonEntity dragon) {
            this.dragon = dragon;
        }

        private void sample() {
            float yaw = dragon.m_6080_();
            float pitch = dragon.m_146909_();
            float body = dragon.f_20883_;
            if (!Float.isNaN(this.lastYaw)) {
                // Yaw and body steps go through the same Mth call used by the final bearing check;
                // the pitch step is a plain difference.
                double yawStep = Mth.m_14177_(yaw - this.lastYaw);
                double pitchStep = pitch - this.lastPitch;
                double bodyStep = Mth.m_14177_(body - this.lastBody);
                this.samples++;
                this.biggestYawStep = Math.max(this.biggestYawStep, Math.abs(yawStep));
                this.biggestPitchStep = Math.max(this.biggestPitchStep, Math.abs(pitchStep));
                this.biggestBodyStep = Math.max(this.biggestBodyStep, Math.abs(bodyStep));
                if (isAReversal(yawStep, this.lastYawStep)) {
                    this.flips++;
                }
                if (isAReversal(bodyStep, this.lastBodyStep)) {
                    this.bodyFlips++;
                }
                this.lastYawStep = yawStep;
                this.lastBodyStep = bodyStep;
            }
            this.lastYaw = yaw;
            this.lastPitch = pitch;
            this.lastBody = body;
        }

        /**
         * Steps of +2 then -1.5 count as a reversal; +2 then -0.05 does not, since the second is
         * under the 0.1 threshold.
         */
        private boolean isAReversal(double step, double before) {
            // A real change of direction, not rounding: both steps have to be
            // clearly moving and in opposite ways.
            return Math.abs(step) > 0.1 && Math.abs(before) > 0.1
                    && Math.signum(step) != Math.signum(before);
        }

        /**
         * All five checks run and each reports on its own. The flip limits use integer division:
         * 150 samples allow at most 18 reversals, and under 8 samples allow none. The final
         * heading must be within 20 degrees of the wanted bearing.
         */
        private void report(GameTestHelper helper, String what, SoulfireDragonEntity dragon, double wanted) {
            expect(helper, what + ": the animal breathed with samples to read: " + this.samples,
                    this.samples >= 100);
            expect(helper, what + ": and the head never jumped: "
                            + round(this.biggestYawStep) + " degrees of yaw, " + round(this.biggestPitchStep)
                            + " of pitch in one tick",
                    this.biggestYawStep <= 6.6 && this.biggestPitchStep <= 5.6);
            expect(helper, what + ": and the head never flickered: " + this.flips
                            + " changes of direction in " + this.samples + " ticks",
                    this.flips <= this.samples / 8);
            expect(helper, what + ": and the body never wobbled either: " + this.bodyFlips
                            + " changes of direction in " + this.samples + " ticks, worst step "
                            + round(this.biggestBodyStep),
                    this.bodyFlips <= this.samples / 8);
            expect(helper, what + ": and it ended up pointing at the target: head at " + round(headBearing(dragon))
                            + " degrees, target at " + round(wanted),
                    Math.abs(Mth.m_14177_((float) headBearing(dragon) - (float) wanted)) <= 20.0f);
        }
    }

    /** Turning toward a rear breath target is smooth, continuous and arrives. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire8c", m_177042_ = 400)
    public static void aleftreartargetturnstheheadwithoutshaking(GameTestHelper helper) {
        // Left rear target.
        turnToARearTarget(helper, true);
    }

    /** The same on the right side. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire8c", m_177042_ = 400)
    public static void arightreartargetturnstheheadwithoutshaking(GameTestHelper helper) {
        // Right rear target.
        turnToARearTarget(helper, false);
    }

    /**
     * The order waits until more than five calls have passed and the dragon is on the ground. The
     * target and its bearing come from the dragon's position at that moment, and sampling runs
     * only while it reports breathing.
     */
    private static void turnToARearTarget(GameTestHelper helper, boolean left) {
        SoulfireDragonEntity dragon = unitOnTheFloor(helper);
        String what = left ? "the left rear" : "the right rear";

        // One-element arrays let the lambda update these counters, since it may capture only
        // effectively final locals.
        int[] ticks = {0};
        boolean[] ordered = {false};
        double[] wanted = {0.0};
        Turn turn = new Turn(dragon);
        helper.m_177423_(() -> {
            ticks[0]++;
            if (!ordered[0] && ticks[0] > 5 && dragon.m_20096_()) {
                ordered[0] = true;
                BlockPos target = rearTarget(dragon, left);
                wanted[0] = bearingTo(dragon, target);
                dragon.breatheAt(target);
            }
            if (ordered[0] && dragon.isBreathing()) {
                turn.sample();
            }
            // The report is taken once, at call 220, whether or not the breath is still going.
            if (ticks[0] == 220) {
                turn.report(helper, what, dragon, wanted[0]);
                helper.m_177412_();
            }
        });
    }

    /**
     * A mid-breath switch from the left rear target to the right rear one:
     * the head has to turn over without snapping or jittering.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire8c", m_177042_ = 500)
    public static void asuddentargetswitchdoesnotshake(GameTestHelper helper) {
        // Same setup as the rear-target tests, with a second order later in the run.
        SoulfireDragonEntity dragon = unitOnTheFloor(helper);
        int[] ticks = {0};
        boolean[] ordered = {false};
        boolean[] switched = {false};
        double[] wanted = {0.0};
        Turn turn = new Turn(dragon);
        helper.m_177423_(() -> {
            ticks[0]++;
            if (!ordered[0] && ticks[0] > 5 && dragon.m_20096_()) {
                ordered[0] = true;
                BlockPos target = rearTarget(dragon, true);
                wanted[0] = bearingTo(dragon, target);
                dragon.breatheAt(target);
            }
            // Fires once, at the first call after 80 that follows the first order. It replaces
            // wanted, so the final bearing check is against the right rear target.
            if (ordered[0] && !switched[0] && ticks[0] > 80) {
                switched[0] = true;
                BlockPos target = rearTarget(dragon, false);
                wanted[0] = bearingTo(dragon, target);
                dragon.breatheAt(target);
            }
            if (ordered[0] && dragon.isBreathing()) {
                turn.sample();
            }
            // Later than the single-target tests, leaving time for the turn back across after the
            // switch.
            if (ticks[0] == 320) {
                turn.report(helper, "the sudden switch", dragon, wanted[0]);
                helper.m_177412_();
            }
        });
    }

    /**
     * A follower hovering level with its queen twelve blocks up stays in the
     * air: it never begins a landing, never touches the ground and its breath
     * stance never claims a floor.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire8c", m_177042_ = 500)
    public static void afollowerdoesnotlandforaqueenwhoishangslevelwithit(GameTestHelper helper) {
        // The queen is a fake player. It is added to the level only if no entity with its UUID is
        // already there, so it is never added twice.
        ServerPlayer queen = FakePlayerFactory.getMinecraft(helper.m_177100_());
        SoulfireDragonEntity dragon = helper.m_177176_(HungryCraftEntities.SOULFIRE_DRAGON.get(), DRAGON_POS);
        if (helper.m_177100_().m_8791_(queen.m_20148_()) == null) {
            helper.m_177100_().m_7967_(queen);
        }
        dragon.setStage(2);
        // The contract ends 12000 ticks after the current game time, far past the test's 300
        // calls.
        dragon.beginContract(queen.m_20148_(), helper.m_177100_().m_46467_() + 12_000L);
        dragon.followOrder();

        // World position of the spawn spot; the queen and the dragon are both placed 12 blocks
        // above it.
        BlockPos start = helper.m_177449_(DRAGON_POS);
        queen.m_6027_(start.m_123341_() + 5.5, start.m_123342_() + 12.0, start.m_123343_() + 0.5);
        queen.m_6853_(false);
        // Keeps the dragon's x and z and lifts it to the queen's height, five blocks to her side.
        // Flying and hovering are set and motion is zeroed, so it starts level and still.
        dragon.m_6021_(dragon.m_20185_(), start.m_123342_() + 12.0, dragon.m_20189_());
        dragon.setFlying(true);
        dragon.setHovering(true);
        dragon.m_20256_(Vec3.f_82478_);

        int[] ticks = {0};
        boolean[] landed = {false};
        int[] groundStanceTicks = {0};
        int[] airTicks = {0};
        String[] where = {""};
        helper.m_177423_(() -> {
            ticks[0]++;
            // The first five calls are skipped to let the setup settle; that leaves 295 counted
            // calls up to 300.
            if (ticks[0] > 5) {
                // where keeps the details of the last call that showed a landing or ground
                // contact.
                if (dragon.isLanding() || dragon.m_20096_()) {
                    landed[0] = true;
                    where[0] = " at y=" + Math.round(dragon.m_20186_())
                            + " landing=" + dragon.isLanding()
                            + " onGround=" + dragon.m_20096_();
                }
                // A call counts as airborne if either flag is set, and the check needs more than
                // 250 of the 295.
                airTicks[0] += dragon.isFlying() || dragon.isHovering() ? 1 : 0;
                groundStanceTicks[0] += dragon.breathStance().isGround() ? 1 : 0;
            }
            if (ticks[0] == 300) {
                expect(helper, "the follower never began a landing for a queen in the air: " + where[0],
                        !landed[0]);
                expect(helper, "and it held the air the whole time: " + airTicks[0] + " of 295 ticks in the air",
                        airTicks[0] > 250);
                expect(helper, "and its stance never claimed a floor while it had none: " + groundStanceTicks[0]
                        + " ground ticks",
                        groundStanceTicks[0] == 0);
                helper.m_177412_();
            }
        });
    }

    /**
     * A killed unit with remains leaves the world in the tick it dies instead
     * of lying down, its remains are recorded as pending in the contract
     * ledger with their identity, and nothing of it is left where it stood.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire8c", m_177042_ = 200)
    public static void akilledunitneverliesdownandneverstandstwic(GameTestHelper helper) {
        // No tick callback here: the kill and every check happen in this one call, so the checks
        // see the state in the tick of death.
        ServerLevel level = helper.m_177100_();
        SoulfireDragonEntity dragon = unitOnTheFloor(helper);
        // The dragon's own UUID is the key its contract is filed under in the ledger.
        UUID soul = dragon.m_20148_();
        // A fresh UUID stands for the remains' identity; the ledger record must carry this exact
        // value back.
        UUID original = UUID.randomUUID();
        CompoundTag remains = new CompoundTag();
        remains.m_128359_("Id", "iceandfire:ice_dragon");
        dragon.setOriginalBone(remains, original);
        dragon.setOrigin(SoulfireDragonEntity.Origin.ICE);
        // Stage 5 with an ICE origin and a contract with a random partner, flying and hovering,
        // gives a unit that has both remains and a contract when it dies.
        dragon.setStage(5);
        dragon.beginContract(UUID.randomUUID(), level.m_46467_() + 12_000L);
        dragon.setFlying(true);
        dragon.setHovering(true);

        // Cleared before the kill.
        SoulfireFaults.clear();
        dragon.m_6074_();

        try {
            // deathTime is included so that a dead but unremoved unit shows how far its dying had
            // gone.
            expect(helper, "the unit left the world in the tick it died, so it never lies down: removed="
                            + dragon.m_213877_() + " deathTime=" + dragon.f_20919_,
                    dragon.m_213877_());
            expect(helper, "and it was not left standing as a corpse either: deathTime " + dragon.f_20919_,
                    dragon.f_20919_ == 0);

            SoulfireContracts.Contract record = SoulfireContracts.get(level).find(soul);
            expect(helper, "the remains are promised in the ledger with their identity",
                    record != null
                            && record.state() == SoulfireContracts.State.PENDING
                            && original.equals(record.original())
                            && record.remains() != null);
            expect(helper, "and the unit is not in the world under its own identity any more: "
                            + level.m_8791_(soul),
                    level.m_8791_(soul) == null);
            // Any entity within 1.5 blocks around the spawn block fails the last check, not only
            // dragons.
            List<Entity> left = level.m_45976_(
                    Entity.class,
                    new AABB(helper.m_177449_(DRAGON_POS)).m_82400_(1.5));
            expect(helper, "and nothing of it is left standing where it was: " + left.size(), left.isEmpty());
        } finally {
            // Drops the ledger record under the unit's UUID in finally, so it runs even if a check
            // ends the method by throwing, and no record is left for later tests.
            SoulfireContracts.get(level).drop(soul);
        }
        helper.m_177412_();
    }
}
