package fensator.soulfire;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.registry.HungryCraftEntities;

/**
 * The breath is a cone: it opens as it carries, it starts on the animal's side of a wall and is stopped by it.
 * Also covers the flight speed of a moving unit and a follower staying airborne while its queen is in the air.
 */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class Soulfire8BConeGameTest {

    /**
     * Every spawn, floor and wall position in this class is relative to the test structure. The
     * animal stands at (1,1,1), so a wall at DRAGON_POS z + 2 lies at relative z 3.
     */
    private static final BlockPos DRAGON_POS = new BlockPos(1, 1, 1);

    private Soulfire8BConeGameTest() {}

    /**
     * Fails the test with the given message only when the condition is false. The message is built
     * before the call, so the readings inside it are taken even when the check passes.
     */
    private static void expect(GameTestHelper helper, String what, boolean holds) {
        if (!holds) {
            helper.m_177284_(what);
        }
    }

    /**
     * Sets both rotation values to 0 so the animal starts with a known facing.
     */
    private static SoulfireDragonEntity unitOnTheFloor(GameTestHelper helper) {
        SoulfireDragonEntity dragon = helper.m_177176_(HungryCraftEntities.SOULFIRE_DRAGON.get(), DRAGON_POS);
        dragon.setStage(2);
        dragon.m_146922_(0.0F);
        dragon.f_20883_ = 0.0F;
        return dragon;
    }

    private static Mob stranger(GameTestHelper helper, BlockPos relative) {
        Mob victim = helper.m_177176_(EntityType.f_20458_, relative);
        victim.m_21557_(true);
        return victim;
    }

    /**
     * A victim beside the jaws is outside the fire, while one further down the axis at the same sideways
     * distance is inside it.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire8b_cone", m_177042_ = 200)
    public static void thestreamisaconeandnotaline(GameTestHelper helper) {
        BlockPos base = helper.m_177449_(new BlockPos(0, 0, 0));
        // This test spawns at (2,1,2) rather than DRAGON_POS, so victims at x 3 stand one block to
        // the side of the axis.
        SoulfireDragonEntity dragon = helper.m_177176_(HungryCraftEntities.SOULFIRE_DRAGON.get(), new BlockPos(2, 1, 2));
        dragon.setStage(2);
        dragon.m_146922_(0.0F);
        dragon.f_20883_ = 0.0F;

        // A stone floor under the whole length of the stream for the victims to stand on.
        for (int x = -2; x <= 6; x++) {
            // The floor starts at z 4, ahead of the animal at z 2, and covers x -2..6 around the
            // axis. The victims spawn at relative y 2, on top of it.
            for (int z = 4; z <= 30; z++) {
                helper.m_177100_().m_46597_(base.m_7918_(x, 1, z), Blocks.f_50069_.m_49966_());
            }
        }

        Vec3 mouth = dragon.getMuzzlePosition();
        // Both at the same sideways distance from the axis; one is beside the mouth, the other far down it.
        Mob nearTheJaws = stranger(helper, new BlockPos(3, 2, 9));
        Mob farDownTheStream = stranger(helper, new BlockPos(3, 2, 24));
        float nearBefore = nearTheJaws.m_21223_();
        float farBefore = farDownTheStream.m_21223_();

        // The aim point has the mouth's x and y, so the axis runs parallel to z. The 18.9 ahead is
        // the same distance the far radius check uses.
        Vec3 aim = new Vec3(mouth.f_82479_, mouth.f_82480_, mouth.f_82481_ + 18.9);
        // Several ticks of breath are applied before the health readings are compared.
        for (int volley = 0; volley < 5; volley++) {
            SoulfireBreath.tick(dragon, aim);
        }

        SoulfireBreath.Jet jet = SoulfireBreath.jet(dragon, aim);
        expect(helper, "the stream of this animal was computed", jet != null);
        // The guard keeps a missing jet from throwing after its failure has already been recorded.
        if (jet != null) {
            expect(helper, "and it opens as it goes: " + jet.radiusAt(3.9) + " blocks at three point nine, "
                    + jet.radiusAt(18.9) + " at eighteen point nine", jet.radiusAt(18.9) > jet.radiusAt(3.9) + 1.0);
            expect(helper, "and it starts narrow at the jaws: " + jet.radiusAt(0.0), jet.radiusAt(0.0) < 0.5);
        }
        // A 0.001 tolerance is used instead of float equality for "took no damage".
        expect(helper, "a victim beside the jaws is outside the fire: " + nearBefore + " -> "
                + nearTheJaws.m_21223_(), Math.abs(nearTheJaws.m_21223_() - nearBefore) < 0.001F);
        expect(helper, "and the very same distance from the axis is inside it further down: " + farBefore
                + " -> " + farDownTheStream.m_21223_(), farDownTheStream.m_21223_() < farBefore);

        helper.m_177412_();
    }

    /**
     * The stream starts on the animal's side of a wall in front of it, the wall stops it, and once the wall is
     * removed the same stream reaches the victim behind it.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire8b_cone", m_177042_ = 200)
    public static void thestreamstartsonthisideofawall(GameTestHelper helper) {
        SoulfireDragonEntity dragon = unitOnTheFloor(helper);
        // The victim stands at z 4, directly behind the wall cells at z 3.
        Mob victim = helper.m_177176_(EntityType.f_20458_, new BlockPos(1, 1, 4));
        victim.m_21557_(true);

        // A stone wall two blocks in front of the animal.
        int wallZ = DRAGON_POS.m_123343_() + 2;
        // The wall covers x 0..2 and y 1..3, a 3 by 3 face centred on the animal's column.
        buildWall(helper, wallZ, Blocks.f_50069_);
        float before = victim.m_21223_();
        // Aim at the victim's centre, through the wall.
        Vec3 centre = victim.m_20191_().m_82399_();

        // The jet is computed before any tick, while the wall is standing.
        SoulfireBreath.Jet jet = SoulfireBreath.jet(dragon, centre);
        expect(helper, "the stream of this animal was computed", jet != null);
        if (jet != null) {
            // This is the absolute z of the wall cell's lower-z face, the side facing the animal.
            double wallNearFace = helper.m_177449_(new BlockPos(1, 1, wallZ)).m_123343_();
            expect(helper, "and it begins on the near side of the wall: origin z=" + jet.origin.f_82481_
                    + " wall z=" + wallNearFace, jet.origin.f_82481_ < wallNearFace);
            // A reach under one block means the stream ends within a block of its origin.
            expect(helper, "and the wall stops it: reach " + jet.reach, jet.reach < 1.0);
        }

        SoulfireBreath.tick(dragon, centre);
        SoulfireBreath.tick(dragon, centre);
        SoulfireBreath.tick(dragon, centre);
        SoulfireBreath.tick(dragon, centre);
        SoulfireBreath.tick(dragon, centre);
        expect(helper, "a victim behind solid stone takes nothing: " + before + " -> " + victim.m_21223_(),
                Math.abs(victim.m_21223_() - before) < 0.001F);

        // The same stream, aimed at the same point, burns the victim once the stone is gone.
        buildWall(helper, wallZ, Blocks.f_50016_);
        for (int volley = 0; volley < 5; volley++) {
            SoulfireBreath.tick(dragon, centre);
        }
        expect(helper, "and with the wall gone the very same stream does reach it: " + before + " -> "
                + victim.m_21223_(), victim.m_21223_() < before);

        helper.m_177412_();
    }

    /**
     * Fills the same 3 wide by 3 tall cells at the given relative z with the given block. Calling
     * it again with another block overwrites them.
     */
    private static void buildWall(GameTestHelper helper, int relativeZ, Block block) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = 0; dy <= 2; dy++) {
                helper.m_177100_().m_46597_(helper.m_177449_(new BlockPos(DRAGON_POS.m_123341_() + dx,
                        DRAGON_POS.m_123342_() + dy, relativeZ)), block.m_49966_());
            }
        }
    }

    /**
     * A flying unit ordered to move reaches cruising speed without exceeding it, never changes its horizontal
     * speed abruptly from one tick to the next, and never travels sideways of its own facing.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire8b_cone", m_177042_ = 600)
    public static void thespeedofaflyingunitneverjumps(GameTestHelper helper) {
        SoulfireDragonEntity dragon = unitOnTheFloor(helper);
        BlockPos base = helper.m_177449_(DRAGON_POS);
        // Clears x -6..40 and y 1..26 around the animal. The 30-block flight at height 18 then
        // meets nothing.
        for (int x = -6; x <= 40; x++) {
            for (int z = -6; z <= 6; z++) {
                for (int y = 1; y <= 26; y++) {
                    helper.m_177100_().m_46597_(base.m_7918_(x, y, z), Blocks.f_50016_.m_49966_());
                }
            }
        }
        dragon.m_6021_(dragon.m_20185_(), dragon.m_20186_() + 18.0, dragon.m_20189_());
        dragon.setFlying(true);
        dragon.setHovering(true);
        // Starting from zero motion means the first sampled speed step is measured from rest.
        dragon.m_20256_(Vec3.f_82478_);
        dragon.setMoveTo(base.m_7918_(30, 18, 0), 9100);

        // Each counter is a one-element array because the lambda can only capture effectively
        // final locals but must update them across ticks.
        int[] ticks = {0};
        int[] misaligned = {0};
        int[] moving = {0};
        double[] lastSpeed = {0.0};
        double[] worstStep = {0.0};
        double[] fastest = {0.0};
        helper.m_177423_(() -> {
            ticks[0]++;
            Vec3 motion = dragon.m_20184_();
            double speed = motion.m_165924_();
            worstStep[0] = Math.max(worstStep[0], Math.abs(speed - lastSpeed[0]));
            fastest[0] = Math.max(fastest[0], speed);
            lastSpeed[0] = speed;
            // Below 0.08 the direction of motion is too small to judge, and dividing by a speed
            // near zero would make the cosine unstable.
            if (speed > 0.08) {
                moving[0]++;
                double yaw = Math.toRadians(dragon.m_146908_());
                // (-sin yaw, cos yaw) is the unit facing vector, so this is the cosine of the
                // angle between motion and facing. 0.94 allows about 20 degrees.
                double cosine = (motion.f_82479_ * -Math.sin(yaw)
                        + motion.f_82481_ * Math.cos(yaw)) / speed;
                if (cosine < 0.94) {
                    misaligned[0]++;
                }
            }
            // The checks run at tick 300, well inside the 600-tick budget.
            if (ticks[0] == 300) {
                expect(helper, "the flight really moved: " + moving[0] + " moving samples", moving[0] > 40);
                expect(helper, "and it reached its cruising speed on the way: " + fastest[0],
                        fastest[0] > 0.4);
                expect(helper, "and it never went faster than its wings: " + fastest[0],
                        fastest[0] <= 0.6);
                // lastSpeed starts at 0, so the first tick's step counts from rest as well.
                expect(helper, "and no tick changed the speed by more than the brake allows: " + worstStep[0],
                        worstStep[0] <= 0.37);
                expect(helper, "and it never travelled off its own facing: " + misaligned[0] + " of " + moving[0]
                        + " samples", misaligned[0] == 0);
                helper.m_177412_();
            }
        });
    }

    /**
     * A follower does not come down while its queen is in the air, and does come down once she is back on the
     * floor.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire8b_cone", m_177042_ = 700)
    public static void afollowerdoesnotlandforaqueenintheair(GameTestHelper helper) {
        ServerPlayer queen = FakePlayerFactory.getMinecraft(helper.m_177100_());
        SoulfireDragonEntity dragon = helper.m_177176_(
                HungryCraftEntities.SOULFIRE_DRAGON.get(), DRAGON_POS);
        // Add the fake player to the level if it is not already there.
        if (helper.m_177100_().m_8791_(queen.m_20148_()) == null) {
            helper.m_177100_().m_7967_(queen);
        }
        dragon.setStage(2);
        // Both contracts in these tests end 12000 beyond the current value of m_46467_.
        dragon.beginContract(queen.m_20148_(), helper.m_177100_().m_46467_() + 12000L);
        dragon.followOrder();

        BlockPos start = helper.m_177449_(DRAGON_POS);
        // The queen is 25 blocks up and the follower 12, so she stays 13 blocks above it.
        queen.m_6027_(start.m_123341_() + 5.5, start.m_123342_() + 25.0, start.m_123343_() + 0.5);
        queen.m_6853_(false);
        dragon.m_6021_(dragon.m_20185_(), start.m_123342_() + 12.0, dragon.m_20189_());
        dragon.setFlying(true);
        dragon.setHovering(true);
        dragon.m_20256_(Vec3.f_82478_);

        int[] ticks = {0};
        boolean[] spentTimeInTheAir = {false};
        boolean[] landedWhileSheFlew = {false};
        String[] whereItLanded = {""};
        helper.m_177423_(() -> {
            ticks[0]++;
            // The first five ticks are skipped, and landing is only watched while the queen is up,
            // through tick 150.
            if (ticks[0] > 5 && ticks[0] <= 150) {
                // This keeps the first check from passing when the animal was never airborne at
                // all.
                spentTimeInTheAir[0] = spentTimeInTheAir[0] || dragon.isFlying() || dragon.isHovering();
                if (dragon.isLanding() || dragon.m_20096_()) {
                    landedWhileSheFlew[0] = true;
                    whereItLanded[0] = " at y=" + Math.round(dragon.m_20186_()) + " landing="
                            + dragon.isLanding() + " onGround=" + dragon.m_20096_();
                }
            }
            if (ticks[0] == 150) {
                expect(helper, "the follower stayed in the air while its queen was up there: "
                        + whereItLanded[0], !landedWhileSheFlew[0]);
                expect(helper, "and it really was in the air", spentTimeInTheAir[0]);
                // Bring the queen back down to the floor.
                queen.m_6027_(queen.m_20185_(), start.m_123342_(), queen.m_20189_());
                queen.m_6853_(true);
            }
            // The follower gets 450 ticks to come down before the check, inside the 700-tick
            // budget.
            if (ticks[0] == 600) {
                expect(helper, "and it came down once its queen was back on the floor: y="
                        + Math.round(dragon.m_20186_()) + " landing=" + dragon.isLanding() + " onGround="
                        + dragon.m_20096_() + " flying=" + dragon.isFlying() + " hovering=" + dragon.isHovering(),
                        dragon.m_20096_() || dragon.isLanding());
                helper.m_177412_();
            }
        });
    }
}
