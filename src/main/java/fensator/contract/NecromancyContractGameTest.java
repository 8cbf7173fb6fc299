package fensator.contract;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.ability.NecromancyContractSkill;
import fensator.progression.QueenSkills;
import fensator.registry.HungryCraftEffects;
import fensator.registry.HungryCraftItems;

/**
 * The first necromancy node, the ritual:
 *
 *   1. THE RITUAL CALLS FOUR. The cast costs four hunger and puts the queen in the
 *      cast pose; after forty ticks exactly four contracts answer, every one of them
 *      bearing her UUID, a deadline and the same squad id. The ritual starts the
 *      cooldown and the countdown effect appears on the queen.
 *
 *   2. AN INTERRUPT CALLS IT OFF. The pose ends, no cooldown is spent, and a second
 *      cast starts again.
 *
 *   3. THE LAST DEATH RETURNS THE COOLDOWN. The cooldown stays while any of the four
 *      still stands; the last death returns it and removes the countdown.
 */
@GameTestHolder("spiderqueen_hungrycraft_contract")
@PrefixGameTestTemplate(false)
public final class NecromancyContractGameTest {
    /**
     * The tests never wait out the forty-tick performance: tick is handed a time forty-one ticks
     * ahead, so this limit only has to cover the two-tick wait before the squad is checked.
     */
    private static final int TIMEOUT_TICKS = 60;
    private static final BlockPos QUEEN_POS = new BlockPos(2, 1, 2);

    private NecromancyContractGameTest() {
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "necromancySummon", m_177042_ = TIMEOUT_TICKS)
    public static void theritualcallsfourcontracts(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        QueenSkills.unlock(queen, QueenSkills.NECROMANCY_I);
        // Full enough to pay for the ritual with change.
        queen.m_36324_().m_38705_(20);
        // now is read before the cast, and every later cooldown and deadline check compares
        // against it, so a value counts only if it lies after this tick.
        long now = helper.m_177100_().m_46467_();

        expect(helper, "the ritual starts", NecromancyContractSkill.tryCast(queen));
        expect(helper, "the performance is the cast pose of the mod",
                queen.m_21023_(HungryCraftEffects.CAST_POSE.get()));
        // Worked numbers: 20 before the cast minus the four the ritual costs leaves 16, so taking
        // more or less fails this check.
        expect(helper, "the ritual costs four hunger", queen.m_36324_().m_38702_() == 16);
        // No cooldown runs while the ritual is still being performed.
        expect(helper, "no cooldown before the squad exists", NecromancyContractSkill.cooldownEnd(queen) == 0L);

        // let the performance play out its whole forty ticks
        NecromancyContractSkill.tick(queen, now + 40L + 1L);
        // tick was given a time one tick past the forty-tick performance (now + 41), so the pose,
        // the cooldown and the countdown must all have switched by here.
        expect(helper, "the pose ends with the ritual", !queen.m_21023_(HungryCraftEffects.CAST_POSE.get()));
        expect(helper, "the ritual starts the ten minutes", NecromancyContractSkill.cooldownEnd(queen) > now);
        expect(helper, "the queen wears the countdown of her squad",
                queen.m_21023_(HungryCraftEffects.NECROMANCY_COUNTDOWN.get()));

        // give the summoned squad two ticks to appear
        helper.m_177425_().m_177544_(2).m_177562_(() -> {
            List<ContractSkeletonEntity> squad = squadOf(helper, queen);
            // The count must be exactly four; an extra contract with her UUID within range fails
            // it as much as a missing one.
            expect(helper, "four contracts answer, found " + squad.size(), squad.size() == 4);
            expect(helper, "every one of them knows its queen", squad.stream()
                    .allMatch(body -> queen.m_20148_().equals(body.getQueenOwnerUUID())));
            expect(helper, "every one of them has the deadline of the summon", squad.stream()
                    .allMatch(body -> body.getExpiresAt() > now));
            expect(helper, "every one of them belongs to one squad", squad.stream()
                    .map(ContractSkeletonEntity::getSquadId).distinct().count() == 1);
            // clean up without a death event
            for (ContractSkeletonEntity body : squad) {
                body.m_146870_();
            }
        }).m_177543_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "necromancySummon", m_177042_ = TIMEOUT_TICKS)
    public static void ahitcallsitoff(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        QueenSkills.unlock(queen, QueenSkills.NECROMANCY_I);
        queen.m_36324_().m_38705_(20);
        long now = helper.m_177100_().m_46467_();

        expect(helper, "the ritual starts", NecromancyContractSkill.tryCast(queen));
        // The interrupt comes straight after the cast, before any tick, so the performance never
        // reaches its end.
        NecromancyContractSkill.interrupt(queen);
        expect(helper, "the pose ends", !queen.m_21023_(HungryCraftEffects.CAST_POSE.get()));
        // An interrupted ritual spends no cooldown and leaves nobody locked out.
        expect(helper, "no cooldown was spent", NecromancyContractSkill.cooldownEnd(queen) == 0L);
        // A refused second cast here would mean the interrupt left the queen locked out.
        expect(helper, "a second press starts again", NecromancyContractSkill.tryCast(queen));
        // This time the ritual plays out.
        NecromancyContractSkill.tick(queen, now + 40L + 1L);
        helper.m_177425_().m_177544_(2).m_177562_(() -> {
            // As in the first test, the bodies are removed without a death event.
            for (ContractSkeletonEntity body : squadOf(helper, queen)) {
                body.m_146870_();
            }
            NecromancyContractSkill.interrupt(queen);
        }).m_177543_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "necromancySummon", m_177042_ = TIMEOUT_TICKS)
    public static void thelastdeathreturnsthecooldown(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        QueenSkills.unlock(queen, QueenSkills.NECROMANCY_I);
        queen.m_36324_().m_38705_(20);
        long now = helper.m_177100_().m_46467_();

        expect(helper, "the ritual starts", NecromancyContractSkill.tryCast(queen));
        NecromancyContractSkill.tick(queen, now + 40L + 1L);
        expect(helper, "the ten minutes run", NecromancyContractSkill.cooldownEnd(queen) > now);

        helper.m_177425_().m_177544_(2).m_177562_(() -> {
            List<ContractSkeletonEntity> squad = squadOf(helper, queen);
            expect(helper, "four contracts answer, found " + squad.size(), squad.size() == 4);
            // They die one by one: the cooldown stays while any of the squad still stands.
            for (int index = 0; index < squad.size(); index++) {
                ContractSkeletonEntity body = squad.get(index);
                // A hit of 1000 takes each body down in one pass, so after pass k exactly k of the
                // four are dead when the cooldown is checked.
                body.m_6469_(helper.m_177100_().m_269111_().m_287172_(), 1000.0F);
                // With four bodies only index 3 is last: the first three passes expect the
                // cooldown still running, and the fourth expects it back at 0.
                boolean last = index == squad.size() - 1;
                expect(helper, last ? "the last death returns the cooldown" : "a squad with survivors keeps the cooldown",
                        last
                                ? NecromancyContractSkill.cooldownEnd(queen) == 0L
                                : NecromancyContractSkill.cooldownEnd(queen) > now);
            }
            // Checked after the loop: the countdown effect must be gone once all four are dead.
            expect(helper, "the countdown goes with the squad",
                    !queen.m_21023_(HungryCraftEffects.NECROMANCY_COUNTDOWN.get()));
        }).m_177543_();
    }

    private static ServerPlayer placeQueen(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = helper.m_177449_(QUEEN_POS);
        // A fresh random UUID per call gives every test its own queen, and squadOf filters by that
        // UUID, so contracts from another test never count here.
        ServerPlayer queen = FakePlayerFactory.get(level,
                new GameProfile(UUID.randomUUID(), "necromancy_contract_test"));
        // The queen stands in the middle of her block, +0.5 on x and z.
        queen.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        queen.m_143403_(GameType.SURVIVAL);
        queen.m_21008_(InteractionHand.MAIN_HAND,
                new ItemStack(HungryCraftItems.QUEEN_SCEPTER.get()));
        return queen;
    }

    /** Contracts near the queen that carry her UUID. */
    private static List<ContractSkeletonEntity> squadOf(GameTestHelper helper, ServerPlayer queen) {
        // Only contracts within 12 of the queen's box that carry her UUID count; one that lands
        // farther off makes the count come up short.
        return helper.m_177100_().m_6443_(ContractSkeletonEntity.class,
                queen.m_20191_().m_82400_(12.0),
                body -> queen.m_20148_().equals(body.getQueenOwnerUUID()));
    }

    private static void expect(GameTestHelper helper, String what, boolean condition) {
        // A true condition does nothing; only a false one reports, and the prefix marks it as
        // coming from the summon tests.
        if (!condition) {
            helper.m_177284_("NECROMANCY-SUMMON: " + what);
        }
    }
}
