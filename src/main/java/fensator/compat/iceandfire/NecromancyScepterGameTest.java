/*
 * Runs server GameTests of the necromancy sceptre. Each test spawns plain cows, armour stands and
 * fake players near the test origin, writes NecromancyContract data onto the cows, and then checks
 * orders, stances, selection, ownership and goal handling through NecromancyOrders,
 * NecromancyService, BroodSelection and QueenOwnerProtection. Tests share no state: every entity
 * and fake player is built fresh, and each player gets a random UUID. Every check goes through
 * expect, and each test ends with the same helper call once all of its checks have run.
 */
package fensator.compat.iceandfire;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.brood.BroodSelection;
import fensator.brood.ImpSpiderEntity;
import fensator.brood.SpiderMinionEntity;
import fensator.brood.SpiderOrderMode;
import fensator.compat.iceandfire.ai.NecromancyTargetGoal;
import fensator.faction.QueenOwnerProtection;
import fensator.player.QueenDataCapability;
import fensator.registry.HungryCraftEntities;
import fensator.registry.HungryCraftItems;

/**
 * Server GameTests of the necromancy sceptre: contracts, orders, stances, selection and ownership.
 */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class NecromancyScepterGameTest {

    /**
     * Passed to the m_177042_ attribute of every test annotation, so all tests share the same
     * limit of 40 ticks.
     */
    private static final int TIMEOUT_TICKS = 40;
    /**
     * Contract length used both for started and for index expiry entries; right after a start,
     * remaining(now) must equal exactly this value.
     */
    private static final int CONTRACT_TICKS = 12000;

    /**
     * Holds only static tests and helpers, so it is never instantiated.
     */
    private NecromancyScepterGameTest() {
    }

    /**
     * A contract survives being written, re-read and re-written, and dropping the order leaves
     * the contract itself intact.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "ice_fire_compat", m_177042_ = TIMEOUT_TICKS)
    public static void theorderroundtripsonacontract(GameTestHelper helper) {
        // The level supplies the game time read once below, so every remaining(now) check compares
        // against the same instant.
        ServerLevel level = helper.m_177100_();
        Cow dragon = dragon(helper, 0, 0);
        long now = level.m_46467_();
        // A random owner is enough here: no player is needed to write or read a contract.
        UUID owner = UUID.randomUUID();
        BlockPos target = helper.m_177449_(new BlockPos(8, 1, 8));

        // The trailing false flag of started is passed as is in every contract this class writes,
        // including the one written by contract.
        NecromancyContract.started(owner, now, CONTRACT_TICKS, false).write(dragon);
        expect(helper, "a fresh contract holds the owner", NecromancyService.isContractOwner(dragon, owner));
        // No time passes between the start and this read, so with start time now and length 12000
        // the remaining count must also be 12000.
        expect(helper, "with the deadline of the round",
                NecromancyContract.of(dragon).orElseThrow().remaining(now) == CONTRACT_TICKS);
        expect(helper, "and it is idle", NecromancyOrders.orderOf(dragon) == NecromancyContract.Order.NONE);

        // Each new order replaces the fields of the old one.
        NecromancyContract.of(dragon).orElseThrow().withOrder(NecromancyContract.Order.MOVE, target, null).write(dragon);
        // Read back from the entity rather than reusing the written instance, so the check proves
        // what was actually stored.
        NecromancyContract read = NecromancyContract.of(dragon).orElseThrow();
        expect(helper, "a move order is written", read.order() == NecromancyContract.Order.MOVE);
        expect(helper, "with the point it was given", target.equals(read.position()));
        // The centre must be the block coordinate plus 0.5, so a block at 8 must give 8.5.
        expect(helper, "and the middle of that point is what a goal walks to",
                read.positionCentre() != null && read.positionCentre().f_82479_ == target.m_123341_() + 0.5);

        // An attack order passes a null position and a victim UUID; the checks below prove that
        // the move point is not carried over.
        UUID victim = UUID.randomUUID();
        NecromancyContract.of(dragon).orElseThrow()
                .withOrder(NecromancyContract.Order.ATTACK, null, victim).write(dragon);
        read = NecromancyContract.of(dragon).orElseThrow();
        expect(helper, "the next order replaces the old one", read.order() == NecromancyContract.Order.ATTACK);
        expect(helper, "and leaves no point of the old one behind", read.position() == null);
        expect(helper, "with the victim of the attack order", victim.equals(read.target()));

        // The phase of a bombardment is written onto the contract.
        NecromancyOrders.writePhase(dragon, NecromancyContract.Phase.BREATHING);
        expect(helper, "a bombardment keeps its phase",
                NecromancyContract.of(dragon).orElseThrow().phase() == NecromancyContract.Phase.BREATHING);

        // Dropping the order keeps the contract, the owner and the deadline.
        NecromancyOrders.clearOrder(dragon);
        read = NecromancyContract.of(dragon).orElseThrow();
        expect(helper, "clearing the order leaves the contract itself alone", read.order() == NecromancyContract.Order.NONE);
        expect(helper, "and keeps the owner", owner.equals(read.owner()));
        // Still the same now, so the deadline must still read the full 12000.
        expect(helper, "and the deadline", read.remaining(now) == CONTRACT_TICKS);

        helper.m_177412_();
    }

    /**
     * Stances are written onto the contract together with their anchor, and the free hunt is the
     * stance that hunts everything.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "ice_fire_compat", m_177042_ = TIMEOUT_TICKS)
    public static void thestancesofacontractroundtrip(GameTestHelper helper) {
        Cow dragon = dragon(helper, 2, 2);
        // The owner is never used again, because only the stance fields are under test.
        contract(dragon, UUID.randomUUID());

        // A contract that has never been given a stance must report FOLLOW.
        expect(helper, "a fresh contract is a follower", NecromancyOrders.stanceOf(dragon) == SpiderOrderMode.FOLLOW);

        BlockPos post = helper.m_177449_(new BlockPos(5, 1, 5));
        NecromancyOrders.setStance(dragon, SpiderOrderMode.HOLD, post);
        expect(helper, "a post is written", NecromancyOrders.stanceOf(dragon) == SpiderOrderMode.HOLD);
        expect(helper, "with the place it stands on",
                post.equals(NecromancyContract.of(dragon).orElseThrow().anchor()));

        // Changing from a post to a patrol keeps the anchor.
        NecromancyOrders.setStance(dragon, SpiderOrderMode.PATROL, post);
        expect(helper, "a patrol keeps that post", NecromancyOrders.stanceOf(dragon) == SpiderOrderMode.PATROL);
        expect(helper, "and its anchor is unchanged",
                post.equals(NecromancyContract.of(dragon).orElseThrow().anchor()));

        // The post is passed again, yet FOLLOW must store no anchor, so setStance drops the anchor
        // for a follower even when it is given one.
        NecromancyOrders.setStance(dragon, SpiderOrderMode.FOLLOW, post);
        expect(helper, "a follower carries no anchor at all",
                NecromancyContract.of(dragon).orElseThrow().anchor() == null);

        expect(helper, "and the free hunt is the stance that hunts everything",
                SpiderOrderMode.FREE_ATTACK.huntsFreely() && !SpiderOrderMode.PATROL.huntsFreely());

        helper.m_177412_();
    }

    /**
     * The target goal never throws, and picks no target without a contract or with an idle one.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "ice_fire_compat", m_177042_ = TIMEOUT_TICKS)
    public static void anidlecontractgoalisnotacrash(GameTestHelper helper) {
        Cow cow = dragon(helper, 3, 1);
        // The goal is built directly around the cow and is not added to any selector, so each call
        // below is driven by hand.
        NecromancyTargetGoal goal = new NecromancyTargetGoal(cow);

        expect(helper, "a mob without a contract is not governed by the goal", !goal.m_8036_());
        // Ticking a goal that just declined to run must neither throw nor set a target.
        goal.m_8037_();
        expect(helper, "and a tick without a contract picks nothing", cow.m_5448_() == null);

        contract(cow, UUID.randomUUID());
        // m_8036_ and m_8045_ must both answer true once any contract exists, even an idle one.
        expect(helper, "with a contract the goal takes its turn", goal.m_8036_());
        expect(helper, "and it would keep it", goal.m_8045_());
        // Two ticks in a row check that repeated idle ticks still pick nothing.
        goal.m_8037_();
        goal.m_8037_();
        expect(helper, "an idle contract keeps no target and never throws", cow.m_5448_() == null);

        // Under the free hunt the goal may pick a target, but never a friend of the contract.
        NecromancyOrders.setStance(cow, SpiderOrderMode.FREE_ATTACK, cow.m_20183_());
        goal.m_8037_();
        // Either outcome passes: no target at all, or a target that the contract does not count as
        // a friend.
        expect(helper, "the free hunt never picks a friend of the contract",
                cow.m_5448_() == null || !NecromancyService.isFriendlyToContract(cow, cow.m_5448_()));
        // Clears whatever target the free hunt picked.
        cow.m_6710_(null);

        helper.m_177412_();
    }

    /**
     * The selected contract dragon answers the orders of its own owner only, and giving the
     * selection up commands nobody.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "ice_fire_compat", m_177042_ = TIMEOUT_TICKS)
    public static void theselectedcontractdragonanswers(GameTestHelper helper) {
        // Both players come from FakePlayerFactory at the same spot; only their names and random
        // UUIDs differ.
        ServerPlayer queen = queen(helper, "necromancy_scepter_queen");
        ServerPlayer stranger = queen(helper, "necromancy_scepter_stranger");
        Cow dragon = dragon(helper, 1, 1);
        Cow foreign = dragon(helper, 3, 3);
        BlockPos target = helper.m_177449_(new BlockPos(12, 1, 12));

        // Contracts are keyed by the player's m_20148_ value, the same value that
        // isContractDragonOf compares against.
        contract(dragon, queen.m_20148_());
        contract(foreign, stranger.m_20148_());

        expect(helper, "the queen holds the contract of her dragon",
                NecromancyOrders.isContractDragonOf(queen, dragon));
        expect(helper, "but not the one of somebody else",
                !NecromancyOrders.isContractDragonOf(queen, foreign));
        expect(helper, "and the stranger does not hold hers",
                !NecromancyOrders.isContractDragonOf(stranger, dragon));

        // No selection, no order: the empty case is refused, not assumed.
        expect(helper, "a command without a selection reaches nobody", NecromancyOrders.moveTo(queen, target) == 0);

        // Replaces the queen's selection with exactly this dragon.
        select(queen, dragon);
        // The echo holds the m_19879_ ids of the entities, not their UUIDs.
        expect(helper, "the selection echo carries the dragon",
                NecromancyOrders.selectedEntityIds(queen).contains(dragon.m_19879_()));

        // Only the selected dragon counts, so the stranger's dragon must not raise the count above
        // 1.
        expect(helper, "the move order is accepted by one dragon", NecromancyOrders.moveTo(queen, target) == 1);
        expect(helper, "and written on its contract",
                NecromancyOrders.orderOf(dragon) == NecromancyContract.Order.MOVE
                        && target.equals(NecromancyContract.of(dragon).orElseThrow().position()));
        expect(helper, "while the dragon of the stranger is untouched",
                NecromancyOrders.orderOf(foreign) == NecromancyContract.Order.NONE);

        // A fresh attack order replaces the move order and carries a victim.
        ArmorStand victim = victim(helper, 6, 6);
        expect(helper, "the attack order replaces the move order", NecromancyOrders.attack(queen, victim) == 1);
        expect(helper, "and names that victim",
                victim.m_20148_().equals(NecromancyContract.of(dragon).orElseThrow().target()));
        // The victim is resolved back from the id stored on the contract.
        expect(helper, "the victim of the order is resolved again from the contract",
                NecromancyOrders.orderedVictim(dragon).orElse(null) == victim);

        // An attack order against the queen, the dragon itself or her brood is refused and not written.
        expect(helper, "the queen herself is never a victim", NecromancyOrders.attack(queen, queen) == 0);
        expect(helper, "and neither is the dragon itself", NecromancyOrders.attack(queen, dragon) == 0);
        // The spider is built but never added to the level; only its owner UUID ties it to the
        // queen.
        expect(helper, "and neither is a spider of her brood",
                NecromancyOrders.attack(queen, spider(helper, queen)) == 0);
        expect(helper, "and no refused order was written",
                NecromancyOrders.orderOf(dragon) == NecromancyContract.Order.ATTACK);

        // A cleared selection commands nobody.
        QueenDataCapability.get(queen).ifPresent(data -> data.broodSelection().clear());
        expect(helper, "a selection that was given up commands nobody again",
                NecromancyOrders.moveTo(queen, target) == 0);

        helper.m_177412_();
    }

    /**
     * The dragon of a contract belongs to the queen's colony: her spiders and the dragon do not
     * attack each other, and only she and her own contract dragons are friends of the contract.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "ice_fire_compat", m_177042_ = TIMEOUT_TICKS)
    public static void thecontractdragonbelongstothequeen(GameTestHelper helper) {
        ServerPlayer queen = queen(helper, "necromancy_colony_queen");
        ServerPlayer stranger = queen(helper, "necromancy_colony_stranger");
        Cow dragon = dragon(helper, 1, 3);
        Cow sibling = dragon(helper, 3, 1);
        // This spider is owned by the queen but is not in the level, so only its owner UUID can
        // make it part of her colony.
        SpiderMinionEntity spider = spider(helper, queen);
        contract(dragon, queen.m_20148_());
        contract(sibling, queen.m_20148_());

        // The colony owner of a contract dragon must come from the contract owner.
        expect(helper, "the colony of the dragon is the queen who holds it",
                queen.m_20148_().equals(QueenOwnerProtection.ownerOf(dragon)));
        // Checked in both directions, because mayAttack takes attacker and victim as ordered
        // arguments.
        expect(helper, "a spider of that queen may not attack it",
                !QueenOwnerProtection.mayAttack(spider, dragon));
        expect(helper, "and it may not attack that spider",
                !QueenOwnerProtection.mayAttack(dragon, spider));
        expect(helper, "the queen herself is a friend of the contract",
                NecromancyService.isFriendlyToContract(dragon, queen));
        // Two cows under contracts of the same queen must count as friends of each other.
        expect(helper, "another dragon of her own contract is one as well",
                NecromancyService.isFriendlyToContract(dragon, sibling));
        expect(helper, "a stranger is not", !NecromancyService.isFriendlyToContract(dragon, stranger));
        expect(helper, "a creature without any contract is not either",
                !NecromancyService.isFriendlyToContract(dragon, victim(helper, 5, 5)));

        // A dragon without a contract is nobody's ally.
        expect(helper, "and a dragon without a contract is nobody's ally",
                !NecromancyService.isFriendlyToContract(dragon(helper, 7, 7), dragon));

        helper.m_177412_();
    }

    /**
     * The sky above a point is read from the column of blocks above it, and any block in that
     * column roofs it.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "ice_fire_compat", m_177042_ = TIMEOUT_TICKS)
    public static void theskyabovethepointdecidesthebombardment(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // The point is converted through the helper, while column stays relative because it is
        // only passed to m_177245_, which takes relative positions.
        BlockPos point = helper.m_177449_(new BlockPos(6, 1, 6));
        // The column starts one block above the point.
        BlockPos column = new BlockPos(6, 2, 6);

        // Clear the column above the point.
        for (int up = 0; up < 25; up++) {
            helper.m_177245_(column.m_6630_(up), Blocks.f_50016_);
        }
        expect(helper, "a column of free air is a sky a bombardment may fly in",
                NecromancyOrders.skyOpen(level, point));

        // One block at the very top is a roof, and so is one block in the middle of it.
        helper.m_177245_(column.m_6630_(24), Blocks.f_50069_);
        expect(helper, "one block at the very top of the column is a roof",
                !NecromancyOrders.skyOpen(level, point));
        // Each roof is removed before the next case, so only one block ever stands in the column.
        helper.m_177245_(column.m_6630_(24), Blocks.f_50016_);

        // up=4 puts a single block low in the column, far from its top.
        helper.m_177245_(column.m_6630_(4), Blocks.f_50069_);
        expect(helper, "and so is one block in the middle of it",
                !NecromancyOrders.skyOpen(level, point));
        helper.m_177245_(column.m_6630_(4), Blocks.f_50016_);
        expect(helper, "taking the roof away opens the sky again", NecromancyOrders.skyOpen(level, point));

        helper.m_177412_();
    }

    /**
     * Inside the box are the contract dragons of the queen and nothing else.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "ice_fire_compat", m_177042_ = TIMEOUT_TICKS)
    public static void theboxfindsthecontractdragons(GameTestHelper helper) {
        ServerPlayer queen = queen(helper, "necromancy_box_queen");
        ServerPlayer stranger = queen(helper, "necromancy_box_stranger");
        Cow mine = dragon(helper, 2, 2);
        Cow foreign = dragon(helper, 4, 4);
        Cow wild = dragon(helper, 6, 6);
        contract(mine, queen.m_20148_());
        contract(foreign, stranger.m_20148_());

        // The box spans relative (0,0,0) to (12,6,12), so all three cows at x and z of 2, 4 and 6
        // lie inside it; every exclusion below therefore comes from ownership, not from position.
        AABB box = new AABB(helper.m_177449_(new BlockPos(0, 0, 0)), helper.m_177449_(new BlockPos(12, 6, 12)));
        List<Entity> found = NecromancyOrders.dragonsIn(queen, box);

        expect(helper, "the contract dragon of the queen is inside the box", found.contains(mine));
        expect(helper, "the dragon of somebody else is not", !found.contains(foreign));
        expect(helper, "and neither is a dragon without a contract", !found.contains(wild));
        // A size of 1 rules out the cow being counted twice as well as anything else slipping in.
        expect(helper, "and the box holds exactly one of them", found.size() == 1);

        helper.m_177412_();
    }

    /**
     * A stand-down clears the errand and posts the dragon where it stands, leaving the
     * contract's owner alone.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "ice_fire_compat", m_177042_ = TIMEOUT_TICKS)
    public static void astanddowninterruptstheerrandfirst(GameTestHelper helper) {
        ServerPlayer queen = queen(helper, "necromancy_hold_queen");
        Cow dragon = dragon(helper, 2, 2);
        // Captured before any order is given; no tick passes during the test, so the dragon is
        // still at this block when the hold is read.
        BlockPos post = dragon.m_20183_();
        contract(dragon, queen.m_20148_());
        select(queen, dragon);
        // The returned count is not needed because the order check below proves the move was
        // written.
        NecromancyOrders.moveTo(queen, helper.m_177449_(new BlockPos(10, 1, 10)));
        expect(helper, "a march is on the contract first",
                NecromancyOrders.orderOf(dragon) == NecromancyContract.Order.MOVE);

        // holdHere returns how many selected dragons took the stand-down.
        int held = NecromancyOrders.holdHere(queen);
        expect(helper, "the stand-down reached the dragon", held == 1);
        // The MOVE order must be reset to NONE, not left running beside the new stance.
        expect(helper, "and the errand is gone before anything else",
                NecromancyOrders.orderOf(dragon) == NecromancyContract.Order.NONE);
        expect(helper, "the new order is a post", NecromancyOrders.stanceOf(dragon) == SpiderOrderMode.HOLD);
        expect(helper, "and it stands where the dragon stood",
                post.equals(NecromancyContract.of(dragon).orElseThrow().anchor()));
        expect(helper, "the contract itself is untouched",
                queen.m_20148_().equals(NecromancyContract.of(dragon).orElseThrow().owner()));

        helper.m_177412_();
    }

    /**
     * The loaded dragons offered to the queen are those of her own contract and none of
     * anybody else's.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "ice_fire_compat", m_177042_ = TIMEOUT_TICKS)
    public static void thevisiblekeyknowsonlyherown(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ServerPlayer queen = queen(helper, "necromancy_visible_queen");
        ServerPlayer stranger = queen(helper, "necromancy_visible_stranger");
        Cow mine = dragon(helper, 2, 2);
        Cow foreign = dragon(helper, 4, 4);
        contract(mine, queen.m_20148_());
        // Index entries are put for both dragons with an expiry of the current time plus 12000, so
        // leaving out the foreign dragon must come from ownership rather than from a missing
        // entry.
        NecromancyIndex.get(level).put(mine.m_20148_(), level.m_46467_() + CONTRACT_TICKS);
        contract(foreign, stranger.m_20148_());
        NecromancyIndex.get(level).put(foreign.m_20148_(), level.m_46467_() + CONTRACT_TICKS);

        List<Entity> hers = NecromancyOrders.ownedLoaded(queen);
        expect(helper, "the queen's own contract dragon is offered", hers.contains(mine));
        expect(helper, "the dragon of somebody else is not", !hers.contains(foreign));
        expect(helper, "and she has exactly one of them here", hers.size() == 1);

        helper.m_177412_();
    }

    /**
     * A box selection picks a dragon whose bounding box it meets, even when the dragon's centre
     * lies outside the drag.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "ice_fire_compat", m_177042_ = TIMEOUT_TICKS)
    public static void aboxthattouchestheedgestillselectsadragon(GameTestHelper helper) {
        // Same name as in the box test, but the random UUID makes this a separate player.
        ServerPlayer queen = queen(helper, "necromancy_box_queen");
        Cow dragon = dragon(helper, 2, 2);
        contract(dragon, queen.m_20148_());
        // Gives the queen the queen sceptre in her main hand before the drag.
        queen.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(HungryCraftItems.QUEEN_SCEPTER.get()));

        // A drag that ends just short of the dragon's flank, so its centre lies outside the drag.
        AABB body = dragon.m_20191_();
        // Both corners sit at the body's lowest y, so the drag is flat. It starts 1.0 before the
        // body's minimum x and z.
        Vec3 from = new Vec3(body.f_82288_ - 1.0, body.f_82289_, body.f_82290_ - 1.0);
        // With body minimum x written as m, the drag covers x from m-1.0 to m-0.2 and stops 0.2
        // short of the body, so the body's centre can never fall inside it.
        Vec3 to = new Vec3(body.f_82288_ - 0.2, body.f_82289_, body.m_82399_().f_82481_);
        // Tests the centre against the box from selectionBox with the same two corners, proving
        // that the dragon is not picked by a centre-inside check.
        expect(helper, "the centre of the dragon is NOT inside that drag, which is the drag the old rule missed",
                !BroodSelection.selectionBox(from, to).m_82393_(body.m_82399_().f_82479_, body.m_82399_().f_82480_, body.m_82399_().f_82481_));

        BroodSelection.selectBox(queen, from, to);
        // Copies the selected ids; a missing capability yields an empty list, so the checks below
        // would then fail.
        List<UUID> selected = QueenDataCapability.get(queen).map(data -> List.copyOf(data.broodSelection().ids())).orElse(List.of());
        // The raw corners stop 0.2 short of the body on x, yet the dragon must be picked, so
        // selectBox matches further than the raw corners reach.
        expect(helper, "but the dragon is selected, because the two boxes meet", selected.contains(dragon.m_20148_()));
        expect(helper, "and nothing else is", selected.size() == 1);

        helper.m_177412_();
    }

    /**
     * The queen's own skeleton comes home as a follower, and the contract's owner is untouched -
     * a rally is an order, not a transfer.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "ice_fire_compat", m_177042_ = TIMEOUT_TICKS)
    public static void aralliedskeletoncomeshomeasafollower(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ServerPlayer queen = queen(helper, "necromancy_rally_queen");
        Cow dragon = dragon(helper, 2, 2);
        contract(dragon, queen.m_20148_());
        // As in the visible-dragon test, the dragon is put in the index with an expiry of the
        // current time plus 12000 before the rally.
        NecromancyIndex.get(level).put(dragon.m_20148_(), level.m_46467_() + CONTRACT_TICKS);
        select(queen, dragon);
        NecromancyOrders.moveTo(queen, helper.m_177449_(new BlockPos(10, 1, 10)));
        expect(helper, "the skeleton is on an errand first",
                NecromancyOrders.orderOf(dragon) == NecromancyContract.Order.MOVE);

        // rally returns how many dragons it reached.
        int called = NecromancyOrders.rally(queen);
        expect(helper, "the rally reached the skeleton", called == 1);
        expect(helper, "and its errand is gone", NecromancyOrders.orderOf(dragon) == NecromancyContract.Order.NONE);
        // After the rally the order is NONE and the stance is FOLLOW, while the owner stays the
        // same.
        expect(helper, "it is a follower now", NecromancyOrders.stanceOf(dragon) == SpiderOrderMode.FOLLOW);
        expect(helper, "and the contract is untouched",
                queen.m_20148_().equals(NecromancyContract.of(dragon).orElseThrow().owner()));

        helper.m_177412_();
    }

    /**
     * Waking a dragon makes the player who woke it its owner and ally and nobody else, and a
     * contract outranks that marker.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "ice_fire_compat", m_177042_ = TIMEOUT_TICKS)
    public static void adragonwokenoutofbonesbelongstotheplayerwhowokeit(GameTestHelper helper) {
        ServerPlayer waker = queen(helper, "necromancy_waker_queen");
        ServerPlayer stranger = queen(helper, "necromancy_waker_stranger");
        Cow dragon = dragon(helper, 1, 1);

        // Unwoken, the dragon belongs to nobody and is nobody's ally either.
        expect(helper, "before anybody wakes it, the dragon belongs to nobody",
                NecromancyService.ownerOf(dragon).isEmpty());
        expect(helper, "and it is nobody's ally either",
                !NecromancyService.isFriendlyToContract(dragon, waker));

        // The waking writes the marker.
        NecromancyMarker.mark(dragon, waker.m_20148_(), 0, dragon.m_21223_());
        expect(helper, "the waking makes the player who woke it the owner",
                NecromancyService.ownerOf(dragon).equals(Optional.of(waker.m_20148_())));
        expect(helper, "so it belongs to him", NecromancyService.belongsTo(dragon, waker));
        expect(helper, "and to nobody else", !NecromancyService.belongsTo(dragon, stranger));
        expect(helper, "it has an owner at all", NecromancyService.hasNecromancyOwner(dragon));
        expect(helper, "and the waker is on its side", NecromancyService.isFriendlyToContract(dragon, waker));
        expect(helper, "while a stranger is not", !NecromancyService.isFriendlyToContract(dragon, stranger));

        // A contract takes the ownership over.
        contract(dragon, stranger.m_20148_());
        expect(helper, "a contract outranks the waking", NecromancyService.belongsTo(dragon, stranger));
        expect(helper, "and the waker is not the owner any more", !NecromancyService.belongsTo(dragon, waker));

        // With the contract gone and the marker cleared, the dragon belongs to nobody again.
        NecromancyContract.clear(dragon);
        NecromancyMarker.clear(dragon);
        expect(helper, "and with no contract and no marker it is nobody's again",
                !NecromancyService.hasNecromancyOwner(dragon));

        helper.m_177412_();
    }

    /**
     * Detaching goals is idempotent, and restoring puts the detached goal back.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "ice_fire_compat", m_177042_ = TIMEOUT_TICKS)
    public static void thegoalisolationisidempotentandreversible(GameTestHelper helper) {
        Cow cow = dragon(helper, 1, 1);
        // Installs a HurtByTargetGoal at priority 3 in f_21346_, the same selector that is
        // detached from and restored below.
        cow.f_21346_.m_25352_(3, new HurtByTargetGoal(cow));
        expect(helper, "the goal is installed", hasGoal(cow.f_21346_, HurtByTargetGoal.class));

        // The returned RemovedGoal list is what restoreGoals takes back, so it must be kept.
        List<NecromancyService.RemovedGoal> removed =
                NecromancyService.detachGoals(cow.f_21346_, HurtByTargetGoal.class);
        expect(helper, "exactly one goal was detached", removed.size() == 1);
        expect(helper, "and it is gone now", !hasGoal(cow.f_21346_, HurtByTargetGoal.class));

        // A second detach finds nothing to remove.
        expect(helper, "a second detach is a no-op",
                NecromancyService.detachGoals(cow.f_21346_, HurtByTargetGoal.class).isEmpty());

        NecromancyService.restoreGoals(cow.f_21346_, removed);
        expect(helper, "and restoring puts the very same goal back",
                hasGoal(cow.f_21346_, HurtByTargetGoal.class));

        helper.m_177412_();
    }

    /**
     * Scans the wrapped goals of the selector and unwraps each one; isInstance also counts
     * subclasses of the type.
     */
    private static boolean hasGoal(GoalSelector selector, Class<? extends Goal> type) {
        for (WrappedGoal wrapped : selector.m_148105_()) {
            if (type.isInstance(wrapped.m_26015_())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the contract at the entity's own level time, so right after this call its remaining
     * time is the full 12000.
     */
    private static void contract(LivingEntity dragon, UUID owner) {
        NecromancyContract.started(owner, dragon.m_9236_().m_46467_(), CONTRACT_TICKS, false).write(dragon);
    }

    /**
     * Creates a cow, places it at the centre of a block one above the test floor at the given
     * offset, and adds it to the level.
     */
    private static Cow dragon(GameTestHelper helper, int offsetX, int offsetZ) {
        ServerLevel level = helper.m_177100_();
        Cow cow = EntityType.f_20557_.m_20615_(level);
        // The entity factory may return null, and a null cow would break every later check, so the
        // helper throws.
        if (cow == null) {
            throw new IllegalStateException("the game refused to build a cow for the necromancy sceptre test");
        }

        BlockPos pos = helper.m_177449_(new BlockPos(offsetX, 1, offsetZ));
        // Adding 0.5 on x and z centres the cow on the block; a block at x 2 puts it at 2.5.
        cow.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        level.m_7967_(cow);
        return cow;
    }

    /**
     * Builds an armour stand the same way as dragon, placed at a block centre at the given offset.
     */
    private static ArmorStand victim(GameTestHelper helper, int offsetX, int offsetZ) {
        ServerLevel level = helper.m_177100_();
        ArmorStand stand = EntityType.f_20529_.m_20615_(level);
        if (stand == null) {
            throw new IllegalStateException("the game refused to build an armour stand for the necromancy sceptre test");
        }

        BlockPos pos = helper.m_177449_(new BlockPos(offsetX, 1, offsetZ));
        stand.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        level.m_7967_(stand);
        return stand;
    }

    /**
     * Fake players get a random profile UUID, so repeated names give separate players; all of them
     * stand on the same block at relative (0,1,0).
     */
    private static ServerPlayer queen(GameTestHelper helper, String name) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = helper.m_177449_(new BlockPos(0, 1, 0));
        ServerPlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), name));
        player.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        // Sets each fake player's game mode to SURVIVAL.
        player.m_143403_(GameType.SURVIVAL);
        return player;
    }

    /**
     * The spider is created but never added to the level; only its owner UUID is set.
     */
    private static SpiderMinionEntity spider(GameTestHelper helper, ServerPlayer queen) {
        ImpSpiderEntity spider = HungryCraftEntities.IMP_SPIDER.get().m_20615_(helper.m_177100_());
        if (spider == null) {
            throw new IllegalStateException("the game refused to build an imp spider for the necromancy sceptre test");
        }

        spider.setOwnerUUID(queen.m_20148_());
        return spider;
    }

    /**
     * Replaces the queen's whole brood selection with this one UUID; if the capability is missing,
     * the selection is left unchanged.
     */
    private static void select(ServerPlayer queen, LivingEntity dragon) {
        QueenDataCapability.get(queen).ifPresent(data -> data.broodSelection().selectOnly(List.of(dragon.m_20148_())));
    }

    /**
     * Only a false condition reaches the helper, with the message prefixed by NECROMANCY-IV so the
     * failing check can be told apart.
     */
    private static void expect(GameTestHelper helper, String what, boolean condition) {
        if (!condition) {
            helper.m_177284_("NECROMANCY-IV: " + what);
        }
    }
}
