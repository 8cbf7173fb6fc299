/*
 * Runs two game tests in one arena. Each places a fake-player queen away from a fixed blast point
 * and sets zombies one, three and six blocks from it along x. It records their health, fires
 * PurgatoryFlame.explode at the centre of the blast block, then checks health and soul fire. The
 * first test unlocks the skill and adds a contract skeleton owned by the queen beside the nearest
 * zombie; the second leaves the skill locked. The shared helpers place the queen and the zombies
 * and report failed checks, and each test removes its mobs before reporting success.
 */
package fensator.contract;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.ability.PurgatoryFlame;
import fensator.progression.QueenSkills;
import fensator.soulfire.burning.SoulfireBurning;

/**
 * The purgatory flame blast, proven in the world: it hurts and burns the
 * strangers within three blocks, leaves those further away alone, spares
 * the contracts of the queen, and does nothing without the skill.
 */
@GameTestHolder("spiderqueen_hungrycraft_contract")
@PrefixGameTestTemplate(false)
public final class PurgatoryFlameGameTest {

    /**
     * Passed as the timeout of both tests.
     */
    private static final int TIMEOUT_TICKS = 60;
    /**
     * Positions are relative to the test structure. The blast goes off at the centre of BLAST and
     * each zombie stands at the centre of its block, so the trailing comments give the horizontal
     * distance from the blast.
     */
    private static final BlockPos BLAST = new BlockPos(10, 1, 10);
    private static final BlockPos NEAR = new BlockPos(11, 1, 10);   // 1 block
    private static final BlockPos EDGE = new BlockPos(13, 1, 10);   // 3 blocks
    private static final BlockPos FAR = new BlockPos(16, 1, 10);    // 6 blocks

    /**
     * Holds only static tests, so it is never instantiated.
     */
    private PurgatoryFlameGameTest() {
    }

    /** Hits and burns the strangers in reach, spares the far one and the contract. */
    @GameTest(m_177046_ = "rider_arena", m_177043_ = "purgatory", m_177042_ = TIMEOUT_TICKS)
    public static void theblasthurtsstrangersandsparesherown(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ServerPlayer queen = placeQueen(helper);
        // Unlocking the skill before the blast is what lets it do damage; the second test leaves
        // this step out.
        QueenSkills.unlock(queen, QueenSkills.PURGATORY_FLAME);
        Zombie near = zombie(helper, NEAR);
        Zombie edge = zombie(helper, EDGE);
        Zombie far = zombie(helper, FAR);
        // The consumer sets the owner before the skeleton joins the world, so it already counts as
        // the queen's contract when the blast looks at it. It stands one block from NEAR along z,
        // inside the blast reach.
        ContractSkeletonEntity ally = ContractRegistry.CONTRACT_SKELETON.get().m_262455_(
                level, null, summoned -> summoned.setQueenOwner(queen.m_20148_()),
                helper.m_177449_(NEAR.m_7918_(0, 0, 1)),
                MobSpawnType.MOB_SUMMONED, false, false);
        expect(helper, "the ally really appeared", ally != null);
        // expect has already reported the failure, and returning here avoids reading health from a
        // null ally.
        if (ally == null) {
            return;
        }
        // Health is read before the blast, so each later check measures only what the blast
        // changed.
        float allyHealth = ally.m_21223_();
        float farHealth = far.m_21223_();
        float edgeHealth = edge.m_21223_();
        float nearHealth = near.m_21223_();

        PurgatoryFlame.explode(
                level, Vec3.m_82512_(helper.m_177449_(BLAST)), queen);

        // Worked bound: a zombie at 20 health must drop to 12.01 or less, and the 0.01 allows for
        // float rounding.
        expect(helper, "a stranger near the blast takes eight points, " + nearHealth
                        + " -> " + near.m_21223_(),
                near.m_21223_() <= nearHealth - 8.0F + 0.01F);
        expect(helper, "and catches the soul fire of the blast",
                SoulfireBurning.isActive(near));
        // EDGE is exactly three blocks away horizontally, so this checks that the reach includes
        // its boundary.
        expect(helper, "the wider cloud of this round really reaches three blocks, edge "
                        + edgeHealth + " -> " + edge.m_21223_(),
                edge.m_21223_() <= edgeHealth - 8.0F + 0.01F);
        // Exact equality means any damage at all, however small, fails the check.
        expect(helper, "a stranger outside the blast is untouched",
                far.m_21223_() == farHealth);
        expect(helper, "and does not burn", !SoulfireBurning.isActive(far));
        expect(helper, "a contract of the queen takes no friendly fire",
                ally.m_21223_() == allyHealth);
        expect(helper, "and does not catch the burn",
                !SoulfireBurning.isActive(ally));

        // The mobs are removed before success is reported so they do not stay in the level.
        near.m_146870_();
        edge.m_146870_();
        far.m_146870_();
        ally.m_146870_();
        helper.m_177412_();
    }

    /** Without the skill the blast is a picture and nothing else. */
    @GameTest(m_177046_ = "rider_arena", m_177043_ = "purgatory", m_177042_ = TIMEOUT_TICKS)
    public static void theblasthappensonlywiththeskill(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ServerPlayer queen = placeQueen(helper);
        Zombie near = zombie(helper, NEAR);
        float before = near.m_21223_();

        // The same call as in the first test, but this queen never had the skill unlocked.
        PurgatoryFlame.explode(
                level, Vec3.m_82512_(helper.m_177449_(BLAST)), queen);

        expect(helper, "without the skill the blast is a picture and nothing else",
                near.m_21223_() == before);
        expect(helper, "and nobody burns", !SoulfireBurning.isActive(near));
        near.m_146870_();
        helper.m_177412_();
    }

    private static ServerPlayer placeQueen(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // The queen stands at relative (4, 1, 4), about 8.5 blocks from the blast centre and well
        // outside its three-block reach.
        BlockPos pos = helper.m_177449_(new BlockPos(4, 1, 4));
        // Each call builds a profile with a new random UUID, so the two tests never share one
        // queen identity.
        ServerPlayer queen = FakePlayerFactory.get(
                level, new GameProfile(UUID.randomUUID(), "purgatory_flame_test"));
        queen.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        queen.m_143403_(GameType.SURVIVAL);
        return queen;
    }

    private static Zombie zombie(GameTestHelper helper, BlockPos where) {
        BlockPos pos = helper.m_177449_(where);
        Zombie zombie = EntityType.f_20501_.m_20615_(helper.m_177100_());
        // Placed at the horizontal centre of the block and at its floor height, which matches the
        // distances given with the position constants.
        zombie.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        zombie.m_21557_(true);
        // The zombie joins the level only here, after it has been positioned.
        helper.m_177100_().m_7967_(zombie);
        return zombie;
    }

    private static void expect(GameTestHelper helper, String what, boolean condition) {
        if (!condition) {
            // Failures get a fixed prefix, so messages from this class are easy to pick out in the
            // log.
            helper.m_177284_("PURGATORY-FLAME: " + what);
        }
    }
}
