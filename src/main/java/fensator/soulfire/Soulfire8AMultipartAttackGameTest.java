/*
 * Game tests that strike a stage-2 dragon through its part entities rather than the dragon itself.
 * Most start from unitInClearedAir, which stops the dragon's motion, zeroes its rotation and
 * clears non-empty blocks in a box around it. The arrow tests launch a real arrow at a chosen part
 * and wait for the dragon's health to drop. The remaining tests swing a fake player at a part,
 * check every part box against the culling box, check that four dragons never share a part id, and
 * check that the parts are gone after a call on the dragon.
 */
package fensator.soulfire;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.FensaTor;
import fensator.registry.HungryCraftEntities;

/** Attacks on the real registered parts of the dragon, not only on their parent. */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class Soulfire8AMultipartAttackGameTest {
    private static final BlockPos DRAGON_POS = new BlockPos(2, 1, 2);
    /**
     * Indexes into the array returned by getParts; only these three indexes are named here.
     */
    private static final int HEAD = 0;
    private static final int LEFT_WING = 3;
    private static final int TAIL = 5;

    private Soulfire8AMultipartAttackGameTest() {
    }

    private static void expect(GameTestHelper helper, String what, boolean ok) {
        if (!ok) helper.m_177284_(what);
    }

    private static SoulfireDragonEntity unitInClearedAir(GameTestHelper helper) {
        var dragon = helper.m_177176_(HungryCraftEntities.SOULFIRE_DRAGON.get(), DRAGON_POS);
        dragon.setStage(2);
        dragon.m_146922_(0.0F);
        dragon.f_20883_ = 0.0F;
        // Stop any motion from the spawn and make sure the dragon can be hurt.
        dragon.m_20256_(Vec3.f_82478_);
        dragon.m_20331_(false);
        // Clear a volume around it so no block of the structure is in the way.
        BlockPos origin = helper.m_177449_(DRAGON_POS);
        ServerLevel level = helper.m_177100_();
        // x and z run from -14 to 14 and y from -1 to 6 around the absolute spawn block, which is
        // 29 x 29 x 8 = 6728 positions; only non-empty ones are rewritten. The y = -1 layer
        // reaches one block below the spawn block, so whatever stood there is cleared as well.
        for (int x = -14; x <= 14; x++) {
            for (int z = -14; z <= 14; z++) {
                for (int y = -1; y <= 6; y++) {
                    BlockPos p = origin.m_7918_(x, y, z);
                    if (!level.m_8055_(p).m_60795_()) {
                        level.m_46597_(p, Blocks.f_50016_.m_49966_());
                    }
                }
            }
        }
        return dragon;
    }

    private static PartEntity<?> partNamed(SoulfireDragonEntity dragon, String region) {
        // Any string other than head or left_wing falls through to TAIL; for example, "right_wing"
        // returns index 5.
        return dragon.getParts()["head".equals(region) ? HEAD : "left_wing".equals(region) ? LEFT_WING : TAIL];
    }

    /** Fires an arrow at the centre of a part from the given distance outward from the dragon. */
    private static void fireArrowAt(GameTestHelper helper, SoulfireDragonEntity dragon, PartEntity<?> part,
                                    double distance) {
        ServerLevel level = helper.m_177100_();
        Vec3 target = part.m_20191_().m_82399_();
        // A unit vector from the dragon's position to the part centre; the arrow starts along it,
        // beyond the part. If the two points coincide, normalizing yields a zero vector and the
        // start point becomes the target itself.
        Vec3 outward = target.m_82546_(dragon.m_20182_()).m_82541_();
        // Aim above the target by the drop over the flight, and fire from outside the body so nothing else
        // is in the way.
        double flightTicks = distance / 1.6;
        Vec3 aim = target.m_82520_(0.0, 0.025 * flightTicks * flightTicks, 0.0);
        // The start point is measured from the target itself, so with 4.0 the arrow begins four
        // out from the part centre, not from the dragon.
        Vec3 from = target.m_82549_(outward.m_82490_(distance));
        Vec3 direction = aim.m_82546_(from).m_82541_();
        Arrow arrow = EntityType.f_20548_.m_20615_(level);
        if (arrow == null) {
            helper.m_177284_("the arrow could not be created");
            return;
        }
        // The angles are given as zero; only the velocity set next decides the arrow's path.
        arrow.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0.0F, 0.0F);
        arrow.m_20256_(direction.m_82490_(1.6));
        level.m_7967_(arrow);
        FensaTor.LOGGER.info("[Soulfire8A] arrow fired: dragon={} part={} from={} towards={} arrowId={}",
                dragon.m_19879_(), part.m_19879_(), from, aim, arrow.m_19879_());
    }

    private static void awaitArrow(GameTestHelper helper, SoulfireDragonEntity dragon, String region) {
        // Health is read when awaitArrow is called, before any callback runs; any later drop of
        // more than 0.001 counts as a pass.
        float before = dragon.m_21223_();
        int[] ticks = {0};
        var part = partNamed(dragon, region);
        helper.m_177423_(() -> {
            ++ticks[0];
            if (ticks[0] == 20) {
                // Fired once, on call 20, from 4.0 out.
                fireArrowAt(helper, dragon, part, 4.0);
            }
            if (ticks[0] > 20 && dragon.m_21223_() < before - 0.001F) {
                FensaTor.LOGGER.info(
                        "[Soulfire8A] PASS - an arrow at the {} region hurt the subject: {} -> {}",
                        region, before, dragon.m_21223_());
                helper.m_177412_();
            }
            // After call 160 with no drop seen, each further call reports failure, naming the part
            // id, its centre and the dragon's position.
            if (ticks[0] > 160) {
                helper.m_177284_("no arrow ever reached the " + region + " region (health "
                        + before + " -> " + dragon.m_21223_() + " , part " + part.m_19879_()
                        + " centre " + part.m_20191_().m_82399_()
                        + " , dragon at " + dragon.m_20182_() + ")");
            }
        });
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire8a_multipart_attack", m_177042_ = 220)
    public static void arealarrowreachestheheadregion(GameTestHelper helper) {
        awaitArrow(helper, unitInClearedAir(helper), "head");
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire8a_multipart_attack", m_177042_ = 220)
    public static void arealarrowreachesthewingregion(GameTestHelper helper) {
        awaitArrow(helper, unitInClearedAir(helper), "left_wing");
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire8a_multipart_attack", m_177042_ = 220)
    public static void arealarrowreachesthetailregion(GameTestHelper helper) {
        awaitArrow(helper, unitInClearedAir(helper), "tail");
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire8a_multipart_attack", m_177042_ = 200)
    public static void aplayerswingataregionreachestheanimal(GameTestHelper helper) {
        var dragon = unitInClearedAir(helper);
        // A fake player supplied by the platform's factory for this server level; the swing comes
        // from it, not from a connected client.
        Player player = FakePlayerFactory.getMinecraft(helper.m_177100_());
        var part = partNamed(dragon, "left_wing");
        float before = dragon.m_21223_();

        // Both identity checks run before the swing, and a failure here does not prevent the swing
        // or the checks after it.
        expect(helper, "the region answers as its animal", part.m_7306_(dragon));
        expect(helper, "and the region belongs to the animal", part.getParent() == dragon);
        // The swing is aimed at the wing part; the checks that follow read the dragon's health and
        // its recorded attacker, not anything stored on the part.
        player.m_5706_(part);

        expect(helper, "a player's swing at the wing hurt the animal: "
                + before + " -> " + dragon.m_21223_(), dragon.m_21223_() < before - 0.001F);
        expect(helper, "and the animal remembers the player: " + dragon.m_21188_(), dragon.m_21188_() == player);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire8a_multipart_attack", m_177042_ = 80)
    public static void thecullingenvelopecarrieseveryregionbox(GameTestHelper helper) {
        var dragon = unitInClearedAir(helper);
        int[] ticks = {0};
        helper.m_177423_(() -> {
            // Checked once, on the tenth call.
            if (++ticks[0] != 10) return;
            AABB culling = dragon.m_6921_();
            for (var part : dragon.getParts()) {
                AABB box = part.m_20191_();
                // On each axis the culling box's lower bound must not exceed the part box's lower
                // bound, and its upper bound must not fall below the part's; boxes that share an
                // edge exactly still pass.
                expect(helper, "the culling envelope holds the whole box of " + part.m_19879_()
                                + " : " + box + " inside " + culling,
                        culling.f_82288_ <= box.f_82288_ && culling.f_82291_ >= box.f_82291_
                                && culling.f_82289_ <= box.f_82289_ && culling.f_82292_ >= box.f_82292_
                                && culling.f_82290_ <= box.f_82290_ && culling.f_82293_ >= box.f_82293_);
            }
            helper.m_177412_();
        });
    }

    /** Several units spawned together must never share a part id, or a hit lands on another animal. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire8a_multipart_attack", m_177042_ = 120)
    public static void aherdofunitsneverreusesaregionid(GameTestHelper helper) {
        // Collects ids across all four dragons; Set.add returns false on a repeat, and that false
        // value is what drives the expect.
        Set<Integer> seen = new HashSet<>();
        StringBuilder report = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // Four dragons spawn one block apart along x, from relative (2,1,2) to (5,1,2),
            // without the clearing step.
            var dragon = helper.m_177176_(HungryCraftEntities.SOULFIRE_DRAGON.get(), DRAGON_POS.m_7918_(i, 0, 0));
            for (var part : dragon.getParts()) {
                expect(helper, "region id " + part.m_19879_()
                                + " was already used by another region (seen " + seen + ")",
                        seen.add(part.m_19879_()));
                // Builds the log line as name#id for each part, with ? used for any part that is
                // not a SoulfireDragonPart.
                report.append(' ').append(part instanceof SoulfireDragonPart named
                        ? named.getPartName() : "?").append('#').append(part.m_19879_());
            }
        }
        FensaTor.LOGGER.info(
                "[Soulfire8A] a herd of four units carries {} distinct region ids:{}", seen.size(), report);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire8a_multipart_attack", m_177042_ = 120)
    public static void adeadanimalleavesnoregionsbehind(GameTestHelper helper) {
        var dragon = unitInClearedAir(helper);
        // The parts array is taken before the call on the dragon, so each part can still be
        // inspected afterwards.
        PartEntity<?>[] parts = dragon.getParts();
        ServerLevel level = helper.m_177100_();
        int[] ticks = {0};
        dragon.m_146870_();

        helper.m_177423_(() -> {
            // On the fifth call, every part must report removed, and the level's id lookup must no
            // longer return that same part.
            if (++ticks[0] != 5) return;
            for (var part : parts) {
                expect(helper, "the region " + part.m_19879_() + " is gone with its animal: removed="
                                + part.m_213877_() + " indexed=" + (level.m_143317_(part.m_19879_()) == part),
                        part.m_213877_() && level.m_143317_(part.m_19879_()) != part);
            }
            helper.m_177412_();
        });
    }
}
