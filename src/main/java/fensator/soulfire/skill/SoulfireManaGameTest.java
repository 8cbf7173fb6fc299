/*
 * Game tests that check how soul-fire skills pay their costs, either in the mana of the optional
 * Iron's Spellbooks integration or in food. Each test builds fresh fake players through player(),
 * which unlocks every active skill, fills food to 20 and sets mana to zero; fund() then sets a
 * known mana balance. The skills are cast, or SoulfireSkillCosts.tryPay is called directly, and
 * charged() and unchanged() compare the resulting mana and food with the expected values. One
 * build runs every test against whichever mana backend is present, so each expectation branches on
 * IronSpellbooksMana.installed().
 */
package fensator.soulfire.skill;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.StreamSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.ability.NecromancyContractSkill;
import fensator.ability.NecromancyContracts;
import fensator.ability.NecromancyStrikeSkill;
import fensator.compat.ironsspellbooks.IronSpellbooksMana;
import fensator.contract.ContractSkeletonEntity;
import fensator.player.QueenDataCapability;
import fensator.progression.QueenSkills;
import fensator.registry.HungryCraftItems;

/**
 * Integrated payment coverage for every current soul-fire active skill and the shared family rule.
 * The system property spiderqueen.mana.expect_iron chooses whether this run verifies native mana or compatibility fallback.
 */
@GameTestHolder("soulfire_mana")
@PrefixGameTestTemplate(false)
public final class SoulfireManaGameTest {
    /**
     * Listed in the same order as the costs array in the family payment test, which pairs each
     * skill with its base food price by index.
     */
    private static final List<ResourceLocation> ACTIVE = List.of(
            QueenSkills.SOULFIRE_BALL, QueenSkills.SOULFIRE_BLADE, QueenSkills.SOULFIRE_LONGSWORD,
            QueenSkills.SOULFIRE_STEED, QueenSkills.NECROMANCY_I, QueenSkills.NECROMANCY_II,
            QueenSkills.NECROMANCY_III, QueenSkills.NECROMANCY_IV);

    /**
     * Each call makes a new fake player under a random UUID, so a test that needs a clean cooldown
     * or an empty hand just asks for another one. The player stands centred on the block at
     * relative position (5, 2, 5) in survival mode.
     */
    private static net.minecraft.server.level.ServerPlayer player(GameTestHelper h) {
        String expected = System.getProperty("spiderqueen.mana.expect_iron");
        if (expected != null) {
            // When the property is set, the test fails unless the detected integration matches it.
            // This stops a run with the wrong profile from passing on the fallback path.
            h.m_246336_(IronSpellbooksMana.installed() == Boolean.parseBoolean(expected),
                    "test profile actually matches expected native Iron presence");
        }
        FakePlayer p = FakePlayerFactory.get(h.m_177100_(), new GameProfile(UUID.randomUUID(), "soulfire_mana"));
        BlockPos pos = h.m_177449_(new BlockPos(5, 2, 5));
        p.m_7678_(pos.m_123341_() + .5D, pos.m_123342_(), pos.m_123343_() + .5D, 0F, 0F);
        p.m_143403_(GameType.SURVIVAL);
        QueenDataCapability.setQueen(p, true);
        for (ResourceLocation id : ACTIVE) QueenSkills.unlock(p, id);
        p.m_36324_().m_38705_(20);
        // Starting at zero mana means a later cast can only draw on mana that the test funded on
        // purpose.
        fund(h, p, 0F);
        return p;
    }

    /**
     * When the integration is installed, a missing account fails the test instead of letting
     * payments quietly fall back to food. The balance is read back and must match within 0.001.
     */
    private static void fund(GameTestHelper h, net.minecraft.server.level.ServerPlayer p, float amount) {
        IronSpellbooksMana.Account account = IronSpellbooksMana.account(p);
        h.m_246336_(!IronSpellbooksMana.installed() || account != null, "installed native mana API is usable, not silently falling back");
        if (account != null) {
            account.setMana(amount);
            h.m_246336_(Math.abs(account.mana() - amount) < .001, "real Iron mana set for fixture");
        }
    }

    /**
     * Reads as zero when no account exists, which is why the expectations use 0F when the
     * integration is absent.
     */
    private static float mana(net.minecraft.server.level.ServerPlayer p) {
        IronSpellbooksMana.Account account = IronSpellbooksMana.account(p);
        return account == null ? 0F : account.mana();
    }

    /**
     * Asserts both resources at once: mana within 0.001 and food exactly.
     */
    private static void unchanged(GameTestHelper h, net.minecraft.server.level.ServerPlayer p, float mana, int food, String why) {
        h.m_246336_(Math.abs(mana(p) - mana) < .001 && p.m_36324_().m_38702_() == food, why);
    }

    /**
     * Assumes food was 20 before the charge. For a price of 4 food and 60 mana, the installed case
     * expects food 20 and mana 60 - 5*4 = 40, and the absent case expects food 16 and mana 0.
     */
    private static void charged(GameTestHelper h, net.minecraft.server.level.ServerPlayer p, int hunger, float initialMana) {
        h.m_246336_(p.m_36324_().m_38702_() == (IronSpellbooksMana.installed() ? 20 : 20 - hunger), "only chosen resource is charged");
        h.m_246336_(Math.abs(mana(p) - (IronSpellbooksMana.installed() ? initialMana - 5 * hunger : 0F)) < .001,
                "native mana cost is exactly five times hunger");
    }

    private static void cleanProjectiles(GameTestHelper h, Player owner) {
        // The entity view is copied into a list first, so the owner's projectiles are discarded
        // only after the iteration over the level is finished.
        for (Entity e : StreamSupport.stream(h.m_177100_().m_8583_().spliterator(), false).toList())
            if (e instanceof Projectile shot && shot.m_19749_() == owner) e.m_146870_();
    }

    @GameTest(m_177046_ = "soulfire_arena", m_177042_ = 100)
    public static void familyPaymentsPreferManaAtFiveTimesCostAndRefundExactlyOnce(GameTestHelper h) {
        var p = player(h);
        // The final skill has a price of zero, which checks that a FREE receipt is issued and that
        // neither resource moves.
        int[] costs = {2, 3, 4, 6, 4, 4, 4, 0};
        for (int i = 0; i < ACTIVE.size(); i++) {
            // Food and mana are reset on every iteration because the previous skill's refund is
            // what restored them, and that refund is exactly what is under test.
            p.m_36324_().m_38705_(20);
            fund(h, p, 60F);
            SoulfireSkillCosts.Payment receipt = SoulfireSkillCosts.tryPay(p, ACTIVE.get(i), costs[i]);
            h.m_246336_(receipt != null, "all eight active skills use shared payment");
            charged(h, p, costs[i], 60F);
            System.out.println("[SOULFIRE-MANA] iron=" + IronSpellbooksMana.installed() + " skill=" + ACTIVE.get(i)
                    + " baseHunger=" + costs[i] + " source=" + receipt.source() + " paid=" + receipt.amount()
                    + " remainingMana=" + mana(p) + " food=" + p.m_36324_().m_38702_());
            h.m_246336_(receipt.source() == (costs[i] == 0 ? SoulfireSkillCosts.Source.FREE
                    : IronSpellbooksMana.installed() ? SoulfireSkillCosts.Source.MANA : SoulfireSkillCosts.Source.HUNGER),
                    "correct receipt resource");
            // Calling refund a second time must have no effect. The unchanged check afterwards
            // would catch a doubled refund, for example food 24 or mana 80.
            receipt.refund();
            receipt.refund();
            unchanged(h, p, IronSpellbooksMana.installed() ? 60F : 0F, 20, "refund restores only the paid resource and never doubles");
        }
        h.m_177412_();
    }

    @GameTest(m_177046_ = "soulfire_arena", m_177042_ = 100)
    public static void insufficientManaFallsBackToWholeHungerWithoutPartialManaCharge(GameTestHelper h) {
        var p = player(h);
        // The longsword costs 4 food, or 20 mana. Ten mana is short, so the whole price is taken
        // from the 4 food, which leaves food at 0 and mana at 10.
        fund(h, p, 10F);
        p.m_36324_().m_38705_(4);
        SoulfireSkillHandler.castLongsword(p);
        h.m_246336_(p.m_21205_().m_150930_(HungryCraftItems.SOULFIRE_LONGSWORD.get()),
                "hunger fallback really creates longsword");
        unchanged(h, p, IronSpellbooksMana.installed() ? 10F : 0F, 0,
                "mana insufficient: retain all mana and pay exactly four hunger");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "soulfire_arena", m_177042_ = 100)
    public static void bothResourcesInsufficientDenyEffectAndDoNotStartCooldown(GameTestHelper h) {
        var p = player(h);
        // 10 mana < 20 and 3 food < 4, so the cast is refused.
        fund(h, p, 10F);
        p.m_36324_().m_38705_(3);
        SoulfireSkillHandler.castLongsword(p);
        h.m_246336_(p.m_21205_().m_41619_(), "three hunger cannot pay four-hunger sword");
        unchanged(h, p, IronSpellbooksMana.installed() ? 10F : 0F, 3, "failed sword changes neither resource");
        // The steed costs 6 food, or 30 mana. Both 29 mana and 5 food fall one short, and the test
        // also checks that no cooldown was started.
        fund(h, p, 29F);
        p.m_36324_().m_38705_(5);
        SoulfireSkillHandler.castSteed(p);
        h.m_246336_(!p.m_20159_() && SoulfireSkillHandler.steedCooldownRemaining(p, h.m_177100_().m_46467_()) == 0L,
                "failed mount creates no riding or cooldown");
        unchanged(h, p, IronSpellbooksMana.installed() ? 29F : 0F, 5,
                "neither partial mana nor partial hunger is consumed");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "soulfire_arena", m_177042_ = 100)
    public static void exactManaCanCastWithZeroFoodAndNoIronNeedsExactFood(GameTestHelper h) {
        var p = player(h);
        // Exactly 20 mana pays the whole longsword price, so with the integration the cast
        // succeeds at zero food. Without it, the zero food refuses the cast, and both cases end at
        // mana 0 and food 0.
        fund(h, p, 20F);
        p.m_36324_().m_38705_(0);
        SoulfireSkillHandler.castLongsword(p);
        h.m_246336_(p.m_21205_().m_150930_(HungryCraftItems.SOULFIRE_LONGSWORD.get())
                == IronSpellbooksMana.installed(), "zero-food cast depends on actual sufficient native mana");
        unchanged(h, p, 0F, 0, "exact twenty mana is consumed; absence of integration spends nothing");
        // The second player has zero mana even with the integration, so its 2-food fireball must
        // be paid from food, bringing it down to exactly 0.
        var q = player(h);
        q.m_36324_().m_38705_(2);
        SoulfireSkillHandler.castBall(q);
        h.m_246336_(q.m_36324_().m_38702_() == 0, "exact two hunger pays two-hunger ball; no obsolete greater-than-two floor");
        cleanProjectiles(h, q);
        h.m_177412_();
    }

    @GameTest(m_177046_ = "soulfire_arena", m_177042_ = 100)
    public static void ballBurstBladeLongswordAndMountUseTheirActualPrices(GameTestHelper h) {
        var p = player(h);
        fund(h, p, 60F); SoulfireSkillHandler.castBall(p); charged(h, p, 2, 60F);
        // With the burst skill unlocked, the same fireball cast costs 3 food instead of 2.
        fund(h, p, 60F); p.m_36324_().m_38705_(20); QueenSkills.unlock(p, QueenSkills.SOULFIRE_BURST);
        SoulfireSkillHandler.castBall(p); charged(h, p, 3, 60F);
        fund(h, p, 60F); p.m_36324_().m_38705_(20); SoulfireSkillHandler.castBlade(p); charged(h, p, 3, 60F); cleanProjectiles(h, p);
        // The longsword and the steed are cast by fresh players so that a sword already in hand or
        // a mount already ridden cannot block the cast.
        var sword = player(h); fund(h, sword, 60F); SoulfireSkillHandler.castLongsword(sword); charged(h, sword, 4, 60F);
        var rider = player(h); fund(h, rider, 60F); SoulfireSkillHandler.castSteed(rider);
        h.m_246336_(rider.m_20202_() instanceof SoulfireSteed, "actual mount exists");
        charged(h, rider, 6, 60F);
        // The rider is dismounted and the steed removed so that the mount does not outlive the
        // test.
        Entity mount = rider.m_20202_(); rider.m_8127_(); mount.m_146870_();
        h.m_177412_();
    }

    @GameTest(m_177046_ = "soulfire_arena", m_177042_ = 100)
    public static void otherSkillsNeverUseManaAndFamilyRuleIsNotAHardcodedActiveList(GameTestHelper h) {
        var p = player(h); fund(h, p, 60F);
        // A skill without the soul-fire tag is paid from food even with 60 mana available, which
        // takes food from 20 to 16.
        var other = SoulfireSkillCosts.tryPay(p, QueenSkills.QUEEN_SNIFF, 4);
        h.m_246336_(other != null && other.source() == SoulfireSkillCosts.Source.HUNGER, "non-soulfire skill always pays hunger");
        unchanged(h, p, IronSpellbooksMana.installed() ? 60F : 0F, 16, "unrelated skill cannot use native mana");
        other.refund();
        // Refunding the previous payment put food back to 20. A 7-food price that no cast uses
        // checks the tag rule: with the integration it takes 35 mana, leaving 25.
        var tagged = SoulfireSkillCosts.tryPay(p, QueenSkills.SOULFIRE_BURST, 7);
        h.m_246336_(tagged != null, "any tagged skill using shared path can supply its own future price");
        charged(h, p, 7, 60F);
        tagged.refund();
        h.m_177412_();
    }

    @GameTest(m_177046_ = "soulfire_arena", m_177042_ = 100)
    public static void ritualFailedSummonRefundsOriginalResourceButInterruptDoesNot(GameTestHelper h) {
        var p = player(h); fund(h, p, 40F);
        // Lifts the player 30 blocks above the height that the level reports, so the ritual has
        // nowhere to place its summons.
        p.m_6034_(p.m_20185_(), h.m_177100_().m_151558_() + 30, p.m_20189_());
        h.m_246336_(NecromancyContractSkill.tryCast(p), "ritual starts and charges resource");
        charged(h, p, 4, 40F);
        // Ticks the ritual at a game time 41 ticks ahead. The checks that follow expect the summon
        // to have failed and the payment to have come back in the resource it was made in.
        NecromancyContractSkill.tick(p, h.m_177100_().m_46467_() + 40L + 1L);
        unchanged(h, p, IronSpellbooksMana.installed() ? 40F : 0F, 20, "zero-spawn ritual refunds mana as mana or hunger as hunger");
        h.m_246336_(NecromancyContractSkill.cooldownRemaining(p, h.m_177100_().m_46467_()) == 0L, "failed summon does not start cooldown");
        // After the refund the player has 40 mana and 20 food again, so the retry is charged the
        // same way. interrupt must leave that second charge in place.
        h.m_246336_(NecromancyContractSkill.tryCast(p), "ritual can retry");
        NecromancyContractSkill.interrupt(p);
        charged(h, p, 4, 40F); // an interrupted ritual keeps its payment
        // Clears the player's ritual state so that nothing carries over after the test.
        NecromancyContractSkill.forget(p);
        h.m_177412_();
    }

    @GameTest(m_177046_ = "soulfire_arena", m_177042_ = 100)
    public static void necromancyStrikesRefundTheirOwnResourceWhenNoSafeSpawnExists(GameTestHelper h) {
        for (NecromancyContracts.SquadKind kind : NecromancyContracts.SquadKind.values()) {
            var p = player(h); fund(h, p, 40F);
            // Moves the player 100 blocks below the level's minimum height, so no strike kind can
            // find a valid spawn.
            p.m_6034_(p.m_20185_(), h.m_177100_().m_141937_() - 100, p.m_20189_());
            h.m_246336_(!NecromancyStrikeSkill.tryStrike(p, kind), "strike with no valid spawn fails: " + kind);
            unchanged(h, p, IronSpellbooksMana.installed() ? 40F : 0F, 20, "failed strike restores actual payment: " + kind);
            h.m_246336_(NecromancyContractSkill.cooldownRemaining(p, h.m_177100_().m_46467_()) == 0L,
                    "failed strike spends no cooldown");
        }
        h.m_177412_();
    }

    @GameTest(m_177046_ = "soulfire_arena", m_177042_ = 100)
    public static void successfulNecromancyStrikesChargeTwentyManaOrFourHunger(GameTestHelper h) {
        for (NecromancyContracts.SquadKind kind : NecromancyContracts.SquadKind.values()) {
            var p = player(h); fund(h, p, 40F); p.m_146926_(90F);
            h.m_246336_(NecromancyStrikeSkill.tryStrike(p, kind), "strike can summon on actual arena floor: " + kind);
            charged(h, p, 4, 40F);
            // Removes this player's skeletons within 25 blocks, together with anything they ride,
            // so that the units do not remain in the level when the next kind is tested.
            for (var unit : h.m_177100_().m_6443_(ContractSkeletonEntity.class,
                    p.m_20191_().m_82400_(25D), e -> p.m_20148_().equals(e.getQueenOwnerUUID()))) {
                if (unit.m_20202_() != null) unit.m_20202_().m_146870_();
                unit.m_146870_();
            }
        }
        h.m_177412_();
    }

    @GameTest(m_177046_ = "soulfire_arena", m_177042_ = 100)
    public static void canceledProjectileSpawnRefundsOnlyThePaidResource(GameTestHelper h) {
        var p = player(h); fund(h, p, 40F);
        // The listener cancels only fireballs owned by this player. A cancelled join should make
        // the cast refund its payment, leaving 40 mana or 20 food.
        Consumer<EntityJoinLevelEvent> veto = e -> {
            Entity entity = e.getEntity();
            if (entity instanceof SoulfireBallProjectile ball && ball.m_19749_() == p) e.setCanceled(true);
        };
        // The listener is added at highest priority and removed in finally, so it does not stay on
        // the bus for later tests even if an assertion throws.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, EntityJoinLevelEvent.class, veto);
        try {
            SoulfireSkillHandler.castBall(p);
            unchanged(h, p, IronSpellbooksMana.installed() ? 40F : 0F, 20, "canceled real entity spawn refunds exact payment");
        } finally {
            MinecraftForge.EVENT_BUS.unregister(veto);
        }
        h.m_177412_();
    }

    @GameTest(m_177046_ = "soulfire_arena", m_177042_ = 100)
    public static void cooldownDuplicateSwordAndCreativeKeepTheirOriginalResourceRules(GameTestHelper h) {
        // Mana and food are recorded after the first sword is paid. The second cast, made while
        // that sword exists, must not charge again.
        var p = player(h); fund(h, p, 60F); SoulfireSkillHandler.castLongsword(p);
        float m = mana(p); int food = p.m_36324_().m_38702_();
        SoulfireSkillHandler.castLongsword(p);
        unchanged(h, p, m, food, "duplicate sword costs no second resource");

        var q = player(h); fund(h, q, 60F); SoulfireSkillHandler.castSteed(q);
        // The rider is dismounted and the steed removed, so the next cast is refused only because
        // of the cooldown left by the first one.
        Entity mount = q.m_20202_(); q.m_8127_(); mount.m_146870_();
        m = mana(q); food = q.m_36324_().m_38702_();
        SoulfireSkillHandler.castSteed(q);
        unchanged(h, q, m, food, "cooldown refusal does not pay again");

        // A creative player with 40 mana and zero food still gets the sword, and neither resource
        // changes.
        var creative = player(h); fund(h, creative, 40F); creative.m_143403_(GameType.CREATIVE);
        creative.m_36324_().m_38705_(0); SoulfireSkillHandler.castLongsword(creative);
        h.m_246336_(creative.m_21205_().m_150930_(HungryCraftItems.SOULFIRE_LONGSWORD.get()),
                "creative still casts free");
        unchanged(h, creative, IronSpellbooksMana.installed() ? 40F : 0F, 0, "creative spends neither resource");
        h.m_177412_();
    }
}
