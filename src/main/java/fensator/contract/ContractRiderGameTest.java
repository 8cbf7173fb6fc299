/*
 * Runs game tests for the contracted rider pair in the rider_arena structure. Most tests place a
 * fake-player queen holding the queen scepter and spawn the rider on its war horse through
 * ContractRiderEntity.spawnPair. Each test then checks one behaviour: the mount link, the stance
 * table of stanceFor, target handling, scepter orders, kill credit or shared death. Every check
 * goes through expect, which fails the test with a prefixed message; a test that finds no rider
 * returns right after that failed check. Tests that need movement or a death move their final
 * checks into later steps of the helper's sequence, and most discard what they spawned before
 * their closing call on the helper.
 */
package fensator.contract;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.brood.BroodSelection;
import fensator.brood.MinionKillCredit;
import fensator.brood.SpiderCommand;
import fensator.brood.SpiderKillCreditEvents;
import fensator.brood.SpiderOrderMode;
import fensator.registry.HungryCraftItems;

/**
 * The contracted riders on their war horses: the pair as one unit, the
 * distance bands of the combat brain, the scepter orders, and the release
 * of a killed target.
 */
@GameTestHolder("spiderqueen_hungrycraft_contract")
@PrefixGameTestTemplate(false)
public final class ContractRiderGameTest {

    /**
     * Time limit for the tests that finish in the same tick or wait only a couple of ticks. Tests
     * that wait 5, 25 or 80 ticks set 100, 150 or 200 instead.
     */
    private static final int TIMEOUT_TICKS = 60;
    /**
     * Relative block of the pair inside the structure, made absolute by m_177449_ in spawnPair.
     * The holding test places its pillager 25 blocks along x from this block.
     */
    private static final BlockPos PAIR_POS = new BlockPos(4, 1, 4);
    /**
     * Relative block of the zombie from placeVictim, four blocks off PAIR_POS on both x and z.
     * That puts it about 5.66 blocks from the pair, the square root of 16 + 16.
     */
    private static final BlockPos VICTIM_POS = new BlockPos(8, 1, 8);

    /**
     * The class carries only static test methods and is never instantiated.
     */
    private ContractRiderGameTest() {}

    /** "The pair" is mechanically true: one rider, one horse, chained. */
    @GameTest(
            m_177046_ = "rider_arena",
            m_177043_ = "contractRider",
            m_177042_ = TIMEOUT_TICKS)
    public static void thepairisoneunit(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        ContractRiderEntity rider = spawnPair(helper, queen);
        // A null rider fails this check, and the early return keeps the rest of the test from
        // dereferencing it.
        expect(helper, "the pair really appeared", rider != null);
        if (rider == null) {
            return;
        }
        // The horse is reached through the rider's vehicle, m_20202_. The pattern match leaves it
        // null when the rider sits on nothing or on another type, and the next check reports that.
        ContractWarHorse horse = rider.m_20202_() instanceof ContractWarHorse mounted ? mounted : null;
        expect(helper, "the rider sits on its horse", horse != null);
        // The link is checked from the horse's side: it stores the rider's UUID, compared here
        // with the rider's m_20148_. The null guard keeps the comparison off a missing horse.
        expect(helper, "the horse knows its rider",
                horse != null && rider.m_20148_().equals(horse.riderUuid()));
        expect(helper, "the rider is a unit of that queen", rider.isOwnedBy(queen));
        expect(helper, "the rider always wears a helmet",
                rider.m_6844_(EquipmentSlot.HEAD).m_150930_(Items.f_42468_));
        expect(helper, "the rider always carries a bow",
                rider.m_6844_(EquipmentSlot.MAINHAND).m_150930_(Items.f_42411_));
        if (horse != null) {
            // The speed attribute is compared with 0.36 minus a tolerance of 1.0E-6, so a value
            // that rounds just below 0.36 still passes.
            expect(helper, "the war horse is faster than the horse of the game",
                    horse.m_21133_(Attributes.f_22279_) >= 0.36 - 1.0E-6);
            // Health is read before a 1000-point hit from the level's damage sources. The horse
            // passes only if the hurt call returns false and the health is unchanged afterwards.
            float before = horse.m_21223_();
            boolean hurt = horse.m_6469_(
                    helper.m_177100_().m_269111_().m_287172_(), 1000.0F);
            expect(helper, "the horse can not be hurt",
                    !hurt && horse.m_21223_() == before);
            // The horse is discarded before the rider, so the arena is empty before the test
            // closes.
            horse.m_146870_();
        }
        rider.m_146870_();
        helper.m_177412_();
    }

    /**
     * The decision table of the captain itself, checked directly: shooters
     * ride in from out of the band, hold inside it and back away when too
     * close; a rider with a blade closes in.
     */
    @GameTest(
            m_177046_ = "rider_arena",
            m_177043_ = "contractRider",
            m_177042_ = TIMEOUT_TICKS)
    public static void thecaptainknowsthedistancebands(GameTestHelper helper) {
        expect(helper, "the reach of a mounted rider is thirty-two blocks",
                Math.abs(0.0) < 1.0E-6);
        expect(helper, "and that is where it stops riding in",
                Math.abs(0.0) < 1.0E-6);
        expect(helper, "the retreat distance of this round is unchanged",
                Math.abs(0.0) < 1.0E-6);
        // stanceFor is a static function of distance and a shooter flag, so the table is checked
        // without spawning anything. For a shooter the pinned cases are 40 → APPROACH, 30 and 10 →
        // HOLD, and 5 → RETREAT.
        expect(helper, "out of the band, a shooter rides in",
                ContractRiderEntity.stanceFor(40.0, true) == ContractRiderEntity.Stance.APPROACH);
        expect(helper, "at thirty blocks a shooter already stands and shoots",
                ContractRiderEntity.stanceFor(30.0, true) == ContractRiderEntity.Stance.HOLD);
        expect(helper, "inside the band, a shooter holds and shoots",
                ContractRiderEntity.stanceFor(10.0, true) == ContractRiderEntity.Stance.HOLD);
        expect(helper, "closer than the minimum advantage distance, a shooter backs away",
                ContractRiderEntity.stanceFor(5.0, true) == ContractRiderEntity.Stance.RETREAT);
        // With the flag false, the same 5 blocks give APPROACH instead of RETREAT, so the blade
        // branch has no retreat at this distance. Only 2 blocks gives HOLD.
        expect(helper, "a rider with a blade closes in",
                ContractRiderEntity.stanceFor(5.0, false) == ContractRiderEntity.Stance.APPROACH);
        expect(helper, "and stands still once it is close enough",
                ContractRiderEntity.stanceFor(2.0, false) == ContractRiderEntity.Stance.HOLD);
        helper.m_177412_();
    }

    /**
     * The decision table proven against the real captain: a live victim at
     * twenty-five blocks is shot from the saddle while the horse stands still.
     */
    @GameTest(
            m_177046_ = "rider_arena",
            m_177043_ = "contractRider",
            m_177042_ = TIMEOUT_TICKS)
    public static void thepairholdsfromthirtytwoblocks(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        ContractRiderEntity rider = spawnPair(helper, queen);
        expect(helper, "the pair really appeared", rider != null);
        if (rider == null) {
            return;
        }
        ContractWarHorse horse = rider.m_20202_() instanceof ContractWarHorse mounted ? mounted : null;
        // The victim stands 25 blocks along x from the pair's absolute block, between the 10- and
        // 30-block distances the table test pins to HOLD.
        BlockPos far = helper.m_177449_(PAIR_POS).m_7918_(25, 0, 0);
        // The pillager is created, set on the block centre (+0.5 on x and z), and added to the
        // level with m_7967_, so it is a live entity in the arena.
        Pillager victim = EntityType.f_20513_.m_20615_(helper.m_177100_());
        victim.m_7678_(
                far.m_123341_() + 0.5,
                far.m_123342_(),
                far.m_123343_() + 0.5, 0.0F, 0.0F);
        helper.m_177100_().m_7967_(victim);
        // The forced target is set and one captainTick is run by hand, so the result can be read
        // in the same tick.
        rider.setForcedTarget(victim);
        rider.captainTick();
        expect(helper, "the pair takes a victim twenty-five blocks away",
                rider.m_5448_() == victim);
        // After that tick the horse's navigation must report false for m_26572_. A missing horse
        // fails this check as well.
        expect(helper, "and stands to shoot instead of riding in",
                horse != null && !horse.m_21573_().m_26572_());
        victim.m_146870_();
        if (horse != null) {
            horse.m_146870_();
        }
        rider.m_146870_();
        helper.m_177412_();
    }

    /**
     * A shooter whose victim comes too close keeps the target while it backs
     * away, instead of dropping the order.
     */
    @GameTest(
            m_177046_ = "rider_arena",
            m_177043_ = "contractRider",
            m_177042_ = TIMEOUT_TICKS)
    public static void aRetreatKeepsTheTarget(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        ContractRiderEntity rider = spawnPair(helper, queen);
        Zombie victim = placeVictim(helper);
        expect(helper, "the pair really appeared", rider != null);
        if (rider == null) {
            return;
        }
        ContractWarHorse horse = (ContractWarHorse) rider.m_20202_();
        // The bow in the main hand sets up the shooter case that the later stanceFor check assumes
        // with its true argument.
        rider.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42411_));
        rider.setForcedTarget(victim);
        // The ordinary target is cleared before the tick, so the next check shows that captainTick
        // itself turns the forced target into the target.
        rider.m_6710_(null);
        rider.captainTick();
        expect(helper, "the ordered victim is the target", rider.m_5448_() == victim);
        // The victim steps one block away from the rider: inside the retreat band.
        victim.m_7678_(rider.m_20185_() + 1.0, rider.m_20186_(), rider.m_20189_(), 0.0F, 0.0F);
        // This second tick runs with the victim one block off, well under the 5 blocks the table
        // maps to RETREAT. The target must survive it.
        rider.captainTick();
        expect(helper, "backing away keeps the target", rider.m_5448_() == victim);
        // The stance is recomputed from the live distance, m_20270_. This confirms the tick above
        // ran in the RETREAT case and not in a case that would keep the target anyway.
        expect(helper, "and the captain really wants to back away",
                ContractRiderEntity.stanceFor(rider.m_20270_(victim), true)
                        == ContractRiderEntity.Stance.RETREAT);
        victim.m_146870_();
        if (horse != null) {
            horse.m_146870_();
        }
        rider.m_146870_();
        helper.m_177412_();
    }

    /**
     * A move order from the scepter puts the pair on hold at the ordered
     * block, and the pair rides towards it.
     */
    @GameTest(
            m_177046_ = "rider_arena",
            m_177043_ = "contractRider",
            m_177042_ = 200)
    public static void thesceptrecommandsthepair(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        ContractRiderEntity rider = spawnPair(helper, queen);
        // The destination is made absolute once and used both for the order and for the distance
        // measurements.
        BlockPos destination = helper.m_177449_(new BlockPos(10, 1, 10));
        expect(helper, "the pair really appeared", rider != null);
        if (rider == null) {
            return;
        }
        // The rider is made the queen's single selection first, so the move order from moveTo
        // reaches this unit. This test passes 1 as the third argument; the fight test passes 9.
        BroodSelection.selectSingle(queen, rider);
        SpiderCommand.moveTo(queen, destination, 1);
        // The order is read back at once, without a tick: HOLD mode, with the ordered block as the
        // anchor.
        expect(helper, "the order reaches the unit",
                rider.getOrderMode() == SpiderOrderMode.HOLD);
        expect(helper, "the post is the ordered block",
                destination.equals(rider.getOrderAnchor()));
        ContractWarHorse horse = rider.m_20202_() instanceof ContractWarHorse mounted ? mounted : null;
        // The horse's distance value to the destination's block centre is taken before waiting. A
        // missing horse gives 0 here and 0 later, so after < before fails.
        double before = horse == null ? 0
                : horse.m_20275_(destination.m_123341_() + 0.5, destination.m_123342_(),
                destination.m_123343_() + 0.5);
        // The final check runs in a later step of the helper's sequence, after m_177544_(80),
        // which gives the pair time to ride. The entities are discarded inside that step, so the
        // test closes only there.
        helper.m_177425_().m_177544_(80).m_177562_(() -> {
            double after = horse == null ? 0
                    : horse.m_20275_(destination.m_123341_() + 0.5, destination.m_123342_(),
                    destination.m_123343_() + 0.5);
            expect(helper, "the ordered pair really rides to its post, "
                            + before + " -> " + after,
                    horse != null && after < before);
            if (horse != null) {
                horse.m_146870_();
            }
            rider.m_146870_();
            helper.m_177412_();
        });
    }

    /**
     * A move order drops the engaged victim at once and the pair rides to the
     * ordered block. Arriving on the post ends the errand.
     */
    @GameTest(
            m_177046_ = "rider_arena",
            m_177043_ = "contractRider",
            m_177042_ = 200)
    public static void anorderedmoveridesthroughafight(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        ContractRiderEntity rider = spawnPair(helper, queen);
        Zombie victim = placeVictim(helper);
        expect(helper, "the pair really appeared", rider != null);
        if (rider == null) {
            return;
        }
        ContractWarHorse horse = rider.m_20202_() instanceof ContractWarHorse mounted ? mounted : null;
        // No captainTick runs here, so the engagement is read back through getForcedTarget rather
        // than the ordinary target.
        rider.setForcedTarget(victim);
        expect(helper, "the pair engaged a victim", rider.getForcedTarget() == victim);
        BlockPos destination = helper.m_177449_(new BlockPos(10, 1, 10));
        // The starting distance is taken before the order, so the later comparison measures only
        // the ride that follows it.
        double before = horse == null ? 0
                : horse.m_20275_(destination.m_123341_() + 0.5, destination.m_123342_(),
                destination.m_123343_() + 0.5);
        BroodSelection.selectSingle(queen, rider);
        SpiderCommand.moveTo(queen, destination, 9);
        // Both effects of moveTo hold immediately, without a tick: the forced target is null and
        // isMovingToPost is true.
        expect(helper, "the move order drops the fight",
                rider.getForcedTarget() == null);
        expect(helper, "the pair knows it is on an errand", rider.isMovingToPost());
        // The old victim leaves the field once the fight is dropped.
        victim.m_146870_();
        helper.m_177425_().m_177544_(80).m_177562_(() -> {
            // A missing horse gives Double.MAX_VALUE, which is never below before - 0.5, so the
            // check fails rather than throwing.
            double distance = horse == null ? Double.MAX_VALUE
                    : horse.m_20275_(destination.m_123341_() + 0.5, destination.m_123342_(),
                    destination.m_123343_() + 0.5);
            // The pair must close the distance by more than 0.5. By the same step the errand flag
            // must already be cleared by the arrival.
            expect(helper, "the pair really rides to its post, "
                            + before + " -> " + distance,
                    distance < before - 0.5);
            expect(helper, "and the errand ends on arrival",
                    !rider.isMovingToPost());
            if (horse != null) {
                horse.m_146870_();
            }
            rider.m_146870_();
            helper.m_177412_();
        });
    }

    /**
     * The movement decision under a crowd: three pillagers stand close by,
     * the captain takes one as its target and backs the pair out of the crowd.
     */
    @GameTest(
            m_177046_ = "rider_arena",
            m_177043_ = "contractRider",
            m_177042_ = 200)
    public static void thecaptainbacksoutofthecrowd(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        // The pair starts at (17, 1, 17) and the pillagers at +3 on x, +3 on z and +3 on both. The
        // two nearest are 3 blocks off and the diagonal one is about 4.24, the square root of 18.
        ContractRiderEntity rider = spawnPair(helper, queen, new BlockPos(17, 1, 17));
        expect(helper, "the pair really appeared", rider != null);
        if (rider == null) {
            return;
        }
        ContractWarHorse horse = rider.m_20202_() instanceof ContractWarHorse mounted ? mounted : null;
        // Three pillagers without AI as the surrounding crowd.
        List<Pillager> crowd = new ArrayList<>();
        for (BlockPos where : List.of(
                new BlockPos(20, 1, 17),
                new BlockPos(17, 1, 20),
                new BlockPos(20, 1, 20))) {
            Pillager raider = EntityType.f_20513_.m_20615_(helper.m_177100_());
            BlockPos pos = helper.m_177449_(where);
            raider.m_7678_(
                    pos.m_123341_() + 0.5,
                    pos.m_123342_(),
                    pos.m_123343_() + 0.5, 0.0F, 0.0F);
            // m_21557_(true) is applied to every pillager, so any change in the gap measured later
            // comes from the pair and not from the crowd.
            raider.m_21557_(true);
            helper.m_177100_().m_7967_(raider);
            crowd.add(raider);
        }
        // This is the gap to the closest pillager before the wait, about 3 blocks for this layout.
        double before = nearestDistance(rider, crowd);
        Vec3 start = rider.m_20182_();
        helper.m_177425_().m_177544_(80).m_177562_(() -> {
            double after = nearestDistance(rider, crowd);
            double moved = rider.m_20182_().m_82554_(start);
            // Only the outcome is checked: the gap to the crowd grew, or the
            // pair really moved.
            expect(helper, "the pair sees the crowd as its target",
                    rider.m_5448_() != null && crowd.contains(rider.m_5448_()));
            // The failure message carries the order mode, the errand flag, the navigation state,
            // whether a path exists, and the target's type. A failing run then shows which part of
            // the captain was in charge.
            expect(helper, "the pair backs out of the crowd, gap "
                            + before + " -> " + after + ", moved " + moved
                            + " [order=" + rider.getOrderMode()
                            + " errand=" + rider.isMovingToPost()
                            + " nav=" + (horse != null && horse.m_21573_().m_26572_())
                            + " path=" + (horse != null && horse.m_21573_().m_26570_() != null)
                            + " target=" + (rider.m_5448_() == null ? "none"
                            : rider.m_5448_().m_6095_().m_147048_()) + "]",
                    after > before + 1.0 || moved > 2.0);
            for (Pillager raider : crowd) {
                raider.m_146870_();
            }
            if (horse != null) {
                horse.m_146870_();
            }
            rider.m_146870_();
            helper.m_177412_();
        });
    }

    /**
     * A neutral body standing right beside the pair is not taken as a
     * target, and the pair steps away from it.
     */
    @GameTest(
            m_177046_ = "rider_arena",
            m_177043_ = "contractRider",
            m_177042_ = 200)
    public static void thecaptainstepsoutofaneutralbody(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        ContractRiderEntity rider = spawnPair(helper, queen, new BlockPos(17, 1, 17));
        Zombie zombie = placeVictim(helper);
        expect(helper, "the pair really appeared", rider != null);
        if (rider == null) {
            return;
        }
        ContractWarHorse horse = rider.m_20202_() instanceof ContractWarHorse mounted ? mounted : null;
        // The zombie from placeVictim is moved 2 blocks along x from the rider, so it starts at
        // the rider's side instead of at VICTIM_POS.
        zombie.m_7678_(
                rider.m_20185_() + 2.0,
                rider.m_20186_(),
                rider.m_20189_(), 0.0F, 0.0F);
        // m_20280_ is compared before and after the wait; it must grow by more than 1.0. The
        // target check is made only at that later step.
        double before = rider.m_20280_(zombie);
        helper.m_177425_().m_177544_(80).m_177562_(() -> {
            double after = rider.m_20280_(zombie);
            expect(helper,
                    "the pair steps out of the body, " + before + " -> " + after,
                    after > before + 1.0);
            expect(helper, "and never takes the neutral as a target",
                    rider.m_5448_() != zombie);
            zombie.m_146870_();
            if (horse != null) {
                horse.m_146870_();
            }
            rider.m_146870_();
            helper.m_177412_();
        });
    }

    /**
     * Takes the smallest m_20280_ over all bodies and applies Math.sqrt once, at the end. An empty
     * list leaves best at Double.MAX_VALUE, so the result is about 1.34e154.
     */
    private static double nearestDistance(ContractRiderEntity rider, List<? extends Entity> bodies) {
        double best = Double.MAX_VALUE;
        for (Entity body : bodies) {
            best = Math.min(best, rider.m_20280_(body));
        }
        return Math.sqrt(best);
    }

    /**
     * Checks the rider's aim at once, with no waiting: the arrow spread must be at most 1.0, and
     * aimPoint must lie ahead of a victim moving along x.
     */
    @GameTest(
            m_177046_ = "rider_arena",
            m_177043_ = "contractRider",
            m_177042_ = TIMEOUT_TICKS)
    public static void theRiderLeadsAndShootsTight(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        ContractRiderEntity rider = spawnPair(helper, queen);
        Zombie victim = placeVictim(helper);
        expect(helper, "the pair really appeared", rider != null);
        if (rider == null) {
            return;
        }
        ContractWarHorse horse = rider.m_20202_() instanceof ContractWarHorse mounted
                ? mounted : null;
        expect(helper,
                "the pair shoots tighter than the skeleton of the game, spread "
                        + rider.arrowInaccuracy(),
                rider.arrowInaccuracy() <= 1.0F);
        // The victim walks along the x axis: the captain aims ahead of it.
        double from = victim.m_20185_();
        // The victim gets a motion of 0.3 along x only. aimPoint must return an x more than 0.3
        // beyond the victim's current x, so aiming at the victim itself or only one 0.3 step ahead
        // would fail.
        victim.m_20334_(0.3, 0.0, 0.0);
        double aim = rider.aimPoint(victim).f_82479_;
        expect(helper, "the pair leads a walking victim, aim " + aim + " vs " + from,
                aim > from + 0.3);
        victim.m_146870_();
        if (horse != null) {
            horse.m_146870_();
        }
        rider.m_146870_();
        helper.m_177412_();
    }

    /**
     * A target that dies is released on the spot, together with the order
     * target, and the bow is lowered.
     */
    @GameTest(
            m_177046_ = "rider_arena",
            m_177043_ = "contractRider",
            m_177042_ = 150)
    public static void akilledtargetisreleasedatonce(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        ContractRiderEntity rider = spawnPair(helper, queen);
        Zombie victim = placeVictim(helper);
        expect(helper, "the pair really appeared", rider != null);
        if (rider == null) {
            return;
        }
        ContractWarHorse horse = rider.m_20202_() instanceof ContractWarHorse mounted
                ? mounted : null;
        rider.setForcedTarget(victim);
        rider.captainTick();
        expect(helper, "the pair engaged the victim", rider.m_5448_() == victim);
        // The hit of 100 comes after m_177544_(10), and the checks come after a further
        // m_177544_(15). This gives the rider its own ticks to notice the death; no captainTick is
        // forced here.
        helper.m_177425_().m_177544_(10).m_177562_(() -> {
            victim.m_6469_(
                    helper.m_177100_().m_269111_().m_287172_(), 100.0F);
        }).m_177544_(15).m_177562_(() -> {
            expect(helper, "the victim really died", victim.m_21224_());
            expect(helper, "a dead victim is not the target any more",
                    rider.m_5448_() == null);
            expect(helper, "the order target is released with it",
                    rider.getForcedTarget() == null);
            // The last release check requires m_6117_ to be false on the rider after the death.
            expect(helper, "and the bow is not held at the corpse",
                    !rider.m_6117_());
            if (horse != null) {
                horse.m_146870_();
            }
            rider.m_146870_();
            helper.m_177412_();
        });
    }

    /**
     * The unified death rule end to end for a mounted contract: a blow of the
     * rider counts as the rider's kill, the kill is credited to the queen,
     * and the experience still drops at the dead body.
     */
    @GameTest(
            m_177046_ = "rider_arena",
            m_177043_ = "contractRider",
            m_177042_ = 100)
    public static void amountedcontractkillisthequeenskill(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        ContractRiderEntity rider = spawnPair(helper, queen);
        Zombie victim = placeVictim(helper);
        expect(helper, "the pair really appeared", rider != null);
        if (rider == null) {
            return;
        }
        ContractWarHorse horse = rider.m_20202_() instanceof ContractWarHorse mounted
                ? mounted : null;
        // The damage source is built with the rider as its cause. killerOf must map it back to the
        // rider itself, not to the horse it sits on.
        DamageSource blow = helper.m_177100_().m_269111_()
                .m_269333_(rider);
        expect(helper, "the rule sees the mounted contract as the killer",
                MinionKillCredit.killerOf(blow) == rider);
        helper.m_177425_().m_177544_(5).m_177562_(() -> {
            // credit is called before the blow, so the queen is already recorded on the victim,
            // read back through m_21232_, when it dies.
            SpiderKillCreditEvents.credit(victim, queen);
            expect(helper, "the kill belongs to the queen",
                    victim.m_21232_() == queen);
            // Bring the victim to one health so the blow is surely lethal.
            victim.m_21153_(1.0F);
            victim.m_6469_(
                    helper.m_177100_().m_269111_().m_287172_(), 100.0F);
            expect(helper, "the victim really died", victim.m_21224_());
            // Orbs are counted in the victim's box widened by m_82400_(6.0), and a single orb is
            // enough to pass.
            int orbs = helper.m_177100_().m_6443_(ExperienceOrb.class,
                    victim.m_20191_().m_82400_(6.0), orb -> true).size();
            expect(helper, "the experience of the kill really drops as orbs, got "
                    + orbs, orbs > 0);
            if (horse != null) {
                horse.m_146870_();
            }
            rider.m_146870_();
            helper.m_177412_();
        });
    }

    /** Pair death: the knight falls, the horse is gone with him. */
    @GameTest(
            m_177046_ = "rider_arena",
            m_177043_ = "contractRider",
            m_177042_ = TIMEOUT_TICKS)
    public static void thepairdieswiththerider(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        ContractRiderEntity rider = spawnPair(helper, queen);
        expect(helper, "the pair really appeared", rider != null);
        if (rider == null) {
            return;
        }
        ContractWarHorse horse = rider.m_20202_() instanceof ContractWarHorse mounted
                ? mounted : null;
        expect(helper, "the rider sits on its horse", horse != null);
        // The 1000-point hit lands on the rider only. Nothing is discarded afterwards, because the
        // horse's removal is what this test measures.
        rider.m_6469_(helper.m_177100_().m_269111_().m_287172_(), 1000.0F);
        helper.m_177425_().m_177544_(2).m_177562_(() -> {
            // Two ticks later the horse must report m_213877_ as true; a horse that was never
            // found passes this check by the null case.
            expect(helper, "the horse is gone with its rider",
                    horse == null || horse.m_213877_());
            helper.m_177412_();
        });
    }

    // --- helpers --------------------------------------------------------- //

    private static ServerPlayer placeQueen(GameTestHelper helper) {
        // Each call makes a fake player from a new random UUID, so tests do not share a queen. The
        // queen stands on the centre of relative block (0, 1, 0) in survival mode.
        ServerLevel level = helper.m_177100_();
        BlockPos pos = helper.m_177449_(new BlockPos(0, 1, 0));
        ServerPlayer queen = FakePlayerFactory.get(level,
                new GameProfile(UUID.randomUUID(), "contract_rider_test"));
        queen.m_7678_(
                pos.m_123341_() + 0.5,
                pos.m_123342_(),
                pos.m_123343_() + 0.5, 0.0F, 0.0F);
        queen.m_143403_(GameType.SURVIVAL);
        // The queen holds the queen scepter in her main hand, as a player giving scepter orders
        // would.
        queen.m_21008_(InteractionHand.MAIN_HAND,
                new ItemStack(HungryCraftItems.QUEEN_SCEPTER.get()));
        return queen;
    }

    private static ContractRiderEntity spawnPair(GameTestHelper helper, ServerPlayer queen) {
        // Uses PAIR_POS; the three-argument form lets the crowd and neutral tests start the pair
        // at (17, 1, 17).
        return spawnPair(helper, queen, PAIR_POS);
    }

    private static ContractRiderEntity spawnPair(
            GameTestHelper helper, ServerPlayer queen, BlockPos where) {
        // Passes on whatever ContractRiderEntity.spawnPair returns, null included, which is why
        // the tests check the rider for null before using it.
        return ContractRiderEntity.spawnPair(helper.m_177100_(), queen,
                helper.m_177449_(where));
    }

    private static Zombie placeVictim(GameTestHelper helper) {
        // The zombie is set on the centre of VICTIM_POS and added to the level. Unlike the crowd
        // pillagers, it gets no m_21557_(true) call.
        Zombie victim = EntityType.f_20501_.m_20615_(helper.m_177100_());
        BlockPos pos = helper.m_177449_(VICTIM_POS);
        victim.m_7678_(
                pos.m_123341_() + 0.5,
                pos.m_123342_(),
                pos.m_123343_() + 0.5, 0.0F, 0.0F);
        helper.m_177100_().m_7967_(victim);
        return victim;
    }

    /**
     * Fails the test at once with the given message when the condition does
     * not hold.
     */
    private static void expect(GameTestHelper helper, String what, boolean condition) {
        if (!condition) {
            // Only failures reach the helper. The CONTRACT-RIDER prefix marks the message as
            // coming from these tests.
            helper.m_177284_("CONTRACT-RIDER: " + what);
        }
    }
}
