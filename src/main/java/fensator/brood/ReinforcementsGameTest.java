/*
 * Game tests that check the reinforcement rules on a matriarch, the chest entity linked to her and
 * infested iron golems inside the "knight_arena" structure. They cover base stats, the ability
 * cooldown and whether it survives a tag save and load, and the chest's timed lid and single hatch
 * of four imps. They also check that rank, target and owner pass to the brood, and that a wounded
 * golem survives a carrier-item round trip. The helpers matriarch, chest and imps all work from
 * the relative point (6,1,6): the mother and chest are placed there and imps are counted in a box
 * around it. Timed tests queue checks with m_177306_ and call m_177412_ in the last one. Read at
 * 20 per second, the numbers match the messages: 38 falls before the two-second hatch, 43 just
 * after it and 83 after four seconds.
 */
package fensator.brood;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.brood.ability.SpiderAbilityContext;
import fensator.registry.HungryCraftEntities;
import fensator.registry.HungryCraftItems;

/**
 * Server-side checks for the reinforcement rules.
 */
@GameTestHolder("reinforcements")
@PrefixGameTestTemplate(false)
public class ReinforcementsGameTest {
    /**
     * Places the matriarch at relative (6,1,6), gives her a random owner UUID, pins her with
     * holdAt at her own block position and adds her to the level, so the chest and imp helpers
     * share her point.
     */
    private static SpiderMatriarchEntity matriarch(GameTestHelper helper) {
        SpiderMatriarchEntity mother = HungryCraftEntities.SPIDER_MATRIARCH.get().m_20615_(helper.m_177100_());
        mother.m_146884_(helper.m_177227_(new Vec3(6.0D, 1.0D, 6.0D)));
        mother.setOwnerUUID(UUID.randomUUID());
        mother.m_8119_();
        mother.holdAt(mother.m_20183_());
        helper.m_177100_().m_7967_(mother);
        return mother;
    }

    /**
     * The chest sits on the mother's point and is linked to her by initialize(mother) before it is
     * added, so its brood can carry her rank and target, as the tests below check.
     */
    private static FunnyChestEntity chest(GameTestHelper helper, SpiderMatriarchEntity mother) {
        FunnyChestEntity chest = HungryCraftEntities.FUNNY_CHEST.get().m_20615_(helper.m_177100_());
        chest.m_146884_(helper.m_177227_(new Vec3(6.0D, 1.0D, 6.0D)));
        chest.initialize(mother);
        helper.m_177100_().m_7967_(chest);
        return chest;
    }

    /**
     * Finds every ImpSpiderEntity in the block box at (6,1,6) grown by 5 in each direction; brood
     * released away from that point would not be counted.
     */
    private static List<ImpSpiderEntity> imps(GameTestHelper helper) {
        return helper.m_177100_().m_45976_(
                ImpSpiderEntity.class,
                new AABB(helper.m_177449_(new BlockPos(6, 1, 6))).m_82400_(5.0D));
    }

    @GameTest(m_177046_ = "knight_arena", m_177042_ = 20, m_177043_ = "matriarchstatsandrealabilitycooldown")
    public static void matriarchStatsAndRealAbilityCooldown(GameTestHelper helper) {
        SpiderMatriarchEntity mother = matriarch(helper);
        // Expects 40 from m_21233_ and exactly 4 and 6 from the two attributes; a change to the
        // matriarch's attribute builder breaks this check.
        helper.m_246336_(
                mother.m_21233_() == 40.0F
                        && mother.m_21133_(Attributes.f_22284_) == 4.0D
                        && mother.m_21133_(Attributes.f_22281_) == 6.0D,
                "matriarch base stats");
        helper.m_246336_(
                Math.abs(mother.m_20205_() - 2.8D) < 0.01D
                        && Math.abs(mother.m_20206_() - 1.8D) < 0.01D,
                "double vanilla spider dimensions");
        // All three references are null and the ray kind is NONE, so the first cast must succeed
        // with no target at all.
        SpiderAbilityContext context = new SpiderAbilityContext(
                null, null, null, QueenCommandRay.Kind.NONE, 0.0D);
        helper.m_246336_(mother.tryActivateAbility(context), "first cast succeeds without ray target");
        // 48 * 1000 = 48000 ticks, which at 20 per second is the 2400 seconds in the message; the
        // same check also needs the second cast to return false.
        helper.m_246336_(mother.getAbilityCooldownRemaining() == 48 * 1000
                        && !mother.tryActivateAbility(context),
                "2400 second cooldown blocks second cast");
        // The tag written by m_7380_ is read into a fresh matriarch that was never added to the
        // level, so the 48000 remaining ticks can only come from the saved data.
        CompoundTag tag = new CompoundTag();
        mother.m_7380_(tag);
        SpiderMatriarchEntity restored = HungryCraftEntities.SPIDER_MATRIARCH.get().m_20615_(helper.m_177100_());
        restored.m_7378_(tag);
        helper.m_246336_(restored.getAbilityCooldownRemaining() == 48 * 1000, "cooldown survives reload");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "knight_arena", m_177042_ = 100, m_177043_ = "chestopensattwosecondsanddisappearsatfour")
    public static void chestOpensAtTwoSecondsAndDisappearsAtFour(GameTestHelper helper) {
        SpiderMatriarchEntity mother = matriarch(helper);
        mother.m_21557_(true);
        FunnyChestEntity chest = chest(helper, mother);
        helper.m_246336_(chest.m_21233_() == 15.0F, "chest is a 15-health living entity");
        // At 25 the lid must be partly open while nothing has hatched and no imp exists yet.
        helper.m_177306_(25L, () -> helper.m_246336_(
                chest.lidOpenness(0.0F) > 0.0F && !chest.hasHatched()
                        && imps(helper).isEmpty(), "lid opens after one second without spawning early"));
        // At 38 lidOpenness must already equal 1.0, still before the hatch.
        helper.m_177306_(38L, () -> helper.m_246336_(
                chest.lidOpenness(0.0F) == 1.0F && !chest.hasHatched()
                        && imps(helper).isEmpty(), "lid finishes opening before two-second hatch"));
        // At 43 the chest has hatched, the lid stays open and exactly four imps exist, each posted
        // in PATROL with an anchor set.
        helper.m_177306_(43L, () -> {
            helper.m_246336_(chest.hasHatched() && chest.lidOpenness(0.0F) > 0.0F
                    && imps(helper).size() == 4, "open and hatch exactly four");
            for (ImpSpiderEntity imp : imps(helper)) {
                helper.m_246336_(imp.getOrderMode() == SpiderOrderMode.PATROL
                        && imp.getOrderAnchor() != null, "idle brood remains at hatch location");
                imp.m_21557_(true);
            }
        });
        // At 83 the chest must be gone and the count still four, so expiry does not release a
        // second brood; the message reports removal, count and age to help diagnose a failure.
        helper.m_177306_(83L, () -> {
            helper.m_246336_(chest.m_213877_() && imps(helper).size() == 4,
                    "box expires without second brood: removed=" + chest.m_213877_()
                            + ", imps=" + imps(helper).size() + ", age=" + chest.age());
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "knight_arena", m_177042_ = 20, m_177043_ = "earlydeathhatchesonlyonceandkeepsrank")
    public static void earlyDeathHatchesOnlyOnceAndKeepsRank(GameTestHelper helper) {
        SpiderMatriarchEntity mother = matriarch(helper);
        // 240 kill experience is expected to make the mother ELITE, which the loop below checks on
        // each offspring.
        mother.addKillExperience(240);
        FunnyChestEntity chest = chest(helper, mother);
        // Lethal damage before the two-second hatch must remove the chest and release all four
        // imps in the same tick.
        chest.m_6469_(chest.m_269291_().m_287172_(), 1000.0F);
        helper.m_246336_(chest.m_213877_() && imps(helper).size() == 4,
                "early lethal damage hatches immediately");
        // A second m_6667_ call after removal must leave the count at four, so the hatch is
        // guarded by state rather than by the death path.
        chest.m_6667_(chest.m_269291_().m_287172_());
        helper.m_246336_(imps(helper).size() == 4, "repeated death cannot duplicate brood");
        for (ImpSpiderEntity imp : imps(helper)) {
            // An ELITE imp reports 20 from m_21233_ while getBaseHealth stays 10, so rank doubles
            // the maximum without changing the base value.
            helper.m_246336_(imp.getRank() == SpiderRank.ELITE && imp.m_21233_() == 20.0F
                    && imp.getBaseHealth() == 10, "offspring inherit rank but retain imp base health");
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "knight_arena", m_177042_ = 70, m_177043_ = "killingopenedchestdoesnotspawnagainafterreload")
    public static void killingOpenedChestDoesNotSpawnAgainAfterReload(GameTestHelper helper) {
        SpiderMatriarchEntity mother = matriarch(helper);
        mother.m_21557_(true);
        FunnyChestEntity chest = chest(helper, mother);
        // At 43 the chest has hatched; it is saved, discarded and rebuilt at the same position
        // from the tag.
        helper.m_177306_(43L, () -> {
            CompoundTag tag = new CompoundTag();
            chest.m_7380_(tag);
            chest.m_146870_();
            FunnyChestEntity restored = HungryCraftEntities.FUNNY_CHEST.get().m_20615_(helper.m_177100_());
            restored.m_146884_(chest.m_20182_());
            restored.m_7378_(tag);
            helper.m_177100_().m_7967_(restored);
            helper.m_246336_(restored.hasHatched(), "hatch flag survives reload");
            // Killing the reloaded chest must not add imps: the saved hatch flag is what stops a
            // second brood.
            restored.m_6469_(restored.m_269291_().m_287172_(), 1000.0F);
            helper.m_246336_(imps(helper).size() == 4,
                    "opened reloaded chest dies without duplicate brood");
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "knight_arena", m_177042_ = 20, m_177043_ = "chestbroodinheritscasttargetonlywhilemotherstillfights")
    public static void chestBroodInheritsCastTargetOnlyWhileMotherStillFights(GameTestHelper helper) {
        SpiderMatriarchEntity mother = matriarch(helper);
        Cow target = helper.m_177176_(EntityType.f_20557_, new BlockPos(11, 1, 6));
        target.m_21557_(true);
        // The mother's target is the cow at (11,1,6); hatching straight away by lethal damage must
        // give every imp that cow as its forced target.
        mother.m_6710_(target);
        FunnyChestEntity chest = chest(helper, mother);
        chest.m_6469_(chest.m_269291_().m_287172_(), 1000.0F);
        helper.m_246336_(imps(helper).size() == 4
                        && imps(helper).stream().allMatch(i -> i.getForcedTarget() == target),
                "live target inherited");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "knight_arena", m_177042_ = 20, m_177043_ = "deadmotherleavesbroodwaiting")
    public static void deadMotherLeavesBroodWaiting(GameTestHelper helper) {
        SpiderMatriarchEntity mother = matriarch(helper);
        Cow target = helper.m_177176_(EntityType.f_20557_, new BlockPos(11, 1, 6));
        mother.m_6710_(target);
        FunnyChestEntity chest = chest(helper, mother);
        // The mother is removed before the chest dies, so the brood must come out with no forced
        // target and in PATROL mode.
        mother.m_146870_();
        chest.m_6469_(chest.m_269291_().m_287172_(), 1000.0F);
        helper.m_246336_(imps(helper).size() == 4 && imps(helper).stream().allMatch(
                        i -> i.getForcedTarget() == null
                                && i.getOrderMode() == SpiderOrderMode.PATROL),
                "dead mother leaves independent posted soldiers");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "knight_arena", m_177042_ = 20, m_177043_ = "golemhasvanillastatsanddeathbrood")
    public static void golemHasVanillaStatsAndDeathBrood(GameTestHelper helper) {
        InfestedIronGolemEntity golem = HungryCraftEntities.INFESTED_IRON_GOLEM.get()
                .m_20615_(helper.m_177100_());
        golem.m_146884_(helper.m_177227_(new Vec3(6.0D, 1.0D, 6.0D)));
        helper.m_177100_().m_7967_(golem);
        // Expected values are 100 from m_21233_ and 15, 0.25 and 1.0 for the three attributes.
        helper.m_246336_(
                golem.m_21233_() == 100.0F && golem.m_21133_(Attributes.f_22281_) == 15.0D
                        && golem.m_21133_(Attributes.f_22279_) == 0.25D
                        && golem.m_21133_(Attributes.f_22278_) == 1.0D,
                "vanilla iron golem stats");
        golem.m_8107_();
        // 600 experience is expected to give ELITE, and the random owner makes the later owner
        // equality compare a real UUID.
        golem.addKillExperience(600);
        golem.setOwnerUUID(UUID.randomUUID());
        Cow target = helper.m_177176_(EntityType.f_20557_, new BlockPos(11, 1, 6));
        golem.setForcedTarget(target);
        // 10000 damage kills the golem; exactly three imps must appear, each ELITE, aimed at the
        // cow and sharing the golem's queen owner.
        golem.m_6469_(golem.m_269291_().m_287172_(), 10000.0F);
        helper.m_246336_(imps(helper).size() == 3, "golem death releases three imps");
        for (ImpSpiderEntity imp : imps(helper)) {
            helper.m_246336_(imp.getRank() == SpiderRank.ELITE
                            && imp.getForcedTarget() == target
                            && golem.getQueenOwnerUUID().equals(imp.getQueenOwnerUUID()),
                    "golem brood inherits rank, victim and owner");
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "knight_arena", m_177042_ = 20, m_177043_ = "golemcarrierkeepswoundsrankandcommandinterface")
    public static void golemCarrierKeepsWoundsRankAndCommandInterface(GameTestHelper helper) {
        InfestedIronGolemEntity golem = HungryCraftEntities.INFESTED_IRON_GOLEM.get()
                .m_20615_(helper.m_177100_());
        golem.m_146884_(helper.m_177227_(new Vec3(6.0D, 1.0D, 6.0D)));
        helper.m_177100_().m_7967_(golem);
        golem.m_8107_();
        golem.addKillExperience(600);
        // Health 150 is above the normal maximum of 100 and only fits because the elite rank gives
        // a 200 maximum.
        golem.m_21153_(150.0F);
        // The golem's data sits under "CarriedIronGolem" in the carrier stack's tag, and a fresh
        // golem loads it through m_20258_.
        ItemStack stack = SpiderCarrierItem.of(golem);
        InfestedIronGolemEntity restored = HungryCraftEntities.INFESTED_IRON_GOLEM.get()
                .m_20615_(helper.m_177100_());
        restored.m_20258_(stack.m_41783_().m_128469_("CarriedIronGolem"));
        helper.m_246336_(restored.getRank() == SpiderRank.ELITE
                        && restored.m_21233_() == 200.0F && restored.m_21223_() == 150.0F,
                "carrier preserves elite health above normal maximum");
        // Starting a move to a post must set isMovingToPost; finishing it and calling
        // freeAttackHere must leave FREE_ATTACK and no unit ability name.
        restored.setMoveTo(new BlockPos(9, 1, 9), 25);
        helper.m_246336_(restored.isMovingToPost(), "shared RTS move");
        restored.finishMoveToPost();
        restored.freeAttackHere();
        helper.m_246336_(restored.getOrderMode() == SpiderOrderMode.FREE_ATTACK
                        && restored.getUnitAbilityName() == null,
                "shared hunt, no active skill");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "knight_arena", m_177042_ = 30, m_177043_ = "golem_spawn_egg_and_pickup")
    public static void spawnEggPickupAndDeploymentUseRealPlayerInteractions(GameTestHelper helper) {
        ServerPlayer player = FakePlayerFactory.get(
                helper.m_177100_(), new GameProfile(UUID.randomUUID(), "BroodTester"));
        player.m_146884_(helper.m_177227_(new Vec3(2.0D, 1.0D, 2.0D)));
        // The fake player holds the spawn egg and uses it on the top face of the floor block
        // (6,0,6), as a real click would.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(
                HungryCraftItems.INFESTED_IRON_GOLEM_SPAWN_EGG.get()));
        BlockPos floor = helper.m_177449_(new BlockPos(6, 0, 6));
        BlockHitResult hit = new BlockHitResult(
                Vec3.m_82512_(floor), Direction.UP, floor, false);
        UseOnContext context = new UseOnContext(
                player, InteractionHand.MAIN_HAND, hit);
        helper.m_246336_(HungryCraftItems.INFESTED_IRON_GOLEM_SPAWN_EGG.get()
                        .m_6225_(context).m_19077_(),
                "egg places golem");
        List<InfestedIronGolemEntity> golems = helper.m_177100_().m_45976_(
                InfestedIronGolemEntity.class,
                new AABB(helper.m_177449_(new BlockPos(6, 1, 6))).m_82400_(4.0D));
        // Exactly one golem within 4 blocks of (6,1,6) must exist, owned by the player who used
        // the egg.
        helper.m_246336_(golems.size() == 1 && golems.get(0).isOwnedBy(player),
                "spawn egg assigns player ownership");
        InfestedIronGolemEntity golem = golems.get(0);
        golem.m_8107_();
        golem.addKillExperience(600);
        golem.m_21153_(150.0F);
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // With an empty main hand, interacting with the wounded elite golem must succeed and
        // remove it from the world.
        helper.m_246336_(golem.m_6071_(player, InteractionHand.MAIN_HAND)
                        .m_19077_() && golem.m_213877_(),
                "empty hand picks up golem");
        // Starting from the empty stack means a missing carrier fails the check below instead of
        // throwing.
        ItemStack carrier = ItemStack.f_41583_;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(HungryCraftItems.SPIDER_CARRIER.get())) {
                carrier = stack;
                break;
            }
        }
        helper.m_246336_(!carrier.m_41619_(), "pickup supplies carrier");
        player.m_21008_(InteractionHand.MAIN_HAND, carrier);
        BlockPos destination = helper.m_177449_(new BlockPos(10, 0, 10));
        UseOnContext deployment = new UseOnContext(
                player, InteractionHand.MAIN_HAND, new BlockHitResult(
                Vec3.m_82512_(destination), Direction.UP, destination, false));
        // Using the carrier on (10,0,10) must place one golem within 3 blocks that keeps the
        // owner, ELITE rank and 150 health, and must empty the carrier stack.
        helper.m_246336_(HungryCraftItems.SPIDER_CARRIER.get()
                        .m_6225_(deployment).m_19077_(),
                "carrier deploys on clear ground");
        List<InfestedIronGolemEntity> result = helper.m_177100_().m_45976_(
                InfestedIronGolemEntity.class,
                new AABB(destination).m_82400_(3.0D));
        helper.m_246336_(result.size() == 1 && result.get(0).isOwnedBy(player)
                        && result.get(0).getRank() == SpiderRank.ELITE
                        && result.get(0).m_21223_() == 150.0F,
                "real deployment keeps owner, rank and wounds");
        helper.m_246336_(carrier.m_41619_(), "deployment consumes filled carrier");
        helper.m_177412_();
    }
}
