/*
 * Game tests for the strike nodes of necromancy: the foot strike, the mounted strike, the shared
 * cooldown with the ritual, the hunger gate and the Undead Enhancement gear. Each test places its
 * own fake-player queen with placeQueen, unlocks the nodes it needs, sets her food level and calls
 * a skill. It then waits two idle ticks and finds the answering bodies with squadOf or ridersOf,
 * which keep only those carrying her UUID. The cooldown is read from NecromancyContracts for each
 * queen, and each test makes a queen with a fresh random UUID. Every check goes through expect,
 * which passes a failed condition to the helper with a NECROMANCY-STRIKE prefix.
 */
package fensator.contract;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.ability.NecromancyContractSkill;
import fensator.ability.NecromancyContracts;
import fensator.ability.NecromancyStrikeSkill;
import fensator.brood.SpiderOrderMode;
import fensator.progression.QueenSkills;
import fensator.registry.HungryCraftEffects;

/**
 * The strike nodes of necromancy: the strike calls its own squad of PATROLLING
 * goonies, and the strike and the ritual answer to the same ten minutes.
 *
 *   1. THE STRIKE CALLS FOUR AND THE POST IS THE SPOT. The queen pays the four
 *      hunger, and exactly four goonies answer in the patrol mode, bearing her name,
 *      the deadline, one squad, and an anchor as their post.
 *   2. THE SHARED COOLDOWN CUTS BOTH WAYS. While the ritual's cooldown runs the
 *      strike is refused. Kill that squad and only then does the strike go off again.
 *   3. NO HUNGER, NO MUSTER. The strike with three hunger does nothing and does not
 *      touch the cooldown.
 *   4. THE LAST GOONIE RETURNS THE COOLDOWN. Three of four is a squad standing; the
 *      fourth one returns the cooldown.
 */
@GameTestHolder("spiderqueen_hungrycraft_contract")
@PrefixGameTestTemplate(false)
public final class NecromancyStrikeGameTest {
    /**
     * Tick budget for the foot-strike tests; the mounted and loadout tests declare 100 ticks
     * instead.
     */
    private static final int TIMEOUT_TICKS = 60;
    /**
     * Relative to the test structure; placeQueen turns it into an absolute position and adds 0.5
     * on x and z to centre her on the block.
     */
    private static final BlockPos QUEEN_POS = new BlockPos(2, 1, 2);

    /**
     * Holds only static test methods, so it is never instantiated.
     */
    private NecromancyStrikeGameTest() {
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "necromancyStrike", m_177042_ = TIMEOUT_TICKS)
    public static void thestrikecallsfourpatrollinggoonies(GameTestHelper helper) {
        // Each call makes a queen with a random UUID, so a cooldown spent in another test does not
        // refuse this one.
        ServerPlayer queen = placeQueen(helper);
        // Only NECROMANCY_II is unlocked, so the foot strike must work without the ritual's node.
        QueenSkills.unlock(queen, QueenSkills.NECROMANCY_II);
        // A food level of 20 leaves 16 after the four-hunger cost, the exact value checked just
        // after the strike.
        queen.m_36324_().m_38705_(20);
        // Game time before the strike; the cooldown end and every deadline only have to lie after
        // it, so their exact lengths are not pinned down.
        long now = helper.m_177100_().m_46467_();

        // Unlike the ritual, the strike needs no tick call to finish: the cooldown and the
        // countdown are checked straight after tryStrike returns.
        expect(helper, "the strike really happens", NecromancyStrikeSkill.tryStrike(queen));
        expect(helper, "the strike costs four hunger", queen.m_36324_().m_38702_() == 16);
        // Read from NecromancyContracts rather than the ritual skill, because both skills keep
        // this one cooldown.
        expect(helper, "the strike starts the shared ten minutes",
                NecromancyContracts.cooldownEnd(queen) > now);
        expect(helper, "the queen wears the countdown of her squad",
                queen.m_21023_(HungryCraftEffects.NECROMANCY_COUNTDOWN.get()));

        // Two idle ticks let the summoned bodies enter the level before the search.
        helper.m_177425_().m_177544_(2).m_177562_(() -> {
            List<ContractSkeletonEntity> squad = squadOf(helper, queen);
            expect(helper, "four goonies answer, found " + squad.size(), squad.size() == 4);
            expect(helper, "every one of them is born on patrol",
                    squad.stream().allMatch(body -> body.getOrderMode() == SpiderOrderMode.PATROL));
            // Only the presence of an anchor is checked, not where it lies.
            expect(helper, "every one of them keeps the strike as its post", squad.stream()
                    .allMatch(body -> body.getOrderAnchor() != null));
            expect(helper, "every one of them has the deadline of the summon",
                    squad.stream().allMatch(body -> body.getExpiresAt() > now));
            // One distinct squad id means all four share it; an empty list would give a count of 0
            // and fail as well.
            expect(helper, "every one of them belongs to one squad", squad.stream()
                    .map(ContractSkeletonEntity::getSquadId).distinct().count() == 1);
            // Removing the bodies without damage clears the area without going through deaths.
            for (ContractSkeletonEntity body : squad) {
                body.m_146870_();
            }
        }).m_177543_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "necromancyStrike", m_177042_ = TIMEOUT_TICKS)
    public static void thetwoskillsshareonecooldown(GameTestHelper helper) {
        // The ritual needs NECROMANCY_I and the strike NECROMANCY_II, so both are unlocked for the
        // same queen.
        ServerPlayer queen = placeQueen(helper);
        QueenSkills.unlock(queen, QueenSkills.NECROMANCY_I);
        QueenSkills.unlock(queen, QueenSkills.NECROMANCY_II);
        queen.m_36324_().m_38705_(20);
        long now = helper.m_177100_().m_46467_();

        // Call one squad with the ritual.
        expect(helper, "the ritual starts", NecromancyContractSkill.tryCast(queen));
        // Ticking one past the forty-tick performance finishes the ritual; before that, the ritual
        // has not yet started any cooldown.
        NecromancyContractSkill.tick(queen, now + 40L + 1L);
        expect(helper, "the ritual spent the shared cooldown",
                NecromancyContracts.cooldownEnd(queen) > now);

        // The strike is refused while the ritual's cooldown runs.
        expect(helper, "the strike is refused while the ritual cooldown runs",
                !NecromancyStrikeSkill.tryStrike(queen));

        // Kill the ritual squad: one first, then the rest.
        helper.m_177425_().m_177544_(2).m_177562_(() -> {
            List<ContractSkeletonEntity> squad = squadOf(helper, queen);
            expect(helper, "the ritual squad exists, found " + squad.size(), squad.size() == 4);
            // Keeps get(0) from throwing when nothing answered; the size check above has already
            // reported that.
            if (!squad.isEmpty()) {
                // A 1000-point hit is meant as a death in one call, so the rest of the squad still
                // stands after this step.
                squad.get(0).m_6469_(helper.m_177100_().m_269111_().m_287172_(), 1000.0F);
            }
        }).m_177562_(() -> {
            // This step searches again instead of reusing the earlier list, and then deals the
            // same hit to every body it finds.
            List<ContractSkeletonEntity> squad = squadOf(helper, queen);
            for (ContractSkeletonEntity body : squad) {
                body.m_6469_(helper.m_177100_().m_269111_().m_287172_(), 1000.0F);
            }
            // Zero is the value a queen without a running cooldown reports, the same value seen
            // before any cast.
            expect(helper, "the last death returns the shared cooldown",
                    NecromancyContracts.cooldownEnd(queen) == 0L);
        }).m_177562_(() -> {
            // The strike can only go off because the cooldown came back; the 16 hunger left after
            // the ritual still covers its cost.
            expect(helper, "and the strike works again", NecromancyStrikeSkill.tryStrike(queen));
            // clean up the strike's squad
            for (ContractSkeletonEntity body : squadOf(helper, queen)) {
                body.m_146870_();
            }
        }).m_177543_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "necromancyStrike", m_177042_ = TIMEOUT_TICKS)
    public static void astrikewithouthungerisrefused(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        QueenSkills.unlock(queen, QueenSkills.NECROMANCY_II);
        // Three is one short of the four the strike costs.
        queen.m_36324_().m_38705_(3);

        expect(helper, "the strike is refused without four hunger",
                !NecromancyStrikeSkill.tryStrike(queen));
        // Still zero means the refusal came before the cooldown was started.
        expect(helper, "a refused strike spends no cooldown",
                NecromancyContracts.cooldownEnd(queen) == 0L);
        // Still three means the refusal came before any hunger was taken.
        expect(helper, "a refused strike leaves the hunger alone",
                queen.m_36324_().m_38702_() == 3);
        // The two-tick wait still runs, so a squad that appeared late would be caught by the
        // emptiness check.
        helper.m_177425_().m_177544_(2).m_177562_(() -> {
            expect(helper, "a refused strike calls nobody", squadOf(helper, queen).isEmpty());
        }).m_177543_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "necromancyStrike", m_177042_ = TIMEOUT_TICKS)
    public static void thelastgooniereturnsthecooldown(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        QueenSkills.unlock(queen, QueenSkills.NECROMANCY_II);
        queen.m_36324_().m_38705_(20);
        long now = helper.m_177100_().m_46467_();

        expect(helper, "the strike really happens", NecromancyStrikeSkill.tryStrike(queen));
        expect(helper, "the ten minutes run", NecromancyContracts.cooldownEnd(queen) > now);

        helper.m_177425_().m_177544_(2).m_177562_(() -> {
            List<ContractSkeletonEntity> squad = squadOf(helper, queen);
            expect(helper, "four goonies answer, found " + squad.size(), squad.size() == 4);
            // Kills run in list order; after each kill the cooldown must still run, and only after
            // the final one must it read zero.
            for (int index = 0; index < squad.size(); index++) {
                ContractSkeletonEntity body = squad.get(index);
                body.m_6469_(helper.m_177100_().m_269111_().m_287172_(), 1000.0F);
                // With four bodies, indices 0, 1 and 2 are survivors' checks and index 3 is the
                // last; if fewer answer, the last body of that shorter list takes the last role.
                boolean last = index == squad.size() - 1;
                expect(helper,
                        last ? "the last death returns the cooldown" : "a squad with survivors keeps the cooldown",
                        last
                                ? NecromancyContracts.cooldownEnd(queen) == 0L
                                : NecromancyContracts.cooldownEnd(queen) > now);
            }
            // Checked after the loop, so the countdown effect must be gone once the whole squad is
            // dead.
            expect(helper, "the countdown goes with the squad",
                    !queen.m_21023_(HungryCraftEffects.NECROMANCY_COUNTDOWN.get()));
        }).m_177543_();
    }

    /**
     * The third node: the mounted strike calls four riders, every one of them on
     * patrol with a post, the queen's deadline and one squad, and every one of them
     * seated on its own war horse.
     */
    @GameTest(m_177046_ = "rider_arena", m_177043_ = "necromancyStrike", m_177042_ = 100)
    public static void thethirdstrikecallsfourriders(GameTestHelper helper) {
        // The mounted strike is first tried before NECROMANCY_III is unlocked and before the food
        // level is set.
        ServerPlayer queen = placeQueen(helper);

        // Without NECROMANCY_III the mounted strike is refused.
        expect(helper, "the third strike stays silent without its node",
                !NecromancyStrikeSkill.tryStrike(queen, NecromancyContracts.SquadKind.MOUNTED));

        // From here on the same call must succeed with the node unlocked and full hunger.
        QueenSkills.unlock(queen, QueenSkills.NECROMANCY_III);
        queen.m_36324_().m_38705_(20);
        long now = helper.m_177100_().m_46467_();

        expect(helper, "the third strike really happens",
                NecromancyStrikeSkill.tryStrike(queen, NecromancyContracts.SquadKind.MOUNTED));
        expect(helper, "the strike costs four hunger", queen.m_36324_().m_38702_() == 16);
        expect(helper, "the strike starts the shared ten minutes",
                NecromancyContracts.cooldownEnd(queen) > now);

        helper.m_177425_().m_177544_(2).m_177562_(() -> {
            // Riders are found by their own class with the same 16-block search and UUID match as
            // squadOf.
            List<ContractRiderEntity> riders = ridersOf(helper, queen);
            expect(helper, "four riders answer, found " + riders.size(), riders.size() == 4);
            expect(helper, "every one of them is born on patrol",
                    riders.stream().allMatch(body -> body.getOrderMode() == SpiderOrderMode.PATROL));
            expect(helper, "every one of them keeps the strike as its post", riders.stream()
                    .allMatch(body -> body.getOrderAnchor() != null));
            expect(helper, "every one of them has the deadline of the summon",
                    riders.stream().allMatch(body -> body.getExpiresAt() > now));
            // The method reference and fullIronArmor both accept riders, so ContractRiderEntity is
            // a subtype of ContractSkeletonEntity.
            expect(helper, "every one of them belongs to one squad", riders.stream()
                    .map(ContractSkeletonEntity::getSquadId).distinct().count() == 1);
            // Only the type of each rider's vehicle is checked; a rider with no vehicle fails the
            // instanceof check.
            expect(helper, "every one of them sits on its own war horse", riders.stream()
                    .allMatch(body -> body.m_20202_() instanceof ContractWarHorse));
            for (ContractRiderEntity body : riders) {
                body.m_146870_();
            }
        }).m_177543_();
    }

    /**
     * Undead Enhancement with the strike: five goonies answer, every one of them in a
     * full suit of iron, with two swords, one axe and two bows among them.
     */
    @GameTest(m_177046_ = "rider_arena", m_177043_ = "necromancyStrike", m_177042_ = 100)
    public static void theenhancementcallsfivegearedgoonies(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        QueenSkills.unlock(queen, QueenSkills.NECROMANCY_II);
        // With both nodes the foot strike calls five instead of four, and they come geared.
        QueenSkills.unlock(queen, QueenSkills.UNDEAD_ENHANCEMENT);
        queen.m_36324_().m_38705_(20);

        expect(helper, "the strike really happens", NecromancyStrikeSkill.tryStrike(queen));
        helper.m_177425_().m_177544_(2).m_177562_(() -> {
            List<ContractSkeletonEntity> squad = squadOf(helper, queen);
            expect(helper, "five goonies answer, found " + squad.size(), squad.size() == 5);
            expect(helper, "every one of them wears a full suit of iron",
                    squad.stream().allMatch(NecromancyStrikeGameTest::fullIronArmor));
            // The weapon mix must match exactly, two, one and two, which adds up to the five
            // bodies.
            expect(helper, "two swords, one axe and two bows", weapons(squad));
            for (ContractSkeletonEntity body : squad) {
                body.m_146870_();
            }
        }).m_177543_();
    }

    /**
     * Undead Enhancement with the mounted strike: every rider wears a full suit of
     * iron and holds a bow, and every war horse wears the iron barding.
     */
    @GameTest(m_177046_ = "rider_arena", m_177043_ = "necromancyStrike", m_177042_ = 100)
    public static void theenhancementdressestheriders(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        QueenSkills.unlock(queen, QueenSkills.NECROMANCY_III);
        QueenSkills.unlock(queen, QueenSkills.UNDEAD_ENHANCEMENT);
        queen.m_36324_().m_38705_(20);

        expect(helper, "the third strike really happens",
                NecromancyStrikeSkill.tryStrike(queen, NecromancyContracts.SquadKind.MOUNTED));
        helper.m_177425_().m_177544_(2).m_177562_(() -> {
            List<ContractRiderEntity> riders = ridersOf(helper, queen);
            expect(helper, "four riders answer, found " + riders.size(), riders.size() == 4);
            // Every rider must pass the same four-slot armour check and hold the bow in its main
            // hand.
            expect(helper, "every rider wears a full suit of iron and a bow", riders.stream()
                    .allMatch(body -> fullIronArmor(body)
                            && body.m_21205_().m_150930_(Items.f_42411_)));
            expect(helper, "and every war horse carries the iron barding", riders.stream()
                    .allMatch(body -> {
                        Entity mount = body.m_20202_();
                        // The pattern match is false when the rider has no vehicle, so a
                        // dismounted rider fails the barding check.
                        return mount instanceof ContractWarHorse war && war.isWearingBarding();
                    }));
            for (ContractRiderEntity body : riders) {
                body.m_146870_();
            }
        }).m_177543_();
    }

    /**
     * The loadout itself, without the spells: an iron loadout with an axe dresses a
     * contract in full iron with that axe, and sixty random rolls see all three weapons.
     */
    @GameTest(m_177046_ = "rider_arena", m_177043_ = "necromancyStrike", m_177042_ = 100)
    public static void theironloadoutdressesacontract(GameTestHelper helper) {
        // No queen and no skills: the contract is spawned directly to test the loadout code on its
        // own.
        ServerLevel level = helper.m_177100_();
        BlockPos pos = helper.m_177449_(new BlockPos(6, 1, 6));
        // Spawned with no item stack and an empty consumer; the spawn call can return null, so the
        // result is checked.
        ContractSkeletonEntity contract = ContractRegistry.CONTRACT_SKELETON.get()
                .m_262455_(level, null, spawned -> {}, pos, MobSpawnType.MOB_SUMMONED, false, false);
        expect(helper, "the contract appeared", contract != null);
        if (contract == null) {
            // Stop here, since every later step would dereference the missing contract; the
            // failure is already reported.
            return;
        }
        // Asks for the axe so the result can be checked against one known weapon.
        contract.equipIronLoadout(ContractSkeletonEntity.Weapon.AXE);
        expect(helper, "a full suit of iron on the body", fullIronArmor(contract));
        expect(helper, "and the axe that was asked for",
                contract.m_21205_().m_150930_(Items.f_42386_));

        boolean sawSword = false;
        boolean sawAxe = false;
        boolean sawBow = false;
        // Sixty draws from the level's random source; each flag only ever turns on, so one hit of
        // a weapon is enough.
        for (int draw = 0; draw < 60; draw++) {
            switch (ContractSkeletonEntity.randomWeapon(level.m_213780_())) {
                case SWORD -> sawSword = true;
                case AXE -> sawAxe = true;
                case BOW -> sawBow = true;
                // Any other value of the enum counts for none of the three.
                default -> {
                }
            }
        }
        // Passes only if all three weapons came up at least once in the sixty random draws.
        expect(helper, "an egg roll is always one of the three weapons", sawSword && sawAxe && sawBow);
        contract.m_146870_();
        // This test runs no sequence, so it must report success to the helper itself.
        helper.m_177412_();
    }

    private static ServerPlayer placeQueen(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = helper.m_177449_(QUEEN_POS);
        ServerPlayer queen = FakePlayerFactory.get(level,
                new GameProfile(UUID.randomUUID(), "necromancy_strike_test"));
        queen.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 90.0F);
        queen.m_143403_(GameType.SURVIVAL);
        return queen;
    }

    /** Contracts near the queen that carry her UUID. */
    private static List<ContractSkeletonEntity> squadOf(GameTestHelper helper, ServerPlayer queen) {
        // The queen's bounding box grown by 16 in every direction, wider than the 12 the ritual
        // tests search; the UUID filter drops other queens' contracts.
        return helper.m_177100_().m_6443_(ContractSkeletonEntity.class,
                queen.m_20191_().m_82400_(16.0),
                body -> queen.m_20148_().equals(body.getQueenOwnerUUID()));
    }

    /** Iron helmet, chestplate, leggings and boots on the body. */
    private static boolean fullIronArmor(ContractSkeletonEntity body) {
        // All four slots must hold iron; a partial suit fails.
        return body.m_6844_(EquipmentSlot.HEAD).m_150930_(Items.f_42468_)
                && body.m_6844_(EquipmentSlot.CHEST).m_150930_(Items.f_42469_)
                && body.m_6844_(EquipmentSlot.LEGS).m_150930_(Items.f_42470_)
                && body.m_6844_(EquipmentSlot.FEET).m_150930_(Items.f_42471_);
    }

    /** Two swords, one axe and two bows in the main hands of the squad. */
    private static boolean weapons(List<ContractSkeletonEntity> squad) {
        long swords = squad.stream().filter(body -> body.m_21205_()
                .m_150930_(Items.f_42383_)).count();
        long axes = squad.stream().filter(body -> body.m_21205_()
                .m_150930_(Items.f_42386_)).count();
        long bows = squad.stream().filter(body -> body.m_21205_()
                .m_150930_(Items.f_42411_)).count();
        // Exact counts, so an extra or missing weapon of any kind fails.
        return swords == 2 && axes == 1 && bows == 2;
    }

    /** Riders near the queen that carry her UUID. */
    private static List<ContractRiderEntity> ridersOf(GameTestHelper helper, ServerPlayer queen) {
        return helper.m_177100_().m_6443_(ContractRiderEntity.class,
                queen.m_20191_().m_82400_(16.0),
                body -> queen.m_20148_().equals(body.getQueenOwnerUUID()));
    }

    private static void expect(GameTestHelper helper, String what, boolean condition) {
        if (!condition) {
            // The prefix tells these failures apart from the ritual tests, which use
            // NECROMANCY-SUMMON.
            helper.m_177284_("NECROMANCY-STRIKE: " + what);
        }
    }
}
