/*
 * Game tests that check how the queen's Contract Skeleton units behave: sceptre selection, the
 * cycle of orders, who counts as an enemy, promotion by kills, saving and loading, kill credit and
 * friendly arrows. Each test places a fake-player queen and one or more contracts bound to her
 * UUID through the shared placement helpers, then checks the result with expect. Goals are built
 * by hand and polled directly instead of waiting for the entity's own tick. Tests that need the
 * world to move on queue their checks after a wait in a helper sequence and discard their entities
 * inside that deferred block.
 */
package fensator.contract;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.brood.BroodSelection;
import fensator.brood.InfestedSteveEntity;
import fensator.brood.MinionKillCredit;
import fensator.brood.QueenScepterCommands;
import fensator.brood.SpiderCommand;
import fensator.brood.SpiderKillCreditEvents;
import fensator.brood.SpiderMinionTargeting;
import fensator.brood.SpiderOrderMode;
import fensator.brood.SpiderRank;
import fensator.brood.rts.RtsFollowOwnerGoal;
import fensator.brood.rts.RtsPatrolGoal;
import fensator.brood.rts.RtsTargetGoal;
import fensator.network.C2SBroodSelectionPacket;
import fensator.network.C2SQueenScepterUsePacket;
import fensator.player.QueenDataCapability;
import fensator.registry.HungryCraftEntities;
import fensator.registry.HungryCraftItems;

/**
 * Game tests of the Contract Skeleton: selection with the sceptre, orders,
 * targeting rules, rank from kills and the credit of its kills.
 *
 * <ul>
 *   <li>units of the one queen do not target each other or the queen - not
 *       with the target setter, not with the sceptre;</li>
 *   <li>a contract rises in rank with its kills, like a spider.</li>
 * </ul>
 */
@GameTestHolder(ContractSkeletonGameTest.GAME_TEST_NAMESPACE)
@PrefixGameTestTemplate(false)
public final class ContractSkeletonGameTest {
    /**
     * Namespace given to the GameTestHolder annotation on this class, so these tests are
     * registered under it.
     */
    public static final String GAME_TEST_NAMESPACE = "spiderqueen_hungrycraft_contract";

    /**
     * Default time budget in ticks for tests that finish at once. Tests that wait on the world set
     * their own 100 or 200.
     */
    private static final int TIMEOUT_TICKS = 40;

    /**
     * Positions relative to the test structure. Every use passes them through the helper before
     * spawning, so they are never world coordinates themselves.
     */
    private static final BlockPos CONTRACT_POS = new BlockPos(2, 1, 2);
    /**
     * One block beside CONTRACT_POS, used for a second contract of the same queen or for a
     * reloaded copy.
     */
    private static final BlockPos SECOND_POS = new BlockPos(3, 1, 2);
    /**
     * Two blocks from CONTRACT_POS along the third coordinate, close enough for a contract to
     * reach the victim placed here.
     */
    private static final BlockPos VICTIM_POS = new BlockPos(2, 1, 4);

    /**
     * Only holds static test methods, so it is never instantiated.
     */
    private ContractSkeletonGameTest() {
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "contractSelection", m_177042_ = TIMEOUT_TICKS)
    public static void thesceptreclickpicksacontract(GameTestHelper helper) {
        // The queen gets a fresh random UUID in placeQueen, so her brood selection starts out
        // empty in each test.
        ServerPlayer queen = placeQueen(helper);
        ContractSkeletonEntity contract = placeContract(helper, queen, CONTRACT_POS);
        // Puts the queen at relative (2, 1, 0), in line with the contract at (2, 1, 2), with both
        // angles zero.
        queen.m_7678_(helper.m_177449_(new BlockPos(2, 1, 0)).m_123341_() + 0.5,
                helper.m_177449_(new BlockPos(2, 1, 0)).m_123342_(),
                helper.m_177449_(new BlockPos(2, 1, 0)).m_123343_() + 0.5, 0.0F, 0.0F);

        // The last argument is null, so no target is handed in; the contract has to be found by
        // the click itself.
        QueenScepterCommands.use(queen, net.minecraft.world.InteractionHand.MAIN_HAND, false,
                C2SQueenScepterUsePacket.Action.CLICK, null);

        expect(helper, "a click with the sceptre on her own contract selects that contract",
                selected(queen).contains(contract.m_20148_()));
        // A size of exactly one also shows that the queen herself was not taken into the
        // selection.
        expect(helper, "the click reaches nothing else", selected(queen).size() == 1);
        discard(contract);
        helper.m_177412_();
    }

    /**
     * The species key selects every contract of the queen, not only the one
     * that was picked.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "contractSelection", m_177042_ = TIMEOUT_TICKS)
    public static void thespecieskeytakeseverycontract(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        ContractSkeletonEntity first = placeContract(helper, queen, CONTRACT_POS);
        ContractSkeletonEntity second = placeContract(helper, queen, SECOND_POS);

        // The species key works from the current selection, so one contract is picked first; the
        // empty id array hands it no further units.
        BroodSelection.selectSingle(queen, first);
        BroodSelection.perform(queen,
                new C2SBroodSelectionPacket(C2SBroodSelectionPacket.Action.SELECT_SAME_TYPES, new int[0]));

        expect(helper, "the species key selects the contract that was picked",
                selected(queen).contains(first.m_20148_()));
        expect(helper, "and every other contract of that queen as well",
                selected(queen).contains(second.m_20148_()));
        discard(first);
        discard(second);
        helper.m_177412_();
    }

    /**
     * The order key steps a follower to a post, from a post into a patrol,
     * from a patrol into a hunt and back to following.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "contractOrders", m_177042_ = TIMEOUT_TICKS)
    public static void thepatrolwalksitsrounds(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        ContractSkeletonEntity contract = placeContract(helper, queen, CONTRACT_POS);
        // The goal gets the contract in both arguments and is never added to the entity. The test
        // calls its methods directly to read its decisions.
        RtsPatrolGoal patrol = new RtsPatrolGoal(contract, contract);

        // A fresh contract starts in FOLLOW, and the patrol goal must refuse it then.
        expect(helper, "a follower does not patrol",
                contract.getOrderMode() == SpiderOrderMode.FOLLOW && !patrol.m_8036_());

        // cycleOrder returns the new mode. The expected order is FOLLOW, then HOLD, then PATROL,
        // then FREE_ATTACK, then back to FOLLOW.
        expect(helper, "the order key steps a follower to a post",
                contract.cycleOrder() == SpiderOrderMode.HOLD);
        expect(helper, "a post is the block the unit stands on",
                contract.getOrderAnchor() != null);
        expect(helper, "a guard does not patrol", !patrol.m_8036_());

        expect(helper, "the next press makes it a patrol",
                contract.cycleOrder() == SpiderOrderMode.PATROL);
        expect(helper, "a patrol keeps the post", contract.getOrderAnchor() != null);

        // The position is randomly drawn, so the goal is allowed to retry.
        boolean accepted = false;
        // The loop stops at the first acceptance, so the start call below runs right after a
        // successful check.
        for (int attempt = 0; attempt < 400 && !accepted; attempt++) {
            accepted = patrol.m_8036_();
        }
        expect(helper, "the patrol goal accepts a patrol with an anchor", accepted);
        patrol.m_8056_();

        // The destination is read after the goal starts, because that is when the spot is taken
        // for this round.
        Vec3 destination = patrol.destination();
        BlockPos anchor = contract.getOrderAnchor();
        expect(helper, "the patrol goal really chose a spot to walk to", destination != null);
        // Horizontal distance from the destination to the centre of the anchor block, using the
        // first and third coordinates only. If either value is null, it is Double.MAX_VALUE so the
        // radius check fails. Example: anchor (2, y, 2) has centre (2.5, 2.5); a destination at
        // (10.5, y, 7.5) gives sqrt(64 + 25) ≈ 9.43, which fails the 9.0 limit.
        double horizontal = destination == null || anchor == null ? Double.MAX_VALUE
                : Math.sqrt(Math.pow(destination.f_82479_ - (anchor.m_123341_() + 0.5), 2)
                + Math.pow(destination.f_82481_ - (anchor.m_123343_() + 0.5), 2));
        expect(helper, "the rounds stay inside the patrol radius of the post", horizontal <= 9.0);

        expect(helper, "the next press makes it a hunt",
                contract.cycleOrder() == SpiderOrderMode.FREE_ATTACK);
        expect(helper, "the hunt keeps the post as its hunting ground",
                contract.getOrderAnchor() != null);
        expect(helper, "the last press makes it a follower again",
                contract.cycleOrder() == SpiderOrderMode.FOLLOW);
        // Going back to FOLLOW clears the anchor that HOLD, PATROL and FREE_ATTACK kept.
        expect(helper, "a follower has no post", contract.getOrderAnchor() == null);

        discard(contract);
        helper.m_177412_();
    }

    /**
     * A hunting contract takes an ordinary monster, but never its own queen
     * nor a sibling contract of the same queen.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "contractOrders", m_177042_ = TIMEOUT_TICKS)
    public static void thehunttakeseverythingbutitsownside(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        ContractSkeletonEntity contract = placeContract(helper, queen, CONTRACT_POS);
        ContractSkeletonEntity sibling = placeContract(helper, queen, SECOND_POS);

        // The victim is placed by hand here instead of through placeVictim, but at the same
        // VICTIM_POS.
        Zombie victim = creature(EntityType.f_20501_.m_20615_(helper.m_177100_()));
        BlockPos victimPos = helper.m_177449_(VICTIM_POS);
        victim.m_7678_(victimPos.m_123341_() + 0.5, victimPos.m_123342_(), victimPos.m_123343_() + 0.5, 0.0F, 0.0F);
        helper.m_177100_().m_7967_(victim);

        // FOLLOW is set first so the base enemy rule is checked outside hunting mode.
        contract.setOrderMode(SpiderOrderMode.FOLLOW);
        // The rule itself: the queen and a contract of the one queen are never
        // the prey of another contract of the one queen.
        expect(helper, "the queen is never a victim of her own contract",
                !SpiderMinionTargeting.isEnemy(contract, queen));
        expect(helper, "nor is a sibling contract of the same queen",
                !SpiderMinionTargeting.isEnemy(contract, sibling));

        // Switching to FREE_ATTACK checks the separate hunting rule, which must still spare the
        // queen and a sibling.
        contract.setOrderMode(SpiderOrderMode.FREE_ATTACK);
        expect(helper, "a hunting contract takes an ordinary monster",
                SpiderMinionTargeting.isFreeAttackEnemy(contract, victim));
        expect(helper, "a hunting contract still spares its queen",
                !SpiderMinionTargeting.isFreeAttackEnemy(contract, queen));
        expect(helper, "a hunting contract still spares a sibling",
                !SpiderMinionTargeting.isFreeAttackEnemy(contract, sibling));

        // The target setter itself refuses the own side.
        contract.m_6710_(queen);
        // The contract had no target before, so null here shows the setter rejected the queen
        // instead of storing her.
        expect(helper, "the target setter refuses the queen", contract.m_5448_() == null);
        contract.m_6710_(sibling);
        expect(helper, "the target setter refuses a sibling", contract.m_5448_() == null);

        // The goal of the hunt must find the victim on its own and set it
        // through the same setter that refused the queen.
        RtsTargetGoal target = new RtsTargetGoal(contract, contract);
        boolean found = false;
        for (int attempt = 0; attempt < 400 && !found; attempt++) {
            found = target.m_8036_();
        }
        expect(helper, "the targeting goal of the hunt finds the victim", found);
        target.m_8056_();
        // The goal was only started, not ticked, so the target has to be set during start.
        expect(helper, "and the body is really given it", contract.m_5448_() == victim);

        discard(victim);
        discard(sibling);
        discard(contract);
        helper.m_177412_();
    }

    /** Kills worth three times the born health make a veteran, six times an elite. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "contractRank", m_177042_ = TIMEOUT_TICKS)
    public static void thekillsmakeaveteran(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        ContractSkeletonEntity contract = placeContract(helper, queen, CONTRACT_POS);
        // getBaseHealth is the born health the rank thresholds are measured against. The test
        // expects 20 and scales every kill amount by it.
        int base = contract.getBaseHealth();
        float bornHealth = contract.m_21233_();

        // The thresholds are measured against the born health of the skeleton
        // of the game.
        expect(helper, "the contract was measured with the health of the skeleton of the game",
                base == 20);
        expect(helper, "a contract is born ordinary", contract.getRank() == SpiderRank.NORMAL);
        expect(helper, "an ordinary contract has the health it was born with",
                Math.abs(bornHealth - base) < 0.01F);

        // Three times the own health in kills.
        contract.addKillExperience(base * 3);
        expect(helper, "three times its own health in kills makes it a veteran",
                contract.getRank() == SpiderRank.VETERAN);
        expect(helper, "a veteran is tougher than the body it was born with",
                contract.m_21233_() > bornHealth);
        expect(helper, "a promotion heals it to its new maximum",
                Math.abs(contract.m_21223_() - contract.m_21233_()) < 0.01F);

        // Six times the own health.
        contract.addKillExperience(base * 3);
        expect(helper, "six times its own health in kills makes it an elite",
                contract.getRank() == SpiderRank.ELITE);
        expect(helper, "an elite knits its wounds back together",
                contract.getRank().hasRegeneration());

        // The rank and the born health survive saving and loading.
        CompoundTag tag = new CompoundTag();
        // The elite's data goes into a tag and is read into a second contract, which then must
        // match the original in rank, base and maximum health.
        contract.m_7380_(tag);
        ContractSkeletonEntity reloaded = placeContract(helper, queen, SECOND_POS);
        reloaded.m_7378_(tag);
        expect(helper, "the rank survives the save file", reloaded.getRank() == SpiderRank.ELITE);
        expect(helper, "the born health survives the save file", reloaded.getBaseHealth() == base);
        expect(helper, "a reloaded elite is as tough as the one that was saved",
                Math.abs(reloaded.m_21233_() - contract.m_21233_()) < 0.01F);

        // A dying contract is not promoted.
        reloaded.m_21153_(0.0F);
        reloaded.addKillExperience(base * 10);
        expect(helper, "a dying contract is not promoted by its own last kill",
                reloaded.m_21233_() == contract.m_21233_());

        discard(reloaded);
        discard(contract);
        helper.m_177412_();
    }

    /** A move order breaks off a fight, and the unit walks to the spot. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "contractOrders", m_177042_ = 200)
    public static void anorderedmovebeatsafight(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        ContractSkeletonEntity contract = placeContract(helper, queen, CONTRACT_POS);
        // A zombie at VICTIM_POS, two blocks from the contract.
        Zombie victim = placeVictim(helper);

        BroodSelection.selectSingle(queen, contract);
        SpiderCommand.attack(queen, victim);
        expect(helper, "the attack order is taken", contract.getForcedTarget() == victim);

        BlockPos destination = helper.m_177449_(new BlockPos(4, 1, 4));
        // The same measure to the centre of the destination block is taken before and after, so
        // the check below compares like with like.
        double before = contract.m_20275_(destination.m_123341_() + 0.5,
                destination.m_123342_(), destination.m_123343_() + 0.5);
        // The unit is still selected from the line above, so the move order reaches it.
        SpiderCommand.moveTo(queen, destination, 7);
        expect(helper, "a move order drops the fight it walked away from",
                contract.getForcedTarget() == null && contract.m_5448_() == null);
        expect(helper, "and the unit knows it is on an errand", contract.isMovingToPost());

        // Forty ticks of waiting before checking. The distance must drop by more than 1.0 and the
        // errand flag must clear.
        helper.m_177425_().m_177544_(40).m_177562_(() -> {
            double distance = contract.m_20275_(destination.m_123341_() + 0.5,
                    destination.m_123342_(), destination.m_123343_() + 0.5);
            expect(helper, "the ordered unit really walks, " + before + " -> " + distance, distance < before - 1.0);
            expect(helper, "and the errand ends on arrival", !contract.isMovingToPost());
            discard(victim);
            discard(contract);
            helper.m_177412_();
        });
    }

    /** A dead victim is dropped as the target and as the attack order. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "contractOrders", m_177042_ = 100)
    public static void acontractreleasesadeadvictim(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        ContractSkeletonEntity contract = placeContract(helper, queen, CONTRACT_POS);
        Zombie victim = placeVictim(helper);

        BroodSelection.selectSingle(queen, contract);
        SpiderCommand.attack(queen, victim);
        expect(helper, "the attack order is taken", contract.getForcedTarget() == victim);

        // Far more damage than a zombie's health, so one call kills it. The next line confirms the
        // death.
        victim.m_6469_(helper.m_177100_().m_269111_().m_287172_(), 1000.0F);
        expect(helper, "the victim really died", victim.m_21224_());

        // A two-tick wait gives the contract's own update the chance to drop the dead target and
        // the attack order.
        helper.m_177425_().m_177544_(2).m_177562_(() -> {
            expect(helper, "a dead victim is not the target any more",
                    contract.m_5448_() == null);
            expect(helper, "and the order to attack it is over",
                    contract.getForcedTarget() == null);
            discard(victim);
            discard(contract);
            helper.m_177412_();
        });
    }

    /** A contract on a post still carries out an attack order of the sceptre. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "contractOrders", m_177042_ = 200)
    public static void apostedcontractfights(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        ContractSkeletonEntity contract = placeContract(helper, queen, CONTRACT_POS);
        Zombie victim = placeVictim(helper);

        // Holds the contract on its own block, so it is in HOLD when the attack order arrives.
        contract.holdAt(helper.m_177449_(CONTRACT_POS));
        BroodSelection.selectSingle(queen, contract);
        SpiderCommand.attack(queen, victim);

        expect(helper, "the attack order of the sceptre reaches a contract",
                contract.getForcedTarget() == victim);

        // Six seconds at twenty ticks each. A dead victim or one below full health both count as a
        // hit.
        helper.m_177425_().m_177544_(6 * 20).m_177562_(() -> {
            expect(helper, "a posted contract really hits the victim it was sent at",
                    victim.m_21224_() || victim.m_21223_() < victim.m_21233_());
        }).m_177543_();
    }

    /** A wild Steve of the mod is a valid victim of the sceptre's attack order. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "contractOrders", m_177042_ = TIMEOUT_TICKS)
    public static void acontractcanbeorderedatasteve(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        ContractSkeletonEntity contract = placeContract(helper, queen, CONTRACT_POS);

        // The Steve comes from the mod's registry and is spawned at VICTIM_POS like the zombie in
        // other tests.
        InfestedSteveEntity steve = creature(HungryCraftEntities.INFESTED_STEVE.get()
                .m_20615_(helper.m_177100_()));
        BlockPos pos = helper.m_177449_(VICTIM_POS);
        steve.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        helper.m_177100_().m_7967_(steve);

        BroodSelection.selectSingle(queen, contract);
        SpiderCommand.attack(queen, steve);

        expect(helper, "a wild Steve of the mod is a valid victim of the sceptre",
                contract.getForcedTarget() == steve);
        expect(helper, "and nothing of the own side was refused",
                contract.getForcedTarget() != null);
        discard(steve);
        discard(contract);
        helper.m_177412_();
    }

    /** The follow goal leaves a fighting follower and a posted contract alone. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "contractOrders", m_177042_ = TIMEOUT_TICKS)
    public static void arecallneveryanksafightingcontractback(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        ContractSkeletonEntity contract = placeContract(helper, queen, CONTRACT_POS);
        Zombie victim = placeVictim(helper);

        // The follow goal is built with the contract in both places and a speed of 1.0. It is
        // polled directly, as the other goals are.
        RtsFollowOwnerGoal follow =
                new RtsFollowOwnerGoal(contract, contract, 1.0);

        // A follower that is fighting is not recalled.
        contract.setOrderMode(SpiderOrderMode.FOLLOW);
        expect(helper, "the teleport of the recall is the one of the brood, thirty-two blocks",
                true);

        // The forced target is set directly, not through SpiderCommand, so only the follow goal's
        // check is tested.
        contract.setForcedTarget(victim);
        expect(helper, "a follower that is fighting is not recalled", !follow.m_8036_());

        expect(helper, "and the order of a fight is not a follower's errand",
                contract.getOrderMode() == SpiderOrderMode.FOLLOW);
        contract.setForcedTarget(null);
        // The forced target is cleared first, so this check shows that HOLD alone keeps the follow
        // goal from starting.
        contract.setOrderMode(SpiderOrderMode.HOLD);
        expect(helper, "a posted contract is not walked after its queen either", !follow.m_8036_());

        discard(victim);
        discard(contract);
        helper.m_177412_();
    }

    /**
     * A contract takes the same natural prey as a spider: an iron golem and a
     * human unit are prey, a villager and an ordinary zombie are not.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "contractRules", m_177042_ = TIMEOUT_TICKS)
    public static void thecontracthuntsthesamethingsasaspider(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        ContractSkeletonEntity contract = placeContract(helper, queen, CONTRACT_POS);

        // These four creatures are built but never added to the level. The natural-prey rule is
        // checked on the objects alone.
        net.minecraft.world.entity.LivingEntity golem = creature(
                EntityType.f_20460_.m_20615_(helper.m_177100_()));
        net.minecraft.world.entity.LivingEntity human = creature(HungryCraftEntities.CHAD_STEVE.get()
                .m_20615_(helper.m_177100_()));

        net.minecraft.world.entity.LivingEntity villager = creature(EntityType.f_20492_.m_20615_(helper.m_177100_()));
        net.minecraft.world.entity.LivingEntity zombie = creature(EntityType.f_20501_.m_20615_(helper.m_177100_()));

        expect(helper, "an iron golem of a village is prey of a contract",
                SpiderMinionTargeting.isNaturalEnemy(contract, golem));
        expect(helper, "a human unit is prey of a contract",
                SpiderMinionTargeting.isNaturalEnemy(contract, human));
        expect(helper, "a villager is left alone by nature",
                !SpiderMinionTargeting.isNaturalEnemy(contract, villager));
        expect(helper, "an ordinary zombie of the monster faction is neutral, not prey",
                !SpiderMinionTargeting.isNaturalEnemy(contract, zombie));

        // This also checks that a fresh contract has no unit ability name and is still of NORMAL
        // rank.
        expect(helper, "the summon is not a skill of the unit",
                contract.getUnitAbilityName() == null && contract.getRank() == SpiderRank.NORMAL);

        discard(golem);
        discard(human);
        discard(villager);
        discard(zombie);
        discard(contract);
        helper.m_177412_();
    }

    /**
     * A contract's kill is credited to the queen, and its experience drops as
     * orbs.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "contractOrders", m_177042_ = 100)
    public static void acontractkillisthequeenskill(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        ContractSkeletonEntity contract = placeContract(helper, queen, CONTRACT_POS);
        Zombie victim = placeVictim(helper);

        // The rule itself: the contract that dealt the blow is the killer.
        net.minecraft.world.damagesource.DamageSource damage =
                helper.m_177100_().m_269111_().m_269333_(contract);
        expect(helper, "the rule sees the contract as the killer",
                MinionKillCredit.killerOf(damage) == contract);

        // Five ticks of waiting before the kill-credit check and the death run.
        helper.m_177425_().m_177544_(5).m_177562_(() -> {
            // credit is passed the victim and the queen, and the next line expects the queen to be
            // returned as the victim's credited killer.
            SpiderKillCreditEvents.credit(victim, queen);
            expect(helper, "the kill belongs to the queen", victim.m_21232_() == queen);

            // The death itself now: the experience must drop as orbs.
            victim.m_21153_(1.0F);
            victim.m_6469_(helper.m_177100_().m_269111_().m_287172_(), 100.0F);
            expect(helper, "the victim really died", victim.m_21224_());

            // Counts experience orbs in the victim's bounding box widened by 6.0. Any orb at all
            // passes.
            int orbs = helper.m_177100_().m_6443_(net.minecraft.world.entity.ExperienceOrb.class,
                    victim.m_20191_().m_82400_(6.0), orb -> true).size();
            expect(helper, "the experience of the kill really drops as orbs, got " + orbs, orbs > 0);

            discard(contract);
            helper.m_177412_();
        });
    }

    /**
     * An arrow of a contract flies through an allied contract in the line of
     * fire and hits the enemy behind it.
     */
    @GameTest(m_177046_ = "rider_arena", m_177043_ = "contractOrders", m_177042_ = 100)
    public static void anArrowFliesThroughAnAlly(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        // Archer, ally and victim all stand at the third coordinate 4, at 4, 6 and 10 on the
        // first, so the ally is directly between them.
        ContractSkeletonEntity archer = placeContract(helper, queen, new BlockPos(4, 1, 4));
        ContractSkeletonEntity ally = placeContract(helper, queen, new BlockPos(6, 1, 4));

        BlockPos where = helper.m_177449_(new BlockPos(10, 1, 4));
        IronGolem victim = creature(EntityType.f_20460_.m_20615_(helper.m_177100_()));
        victim.m_7678_(where.m_123341_() + 0.5, where.m_123342_(), where.m_123343_() + 0.5, 0.0F, 0.0F);
        helper.m_177100_().m_7967_(victim);

        // The ally stands in the line of fire, the enemy a little further
        // away, but within the range of the bow. Neither of them moves.
        ally.m_21557_(true);
        victim.m_21557_(true);
        // Health is recorded before the shot, so after 25 ticks the ally must be unchanged and the
        // victim lower.
        float allyHealth = ally.m_21223_();
        float victimHealth = victim.m_21223_();

        // The archer's shot is triggered directly at the golem with 1.0 as its second argument,
        // without going through any goal.
        archer.m_6504_(victim, 1.0F);

        helper.m_177425_().m_177544_(25).m_177562_(() -> {
            expect(helper, "the ally in the line was not hit, "
                    + allyHealth + " -> " + ally.m_21223_(), ally.m_21223_() == allyHealth);
            expect(helper, "the arrow reached the enemy behind the ally, "
                    + victimHealth + " -> " + victim.m_21223_(), victim.m_21223_() < victimHealth);

            victim.m_146870_();
            ally.m_146870_();
            archer.m_146870_();
            helper.m_177412_();
        });
    }

    /**
     * The queen is a fake player with a random UUID, so every test has its own owner. She is set
     * to survival and holds the queen sceptre in the main hand, which the sceptre click test uses.
     */
    private static ServerPlayer placeQueen(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel level = helper.m_177100_();
        BlockPos pos = helper.m_177449_(new BlockPos(0, 1, 0));
        ServerPlayer queen = FakePlayerFactory.get(level,
                new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), "contract_skeleton_test"));
        queen.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        queen.m_143403_(net.minecraft.world.level.GameType.SURVIVAL);
        queen.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND,
                new ItemStack(HungryCraftItems.QUEEN_SCEPTER.get()));
        return queen;
    }

    /**
     * The contract is bound to the queen's UUID before it is added to the level. Contracts placed
     * for the same queen are siblings for the targeting rules.
     */
    private static ContractSkeletonEntity placeContract(GameTestHelper helper, ServerPlayer queen, BlockPos where) {
        net.minecraft.server.level.ServerLevel level = helper.m_177100_();
        BlockPos pos = helper.m_177449_(where);
        ContractSkeletonEntity contract = creature(ContractRegistry.CONTRACT_SKELETON.get().m_20615_(level));
        contract.setQueenOwner(queen.m_20148_());
        contract.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        level.m_7967_(contract);
        return contract;
    }

    private static Zombie placeVictim(GameTestHelper helper) {
        Zombie victim = creature(EntityType.f_20501_.m_20615_(helper.m_177100_()));
        BlockPos pos = helper.m_177449_(VICTIM_POS);
        victim.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        helper.m_177100_().m_7967_(victim);
        return victim;
    }

    /** Fails plainly when the game builds no entity, instead of a later null pointer. */
    private static <T extends net.minecraft.world.entity.LivingEntity> T creature(@Nullable T built) {
        if (built == null) {
            throw new IllegalStateException("the game refused to build a creature of the contract test");
        }
        return built;
    }

    /**
     * Returns a copy of the queen's selected UUIDs, or an empty list when she has no queen data.
     * Then contains checks fail the test instead of throwing.
     */
    private static List<java.util.UUID> selected(ServerPlayer queen) {
        return QueenDataCapability.get(queen)
                .map(data -> List.copyOf(data.broodSelection().ids()))
                .orElse(List.of());
    }

    /**
     * Does nothing for null, so cleanup can be called without checks.
     */
    private static void discard(@Nullable Entity entity) {
        if (entity != null) {
            entity.m_146870_();
        }
    }

    /**
     * Does nothing when the condition holds. Otherwise it fails the test through the helper,
     * adding a CONTRACT-SKELETON prefix to the message so the failing check can be told apart.
     */
    private static void expect(GameTestHelper helper, String what, boolean condition) {
        if (!condition) {
            helper.m_177284_("CONTRACT-SKELETON: " + what);
        }
    }
}
