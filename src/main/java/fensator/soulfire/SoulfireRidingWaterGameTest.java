/*
 * Game tests that put a fake player on a Soulfire dragon and use SoulfireRiderController to check
 * when the ride lasts and when it ends. Each test starts from ridden(), which prepares the area,
 * spawns the dragon with a contract and mounts the player. The test then changes the dragon's
 * surroundings or state with a fill helper, a new contract or damage. After that it calls
 * validate() or ticks the dragon, and reads back vehicle, passengers and driver. The fill and
 * take-away helpers work around the dragon's current feet block, so they only make sense after the
 * dragon is spawned. Every test that fills around the dragon clears the fluid again before it
 * finishes.
 */
package fensator.soulfire;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.FensaTor;
import fensator.registry.HungryCraftEntities;

/**
 * In-world tests for riding a Soulfire Dragon in water: the owner stays on it in
 * water, can still get off, and lava, an expired contract, death and a stranger
 * still end the ride.
 */
@GameTestHolder("spiderqueen_hungrycraft_round9f1")
@PrefixGameTestTemplate(false)
public final class SoulfireRidingWaterGameTest {

    private static final int TIMEOUT_TICKS = 80;

    /**
     * This position is relative to the test structure, and ridden() spawns the first dragon here.
     * The second dragons and the cow go to (4,1,4), which is two blocks further on both horizontal
     * axes, so hypot(2, 2) ≈ 2.83 blocks away.
     */
    private static final BlockPos DRAGON_POS = new BlockPos(2, 1, 2);

    /**
     * All members are static test methods and helpers, so the class is never instantiated.
     */
    private SoulfireRidingWaterGameTest() {
    }

    /**
     * Reports `what` through the helper only when ok is false; a true condition does nothing. The
     * tests use it as a list of named checks.
     */
    private static void expect(GameTestHelper helper, String what, boolean ok) {
        if (!ok) {
            helper.m_177284_(what);
        }
    }

    /**
     * Null-safe comparison: a null `wanted` matches only a null `got`, and otherwise equals()
     * decides. The message shows both values, for example wanted 4 and got 3 gives "(wanted 4, got
     * 3)".
     */
    private static void expectEqual(GameTestHelper helper, String what, Object wanted, Object got) {
        if (wanted == null ? got != null : !wanted.equals(got)) {
            helper.m_177284_(what + " (wanted " + wanted + ", got " + got + ")");
        }
    }

    /**
     * Sweeps x and z from -4 to 8 and y from 0 to 7 around the structure origin, which is 13 × 13
     * × 8 = 1352 positions. With DRAGON_POS at (2,1,2), the area reaches six blocks past the
     * dragon on each horizontal side.
     */
    private static void clearAir(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = helper.m_177449_(BlockPos.f_121853_);
        for (int x = -4; x <= 8; x++) {
            for (int z = -4; z <= 8; z++) {
                for (int y = 0; y <= 7; y++) {
                    BlockPos pos = origin.m_7918_(x, y, z);
                    // The bottom layer is overwritten at every position, so the dragon has a
                    // uniform floor. Higher layers are only replaced when the state's m_60795_
                    // check is false; the other positions are left as they are.
                    if (y == 0) {
                        level.m_46597_(pos, Blocks.f_50069_.m_49966_());
                    } else if (!level.m_8055_(pos).m_60795_()) {
                        level.m_46597_(pos, Blocks.f_50016_.m_49966_());
                    }
                }
            }
        }
    }

    /**
     * The order matters. The area is cleared before the spawn, and contract and stage are set
     * before canMount is asked. The player is moved onto the dragon's coordinates before she
     * mounts. The three checks at the end mean every test begins with the controller naming her as
     * driver.
     */
    private static SoulfireDragonEntity ridden(GameTestHelper helper, ServerPlayer queen) {
        clearAir(helper);
        SoulfireDragonEntity dragon = helper.m_177176_(
                HungryCraftEntities.SOULFIRE_DRAGON.get(), DRAGON_POS);
        // The contract ends 12000 ticks after the current game time. For example, at game time 500
        // it runs until 12500, which is far beyond TIMEOUT_TICKS.
        dragon.beginContract(queen.m_20148_(),
                helper.m_177100_().m_46467_() + 12000L);
        dragon.setStage(4);

        // The factory player may be reused between tests, so any earlier ride is ended before she
        // is moved.
        queen.m_8127_();
        queen.m_7678_(dragon.m_20185_(), dragon.m_20186_(), dragon.m_20189_(), 0.0F, 0.0F);

        expect(helper, "the queen may mount her own dragon",
                SoulfireRiderController.canMount(dragon, queen));
        // The forced mount call returns whether the mount happened, and that boolean is what gets
        // asserted.
        expect(helper, "and she really got on", queen.m_7998_(dragon, true));
        expect(helper, "and the controller sees her as the driver",
                SoulfireRiderController.driver(dragon) == queen);
        return dragon;
    }

    /** Fills a 3x3 area, two blocks high, around the dragon's feet with water. */
    private static void putWater(GameTestHelper helper, SoulfireDragonEntity dragon) {
        ServerLevel level = helper.m_177100_();
        BlockPos feet = dragon.m_20183_();
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                // Relative to the feet, y 0 and 1 over a 3 × 3 area is 18 positions. Each one is
                // set unconditionally, whatever was there before.
                for (int y = 0; y <= 1; y++) {
                    level.m_46597_(feet.m_7918_(x, y, z), Blocks.f_49990_.m_49966_());
                }
            }
        }
        dragon.m_20095_();
    }

    /**
     * Builds a diagnostic string for failure messages. It puts the world's view (blocks at and
     * above the feet, fluid tags at the feet) beside the dragon's own in-water and in-lava flags,
     * so a mismatch between the two shows up.
     */
    private static String where(SoulfireDragonEntity dragon) {
        BlockPos feet = dragon.m_20183_();
        return "pos=" + dragon.m_20182_()
                + " feet=" + feet
                + " state=" + dragon.m_9236_().m_8055_(feet)
                + " above=" + dragon.m_9236_().m_8055_(feet.m_7494_())
                + " waterFluid=" + dragon.m_9236_().m_6425_(feet).m_205070_(FluidTags.f_13131_)
                + " lavaFluid=" + dragon.m_9236_().m_6425_(feet).m_205070_(FluidTags.f_13132_)
                + " inWater=" + dragon.m_20069_()
                + " inLava=" + dragon.m_20077_();
    }

    /**
     * Reads only the fluid in the feet block, not the entity's own flag. That is why it can be
     * true right after putWater without any tick.
     */
    private static boolean standingInWater(SoulfireDragonEntity dragon) {
        return dragon.m_9236_().m_6425_(dragon.m_20183_()).m_205070_(FluidTags.f_13131_);
    }

    private static boolean standingInLava(SoulfireDragonEntity dragon) {
        return dragon.m_9236_().m_6425_(dragon.m_20183_()).m_205070_(FluidTags.f_13132_);
    }

    /**
     * The sweep reaches y = 2, one layer higher than putWater fills. Only positions whose fluid
     * state fails the empty check are replaced, and dry blocks are left alone.
     */
    private static void takeWaterAway(GameTestHelper helper, SoulfireDragonEntity dragon) {
        ServerLevel level = helper.m_177100_();
        BlockPos feet = dragon.m_20183_();
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                for (int y = 0; y <= 2; y++) {
                    BlockPos pos = feet.m_7918_(x, y, z);
                    if (!level.m_8055_(pos).m_60819_().m_76178_()) {
                        level.m_46597_(pos, Blocks.f_50016_.m_49966_());
                    }
                }
            }
        }
    }

    /**
     * Same 3 × 3 × 2 pattern as putWater, with a different block. Unlike putWater, it makes no
     * follow-up call on the dragon.
     */
    private static void putLava(GameTestHelper helper, SoulfireDragonEntity dragon) {
        ServerLevel level = helper.m_177100_();
        BlockPos feet = dragon.m_20183_();
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                for (int y = 0; y <= 1; y++) {
                    level.m_46597_(feet.m_7918_(x, y, z), Blocks.f_49991_.m_49966_());
                }
            }
        }
    }

    /**
     * This is the same sweep as takeWaterAway. Its check does not look at the fluid type, so it
     * clears any fluid in range, not only what putLava placed.
     */
    private static void takeLavaAway(GameTestHelper helper, SoulfireDragonEntity dragon) {
        ServerLevel level = helper.m_177100_();
        BlockPos feet = dragon.m_20183_();
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                for (int y = 0; y <= 2; y++) {
                    BlockPos pos = feet.m_7918_(x, y, z);
                    if (!level.m_8055_(pos).m_60819_().m_76178_()) {
                        level.m_46597_(pos, Blocks.f_50016_.m_49966_());
                    }
                }
            }
        }
    }

    /**
     * The dragon is standing in water with its owner on it; neither the controller's
     * checks nor two ticks of the dragon take her off.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_riding_water", m_177042_ = TIMEOUT_TICKS)
    public static void adragoninwaterkeepsitsrider(GameTestHelper helper) {
        ServerPlayer queen = FakePlayerFactory.getMinecraft(helper.m_177100_());
        SoulfireDragonEntity dragon = ridden(helper, queen);

        putWater(helper, dragon);
        // Fails with the full where() dump, so the message shows whether the block or the fluid
        // check is what disagreed.
        if (!standingInWater(dragon)) {
            helper.m_177284_("the dragon is really in water now (" + where(dragon) + ")");
        }

        // One validate() pass has to leave all three views of the ride unchanged: the player's
        // vehicle, the dragon's passenger list and the controller's driver.
        SoulfireRiderController.validate(dragon);
        expect(helper, "the queen is still on her dragon", queen.m_20202_() == dragon);
        expect(helper, "and the dragon still has her as its passenger",
                dragon.m_20197_().contains(queen));
        expect(helper, "and she is still the driver", SoulfireRiderController.driver(dragon) == queen);

        // tick the dragon twice by hand while it is in water
        dragon.m_8119_();
        dragon.m_8119_();

        expect(helper, "and two full ticks of being in water did not end it",
                queen.m_20202_() == dragon);
        expect(helper, "and the dragon is still in water after them", standingInWater(dragon));

        // Clears the water before finishing.
        takeWaterAway(helper, dragon);
        helper.m_177412_();
    }

    /**
     * The dragon leaves the water with its owner on it, and after that she can still
     * get off when she wants to.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_riding_water", m_177042_ = TIMEOUT_TICKS)
    public static void comingoutofwaterkeepsherandshecanstillstepoff(GameTestHelper helper) {
        ServerPlayer queen = FakePlayerFactory.getMinecraft(helper.m_177100_());
        SoulfireDragonEntity dragon = ridden(helper, queen);

        putWater(helper, dragon);
        if (!standingInWater(dragon)) {
            helper.m_177284_("the dragon starts in the water (" + where(dragon) + ")");
        }
        SoulfireRiderController.validate(dragon);
        expect(helper, "and she is still riding in it", queen.m_20202_() == dragon);

        // The water goes first and one tick follows, so the dragon goes through the change from
        // wet to dry while still carrying its rider.
        takeWaterAway(helper, dragon);
        dragon.m_8119_();

        expect(helper, "coming out of the water does not end the ride either",
                queen.m_20202_() == dragon);

        // Dismounting after that shows the ride was not locked. Both sides must show it ended: the
        // player has no vehicle and the dragon has no passengers.
        queen.m_8127_();
        expect(helper, "a queen who wants to get off can still get off", queen.m_20202_() == null);
        expect(helper, "and the dragon is left with no rider", dragon.m_20197_().isEmpty());

        helper.m_177412_();
    }

    /**
     * The dragon lets a rider stay on it under water, whoever's eyes are under it,
     * but not under lava. A cow's answer, Forge's default, is only logged beside it.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_riding_water", m_177042_ = TIMEOUT_TICKS)
    public static void thedragonsayswaterisfineandlavaisnot(GameTestHelper helper) {
        ServerPlayer queen = FakePlayerFactory.getMinecraft(helper.m_177100_());
        SoulfireDragonEntity dragon = ridden(helper, queen);

        expect(helper, "water is a fluid a rider may stay on this dragon through",
                dragon.canBeRiddenUnderFluidType(
                        (FluidType) ForgeMod.WATER_TYPE.get(), queen));
        // Passing the dragon itself instead of the player asks the same question for a different
        // entity, and the answer must not change.
        expect(helper, "and it does not matter whose eyes are under it",
                dragon.canBeRiddenUnderFluidType(
                        (FluidType) ForgeMod.WATER_TYPE.get(), dragon));
        expect(helper, "lava is not, on purpose",
                !dragon.canBeRiddenUnderFluidType(
                        (FluidType) ForgeMod.LAVA_TYPE.get(), queen));

        // a vanilla mob for comparison, answering with Forge's default
        Cow cow = helper.m_177176_(
                EntityType.f_20557_, new BlockPos(4, 1, 4));
        // The cow's answer is only recorded for the log line below. No check depends on it.
        boolean cowAnswer = cow.canBeRiddenUnderFluidType(
                (FluidType) ForgeMod.WATER_TYPE.get(), queen);

        // This follows from the two earlier checks; it fails together with them if either answer
        // flips.
        expect(helper, "the two answers of this mod's dragon are opposite to each other",
                dragon.canBeRiddenUnderFluidType((FluidType) ForgeMod.WATER_TYPE.get(), queen)
                        != dragon.canBeRiddenUnderFluidType((FluidType) ForgeMod.LAVA_TYPE.get(), queen));

        FensaTor.LOGGER.info(
                "soulfire water test: dragon(water={}, lava={}) and a cow(water={})"
                        + " - the cow is Forge's own default",
                dragon.canBeRiddenUnderFluidType((FluidType) ForgeMod.WATER_TYPE.get(), queen),
                dragon.canBeRiddenUnderFluidType((FluidType) ForgeMod.LAVA_TYPE.get(), queen),
                cowAnswer);

        helper.m_177412_();
    }

    /**
     * A dragon in lava may not be mounted and throws its rider off; a dragon of
     * another queen is never mounted or driven by a stranger. If the engine refuses
     * the mount in lava, the test ends there.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_riding_water", m_177042_ = TIMEOUT_TICKS)
    public static void lavaandsomebodyelsesdragonstillendtheride(GameTestHelper helper) {
        ServerPlayer queen = FakePlayerFactory.getMinecraft(helper.m_177100_());
        SoulfireDragonEntity dragon = ridden(helper, queen);

        putLava(helper, dragon);
        // This checks the world first: the block at the feet has to carry the lava fluid tag.
        if (!standingInLava(dragon)) {
            helper.m_177284_("the dragon is really in lava (" + where(dragon) + ")");
        }
        // One tick is run so that the dragon's own in-lava flag, which is checked next, can catch
        // up with the blocks just placed.
        dragon.m_8119_();
        if (!dragon.m_20077_()) {
            helper.m_177284_("the dragon knows it is in lava (" + where(dragon) + ")");
        }
        expect(helper, "and a dragon in lava may not be mounted at all",
                !SoulfireRiderController.canMount(dragon, queen));
        // The player rides again from the dragon's coordinates. This is the same sequence as in
        // ridden(), but now with lava around the dragon.
        queen.m_8127_();
        queen.m_7678_(dragon.m_20185_(), dragon.m_20186_(), dragon.m_20189_(), 0.0F, 0.0F);
        // If the forced mount is refused, the lava is cleared and the test finishes early. The
        // stranger part below then does not run.
        if (!queen.m_7998_(dragon, true)) {
            takeLavaAway(helper, dragon);
            helper.m_177412_();
            return;
        }
        SoulfireRiderController.validate(dragon);
        expect(helper, "a dragon in lava still throws its rider off", queen.m_20202_() != dragon);
        expect(helper, "and a dragon in lava may not be mounted again",
                !SoulfireRiderController.canMount(dragon, queen));
        // The lava is cleared before the second dragon spawns two blocks away, so the second
        // dragon does not start in fluid.
        takeLavaAway(helper, dragon);
        dragon.m_146870_();

        // A fresh random UUID means this player's id cannot match the queen's, which is the owner
        // the second dragon's contract records.
        ServerPlayer rival = new FakePlayer(helper.m_177100_(),
                new GameProfile(UUID.randomUUID(), "SoulfireRideRival"));
        SoulfireDragonEntity other = helper.m_177176_(HungryCraftEntities.SOULFIRE_DRAGON.get(),
                new BlockPos(4, 1, 4));
        other.beginContract(queen.m_20148_(),
                helper.m_177100_().m_46467_() + 12000L);
        other.setStage(4);
        other.m_20095_();

        expect(helper, "the second dragon of the plot is really there and unhurt",
                other.m_6084_() && !other.m_213877_());
        // close enough that only the owner rule can keep the stranger away
        double horizontal = Math.hypot(other.m_20185_() - queen.m_20185_(),
                other.m_20189_() - queen.m_20189_());
        // With the queen still near (2,1,2) and the dragon at (4,1,4), the distance is about 2.83,
        // well under the 5.0 limit.
        expect(helper, "and its distance to the queen is short enough that only the owner rule can refuse",
                horizontal < 5.0);

        // On failure, the message lists the controller's two answers together with the three
        // UUIDs, so an owner mismatch can be read straight from the log.
        boolean controllerRefuses = !SoulfireRiderController.canMount(other, rival);
        if (!controllerRefuses) {
            helper.m_177284_("a stranger may not mount a dragon of another queen"
                    + " (controllerRefuses=" + controllerRefuses
                    + " eligible=" + SoulfireRiderController.eligible(other, rival)
                    + " dragonOwner=" + other.getOwnerUuid()
                    + " queen=" + queen.m_20148_()
                    + " rival=" + rival.m_20148_() + ")");
        }
        // the engine's own answer is only logged, not asserted
        boolean engineRefuses = !rival.m_7998_(other, true);
        FensaTor.LOGGER.info(
                "soulfire riding test: controllerRefuses={} engineRefuses={}"
                        + " - the controller is the one that is asked every tick,"
                        + " and it is the one this round relies on",
                controllerRefuses, engineRefuses);

        // if the engine let the stranger on, the controller still takes him off
        SoulfireRiderController.validate(other);
        expect(helper, "and a stranger is not the driver of that dragon, whatever the engine allowed",
                rival != SoulfireRiderController.driver(other));
        expect(helper, "and the controller takes the stranger off it again",
                other.m_20197_().isEmpty());

        helper.m_177412_();
    }

    /**
     * An expired contract still ends the ride, while a permanently kept dragon may be
     * mounted at any time.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_riding_water", m_177042_ = TIMEOUT_TICKS)
    public static void anexpiredcontractstillendstheride(GameTestHelper helper) {
        ServerPlayer queen = FakePlayerFactory.getMinecraft(helper.m_177100_());
        SoulfireDragonEntity dragon = ridden(helper, queen);

        // Restarting the contract with its end one tick in the past makes it already expired. For
        // example, at game time 1000 the end becomes 999.
        dragon.beginContract(queen.m_20148_(), helper.m_177100_().m_46467_() - 1L);
        SoulfireRiderController.validate(dragon);

        expect(helper, "an expired contract still ends the ride", queen.m_20202_() != dragon);
        expect(helper, "and the dragon is left with no rider", dragon.m_20197_().isEmpty());

        // a permanently kept dragon is not subject to the contract at all
        SoulfireDragonEntity kept = helper.m_177176_(HungryCraftEntities.SOULFIRE_DRAGON.get(),
                new BlockPos(4, 1, 4));
        kept.beginContract(queen.m_20148_(),
                helper.m_177100_().m_46467_() + 12000L);
        kept.setStage(4);
        kept.makePermanent(queen.m_20148_());
        queen.m_7678_(kept.m_20185_(), kept.m_20186_(), kept.m_20189_(), 0.0F, 0.0F);
        expect(helper, "a permanently kept dragon may be mounted at any game time",
                SoulfireRiderController.eligible(kept, queen));

        helper.m_177412_();
    }

    /** A dragon that dies in water still puts its rider down. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_riding_water", m_177042_ = TIMEOUT_TICKS)
    public static void adeaddragonstillputsitsriderdown(GameTestHelper helper) {
        ServerPlayer queen = FakePlayerFactory.getMinecraft(helper.m_177100_());
        SoulfireDragonEntity dragon = ridden(helper, queen);

        putWater(helper, dragon);
        // A 10000-point hit from a source the dragon's own damage sources provide. The next line
        // checks that this left it dead.
        dragon.m_6469_(dragon.m_269291_().m_287172_(), 10000.0F);
        expect(helper, "the dragon is dead", !dragon.m_6084_());

        // validate() runs on the dead dragon while the water is still around it, so death is the
        // reason the ride must end.
        SoulfireRiderController.validate(dragon);
        expect(helper, "a dead dragon puts its rider down", queen.m_20202_() != dragon);

        takeWaterAway(helper, dragon);
        helper.m_177412_();
    }

    /**
     * The seat sits where the dragon's {@link SoulfireDragonEntity#stageScale()} puts
     * it, with a rider actually in the saddle.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_riding_water", m_177042_ = TIMEOUT_TICKS)
    public static void theseatdidnotmove(GameTestHelper helper) {
        ServerPlayer queen = FakePlayerFactory.getMinecraft(helper.m_177100_());
        SoulfireDragonEntity dragon = ridden(helper, queen);

        // a fixed heading, so the body has not turned between the two reads
        dragon.f_20883_ = 0.0F;

        // The seat is read once, with the heading fixed above. Only its horizontal distance and
        // its height above the dragon are compared.
        Vec3 seat = SoulfireRiderController.seat(dragon, queen);
        // Both expected values grow with the stage scale. For example, with scale 2.0 the seat is
        // 0.70 forward and 1.78 plus the player's riding offset up. Each value is allowed to be
        // 0.01 off.
        double expectedForward = 0.35 * dragon.stageScale();
        double expectedHeight = 0.89 * dragon.stageScale() + queen.m_6049_();
        // Using hypot makes the check depend only on how far the seat is, not on which way the
        // dragon faces.
        double horizontal = Math.hypot(seat.f_82479_ - dragon.m_20185_(),
                seat.f_82481_ - dragon.m_20189_());
        if (Math.abs(horizontal - expectedForward) > 0.01
                || Math.abs((seat.f_82480_ - dragon.m_20186_()) - expectedHeight) > 0.01) {
            helper.m_177284_("the seat of a dragon did not move"
                    + " (seat=" + seat + " dragon=" + dragon.m_20182_()
                    + " horizontal=" + horizontal + " wanted=" + expectedForward
                    + " height=" + (seat.f_82480_ - dragon.m_20186_()) + " wanted=" + expectedHeight
                    + " stage=" + dragon.getStage() + " scale=" + dragon.stageScale() + ")");
        }
        // The seat must be more than half a block above the dragon's position.
        expect(helper, "and the seat is above the body of the dragon, not inside it",
                seat.f_82480_ > dragon.m_20186_() + 0.5);
        // The upper bounds are scale for horizontal distance and 1.5 × scale for height. With the
        // factors 0.35 and 0.89, they hold whenever the riding offset is at most 0.61 × scale.
        expect(helper, "and it is within the reach of the model at that stage",
                horizontal <= dragon.stageScale()
                        && (seat.f_82480_ - dragon.m_20186_()) <= dragon.stageScale() * 1.5);

        helper.m_177412_();
    }

    /**
     * Control input is accepted from the driver only; a stranger's input is refused
     * and leaves the driver's bits as they were.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_riding_water", m_177042_ = TIMEOUT_TICKS)
    public static void onlythedrivermaysteer(GameTestHelper helper) {
        ServerPlayer queen = FakePlayerFactory.getMinecraft(helper.m_177100_());
        SoulfireDragonEntity dragon = ridden(helper, queen);

        // The driver sends value 1, and acceptControl returns whether it was taken.
        expect(helper, "the driver may submit control",
                SoulfireRiderController.acceptControl(dragon, queen, 1));

        ServerPlayer rival = new FakePlayer(helper.m_177100_(),
                new GameProfile(UUID.randomUUID(), "SoulfireSteerRival"));
        // The stranger sends value 2 and must be turned away.
        expect(helper, "a stranger may not", !SoulfireRiderController.acceptControl(dragon, rival, 2));
        // After the driver's 1, riderUp reads true. The stranger's 2 must not have turned
        // riderDown on or riderUp off.
        expect(helper, "and the bits are still the driver's",
                dragon.riderUp() && !dragon.riderDown());

        helper.m_177412_();
    }
}
