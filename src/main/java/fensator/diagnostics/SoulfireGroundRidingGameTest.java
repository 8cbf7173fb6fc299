/*
 * Game tests check which drivers may ride a soulfire dragon on the ground, that riding pauses the
 * dragon's AI without losing its stored orders, and that the rider is released when a condition
 * the test sets up stops holding. Every scenario starts from fixture, which fills a 48 by 48 floor
 * at height 0, places a fake player and a dragon of the given stage at the same spot, and opens a
 * contract that names that player. Most tests drive the dragon by calling its interaction, tick
 * and travel methods directly. The two resume tests instead let the level tick and poll every tick
 * until a 200-tick window after arrival has passed.
 */
package fensator.diagnostics;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.brood.SpiderOrderMode;
import fensator.registry.HungryCraftEntities;
import fensator.registry.HungryCraftItems;
import fensator.soulfire.SoulfireDragonEntity;
import fensator.soulfire.SoulfireRiderController;
import fensator.soulfire.goal.SoulfireCommandGoal;

@GameTestHolder("soulfire_riding")
@PrefixGameTestTemplate(false)
public final class SoulfireGroundRidingGameTest {
    /**
     * Fake player used both as the contracted owner and as a stranger; each instance gets a random
     * profile id, so separate drivers have distinct ids, and m_7578_ returns true for every
     * instance.
     */
    public static final class LocalDriver extends net.minecraftforge.common.util.FakePlayer {
        public LocalDriver(net.minecraft.server.level.ServerLevel level) {
            super(level, new com.mojang.authlib.GameProfile(UUID.randomUUID(), "GroundDriver"));
        }

        @Override
        public boolean m_7578_() {
            return true;
        }
    }
    private record Fixture(SoulfireDragonEntity dragon, LocalDriver owner) {
    }

    /**
     * Builds a fresh floor, owner and dragon; offset moves the pair along x, so offset 12 puts
     * both at relative x 20, z 8, which keeps pairs made in one test from sharing a spot.
     */
    private static Fixture fixture(GameTestHelper h, int stage, int offset) {
        for (int x = 0; x < 48; x++) {
            for (int z = 0; z < 48; z++) h.m_177245_(new BlockPos(x, 0, z), net.minecraft.world.level.block.Blocks.f_50069_);
        }
        LocalDriver owner = new LocalDriver(h.m_177100_());
        owner.m_146884_(Vec3.m_82539_(h.m_177449_(new BlockPos(8 + offset, 1, 8))));
        SoulfireDragonEntity dragon = HungryCraftEntities.SOULFIRE_DRAGON.get().m_20615_(h.m_177100_());
        dragon.setStage(stage);
        dragon.m_146884_(owner.m_20182_());
        dragon.m_6853_(true);
        // The second argument acts as a deadline on the level clock: here it is the current
        // reading plus 2 400, while the expired-contract test passes one below the current reading
        // to get a deadline already in the past.
        dragon.beginContract(owner.m_20148_(), h.m_177100_().m_46467_() + 2_400L);
        return new Fixture(dragon, owner);
    }

    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "ride_eligibility")
    public static void qualificationAndInteraction(GameTestHelper h) {
        // Stages 1 to 5 use offsets 4 to 20, so each stage's pair stands 4 blocks from the
        // previous one; each dragon is discarded at the end of its pass.
        for (int stage = 1; stage <= 5; stage++) {
            Fixture f = fixture(h, stage, stage * 4);
            SoulfireDragonEntity d = f.dragon;
            LocalDriver p = f.owner;
            LocalDriver stranger = new LocalDriver(h.m_177100_());
            // The stranger holds no contract, so every stage must refuse it before any interaction
            // has happened.
            h.m_246336_(!SoulfireRiderController.canMount(d, stranger), "stranger cannot drive stage " + stage);
            // A filled main hand must not mount, which leaves item use on the dragon free for
            // other behaviour.
            p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42398_));
            d.m_6071_(p, InteractionHand.MAIN_HAND);
            h.m_246336_(!p.m_20159_(), "held item interaction passes through");
            p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            // The flag is set before mounting so the check below can see that it survives the
            // mount.
            p.m_6858_(true);
            d.m_6071_(p, InteractionHand.MAIN_HAND);
            // Mounting is expected exactly when stage is 3 or higher: stages 1 and 2 must leave p
            // unmounted, stages 3 to 5 must mount it.
            h.m_246336_(p.m_20159_() == stage >= 3, "stage qualification " + stage);
            if (stage >= 3) {
                h.m_246336_(d.m_6688_() == p, "legal controller");
                h.m_246336_(p.m_20142_(),"native mount preserves an existing sprint (m_20260_ clears sneak)");
                // A second dragon whose contract also names p must still refuse it, because p
                // already rides d.
                Fixture other = fixture(h, stage, 0);
                other.dragon.beginContract(p.m_20148_(), h.m_177100_().m_46467_() + 2_400L);
                h.m_246336_(!SoulfireRiderController.canMount(other.dragon, p), "no mount transfer from another vehicle");
                // Discarded at once so it cannot take part in later stages of the loop.
                other.dragon.m_146870_();
                float health = d.m_21223_();
                // Hitting part 4 for 5 points must report a hit, lower the dragon's own health by
                // exactly 5 and keep p as controller, so part damage lands on the shared health
                // pool.
                h.m_246336_(d.getParts()[4].m_6469_(h.m_177100_().m_269111_().m_269264_(), 5f) && d.m_21223_() == health - 5f && d.m_6688_() == p, "part hit retains the valid rider and shared health");
                h.m_246336_(!stranger.m_20329_(d), "occupied mount rejects stranger");
                p.m_8127_();
                h.m_246336_(!d.isRiderControlled(), "dismount releases without latched flags");
            }
            d.m_146870_();
        }
        // Index i of the staged bone dragon items must report ages[i] days, so entry 0 gives 10
        // and entry 4 gives 100.
        int[] ages = {10, 25, 50, 75, 100};
        for (int i = 0; i < 5; i++) {
            h.m_246336_(((fensator.necromancy.NecromancyDebugItem) HungryCraftItems.STAGED_BONE_DRAGONS.get(i).get()).representativeAgeDays() == ages[i], "distinct real ages");
        }
        h.m_177412_();
    }

    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "ride_control")
    public static void aiYieldsAndOrdersSurvive(GameTestHelper h) {
        Fixture f = fixture(h, 4, 0);
        SoulfireDragonEntity d = f.dragon;
        LocalDriver p = f.owner;
        // Target and command version are read before mounting so the checks after riding compare
        // against the values the order had before.
        d.setMoveTo(h.m_177449_(new BlockPos(38, 1, 8)), 9_202);
        Vec3 target = d.getMoveTarget();
        int version = d.getCommandVersion();
        d.m_6071_(p, InteractionHand.MAIN_HAND);
        SoulfireCommandGoal goal = new SoulfireCommandGoal(d);
        var hunt = new fensator.soulfire.goal.SoulfireFreeAttackGoal(d);
        // A known velocity is set before the command goal's update runs; the next check requires
        // it to be unchanged, proving the goal applies no braking while ridden.
        Vec3 speed = new Vec3(0.12, 0.0, 0.08);
        d.m_20256_(speed);
        goal.m_8037_();
        h.m_246336_(!goal.m_8036_() && !goal.m_8045_() && !hunt.m_8036_(), "AI selectors yield");
        h.m_246336_(d.m_20184_().equals(speed) && d.getMoveTarget().equals(target) && d.getCommandVersion() == version, "no AI braking or command deletion");
        // After dismount the same MOVE target must be accepted again by the goal.
        p.m_8127_();
        h.m_246336_(goal.m_8036_() && d.getMoveTarget().equals(target), "MOVE resumes");
        // FOLLOW is set, then the player is remounted and dismounted, so FOLLOW must also outlast
        // a ride.
        d.followOrder();
        p.m_7998_(d, true);
        p.m_8127_();
        h.m_246336_(d.getOrderMode() == SpiderOrderMode.FOLLOW && goal.m_8036_(), "FOLLOW retained");
        d.m_146870_();
        h.m_177412_();
    }

    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "ride_release")
    public static void invalidDriversAndAirRelease(GameTestHelper h) {
        Fixture f = fixture(h, 4, 0);
        SoulfireDragonEntity d = f.dragon;
        LocalDriver p = f.owner;
        d.m_6071_(p, InteractionHand.MAIN_HAND);
        // Dropping to stage 2 falls below the stage-3 riding threshold, and one tick must throw
        // the rider off.
        d.setStage(2);
        d.m_8119_();
        h.m_246336_(!p.m_20159_() && !d.isRiderControlled(), "stage loss releases");
        d.setStage(4);
        // The ground flag is true at mount time and false for the following tick, simulating a
        // brief loss of ground without starting flight.
        d.m_6853_(true);
        p.m_7998_(d, true);
        d.m_6853_(false);
        d.m_8119_();
        h.m_246336_(p.m_20202_() == d && !d.isFlying() && !d.isHovering(), "ground travel retains rider through transient loss of ground without player flight");
        d.setFlying(true);
        d.m_8119_();
        h.m_246336_(p.m_20202_() == d, "legal rider retained in flight after 9E-3A flight authorization");
        // Flight is stopped and the rider remounted so the owner-change check starts from ordinary
        // ground riding.
        d.stopFlight();
        d.m_6853_(true);
        p.m_7998_(d, true);
        // The contract is reissued to a random id, so p is no longer the owner on the next tick.
        d.beginContract(UUID.randomUUID(), h.m_177100_().m_46467_() + 2_400L);
        d.m_8119_();
        h.m_246336_(!p.m_20159_(), "owner change releases");
        d.m_146870_();
        // Each release case gets its own fixture at offsets 4, 8, 12 and 16 so earlier cases
        // cannot affect it.
        Fixture expired = fixture(h, 4, 4);
        expired.dragon.m_6071_(expired.owner, InteractionHand.MAIN_HAND);
        expired.dragon.beginContract(expired.owner.m_20148_(), h.m_177100_().m_46467_() - 1L);
        expired.dragon.m_8119_();
        h.m_246336_(!expired.owner.m_20159_() && !expired.dragon.isRiderControlled(), "expired contract releases");
        expired.dragon.m_146870_();
        Fixture playerDeath = fixture(h, 4, 8);
        playerDeath.dragon.m_6071_(playerDeath.owner, InteractionHand.MAIN_HAND);
        playerDeath.owner.m_21153_(0f);
        playerDeath.dragon.m_8119_();
        h.m_246336_(!playerDeath.owner.m_20159_(), "dead player releases");
        playerDeath.dragon.m_146870_();
        Fixture removal = fixture(h, 4, 12);
        removal.dragon.m_6071_(removal.owner, InteractionHand.MAIN_HAND);
        removal.owner.m_146870_();
        removal.dragon.m_8119_();
        h.m_246336_(!removal.dragon.isRiderControlled() && !removal.owner.m_20159_(), "removed player releases");
        removal.dragon.m_146870_();
        Fixture dragonDeath = fixture(h, 4, 16);
        dragonDeath.dragon.m_6071_(dragonDeath.owner, InteractionHand.MAIN_HAND);
        // 10 000 points of damage is far above any dragon health the test expects, so one hit
        // kills it before the tick.
        dragonDeath.dragon.m_6469_(h.m_177100_().m_269111_().m_287172_(), 10_000f);
        dragonDeath.dragon.m_8119_();
        h.m_246336_(!dragonDeath.owner.m_20159_() && !dragonDeath.dragon.isRiderControlled(), "dead dragon releases");
        dragonDeath.dragon.m_146870_();
        h.m_177412_();
    }

    /**
     * Rides a stage-4 dragon for 100 ticks with fixed strafe and forward inputs, then checks
     * distance moved, the speed the controller reports, and stopping once input ends.
     */
    private static void motion(GameTestHelper h, float strafe, float forward) {
        // The floor spans 224 by 224 blocks around the start, because 100 ticks of travel can
        // carry the dragon well beyond the 48-block fixture floor.
        for (int x = -96; x < 128; x++) {
            for (int z = -96; z < 128; z++) h.m_177245_(new BlockPos(x, 0, z), net.minecraft.world.level.block.Blocks.f_50069_);
        }
        Fixture f = fixture(h, 4, 0);
        SoulfireDragonEntity d = f.dragon;
        LocalDriver p = f.owner;
        d.m_6071_(p, InteractionHand.MAIN_HAND);
        p.f_20900_ = strafe;
        p.f_20902_ = forward;
        Vec3 start = d.m_20182_();
        // Travel is called with a zero vector, so any motion has to come from the rider inputs set
        // above.
        for (int tick = 1; tick <= 100; tick++) {
            d.m_7023_(Vec3.f_82478_);
            if (tick == 20 || tick == 40 || tick == 100) System.out.println("[GROUND_RIDE] input=" + strafe + "," + forward + " tick=" + tick + " delta=" + d.m_20182_().m_82546_(start) + " velocity=" + d.m_20184_());
            // Every tick must stay out of flight, hovering and breath, keeping this test to ground
            // movement only.
            h.m_246336_(!d.isFlying() && !d.isHovering() && !d.isBreathing(), "ground-only scope");
        }
        h.m_246336_(d.m_20182_().m_82554_(start) > 1.0, "input produces real collision/friction movement");
        var in = SoulfireRiderController.input(d, p, Vec3.f_82478_);
        // The controller's speed must equal the dragon's movement attribute times 1.8 within 1e-6;
        // an attribute of 0.3 would give 0.54.
        h.m_246336_(Math.abs(in.speed() - (float) d.m_21133_(Attributes.f_22279_) * 1.8f) < 1.0e-6, "native speed casts");
        p.f_20902_ = 0f;
        p.f_20900_ = 0f;
        // Horizontal speed at the moment input is cleared; after 40 idle ticks it must be under 1
        // percent of this, so 0.2 must fall below 0.002.
        double moving = d.m_20184_().m_165924_();
        for (int tick = 0; tick < 40; tick++) d.m_7023_(Vec3.f_82478_);
        h.m_246336_(d.m_20184_().m_165924_() < moving * 0.01, "vanilla ground stop friction");
        d.m_146870_();
        h.m_177412_();
    }

    /**
     * The four directions map to (strafe, forward) as W (0, 1), S (0, -1), A (1, 0) and D (-1, 0).
     */
    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "ride_w")
    public static void forward(GameTestHelper h) { motion(h, 0f, 1f); }

    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "ride_s")
    public static void backward(GameTestHelper h) { motion(h, 0f, -1f); }

    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "ride_a")
    public static void left(GameTestHelper h) { motion(h, 1f, 0f); }

    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "ride_d")
    public static void right(GameTestHelper h) { motion(h, -1f, 0f); }

    /**
     * Rides for 20 ticks with a stored FOLLOW or MOVE order, dismounts, and checks that the dragon
     * carries out the order and is still arrived 200 ticks later.
     */
    private static void resume(GameTestHelper h, boolean follow) {
        Fixture f = fixture(h, 4, 0);
        SoulfireDragonEntity d = f.dragon;
        LocalDriver p = f.owner;
        p.m_20242_(true);
        // This test lets the level tick on its own instead of calling tick methods by hand, so
        // both entities are handed to the level.
        h.m_177100_().m_7967_(p);
        h.m_177100_().m_7967_(d);
        BlockPos post = h.m_177449_(new BlockPos(40, 1, 8));
        if (follow) d.followOrder(); else d.setMoveTo(post, 9_202);
        d.m_6071_(p, InteractionHand.MAIN_HAND);
        h.m_177127_(20L, () -> {
            p.m_8127_();
            // The player lands at x 42 for FOLLOW and x 2 for MOVE, so in both cases the dragon
            // has to travel after the ride.
            p.m_146884_(Vec3.m_82539_(h.m_177449_(new BlockPos(follow ? 42 : 2, 1, 8))));
            p.m_6853_(true);
        });
        // A one-element array lets the lambda keep the arrival tick between calls; -1 means not
        // arrived yet.
        int[] reached = {-1};
        h.m_177423_(() -> {
            if (p.m_20159_()) return;
            // FOLLOW counts as arrived within 21 blocks of the player, MOVE within 2 blocks of the
            // post's centre, and both also require the ground flag.
            boolean arrived = follow
                    ? d.m_20270_(p) < 21f && d.m_20096_()
                    : d.m_20182_().m_82554_(Vec3.m_82539_(post)) < 2.0 && d.m_20096_();
            if (arrived && reached[0] < 0) reached[0] = d.f_19797_;
            // The arrival test is checked again on the tick 200 after first arrival, together with
            // the stored order.
            if (reached[0] >= 0 && d.f_19797_ >= reached[0] + 200) {
                h.m_246336_(arrived && !d.isRiderControlled(), "resumed navigation remains stable for 200 ticks");
                h.m_246336_(follow ? d.getOrderMode() == SpiderOrderMode.FOLLOW : d.getMoveTarget() != null, "stored order retained");
                d.m_146870_();
                p.m_146870_();
                h.m_177412_();
            }
        });
    }

    /**
     * 650 ticks has to cover the 20-tick ride, the travel and the 200-tick window.
     */
    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "ride_resume_move", m_177042_ = 650) public static void moveResumes(GameTestHelper h) { resume(h, false); }
    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "ride_resume_follow", m_177042_ = 650) public static void followResumes(GameTestHelper h) { resume(h, true); }
}
