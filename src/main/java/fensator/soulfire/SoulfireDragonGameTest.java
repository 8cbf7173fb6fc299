/*
 * Game tests for the soulfire dragon unit. Each test spawns units into the "soulfire_dragon"
 * structure or builds them on the test level, drives them through the unit's own order methods or
 * the queen-level calls in SoulfireOrders, and checks the result with expect. The tests cover
 * registration and defaults, the command version that lets a newer order cancel an older one, the
 * four-step order cycle, friendship with the queen, the open-sky rule for hovering, fall and fire
 * immunity, and the contract ledger after a death or a failed restore. The flight tests register a
 * per-tick lambda through m_177423_ and count ticks in a one-element array, because a lambda
 * cannot reassign a captured local. Each of those stops on a landed or settled state, or reports
 * its own message at a tick ceiling set below the timeout. Fault injection through SoulfireFaults
 * is cleared after use so that the next test starts without leftover faults.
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.FensaTor;
import fensator.brood.SpiderOrderMode;
import fensator.player.QueenDataCapability;
import fensator.registry.HungryCraftEntities;

/**
 * PrefixGameTestTemplate(false) keeps the class name out of the template name, so every test here
 * names the shared "soulfire_dragon" structure directly.
 */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class SoulfireDragonGameTest {

    /**
     * Budget for the short, single-tick tests. The flight and fall tests pass larger budgets of
     * 200 to 900 directly in their annotations.
     */
    private static final int TIMEOUT_TICKS = 40;
    /**
     * Structure-relative spawn point used by most tests. Where blocks are placed on the level, it
     * is first turned into a level position through m_177449_.
     */
    private static final BlockPos DRAGON_POS = new BlockPos(2, 1, 2);
    /**
     * Four blocks from DRAGON_POS on both horizontal axes. It is used only as an order target and
     * is never converted to a level position.
     */
    private static final BlockPos DESTINATION = new BlockPos(6, 1, 6);

    /**
     * Only the static test methods are used, so no instance is ever built.
     */
    private SoulfireDragonGameTest() {}

    /**
     * The shared check behind every assertion in this class. Nothing happens when ok is true. When
     * ok is false, the message, phrased as the claim that should hold, goes to m_177284_ on the
     * helper, which the tick watchers also call when they run out of time.
     */
    private static void expect(GameTestHelper helper, String what, boolean ok) {
        if (!ok) {
            helper.m_177284_(what);
        }
    }

    /** The unit is registered, has a vanilla parent and starts as a follower without a contract. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_dragon", m_177042_ = TIMEOUT_TICKS)
    public static void theunitofthisroundisregisteredandhasavanillaparent(GameTestHelper helper) {
        // Built from the registered type on the test level, not spawned, so registration can be
        // checked without the structure's spawn path.
        SoulfireDragonEntity dragon =
                HungryCraftEntities.SOULFIRE_DRAGON.get().m_20615_(helper.m_177100_());

        expect(helper, "the entity type of the soul fire dragon exists and can be built", dragon != null);
        // The full namespaced id string is compared, so a change to either the namespace or the
        // path fails this check.
        expect(helper, "and it is registered under the id of round 7C",
                EntityType.m_20613_(HungryCraftEntities.SOULFIRE_DRAGON.get())
                        .toString()
                        .equals("spiderqueen_hungrycraft:soulfire_dragon"));
        // The test compares the direct superclass for identity, so even a subclass of
        // TamableAnimal placed in between fails the check.
        expect(helper, "its parent is the vanilla tamable animal, so it owes nothing to the other mod",
                dragon.getClass().getSuperclass() == TamableAnimal.class);

        // A fresh unit must report FOLLOW and no contract before any order or contract call.
        expect(helper, "and it starts as a follower of its queen without a contract",
                dragon.getOrderMode() == SpiderOrderMode.FOLLOW && !dragon.hasContract());
        helper.m_177412_();
    }

    /**
     * The last command is the last command: a scout move and the ability key write the
     * same slot, and a later move stops the breath again.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_dragon", m_177042_ = TIMEOUT_TICKS)
    public static void anewcommanddropstheonebeforeit(GameTestHelper helper) {
        // Spawned into the structure at DRAGON_POS, so this unit is already live in the level when
        // the orders are written.
        SoulfireDragonEntity dragon = helper.m_177176_(HungryCraftEntities.SOULFIRE_DRAGON.get(), DRAGON_POS);

        // The command version is read before and after each order. Only strict growth is checked,
        // so the exact step size may change freely.
        int first = dragon.getCommandVersion();
        // A move order writes the move target and advances the version.
        dragon.setMoveTo(DESTINATION, 7);
        int second = dragon.getCommandVersion();
        expect(helper, "the scout move is written on the unit", dragon.getMoveTarget() != null);
        expect(helper, "the move order is the newest command", second > first);

        // The breath order uses the same command slot as the move order: it clears the move
        // target, sets the breath order and advances the version past the move's value.
        dragon.breatheAt(DESTINATION);
        expect(helper, "the skill of the ability key replaces the errand", dragon.getMoveTarget() == null);
        expect(helper, "and the unit carries a breath order now", dragon.hasBreathOrder());
        expect(helper, "which is a newer command again", dragon.getCommandVersion() > second);

        // A later move in turn clears the breath order. Whichever command is written last is the
        // only one still held.
        dragon.setMoveTo(DESTINATION, 8);
        expect(helper, "and a later move stops the breath again", !dragon.hasBreathOrder());
        helper.m_177412_();
    }

    /** The order key of the dragon runs through the very same four orders as the brood. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_dragon", m_177042_ = TIMEOUT_TICKS)
    public static void theorderkeywalkswiththesamefourordersasthebrood(GameTestHelper helper) {
        SoulfireDragonEntity dragon = helper.m_177176_(HungryCraftEntities.SOULFIRE_DRAGON.get(), DRAGON_POS);

        // The cycle visits FOLLOW, HOLD, PATROL, FREE_ATTACK and back to FOLLOW. The anchor is set
        // on entering HOLD, kept through PATROL and gone once FOLLOW returns.
        dragon.cycleOrder();
        expect(helper, "a follower steps to hold", dragon.getOrderMode() == SpiderOrderMode.HOLD);
        expect(helper, "and takes the block it stands on as its post", dragon.getAnchor() != null);

        dragon.cycleOrder();
        expect(helper, "hold steps to patrol", dragon.getOrderMode() == SpiderOrderMode.PATROL);
        expect(helper, "which keeps the post", dragon.getAnchor() != null);

        // The anchor is not checked in FREE_ATTACK, only after the cycle wraps back to FOLLOW.
        dragon.cycleOrder();
        expect(helper, "patrol steps to the hunt", dragon.getOrderMode() == SpiderOrderMode.FREE_ATTACK);

        dragon.cycleOrder();
        expect(helper, "and the hunt steps back to follow",
                dragon.getOrderMode() == SpiderOrderMode.FOLLOW && dragon.getAnchor() == null);
        helper.m_177412_();
    }

    /** Fused with the queen: the rider is kept out and a right click is not received. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_dragon", m_177042_ = TIMEOUT_TICKS)
    public static void afriendofthequeenisfusedandtherightclickisdeaf(GameTestHelper helper) {
        // A Forge fake player stands in as the queen on the test level; the contracts below are
        // keyed by its UUID.
        ServerPlayer queen =
                net.minecraftforge.common.util.FakePlayerFactory.getMinecraft(helper.m_177100_());
        SoulfireDragonEntity dragon = helper.m_177176_(HungryCraftEntities.SOULFIRE_DRAGON.get(), DRAGON_POS);
        // A second unit one block from DRAGON_POS on each axis, tied to the same queen, checks
        // unit-to-unit friendship.
        SoulfireDragonEntity other = helper.m_177176_(HungryCraftEntities.SOULFIRE_DRAGON.get(), new BlockPos(3, 1, 3));
        // Moves the queen onto the dragon's own coordinates, so that distance plays no part in the
        // checks that follow.
        queen.m_6027_(dragon.m_20185_(), dragon.m_20186_(), dragon.m_20189_());

        // Both contracts name the queen's UUID and end 12,000 ticks after the current game time.
        // Sharing the owner is what makes the two units friends of each other.
        dragon.beginContract(queen.m_20148_(), helper.m_177100_().m_46467_() + 12_000L);
        other.beginContract(queen.m_20148_(), helper.m_177100_().m_46467_() + 12_000L);

        expect(helper, "the queen is a friend of her own unit",
                SoulfireTargeting.isFriendOf(dragon, queen));
        expect(helper, "and so is another unit of the same queen",
                SoulfireTargeting.isFriendOf(dragon, other));

        // setForcedTarget returns false when it refuses, and a refused call writes no target. The
        // null check below covers both refusals together.
        expect(helper, "the order to attack the queen is refused",
                !dragon.setForcedTarget(queen));
        expect(helper, "the order to attack the other unit is refused",
                !dragon.setForcedTarget(other));
        expect(helper, "and neither of them was written as a victim",
                dragon.getForcedTarget() == null);

        // A right click by the queen must return PASS, add no passenger and leave her as the one
        // the unit answers to.
        InteractionResult clicked = dragon.m_6071_(queen, InteractionHand.MAIN_HAND);
        expect(helper, "a right click on the unit is passed on and means nothing",
                clicked == InteractionResult.PASS);
        expect(helper, "and nobody climbed onto it, because it has no seat",
                dragon.m_20197_().isEmpty());
        expect(helper, "and it still answers to the queen who raised it",
                dragon.m_21830_(queen));
        helper.m_177412_();
    }

    /**
     * The hovering belongs to the skill, not to the creature: it is offered only when
     * flying over the point is possible and the unit comes down the rest of the time.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_dragon", m_177042_ = TIMEOUT_TICKS)
    public static void theskillhoversonlywhentheskyoverthepointisopen(GameTestHelper helper) {
        // Turned into a level position, because the column below is set on the level directly, not
        // through the helper.
        BlockPos point = helper.m_177449_(new BlockPos(4, 2, 4));

        // A clear column of 25 blocks above the point: the unit flies over it.
        for (int up = 1; up <= 25; up++) {
            // Clears blocks 1 to 25 above the point, the height that skyOpen is tested against
            // here.
            helper.m_177100_().m_46597_(point.m_6630_(up), net.minecraft.world.level.block.Blocks.f_50016_.m_49966_());
        }
        // With all 25 blocks cleared, skyOpen must report the sky as open.
        expect(helper, "with an open sky the unit flies over the point and hovers",
                SoulfireOrders.skyOpen(helper.m_177100_(), point));

        // One block at the very top of that column: flying is not possible, so the unit
        // comes down and stands there.
        helper.m_177100_().m_46597_(point.m_6630_(25),
                net.minecraft.world.level.block.Blocks.f_50069_.m_49966_());
        // A single block at height 25 is enough to close the sky, so skyOpen looks at least that
        // far up.
        expect(helper, "with one block on the top of that column it comes down and stands instead",
                !SoulfireOrders.skyOpen(helper.m_177100_(), point));
        // Sets the top block back to the same block the loop placed, leaving the column as it was
        // before the closed-sky check.
        helper.m_177100_().m_46597_(point.m_6630_(25),
                net.minecraft.world.level.block.Blocks.f_50016_.m_49966_());

        helper.m_177412_();
    }

    /** A unit that falls from high above comes down on the floor without losing health. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_dragon", m_177042_ = 400)
    public static void aunitthatfallsoutoftheskykeepsallitshearts(GameTestHelper helper) {
        // Health and height are recorded before anything changes. Both later checks compare
        // against these values.
        SoulfireDragonEntity dragon = helper.m_177176_(HungryCraftEntities.SOULFIRE_DRAGON.get(), DRAGON_POS);
        float before = dragon.m_21223_();
        double groundY = dragon.m_20186_();

        // Clear a 5 by 5 column of air above the unit for the fall.
        BlockPos column = helper.m_177449_(DRAGON_POS);
        // A 5-by-5 column, 45 blocks high, leaves room for the 40-block drop plus headroom.
        int top = 45;
        for (int up = 1; up <= top; up++) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    helper.m_177100_().m_46597_(column.m_7918_(dx, up, dz),
                            net.minecraft.world.level.block.Blocks.f_50016_.m_49966_());
                }
            }
        }

        // The rule in one glance: with a 30 block counter the unit takes no damage.
        dragon.f_19789_ = 30.0F;
        // Calls the unit's fall handler directly with a distance of 30. It must return false,
        // reset the fall counter to 0 and leave health within 0.01 of the starting value.
        expect(helper, "the fall rule of the unit refuses to hurt it",
                !dragon.m_142535_(30.0F, 1.0F, dragon.m_269291_().m_268989_()));
        expect(helper, "and the fall counter was cleared with it", dragon.f_19789_ == 0.0F);
        expect(helper, "so the rule alone left it untouched", dragon.m_21223_() >= before - 0.01F);

        // The real fall: an honest entity fall from 40 blocks up.
        dragon.m_6021_(dragon.m_20185_(), groundY + 40.0, dragon.m_20189_());
        // Movement is reset before the fall, so the drop begins without any motion carried over.
        dragon.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);

        // A mutable tick counter shared with the per-tick lambda below.
        int[] ticks = {0};
        helper.m_177423_(() -> {
            ticks[0]++;
            // Diagnostics every 40 ticks, in case the fall never ends.
            if (ticks[0] % 40 == 0) {
                // Logs the full state every 40 ticks, so a fall that never ends can still be
                // traced.
                fensator.FensaTor.LOGGER.info(
                        "[7E fall] tick={} y={} groundY={} onGround={} noGravity={} removed={} health={} delta={}",
                        ticks[0], dragon.m_20186_(), groundY, dragon.m_20096_(),
                        dragon.m_20068_(), dragon.m_213877_(), dragon.m_21223_(),
                        dragon.m_20184_());
            }
            // The ceiling of 360 ticks sits below the 400-tick budget, so this message with the
            // unit's state is reported before the framework's own timeout.
            if (ticks[0] > 360) {
                helper.m_177284_("the unit never came down: y=" + dragon.m_20186_()
                        + " groundY=" + groundY + " onGround=" + dragon.m_20096_()
                        + " noGravity=" + dragon.m_20068_() + " removed=" + dragon.m_213877_()
                        + " health=" + dragon.m_21223_());
            }
            // On the ground, no more than a block above the floor it started from.
            boolean onTheFloor = dragon.m_20096_() && !(dragon.m_20186_() > groundY + 1.0);
            if (onTheFloor) {
                expect(helper, "the unit came down on the floor", !dragon.m_213877_());
                // More than 35 of the 40 blocks must have been fallen. For example, landing at
                // groundY + 1 gives 39 and passes, which rules out a stop on something high.
                expect(helper, "and it really did fall: " + (int) (groundY + 40.0 - dragon.m_20186_())
                                + " blocks", groundY + 40.0 - dragon.m_20186_() > 35.0);
                expect(helper, "and it is not left floating either", !dragon.m_20068_());
                expect(helper, "and the fall cost it nothing: " + dragon.m_21223_()
                        + " of " + before, dragon.m_21223_() >= before - 0.01F);
                helper.m_177412_();
                // Returns at once after success, so this tick runs no more checks.
                return;
            }
        });
    }

    /**
     * Fire and lava do not burn, because the entity type is fire immune - and an
     * ordinary hit still reaches the unit.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_dragon", m_177042_ = TIMEOUT_TICKS)
    public static void fireandlavacannotburnaunitofsoulfire(GameTestHelper helper) {
        SoulfireDragonEntity dragon = helper.m_177176_(HungryCraftEntities.SOULFIRE_DRAGON.get(), DRAGON_POS);
        float before = dragon.m_21223_();

        // The type's fire-immunity flag is checked apart from the actual damage, so each half can
        // fail on its own.
        expect(helper, "the entity type of the unit is registered as fire immune",
                HungryCraftEntities.SOULFIRE_DRAGON.get().m_20672_());

        // Each of the three sources deals 6.0. The fire and lava hits come first, so those checks
        // still compare against the untouched starting health.
        dragon.m_6469_(dragon.m_269291_().m_269387_(), 6.0F);
        expect(helper, "standing in fire does not hurt it", dragon.m_21223_() >= before - 0.01F);

        dragon.m_6469_(dragon.m_269291_().m_269233_(), 6.0F);
        expect(helper, "and lava does not hurt it", dragon.m_21223_() >= before - 0.01F);

        // The ordinary blow must lower health by more than 0.01. This shows the unit takes damage
        // at all, so the fire and lava checks above are meaningful.
        dragon.m_6469_(dragon.m_269291_().m_269264_(), 6.0F);
        expect(helper, "but an ordinary blow still reaches it", dragon.m_21223_() < before - 0.01F);
        helper.m_177412_();
    }

    /**
     * On a failed spawn of the remains there are two correct outcomes: nothing (the
     * remains stay where they are) or everything at once. Losing them in between is
     * what the test forbids.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_dragon", m_177042_ = TIMEOUT_TICKS)
    public static void arefusedspawnleavestheremainsuntouched(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // These remains are live in the structure, one block from DRAGON_POS on each axis.
        SoulfireDragonEntity corpse = helper.m_177176_(HungryCraftEntities.SOULFIRE_DRAGON.get(), new BlockPos(3, 1, 3));

        // The unit to raise is built but NOT added to the world.
        SoulfireDragonEntity refused =
                HungryCraftEntities.SOULFIRE_DRAGON.get().m_20615_(level);
        expect(helper, "a unit can be built for the attempt", refused != null);

        // Makes exactly one upcoming spawn fail. The count is cleared after the checks so the
        // healthy attempt below is not affected.
        SoulfireFaults.failNextSpawns(1);
        // Returns true only when the spawn went through. A refusal must leave the remains in the
        // world, keep the new unit out of the level and mark it removed.
        boolean handed = SoulfireRising.handOverCorpse(level, refused, corpse);

        expect(helper, "the spawn was refused", !handed);
        expect(helper, "the remains are still in the world", !corpse.m_213877_());
        // m_8791_ looks the unit up by UUID in the level, and null means it never entered.
        expect(helper, "and the unit that could not rise never entered it",
                level.m_8791_(refused.m_20148_()) == null);
        expect(helper, "and it was cleaned up", refused.m_213877_());
        SoulfireFaults.clear();

        // The same situation with a healthy spawn: now the remains go and the unit takes their place.
        SoulfireDragonEntity risen = HungryCraftEntities.SOULFIRE_DRAGON.get().m_20615_(level);
        expect(helper, "a second unit can be built", risen != null);
        // With faults cleared, the same remains are handed over for real: they are removed and the
        // new unit can be found by its UUID.
        expect(helper, "the hand over succeeds", SoulfireRising.handOverCorpse(level, risen, corpse));
        expect(helper, "the remains are gone now", corpse.m_213877_());
        expect(helper, "and the unit took their place", level.m_8791_(risen.m_20148_()) != null);
        // The raised unit is removed before the test ends, so it does not stay in the structure.
        risen.m_146870_();
        helper.m_177412_();
    }

    /**
     * A refused restore keeps the contract together with the identity, kind, stage and
     * saved tag of the remains, and a failed retry keeps them as well.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_dragon", m_177042_ = TIMEOUT_TICKS)
    public static void arefusedrestorekeepstheidentityoftheremains(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        SoulfireDragonEntity dragon = helper.m_177176_(HungryCraftEntities.SOULFIRE_DRAGON.get(), DRAGON_POS);
        // The unit's own UUID is the key of its ledger record, and the finally blocks drop the
        // record under this key.
        UUID soul = dragon.m_20148_();
        // A separate random identity for the remains. The record must carry it back unchanged.
        UUID original = UUID.randomUUID();
        net.minecraft.nbt.CompoundTag remains = new net.minecraft.nbt.CompoundTag();
        // A saved tag with an Id and an Age of 4. Age is read back later to show the whole tag was
        // kept, not only the fields the contract stores.
        remains.m_128359_("Id", "iceandfire:fire_dragon");
        remains.m_128405_("Age", 4);
        dragon.setOriginalBone(remains, original);
        dragon.setOrigin(SoulfireDragonEntity.Origin.FIRE);
        dragon.setStage(4);
        dragon.beginContract(UUID.randomUUID(), helper.m_177100_().m_46467_() + 12_000L);

        // Two failures are queued: one for expire and one for the retry below, so both of them
        // take the failing path.
        SoulfireFaults.failNextRestores(2);
        SoulfireRising.expire(dragon);

        try {
            // The unit is expected to be removed even though its restore failed, with everything
            // needed for a later restore left in a PENDING record.
            SoulfireContracts.Contract record = SoulfireContracts.get(level).find(soul);
            expect(helper, "the unit is gone", dragon.m_213877_());
            expect(helper, "the contract is still owed to the world",
                    record != null && record.state() == SoulfireContracts.State.PENDING);
            expect(helper, "the identity of the remains survived",
                    record != null && original.equals(record.original()));
            expect(helper, "their kind and stage survived",
                    record != null && "FIRE".equals(record.origin()) && record.stage() == 4);
            expect(helper, "and their whole saved tag survived",
                    record != null && record.remains() != null && record.remains().m_128451_("Age") == 4);

            // A retry finds the same identity and fails again instead of dropping it.
            SoulfireRising.retryPending(level.m_7654_());
            SoulfireContracts.Contract after = SoulfireContracts.get(level).find(soul);
            expect(helper, "a failed retry keeps the record instead of dropping it",
                    after != null && original.equals(after.original()) && after.remains() != null);
        } finally {
            // Drops the record and clears the faults even when a check ends the test early, so
            // neither the record nor queued failures reach other tests.
            SoulfireContracts.get(level).drop(soul);
            SoulfireFaults.clear();
        }
        helper.m_177412_();
    }

    /** The death of a unit writes its contract, with the identity of the remains, into the ledger. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_dragon", m_177042_ = TIMEOUT_TICKS)
    public static void thedeathofaunithandstheremainsback(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        SoulfireDragonEntity dragon = helper.m_177176_(HungryCraftEntities.SOULFIRE_DRAGON.get(), DRAGON_POS);
        UUID soul = dragon.m_20148_();
        UUID original = UUID.randomUUID();

        net.minecraft.nbt.CompoundTag remains = new net.minecraft.nbt.CompoundTag();
        // Only an Id is stored here. This test checks identity, origin and stage, not the tag's
        // contents.
        remains.m_128359_("Id", "iceandfire:ice_dragon");
        dragon.setOriginalBone(remains, original);
        dragon.setOrigin(SoulfireDragonEntity.Origin.ICE);
        dragon.setStage(5);
        dragon.beginContract(UUID.randomUUID(), helper.m_177100_().m_46467_() + 12_000L);
        // Any queued faults are cleared first, so the death is tested on the normal path.
        SoulfireFaults.clear();
        // The death alone must write a PENDING record with the remains' identity, the ICE origin
        // and stage 5.
        dragon.m_6074_();

        try {
            SoulfireContracts.Contract record = SoulfireContracts.get(level).find(soul);
            expect(helper, "the death wrote the contract into the ledger",
                    record != null && record.state() == SoulfireContracts.State.PENDING);
            expect(helper, "with the identity of the remains",
                    record != null && original.equals(record.original()));
            expect(helper, "and with what they were",
                    record != null && "ICE".equals(record.origin()) && record.stage() == 5);
        } finally {
            SoulfireContracts.get(level).drop(soul);
        }
        helper.m_177412_();
    }

    /** Without the other mod nothing is raised and the creature aimed at stays untouched. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_dragon", m_177042_ = TIMEOUT_TICKS)
    public static void withouttheothermodnothingisraisedandnothingislost(GameTestHelper helper) {
        ServerPlayer queen =
                net.minecraftforge.common.util.FakePlayerFactory.getMinecraft(helper.m_177100_());
        SoulfireDragonEntity aimedAt = helper.m_177176_(HungryCraftEntities.SOULFIRE_DRAGON.get(), DRAGON_POS);

        // raise returns both the new unit and a report. A refusal must give no unit and a report
        // that is not ok, while the creature aimed at stays in the world.
        SoulfireRising.Rising rising = SoulfireRising.raise(queen, aimedAt);
        expect(helper, "the rising was refused", rising.dragon() == null && !rising.report().ok());
        expect(helper, "and the creature it was aimed at was not touched", !aimedAt.m_213877_());
        // After the refusal, mayRaise must still be false for the creature aimed at.
        expect(helper, "and it never became remains of this mod", !SoulfireRising.mayRaise(aimedAt));
        helper.m_177412_();
    }

    /**
     * A long MOVE order must not keep raising the cruising height. This test watches the
     * first seconds of the flight.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_dragon", m_177042_ = 500)
    public static void alongflyoverdoesnotclimbforever(GameTestHelper helper) {
        SoulfireDragonEntity dragon = helper.m_177176_(HungryCraftEntities.SOULFIRE_DRAGON.get(), DRAGON_POS);
        double startY = dragon.m_20186_();
        // A point far away on the floor.
        BlockPos far = helper.m_177449_(new BlockPos(90, 1, 2));
        dragon.setMoveTo(far, 1);

        int[] ticks = {0};
        helper.m_177423_(() -> {
            ticks[0]++;
            // Height gained is measured from the spawn height. More than 25 blocks at any tick
            // reports a height that keeps rising.
            double climbed = dragon.m_20186_() - startY;
            if (climbed > 25.0) {
                helper.m_177284_("the unit climbed " + (int) climbed
                        + " blocks on a single MOVE order: the cruising height is being"
                        + " raised every tick again");
            }
            // A unit that stays under the limit for 140 ticks passes, well within the 500-tick
            // budget.
            if (ticks[0] > 140) {
                helper.m_177412_();
            }
        });
    }

    /** A new command is a new order, no matter which key writes it. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_dragon", m_177042_ = TIMEOUT_TICKS)
    public static void anewordercancelstheflightoftheoldone(GameTestHelper helper) {
        SoulfireDragonEntity dragon = helper.m_177176_(HungryCraftEntities.SOULFIRE_DRAGON.get(), DRAGON_POS);
        dragon.setMoveTo(helper.m_177449_(new BlockPos(60, 1, 60)), 3);
        // The version is read after the move order, so the flight below belongs to that order.
        int version = dragon.getCommandVersion();
        // Start the flight of the errand by hand with the current command version.
        dragon.flyTo(new net.minecraft.world.phys.Vec3(dragon.m_20185_(), dragon.m_20186_() + 10.0,
                dragon.m_20189_() + 40.0), version);
        expect(helper, "the errand is steering the unit", dragon.isFlightActive());

        // followOrder advances the version. This clears the move target and stops a flight whose
        // version is now older, and the mode returns to FOLLOW.
        dragon.followOrder();
        expect(helper, "a new order moves the command version on", dragon.getCommandVersion() > version);
        expect(helper, "the errand is gone", dragon.getMoveTarget() == null);
        expect(helper, "and its flight can not steer a single tick longer", !dragon.isFlightActive());
        expect(helper, "the unit is a follower again", dragon.getOrderMode() == SpiderOrderMode.FOLLOW);

        dragon.setMoveTo(helper.m_177449_(new BlockPos(60, 1, 60)), 4);
        // The second flight is tagged with the new version after the second move order, so only
        // holdAt's own version change can stop it.
        dragon.flyTo(new net.minecraft.world.phys.Vec3(dragon.m_20185_(), dragon.m_20186_() + 10.0,
                dragon.m_20189_() + 40.0), dragon.getCommandVersion());
        expect(helper, "a second errand is flying", dragon.isFlightActive());
        // holdAt stops the flight as well, and sets HOLD at the given level position.
        dragon.holdAt(helper.m_177449_(DRAGON_POS));
        expect(helper, "the stand-down key kills it as well", !dragon.isFlightActive());
        expect(helper, "and leaves the unit on its post", dragon.getOrderMode() == SpiderOrderMode.HOLD);
        helper.m_177412_();
    }

    /**
     * A unit saved while flying and hovering comes back in the same state, with gravity
     * to match and without a stale waypoint.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_dragon", m_177042_ = 200)
    public static void aunitsavedintheaircomesbackwithsensiblegravity(GameTestHelper helper) {
        SoulfireDragonEntity dragon = helper.m_177176_(HungryCraftEntities.SOULFIRE_DRAGON.get(), DRAGON_POS);
        // Flying and hovering are set together before saving, to check that both flags survive the
        // save.
        dragon.setFlying(true);
        dragon.setHovering(true);

        CompoundTag tag = new CompoundTag();
        // Saves the whole unit into the tag. The copy below is built fresh and loads from that
        // same tag.
        dragon.m_20240_(tag);

        SoulfireDragonEntity reborn =
                HungryCraftEntities.SOULFIRE_DRAGON.get().m_20615_(helper.m_177100_());
        expect(helper, "the unit can be built again", reborn != null);
        reborn.m_20258_(tag);
        // The copy gets a fresh UUID, because the saved one still belongs to the original unit in
        // the level.
        reborn.m_20084_(UUID.randomUUID());

        expect(helper, "the flight state came back", reborn.isFlying() && reborn.isHovering());
        // A loaded unit that is flying must come back without gravity, and without an active
        // flight because waypoints are not resumed.
        expect(helper, "and gravity agrees with it", reborn.m_20068_());
        expect(helper, "and no stale waypoint was resumed", !reborn.isFlightActive());

        // The copy is added to the level only after these checks, so the checks cover the loaded
        // state alone.
        helper.m_177100_().m_7967_(reborn);
        expect(helper, "the rebuilt unit is really in the world",
                helper.m_177100_().m_8791_(reborn.m_20148_()) != null);

        // A unit neither flying nor hovering but without gravity is broken; the test
        // passes once the unit has given its gravity back on its own.
        reborn.setFlying(false);
        reborn.setHovering(false);
        reborn.m_20242_(true);
        expect(helper, "the broken state is really there", reborn.m_20068_());

        // Passes on the first tick that gravity is back. If it never comes back, the 200-tick
        // budget ends the test.
        helper.m_177423_(() -> {
            if (!reborn.m_20068_()) {
                helper.m_177412_();
            }
        });
    }

    // Spawns a unit under contract to the queen and makes it the only selected unit of her brood.
    private static SoulfireDragonEntity unitInService(GameTestHelper helper, ServerPlayer queen) {
        SoulfireDragonEntity dragon = helper.m_177176_(
                fensator.registry.HungryCraftEntities.SOULFIRE_DRAGON.get(), DRAGON_POS);
        dragon.beginContract(queen.m_20148_(), queen.m_9236_().m_46467_() + 20_000L);
        QueenDataCapability.get(queen).ifPresent(
                data -> data.broodSelection().selectOnly(List.of(dragon.m_20148_())));
        return dragon;
    }

    /** Fills the region around centre with air, so the unit has somewhere to fly. */
    private static void carveAir(GameTestHelper helper, BlockPos centre, int dx, int dz, int height) {
        ServerLevel level = helper.m_177100_();
        for (int x = -2; x <= dx; x++) {
            for (int z = -2; z <= dz; z++) {
                for (int y = 1; y <= height; y++) {
                    level.m_46597_(centre.m_7918_(x, y, z),
                            net.minecraft.world.level.block.Blocks.f_50016_.m_49966_());
                }
            }
        }
    }

    /**
     * Landed requires all five at once: on the ground, not flying, not hovering, not landing, and
     * with gravity on. Being on the ground alone does not count.
     */
    private static boolean hasLanded(SoulfireDragonEntity dragon) {
        return dragon.m_20096_() && !dragon.isFlying() && !dragon.isHovering()
                && !dragon.isLanding() && !dragon.m_20068_();
    }

    /**
     * A one-line state dump attached to every message in the flight tests, so a failure shows
     * where the unit stood.
     */
    private static String stateOf(SoulfireDragonEntity dragon) {
        return "y=" + dragon.m_20186_() + " onGround=" + dragon.m_20096_()
                + " flying=" + dragon.isFlying() + " hovering=" + dragon.isHovering()
                + " landing=" + dragon.isLanding() + " noGravity=" + dragon.m_20068_()
                + " state=" + dragon.moveState();
    }

    /** A unit told to hold from high above comes down on its post. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_dragon", m_177042_ = 600)
    public static void aholdfromhighabovefinallylands(GameTestHelper helper) {
        ServerPlayer queen = net.minecraftforge.common.util.FakePlayerFactory.getMinecraft(helper.m_177100_());
        SoulfireDragonEntity dragon = unitInService(helper, queen);
        // The floor height is read before the unit is lifted. Each landing check compares against
        // this value within 1.5 blocks.
        double floorY = dragon.m_20186_();
        BlockPos start = helper.m_177449_(DRAGON_POS);
        carveAir(helper, start, 2, 2, 30);
        // Place the unit 18 blocks above the floor, flying and at rest.
        dragon.m_6021_(dragon.m_20185_(), floorY + 18.0, dragon.m_20189_());
        dragon.setFlying(true);
        dragon.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);

        // holdHere returns how many units it reached, and only the one selected unit should
        // answer.
        expect(helper, "the stand-down key reaches the unit",
                SoulfireOrders.holdHere(queen) == 1);
        expect(helper, "and the unit is really in the air: " + stateOf(dragon),
                dragon.m_20186_() > floorY + 15.0);

        int[] ticks = {0};
        helper.m_177423_(() -> {
            ticks[0]++;
            // The 500-tick ceiling sits below the 600-tick budget so that this message with the
            // state is reported first.
            if (ticks[0] > 500) {
                helper.m_177284_("the unit never came down from its post: " + stateOf(dragon));
            }
            if (hasLanded(dragon)) {
                expect(helper, "and it stands on the floor, not in the air: " + stateOf(dragon),
                        Math.abs(dragon.m_20186_() - floorY) < 1.5);
                helper.m_177412_();
            }
        });
    }

    /** A distant scout errand ends on the floor at the point it was sent to. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_dragon", m_177042_ = 900)
    public static void adistanterrandendsonafloor(GameTestHelper helper) {
        ServerPlayer queen = net.minecraftforge.common.util.FakePlayerFactory.getMinecraft(helper.m_177100_());
        SoulfireDragonEntity dragon = unitInService(helper, queen);
        double floorY = dragon.m_20186_();
        BlockPos start = helper.m_177449_(DRAGON_POS);
        // The destination is 20 blocks along x on the floor. goal is used only for the distance
        // checks.
        BlockPos destination = start.m_7918_(20, 0, 0);
        net.minecraft.world.phys.Vec3 goal =
                net.minecraft.world.phys.Vec3.m_82539_(destination);
        // Carves a strip from x -2 to x 22 that contains the destination.
        carveAir(helper, start, 22, 2, 14);

        dragon.m_6021_(dragon.m_20185_(), floorY + 18.0, dragon.m_20189_());
        dragon.setFlying(true);
        dragon.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);

        // The last argument of moveTo is passed on as given. A return of 1 means the single
        // selected unit took the errand.
        expect(helper, "the scout key reaches the unit",
                SoulfireOrders.moveTo(queen, destination, 11) == 1);
        expect(helper, "and the unit took the errand", dragon.getMoveTarget() != null);

        int[] ticks = {0};
        double[] lastY = {dragon.m_20186_()};
        helper.m_177423_(() -> {
            ticks[0]++;
            // The descent happens in steps, not in one leap.
            expect(helper, "the unit moves in steps, not in leaps: "
                            + lastY[0] + " -> " + dragon.m_20186_(),
                    Math.abs(dragon.m_20186_() - lastY[0]) < 4.0);
            lastY[0] = dragon.m_20186_();
            if (ticks[0] > 800) {
                helper.m_177284_("the errand never ended on a floor: " + stateOf(dragon)
                        + " distance to the goal=" + dragon.m_20182_().m_82554_(goal));
            }
            if (hasLanded(dragon)) {
                expect(helper, "and it stands on the floor of the world: " + stateOf(dragon),
                        Math.abs(dragon.m_20186_() - floorY) < 1.5);
                // The unit must finish on the floor within 6 blocks of the centre of the
                // destination block.
                expect(helper, "and it arrived where it was sent: "
                        + dragon.m_20182_().m_82554_(goal), dragon.m_20182_().m_82554_(goal) < 6.0);
                helper.m_177412_();
            }
        });
    }

    /** A follower is not soaring either - it comes down to the floor. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_dragon", m_177042_ = 700)
    public static void afollowercomestothenextfloorallthesame(GameTestHelper helper) {
        ServerPlayer queen = net.minecraftforge.common.util.FakePlayerFactory.getMinecraft(helper.m_177100_());
        SoulfireDragonEntity dragon = unitInService(helper, queen);
        double floorY = dragon.m_20186_();
        BlockPos start = helper.m_177449_(DRAGON_POS);
        carveAir(helper, start, 2, 2, 30);
        // The queen stands on the floor below the unit.
        queen.m_7678_(start.m_123341_() + 0.5, floorY, start.m_123343_() + 0.5, 0.0F, 0.0F);
        queen.m_6853_(true);

        // An old errand that the rally has to replace.
        SoulfireOrders.moveTo(queen, start.m_7918_(30, 0, 0), 20);
        dragon.m_6021_(dragon.m_20185_(), floorY + 16.0, dragon.m_20189_());
        dragon.setFlying(true);
        dragon.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);

        // followHere returns how many units it reached. It must set FOLLOW, clear the old errand,
        // and the unit must still come down to the floor.
        expect(helper, "the soft rally reaches the unit",
                SoulfireOrders.followHere(queen) == 1);
        expect(helper, "and the unit is a follower now",
                dragon.getOrderMode() == fensator.brood.SpiderOrderMode.FOLLOW);
        expect(helper, "and the errand of the old order is gone", dragon.getMoveTarget() == null);

        int[] ticks = {0};
        helper.m_177423_(() -> {
            ticks[0]++;
            if (ticks[0] > 600) {
                helper.m_177284_("the follower never came down: " + stateOf(dragon));
            }
            if (hasLanded(dragon)) {
                expect(helper, "and it stands on the floor: " + stateOf(dragon),
                        Math.abs(dragon.m_20186_() - floorY) < 1.5);
                helper.m_177412_();
            }
        });
    }

    /** A landing that can not arrive is given up, and the unit still comes down. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_dragon", m_177042_ = 900)
    public static void alandingthatcannotarrivegivesupandtheunitstillcomessdown(GameTestHelper helper) {
        ServerPlayer queen = net.minecraftforge.common.util.FakePlayerFactory.getMinecraft(helper.m_177100_());
        SoulfireDragonEntity dragon = unitInService(helper, queen);
        double floorY = dragon.m_20186_();
        BlockPos start = helper.m_177449_(DRAGON_POS);
        net.minecraft.server.level.ServerLevel level = helper.m_177100_();
        carveAir(helper, start, 2, 2, 30);
        // A stone wall stands between the unit and its far landing point.
        queen.m_7678_(start.m_123341_() + 0.5, floorY, start.m_123343_() + 0.5, 0.0F, 0.0F);
        queen.m_6853_(true);
        // A stone block 9 wide on x, 21 on z and 12 high, from 8 to 16 blocks out, stands between
        // the unit and the far landing point.
        for (int dx = 8; dx <= 16; dx++) {
            for (int dz = -10; dz <= 10; dz++) {
                for (int y = 1; y <= 12; y++) {
                    level.m_46597_(start.m_7918_(dx, y, dz),
                            net.minecraft.world.level.block.Blocks.f_50069_.m_49966_());
                }
            }
        }
        dragon.m_6021_(dragon.m_20185_(), floorY + 10.0, dragon.m_20189_());
        dragon.setFlying(true);
        dragon.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        // The landing goes over a valid command version, exactly as the key gives it.
        dragon.landTo(new net.minecraft.world.phys.Vec3(start.m_123341_() + 200.5,
                floorY + 10.0, start.m_123343_() + 0.5), dragon.getCommandVersion());
        expect(helper, "the unit believes it is landing", dragon.isLanding());

        int[] ticks = {0};
        boolean[] gaveUp = {false};
        helper.m_177423_(() -> {
            ticks[0]++;
            if (ticks[0] % 40 == 0) {
                fensator.FensaTor.LOGGER.info(
                        "[7F landing] tick={} gaveUp={} {}", ticks[0], gaveUp[0], stateOf(dragon));
            }
            // The first tick without landing marks the give-up. At that tick the unit must be
            // hovering with no active flight, and from then on the test waits for an ordinary
            // landing.
            if (!gaveUp[0] && !dragon.isLanding()) {
                // The descent was given up: the unit has to hover now.
                expect(helper, "the abandoned descent leaves the unit hovering: " + stateOf(dragon),
                        dragon.isHovering());
                expect(helper, "and the abandoned descent is really over: " + stateOf(dragon),
                        !dragon.isFlightActive());
                gaveUp[0] = true;
                return;
            }
            if (gaveUp[0] && hasLanded(dragon)) {
                expect(helper, "and after the abandoned descent the unit still lands: "
                        + stateOf(dragon), Math.abs(dragon.m_20186_() - floorY) < 1.5);
                helper.m_177412_();
            }
            // The ceiling check runs after the others, so a unit that lands on tick 700 still
            // passes.
            if (ticks[0] > 700) {
                helper.m_177284_("the unit neither gave the descent up nor landed: " + stateOf(dragon)
                        + " gaveUp=" + gaveUp[0]);
            }
        });
    }

    /** A unit saved while landing comes back flying without the descent and still lands. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_dragon", m_177042_ = 700)
    public static void aunitsavedwhilelandinglandsafterthereload(GameTestHelper helper) {
        ServerPlayer queen = net.minecraftforge.common.util.FakePlayerFactory.getMinecraft(helper.m_177100_());
        SoulfireDragonEntity dragon = unitInService(helper, queen);
        double floorY = dragon.m_20186_();
        BlockPos start = helper.m_177449_(DRAGON_POS);
        carveAir(helper, start, 2, 2, 24);
        dragon.m_6021_(dragon.m_20185_(), floorY + 16.0, dragon.m_20189_());
        dragon.setFlying(true);
        dragon.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        // The landing target is the centre of the start block, and the checks below need the
        // descent still running when the unit is saved.
        dragon.landTo(net.minecraft.world.phys.Vec3.m_82539_(start), dragon.getCommandVersion());
        expect(helper, "the descent is really running when the world is saved: "
                + stateOf(dragon), dragon.isLanding() && dragon.isFlightActive());

        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        dragon.m_20240_(tag);

        SoulfireDragonEntity reborn =
                HungryCraftEntities.SOULFIRE_DRAGON.get().m_20615_(helper.m_177100_());
        expect(helper, "the unit can be built again", reborn != null);
        reborn.m_20258_(tag);
        reborn.m_20084_(UUID.randomUUID());
        helper.m_177100_().m_7967_(reborn);

        // The descent itself does not come back after the reload.
        expect(helper, "a descent without a target never survives a save: " + stateOf(reborn),
                !reborn.isLanding());
        expect(helper, "and no waypoint of the old world came back with it",
                !reborn.isFlightActive());
        expect(helper, "and the unit is still the flying one it was saved as",
                reborn.isFlying());
        expect(helper, "and gravity still agrees with that flight", reborn.m_20068_());
        // The reloaded unit has no descent, so a hold at its own block is what sends it down to
        // the floor.
        reborn.holdAt(reborn.m_20183_());

        int[] ticks = {0};
        helper.m_177423_(() -> {
            ticks[0]++;
            if (ticks[0] > 600) {
                helper.m_177284_("the reloaded unit never found its way down: " + stateOf(reborn));
            }
            if (hasLanded(reborn)) {
                expect(helper, "and it lands after the reload: " + stateOf(reborn),
                        Math.abs(reborn.m_20186_() - floorY) < 1.5);
                helper.m_177412_();
            }
        });
    }

}
