/*
 * Runs server-side tests of the soul-bought skill tree against the tree the data pack loads. Each
 * test builds a queen player with fakePlayer, grants or revokes nodes, and checks that the
 * matching ability reacts. Nodes are granted in one of two ways: through the real purchase path,
 * which is buy and ProgressionService.unlockSkill behind a session opened by openCore, or directly
 * with QueenSkills.unlock and revoke. Where a revoke should end a stance charge, a beast form, a
 * held devour key or body armor, the test calls QueenSkills.refreshRuntime before checking. Every
 * check goes through expect, and every test that opens a core closes the session again before it
 * finishes.
 */
package fensator.progression;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.ability.QueenImmunity;
import fensator.ability.QueenPhysiology;
import fensator.ability.QueenSniff;
import fensator.attack.EmpoweredAttackHandler;
import fensator.beast.QueenBeastController;
import fensator.beast.QueenBeastState;
import fensator.brood.SpiderRewards;
import fensator.devour.DevourHandler;
import fensator.devour.DevourInput;
import fensator.movement.SimpleWallClimbController;
import fensator.player.QueenData;
import fensator.player.QueenDataCapability;
import fensator.registry.HungryCraftBlocks;
import fensator.registry.HungryCraftItems;
import fensator.soul.Souls;
import fensator.stomach.StomachCoreArmorPolicy;

/**
 * Game tests for the skill tree: what is bought with souls at the territory core, and that
 * everything it buys really works.
 *
 * <p>The tests lean on the tree the data pack actually loads instead of crafting one.</p>
 */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class SkillProgressionGameTest {

    private static final int TIMEOUT_TICKS = 40;

    /**
     * Relative position of the core. Before it is used with the level, the player or
     * ProgressionSessions, it is passed through helper.m_177449_; only helper.m_177245_ and
     * helper.m_177176_ take it as it is.
     */
    private static final BlockPos CORE_POS = new BlockPos(2, 1, 2);
    /**
     * Rolls per phase in the egg test. The with-node phases need at least one egg among these
     * rolls and the other phases need none, so a larger count makes a wrong failure of the
     * with-node phases less likely.
     */
    private static final int EGG_ROLLS = 256;

    /** One node of the official tree, with its required level and its price in souls. */
    private record Official(ResourceLocation id, int level, long cost) {}

    /** The nodes of the official tree that count for the legend. */
    private static final List<Official> OFFICIAL = List.of(
            new Official(QueenSkills.VISCERAL_ENHANCEMENT, 1, 250L),
            new Official(QueenSkills.QUEEN_STANCE, 5, 1000L),
            new Official(QueenSkills.CHITIN_SHELL, 13, 500L),
            new Official(QueenSkills.BROOD_QUEEN, 15, 1000L),
            new Official(QueenSkills.QUEEN_BEAST, 20, 1000L),
            new Official(QueenSkills.GIANT_DEVOUR, 20, 1500L),
            new Official(QueenSkills.VISCERAL_ENHANCEMENT_II, 20, 2000L),
            new Official(QueenSkills.QUEEN_SNIFF, 30, 2000L),
            new Official(QueenSkills.NECROMANCY_IV, 33, 3000L),
            new Official(QueenSkills.SOULFIRE_BALL, 20, 3000L),
            new Official(QueenSkills.SOULFIRE_BLADE, 30, 3500L),
            new Official(QueenSkills.SOULFIRE_BURST, 30, 3500L),
            new Official(QueenSkills.SOULFIRE_LONGSWORD, 35, 6000L),
            new Official(QueenSkills.SOULFIRE_STEED, 50, 500L),
            new Official(QueenSkills.FATES_EDGE, 40, 7000L),
            new Official(QueenSkills.NECROMANCY_I, 25, 3000L),
            new Official(QueenSkills.NECROMANCY_II, 30, 3000L),
            new Official(QueenSkills.NECROMANCY_III, 32, 3000L),
            new Official(QueenSkills.UNDEAD_ENHANCEMENT, 35, 4000L),
            new Official(QueenSkills.PURGATORY_FLAME, 45, 5000L),
            new Official(QueenSkills.UNDEAD_OVERLORD, 33, 1500L));

    /** A node of the tree that does not count for the completion of the legend. */
    private static final List<Official> NOT_COUNTING = List.of(
            new Official(QueenSkills.IMMORTAL_CONTRACT, 33, 3000L));

    /**
     * No instances are made: every test and helper is static.
     */
    private SkillProgressionGameTest() {}

    /**
     * Builds a queen in survival mode standing over the core position; the core block itself is
     * not placed here. Each call uses a fresh random UUID, so two calls with the same name still
     * get different profiles.
     */
    private static ServerPlayer fakePlayer(GameTestHelper helper, String name) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = helper.m_177449_(CORE_POS);
        ServerPlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), name));
        // The offsets of 0.5 on x and z centre her on the block, and the +1.0 on y puts her on top
        // of it.
        player.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_() + 1.0D, pos.m_123343_() + 0.5D, 0.0F, 0.0F);
        player.m_143403_(GameType.SURVIVAL);
        QueenDataCapability.setQueen(player, true);
        return player;
    }

    /** Places a territory core and opens a progression session for the player at it. */
    private static BlockPos openCore(GameTestHelper helper, ServerPlayer player) {
        // The block goes in before the session opens, so ProgressionSessions.open is handed a
        // position that already holds the territory core.
        helper.m_177245_(CORE_POS, HungryCraftBlocks.TERRITORY_CORE.get());
        BlockPos pos = helper.m_177449_(CORE_POS);
        // Repeats the placement done in fakePlayer, so a player who was moved since then stands on
        // the core again when the session opens.
        player.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_() + 1.0D, pos.m_123343_() + 0.5D, 0.0F, 0.0F);
        ProgressionSessions.open(player, pos);
        return pos;
    }

    /**
     * Ends the session by the value that player.m_20148_ returns; therulesofapurchase expects a
     * purchase made after this to be answered with DENIED.
     */
    private static void closeCore(ServerPlayer player) {
        ProgressionSessions.close(player.m_20148_());
    }

    /**
     * Hands the message, prefixed with SKILLS:, to helper.m_177284_ only when the condition is
     * false; a passing check does nothing at all.
     */
    private static void expect(GameTestHelper helper, String what, boolean condition) {
        if (!condition) {
            helper.m_177284_("SKILLS: " + what);
        }
    }

    /** The loaded node with the given id, or null if the tree holds none. */
    @Nullable
    private static SkillNodeDefinition node(ResourceLocation id) {
        // SkillNodes.find returns an Optional, and an absent node becomes null here, so callers
        // compare with null instead of unwrapping.
        return SkillNodes.find(id).orElse(null);
    }

    private static ProgressionFeedback buy(ServerPlayer player, BlockPos core, ResourceLocation skill) {
        // This is the real purchase call, and the tests compare its answer with
        // ProgressionFeedback values. QueenSkills.unlock is used elsewhere to grant a node
        // directly instead.
        return ProgressionService.unlockSkill(player, core, skill);
    }

    /** Counts the spider egg items lying within eight blocks of the position. */
    private static int countEggs(ServerLevel level, BlockPos pos) {
        // Matches each ItemEntity's stack against the spider egg with m_150930_ and counts
        // entities, not stack sizes, so one entity holding several eggs counts as one.
        return level.m_6443_(ItemEntity.class, new AABB(pos).m_82400_(8.0D),
                entity -> entity.m_32055_().m_150930_(HungryCraftItems.SPIDER_EGG.get())).size();
    }

    private static void clearEggs(ServerLevel level, BlockPos pos) {
        // Uses the same box and the same filter as countEggs, so whatever one counts the other
        // removes through m_146870_.
        for (ItemEntity egg : level.m_6443_(ItemEntity.class, new AABB(pos).m_82400_(8.0D),
                entity -> entity.m_32055_().m_150930_(HungryCraftItems.SPIDER_EGG.get()))) {
            egg.m_146870_();
        }
    }

    /**
     * Sums the stack sizes over every slot, so two eggs in one slot count as 2 and eggs spread
     * over several slots add up.
     */
    private static int countInInventory(ServerPlayer player, Item item) {
        int found = 0;
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (stack.m_150930_(item)) {
                found += stack.m_41613_();
            }
        }
        return found;
    }

    /**
     * A fresh player must own no node, both through QueenSkills.of and through the capability
     * data.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "skill_progression", m_177042_ = TIMEOUT_TICKS)
    public static void anewplayerownsnoSkill(GameTestHelper helper) {
        ServerPlayer player = fakePlayer(helper, "skills_new_player");

        expect(helper, "a player who never bought a node owns none", QueenSkills.of(player).isEmpty());
        // The orElse(false) makes missing capability data fail this check instead of passing it as
        // an empty set.
        expect(helper, "and her data holds an empty set", QueenDataCapability.get(player)
                .map(data -> data.unlockedSkills().isEmpty()).orElse(false));

        // An old save without the key starts out with an empty set.
        QueenData reloaded = new QueenData();
        // An empty CompoundTag holds no skill key at all, so deserializeNBT must fall back to an
        // empty set rather than leave the set unset.
        reloaded.deserializeNBT(new CompoundTag());
        expect(helper, "an old save file starts with no skill at all", reloaded.unlockedSkills().isEmpty());
        helper.m_177412_();
    }

    /**
     * The wall climb toggle is used directly with no node owned, and the tree is searched for the
     * two innate ids to show that neither one is there.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "skill_progression", m_177042_ = TIMEOUT_TICKS)
    public static void theinnateabilitiesareneverlocked(GameTestHelper helper) {
        ServerPlayer player = fakePlayer(helper, "skills_innate");

        // The wall climb is no node: it can be switched on without owning anything.
        expect(helper, "the wall climb mode of a queen without a single node starts switched off",
                !SimpleWallClimbController.isEnabled(player));
        SimpleWallClimbController.setEnabled(player, true);
        expect(helper, "and it can be switched on without owning anything",
                SimpleWallClimbController.isEnabled(player));

        // Neither the wall climb nor the web shot has a node in the tree.
        expect(helper, "the tree holds no node for the wall climb",
                node(ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "wall_crawl")) == null);
        expect(helper, "and none for the web shot either",
                node(ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "web_shot")) == null);
        // Puts the mode back into the switched-off state that the test started from.
        SimpleWallClimbController.setEnabled(player, false);
        helper.m_177412_();
    }

    /**
     * The node total must be 21 + 1 = 22 definitions, so an extra or a missing definition fails
     * even when every listed node matches its level and price.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "skill_progression", m_177042_ = TIMEOUT_TICKS)
    public static void thetreeholdsthenofficialnodes(GameTestHelper helper) {
        expect(helper, "the data pack loaded exactly the official nodes, found "
                        + SkillNodes.definitions().size(),
                SkillNodes.definitions().size() == OFFICIAL.size() + NOT_COUNTING.size());

        boolean complete = true;
        for (Official official : OFFICIAL) {
            SkillNodeDefinition definition = node(official.id());
            // A missing node gets one failed check, and its remaining checks are skipped because
            // they would read from null.
            if (definition == null) {
                expect(helper, "the node " + official.id() + " is loaded", false);
                complete = false;
                continue;
            }
            expect(helper, "the node " + official.id() + " asks for level " + official.level,
                    definition.requiredLevel() == official.level);
            expect(helper, "the node " + official.id() + " costs " + official.cost + " souls",
                    definition.soulCost() == official.cost);
            // Every counting node must be enabled and also marked requiredForLegend; either flag
            // alone fails the check.
            expect(helper, "the node " + official.id() + " is enabled and counts for the legend"
                            + " of a later round",
                    definition.enabled() && definition.requiredForLegend());
        }
        for (Official official : NOT_COUNTING) {
            SkillNodeDefinition definition = node(official.id());
            // The null checks keep a missing node to two failed checks instead of a
            // NullPointerException.
            expect(helper, "the node " + official.id() + " is loaded although it does not count",
                    definition != null);
            expect(helper, "the node " + official.id() + " is enabled but stays out of the legend",
                    definition != null && definition.enabled() && !definition.requiredForLegend());
        }

        // The soul fire stone is a root; the blade hangs off it.
        SkillNodeDefinition soulfireBlade = node(QueenSkills.SOULFIRE_BLADE);
        SkillNodeDefinition soulfireBurst = node(QueenSkills.SOULFIRE_BURST);
        // The parents are tested with contains, so more parents on the blade would still pass; the
        // stone, by contrast, must have an empty parent list.
        expect(helper, "the soul fire blade needs the soul fire stone first",
                soulfireBlade != null && soulfireBlade.parents().contains(QueenSkills.SOULFIRE_BALL));
        expect(helper, "the soul fire stone has no prerequisite of its own",
                node(QueenSkills.SOULFIRE_BALL) != null
                        && node(QueenSkills.SOULFIRE_BALL).parents().isEmpty());

        // The burst is opened by the stone and is a passive without a key.
        expect(helper, "the soul fire burst needs the stone as well: it is what the burst is made of",
                soulfireBurst != null && soulfireBurst.parents().contains(QueenSkills.SOULFIRE_BALL));
        expect(helper, "the soul fire burst is a passive and has no key",
                soulfireBurst != null && soulfireBurst.inputHint() == SkillNodeDefinition.InputHint.NONE);

        // The second visceral enhancement hangs off the first one, the beast form and the devour.
        SkillNodeDefinition visceralTwo = node(QueenSkills.VISCERAL_ENHANCEMENT_II);
        // Checking the size of 3 as well as the three contains calls means a fourth parent fails
        // too, not only a missing one.
        expect(helper, "the second visceral enhancement needs all three of its prerequisites",
                visceralTwo != null && visceralTwo.parents().size() == 3
                        && visceralTwo.parents().contains(QueenSkills.QUEEN_BEAST)
                        && visceralTwo.parents().contains(QueenSkills.GIANT_DEVOUR)
                        && visceralTwo.parents().contains(QueenSkills.VISCERAL_ENHANCEMENT));

        // The devour hangs off the beast form.
        expect(helper, "the devour hangs off the form of the beast",
                node(QueenSkills.GIANT_DEVOUR) != null
                        && node(QueenSkills.GIANT_DEVOUR).parents().contains(QueenSkills.QUEEN_BEAST));

        // Owning every counting node completes only the skill half of the legend; the level half is missing.
        ServerPlayer player = fakePlayer(helper, "skills_legend_ready");
        expect(helper, "a queen without a single node has not completed the tree",
                !SkillNodes.allRequiredForLegendUnlocked(player));
        expect(helper, "and the legendary system of this round stays locked",
                !LegendaryProgression.isEligible(player));

        // Only the OFFICIAL nodes are granted and IMMORTAL_CONTRACT stays unowned, so
        // allRequiredForLegendUnlocked must hold without it.
        for (Official official : OFFICIAL) {
            QueenSkills.unlock(player, official.id());
        }
        expect(helper, "with every node that counts the skill half of the completion is done",
                SkillNodes.allRequiredForLegendUnlocked(player));
        expect(helper, "and the level half is still missing, so the legend stays out of reach",
                !LegendaryProgression.isEligible(player));
        if (complete) {
            helper.m_177412_();
            return;
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "skill_progression", m_177042_ = TIMEOUT_TICKS)
    public static void thevisceralimmunityisbought(GameTestHelper helper) {
        ServerPlayer player = fakePlayer(helper, "skills_immunity");

        // Without the node poison and hunger still reach her; the darkness immunity stays, node or not.
        expect(helper, "a queen without the node is not immune to poison",
                !QueenImmunity.isImmune(player, MobEffects.f_19614_));
        expect(helper, "and not immune to the status effect of hunger either",
                !QueenImmunity.isImmune(player, MobEffects.f_19612_));
        expect(helper, "the darkness a bright light causes stays a part of her body, node or not",
                QueenImmunity.isImmune(player, MobEffects.f_216964_));

        // Adding the effects before the node shows they do land normally, so their later absence
        // is owed to the node and not to the effect call.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 100));
        expect(helper, "a poison really lands on a queen without the node",
                player.m_21023_(MobEffects.f_19614_));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 100));
        expect(helper, "and so does a status effect of hunger",
                player.m_21023_(MobEffects.f_19612_));

        QueenSkills.unlock(player, QueenSkills.VISCERAL_ENHANCEMENT);
        expect(helper, "the node makes her immune to both",
                QueenImmunity.isImmune(player, MobEffects.f_19614_)
                        && QueenImmunity.isImmune(player, MobEffects.f_19612_));

        // Clearing removes the effects already on her, and new ones do not land.
        QueenImmunity.clearManagedEffects(player);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 100));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 100));
        expect(helper, "an old poison is gone and a new one never lands",
                !player.m_21023_(MobEffects.f_19614_));
        expect(helper, "the same for the status effect of hunger",
                !player.m_21023_(MobEffects.f_19612_));

        // The food bar is left untouched.
        player.m_36324_().m_38705_(17);
        QueenImmunity.clearManagedEffects(player);
        expect(helper, "the hunger bar of the queen is not what this node is about",
                player.m_36324_().m_38702_() == 17);
        helper.m_177412_();
    }

    /**
     * Hunger starts at 20 so that one test can see both cases: a refused tryArm leaves exactly 20,
     * and an armed one leaves less than 20.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "skill_progression", m_177042_ = TIMEOUT_TICKS)
    public static void theempoweredattackisbought(GameTestHelper helper) {
        ServerPlayer player = fakePlayer(helper, "skills_stance");
        player.m_36324_().m_38705_(20);

        // Without the node the request costs nothing and arms nothing.
        EmpoweredAttackHandler.tryArm(player);
        expect(helper, "a queen without the stance arms nothing", !EmpoweredAttackHandler.isArmed(player));
        expect(helper, "and the request cost her no hunger", player.m_36324_().m_38702_() == 20);

        QueenSkills.unlock(player, QueenSkills.QUEEN_STANCE);
        EmpoweredAttackHandler.tryArm(player);
        expect(helper, "with the stance the strike is armed", EmpoweredAttackHandler.isArmed(player));
        expect(helper, "and it was paid for out of the hunger bar",
                player.m_36324_().m_38702_() < 20);

        // Revoking the node drops the charge as well.
        QueenSkills.revoke(player, QueenSkills.QUEEN_STANCE);
        // isArmed is read only after both the revoke and refreshRuntime have run.
        QueenSkills.refreshRuntime(player);
        expect(helper, "a charge of a revoked stance is worth nothing",
                !EmpoweredAttackHandler.isArmed(player));
        expect(helper, "and the node is really gone", !QueenSkills.has(player, QueenSkills.QUEEN_STANCE));
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "skill_progression", m_177042_ = TIMEOUT_TICKS)
    public static void thechitinshellholdsthearmor(GameTestHelper helper) {
        ServerPlayer player = fakePlayer(helper, "skills_chitin");

        QueenPhysiology.updateArmor(player);
        expect(helper, "without the node the body has no plating of its own",
                player.m_21230_() == 0);

        QueenSkills.unlock(player, QueenSkills.CHITIN_SHELL);
        QueenSkills.refreshRuntime(player);
        expect(helper, "with the node the seven points of leather are there",
                player.m_21230_() == 7);

        // The visceral armor is inner armor and adds nothing to the outer plating.
        QueenSkills.unlock(player, QueenSkills.VISCERAL_ENHANCEMENT_II);
        QueenSkills.refreshRuntime(player);
        expect(helper, "the visceral armor never shows up as outer armor", player.m_21230_() == 7);

        QueenSkills.revoke(player, QueenSkills.CHITIN_SHELL);
        QueenSkills.refreshRuntime(player);
        expect(helper, "taking the node back takes the outer plating with it", player.m_21230_() == 0);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "skill_progression", m_177042_ = TIMEOUT_TICKS)
    public static void theeggneedsabroodqueen(GameTestHelper helper) {
        ServerPlayer player = fakePlayer(helper, "skills_brood_egg");
        ServerLevel level = helper.m_177100_();
        BlockPos pos = helper.m_177449_(CORE_POS).m_7494_();
        Vec3 spot = Vec3.m_82512_(pos);
        // Clears eggs left over from earlier, so stray items cannot break the first zero-egg
        // check.
        clearEggs(level, pos);

        // Without the brood queen no egg drops.
        for (int roll = 0; roll < EGG_ROLLS; roll++) {
            SpiderRewards.grant(level, spot, 0, player);
        }
        expect(helper, "a queen without the brood queen lays no egg in " + EGG_ROLLS + " meals",
                countEggs(level, pos) == 0);
        // Clearing between the phases makes each count see only the eggs from its own rolls.
        clearEggs(level, pos);

        // The probe rolls without a node, to show the reward itself really drops eggs.
        for (int roll = 0; roll < EGG_ROLLS; roll++) {
            // grantForProbe takes no player, so a positive count here shows the reward can drop
            // eggs at all. This is why the zero counts can be put down to the missing node and not
            // to an empty reward.
            SpiderRewards.grantForProbe(level, spot, 0);
        }
        expect(helper, "the probe of the rate really rolls the reward, eggs found "
                        + countEggs(level, pos),
                countEggs(level, pos) > 0);
        clearEggs(level, pos);

        // With the brood queen the same rolls lay eggs.
        QueenSkills.unlock(player, QueenSkills.BROOD_QUEEN);
        for (int roll = 0; roll < EGG_ROLLS; roll++) {
            SpiderRewards.grant(level, spot, 0, player);
        }
        expect(helper, "a brood queen really lays eggs, found " + countEggs(level, pos),
                countEggs(level, pos) > 0);
        clearEggs(level, pos);

        // A revoked queen lays nothing again.
        QueenSkills.revoke(player, QueenSkills.BROOD_QUEEN);
        for (int roll = 0; roll < EGG_ROLLS; roll++) {
            SpiderRewards.grant(level, spot, 0, player);
        }
        expect(helper, "a queen whose node was taken back lays nothing again",
                countEggs(level, pos) == 0);
        clearEggs(level, pos);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "skill_progression", m_177042_ = TIMEOUT_TICKS)
    public static void thespidereggoftheshopneedsabroodqueen(GameTestHelper helper) {
        ServerPlayer player = fakePlayer(helper, "skills_shop_brood");
        BlockPos core = openCore(helper, player);
        ResourceLocation product = ResourceLocation.fromNamespaceAndPath(
                "spiderqueen_hungrycraft", "spider_egg");
        Souls.setSouls(player, 1000L);

        // Without the node the product is neither listed nor purchasable by a forged request.
        expect(helper, "a queen without the brood queen does not even see the product",
                !ProgressionSnapshot.of(player, core).shop().stream()
                        .anyMatch(entry -> entry.id().equals(product)));
        // The product is missing from the snapshot and must also be refused when it is bought
        // directly by id; the expected answer is UNKNOWN_PRODUCT, and both the soul total and the
        // inventory must stay unchanged.
        expect(helper, "and a forged purchase of it is refused",
                SoulShopService.purchase(player, core, product) == ProgressionFeedback.UNKNOWN_PRODUCT);
        expect(helper, "it cost her not one soul", Souls.getSouls(player) == 1000L);
        expect(helper, "and she holds no egg", countInInventory(player,
                HungryCraftItems.SPIDER_EGG.get()) == 0);

        // The node makes the product appear and deliver.
        QueenSkills.unlock(player, QueenSkills.BROOD_QUEEN);
        expect(helper, "with the node the product really appears in her shop",
                ProgressionSnapshot.of(player, core).shop().stream()
                        .anyMatch(entry -> entry.id().equals(product)));
        expect(helper, "the purchase is accepted",
                SoulShopService.purchase(player, core, product) == ProgressionFeedback.PURCHASE_OK);
        expect(helper, "it still costs a hundred souls", Souls.getSouls(player) == 900L);
        expect(helper, "and she really holds the egg", countInInventory(player,
                HungryCraftItems.SPIDER_EGG.get()) == 1);

        // Revoking the node hides the product again; the bought egg stays.
        QueenSkills.revoke(player, QueenSkills.BROOD_QUEEN);
        expect(helper, "a revoked brood queen does not see the product again",
                !ProgressionSnapshot.of(player, core).shop().stream()
                        .anyMatch(entry -> entry.id().equals(product)));
        expect(helper, "and the egg she already bought stays hers", countInInventory(player,
                HungryCraftItems.SPIDER_EGG.get()) == 1);
        closeCore(player);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "skill_progression", m_177042_ = TIMEOUT_TICKS)
    public static void thebeastformisbought(GameTestHelper helper) {
        ServerPlayer player = fakePlayer(helper, "skills_beast");
        QueenBeastState state = QueenBeastState.of(player).orElse(null);
        expect(helper, "the beast state of a player is there", state != null);
        // Without a beast state nothing else here can be checked, so the test finishes right after
        // its one failed check.
        if (state == null) {
            helper.m_177412_();
            return;
        }
        // The hunger value is set to 20 before any press, so an attempt to transform does not
        // start with an unset hunger bar.
        player.m_36324_().m_38705_(20);

        // Without the node the taps are not counted at all.
        for (int tap = 0; tap < 3; tap++) {
            QueenBeastController.onTransformKeyPressed(player);
        }
        expect(helper, "a queen without the node does not transform", !QueenBeastState.isTransformed(player));
        expect(helper, "and not a single tap was counted", state.getTransformTapCount() == 0);

        QueenSkills.unlock(player, QueenSkills.QUEEN_BEAST);
        for (int tap = 0; tap < 3; tap++) {
            QueenBeastController.onTransformKeyPressed(player);
        }
        expect(helper, "with the node three taps turn her into the beast",
                QueenBeastState.isTransformed(player));
        expect(helper, "and the taps are spent with the transformation", state.getTransformTapCount() == 0);

        // A single press leaves the form.
        QueenBeastController.onTransformKeyPressed(player);
        expect(helper, "one press leaves the form again", !QueenBeastState.isTransformed(player));

        for (int tap = 0; tap < 3; tap++) {
            QueenBeastController.onTransformKeyPressed(player);
        }
        expect(helper, "she is a beast again", QueenBeastState.isTransformed(player));

        // Revoking the node ends the form at once.
        QueenSkills.revoke(player, QueenSkills.QUEEN_BEAST);
        // The form must be gone once refreshRuntime has run after the revoke, with no key press
        // needed.
        QueenSkills.refreshRuntime(player);
        expect(helper, "losing the node ends the form at once", !QueenBeastState.isTransformed(player));
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "skill_progression", m_177042_ = TIMEOUT_TICKS)
    public static void thedevourisbought(GameTestHelper helper) {
        ServerPlayer player = fakePlayer(helper, "skills_devour");
        QueenBeastState state = QueenBeastState.of(player).orElse(null);
        expect(helper, "the beast state of a player is there", state != null);
        if (state == null) {
            helper.m_177412_();
            return;
        }
        QueenSkills.unlock(player, QueenSkills.QUEEN_BEAST);
        player.m_36324_().m_38705_(20);
        for (int tap = 0; tap < 3; tap++) {
            QueenBeastController.onTransformKeyPressed(player);
        }
        expect(helper, "the beast form of this test was entered", QueenBeastState.isTransformed(player));

        // Without the devour node a press is not even remembered.
        DevourInput.onPress(player);
        expect(helper, "a beast without the throat does not remember a press", !state.isDevourPressed());
        DevourInput.onRelease(player);
        DevourInput.tick(player);
        // tryDevour returns a count, and 0 means nothing was swallowed.
        expect(helper, "and it swallows nothing", DevourHandler.tryDevour(player) == 0);
        expect(helper, "and it still remembers nothing afterwards", !state.isDevourPressed());

        // With the node the same press is remembered.
        QueenSkills.unlock(player, QueenSkills.GIANT_DEVOUR);
        DevourInput.onPress(player);
        expect(helper, "with the node the very same press is remembered", state.isDevourPressed());
        // Clears the press remembered above, so the revoke check that follows sees only the next
        // press.
        DevourInput.clear(player);

        // Revoking the node forgets a held key at once.
        DevourInput.onPress(player);
        QueenSkills.revoke(player, QueenSkills.GIANT_DEVOUR);
        QueenSkills.refreshRuntime(player);
        expect(helper, "losing the node forgets a half pressed key at once", !state.isDevourPressed());
        // Forces her out of the form with RECONCILE and clears the devour input, so the player is
        // left neither transformed nor holding a press.
        QueenBeastController.forceUntransform(player, QueenBeastController.RevertCause.RECONCILE);
        DevourInput.clear(player);
        helper.m_177412_();
    }

    /**
     * The second visceral enhancement needs the first one, the beast form and the devour: all three.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "skill_progression", m_177042_ = TIMEOUT_TICKS)
    public static void thevisceraltwoneedsallthreeparents(GameTestHelper helper) {
        ServerPlayer player = fakePlayer(helper, "skills_visceral_two");
        BlockPos core = openCore(helper, player);
        // Level 20 equals the node's required level, and 10000 souls cover its price of 2000 five
        // times over, so only missing parents can cause the SKILL_LOCKED answers here.
        QueenLevels.setLevel(player, 20);
        Souls.setSouls(player, 10000L);

        expect(helper, "with no prerequisite at all it can not be bought",
                buy(player, core, QueenSkills.VISCERAL_ENHANCEMENT_II) == ProgressionFeedback.SKILL_LOCKED);
        expect(helper, "and nothing was spent", Souls.getSouls(player) == 10000L);

        // The parents are granted directly, so their own prices never come out of the 10000.
        QueenSkills.unlock(player, QueenSkills.QUEEN_BEAST);
        QueenSkills.unlock(player, QueenSkills.GIANT_DEVOUR);
        expect(helper, "two of the three prerequisites are still not enough",
                buy(player, core, QueenSkills.VISCERAL_ENHANCEMENT_II) == ProgressionFeedback.SKILL_LOCKED);
        expect(helper, "and still nothing was spent", Souls.getSouls(player) == 10000L);

        QueenSkills.unlock(player, QueenSkills.VISCERAL_ENHANCEMENT);
        expect(helper, "with all three of them, the level and the souls it is bought",
                buy(player, core, QueenSkills.VISCERAL_ENHANCEMENT_II) == ProgressionFeedback.SKILL_OK);
        // 10000 − 2000 = 8000, so no soul was taken by the two refused attempts.
        expect(helper, "it cost exactly its price", Souls.getSouls(player) == 8000L);
        expect(helper, "and she really owns it", QueenSkills.has(player, QueenSkills.VISCERAL_ENHANCEMENT_II));
        closeCore(player);
        helper.m_177412_();
    }

    /**
     * The visceral armor is granted by its own node, and leaves the outer armor of the body untouched.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "skill_progression", m_177042_ = TIMEOUT_TICKS)
    public static void thevisceralarmorisbought(GameTestHelper helper) {
        ServerPlayer player = fakePlayer(helper, "skills_visceral_armor");

        expect(helper, "without the node the wall of her stomach has no inner armor at all",
                StomachCoreArmorPolicy.visceralArmorOf(player) == 0.0);

        // The expected inner armor is 15.0, while the value read through m_21230_ must stay 0.
        QueenSkills.unlock(player, QueenSkills.VISCERAL_ENHANCEMENT_II);
        expect(helper, "with the node it is the iron worth of the default",
                StomachCoreArmorPolicy.visceralArmorOf(player) == 15.0);
        expect(helper, "and the outer armor of her body is untouched by it",
                player.m_21230_() == 0);

        // Unlike the chitin test, no refreshRuntime call follows this revoke; visceralArmorOf must
        // read 0.0 right away.
        QueenSkills.revoke(player, QueenSkills.VISCERAL_ENHANCEMENT_II);
        expect(helper, "taking the node back takes the inner armor with it",
                StomachCoreArmorPolicy.visceralArmorOf(player) == 0.0);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "skill_progression", m_177042_ = TIMEOUT_TICKS)
    public static void thesniffisbought(GameTestHelper helper) {
        ServerPlayer player = fakePlayer(helper, "skills_sniff");
        // A creature spawned at the core position is the target whose f_19619_ effect shows
        // whether the sniff reached it.
        LivingEntity prey = helper.m_177176_(EntityType.f_20555_, CORE_POS);
        player.m_36324_().m_38705_(20);

        // Hunger starts at 20: a cast without the node must leave 20, and a cast with it must
        // leave 15, a cost of 5.
        QueenSniff.cast(player);
        expect(helper, "a queen without the node pays nothing for a sniff",
                player.m_36324_().m_38702_() == 20);
        expect(helper, "and nothing around her is outlined",
                !prey.m_21023_(MobEffects.f_19619_));

        QueenSkills.unlock(player, QueenSkills.QUEEN_SNIFF);
        QueenSniff.cast(player);
        expect(helper, "with the node the sniff costs its hunger",
                player.m_36324_().m_38702_() == 15);
        expect(helper, "and the creature beside her wears the outline",
                prey.m_21023_(MobEffects.f_19619_));
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "skill_progression", m_177042_ = TIMEOUT_TICKS)
    public static void therulesofapurchase(GameTestHelper helper) {
        ServerPlayer player = fakePlayer(helper, "skills_purchase_rules");
        BlockPos core = openCore(helper, player);
        // Level 4 is one below the stance's required 5, so this purchase must fail on the level
        // even with 10000 souls.
        QueenLevels.setLevel(player, 4);
        Souls.setSouls(player, 10000L);

        // Below the required level the node stays locked, whatever the souls.
        expect(helper, "a node above her level can not be bought even with all the souls in the world",
                buy(player, core, QueenSkills.QUEEN_STANCE) == ProgressionFeedback.SKILL_LOCKED);
        expect(helper, "and it cost nothing", Souls.getSouls(player) == 10000L);

        // Level 10 meets the requirement and 999 is one soul short of the 1000 price, so this
        // purchase fails on the souls alone.
        QueenLevels.setLevel(player, 10);
        Souls.setSouls(player, 999L);
        expect(helper, "a node she can not pay for is refused for the souls",
                buy(player, core, QueenSkills.QUEEN_STANCE) == ProgressionFeedback.INSUFFICIENT_SOULS);
        expect(helper, "and not one soul was taken", Souls.getSouls(player) == 999L);
        expect(helper, "and the node is still not hers", !QueenSkills.has(player, QueenSkills.QUEEN_STANCE));

        // 2500 − 1000 = 1500 souls are left after the purchase.
        Souls.setSouls(player, 2500L);
        expect(helper, "the request is answered with the bought node",
                buy(player, core, QueenSkills.QUEEN_STANCE) == ProgressionFeedback.SKILL_OK);
        expect(helper, "and it cost exactly its price", Souls.getSouls(player) == 1500L);

        // The repeated purchase must answer ALREADY_UNLOCKED and leave the 1500 untouched, so
        // owning a node is not charged twice.
        expect(helper, "a second request is answered as already owned",
                buy(player, core, QueenSkills.QUEEN_STANCE) == ProgressionFeedback.ALREADY_UNLOCKED);
        expect(helper, "and it did not cost a second soul", Souls.getSouls(player) == 1500L);

        // An id that the tree lacks gives UNKNOWN_SKILL while the session is still open.
        expect(helper, "a node that no data pack declares is refused",
                buy(player, core, ResourceLocation.fromNamespaceAndPath(
                        "spiderqueen_hungrycraft", "no_such_skill")) == ProgressionFeedback.UNKNOWN_SKILL);

        closeCore(player);
        // CHITIN_SHELL requires level 13 and she is at 10, so the test expects the missing session
        // to be answered with DENIED ahead of the level shortfall.
        expect(helper, "a request without an open core is refused",
                buy(player, core, QueenSkills.CHITIN_SHELL) == ProgressionFeedback.DENIED);
        expect(helper, "and it did not cost anything either", Souls.getSouls(player) == 1500L);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "skill_progression", m_177042_ = TIMEOUT_TICKS)
    public static void aboughtnodesurvivesthesave(GameTestHelper helper) {
        ServerPlayer player = fakePlayer(helper, "skills_persistence");
        BlockPos core = openCore(helper, player);
        // Level 30 meets both the stance at 5 and the sniff at 30; 5000 − 1000 − 2000 = 2000 souls
        // are left.
        QueenLevels.setLevel(player, 30);
        Souls.setSouls(player, 5000L);

        expect(helper, "the stance is bought",
                buy(player, core, QueenSkills.QUEEN_STANCE) == ProgressionFeedback.SKILL_OK);
        expect(helper, "the sniff is bought",
                buy(player, core, QueenSkills.QUEEN_SNIFF) == ProgressionFeedback.SKILL_OK);
        expect(helper, "and they cost what they cost", Souls.getSouls(player) == 2000L);

        // Round trip through the save data, and a copy into a rebuilt player's data.
        CompoundTag saved = QueenDataCapability.get(player)
                .map(QueenData::serializeNBT).orElseGet(CompoundTag::new);
        QueenData reloaded = new QueenData();
        reloaded.deserializeNBT(saved);
        expect(helper, "both nodes are written to the save file and read back",
                reloaded.isSkillUnlocked(QueenSkills.QUEEN_STANCE)
                        && reloaded.isSkillUnlocked(QueenSkills.QUEEN_SNIFF));

        QueenData clone = new QueenData();
        // copyFrom is checked on its own, apart from the tag round trip, with a fresh QueenData
        // that receives the live data.
        QueenDataCapability.get(player).ifPresent(data -> clone.copyFrom(data));
        expect(helper, "a rebuilt player keeps her nodes",
                clone.isSkillUnlocked(QueenSkills.QUEEN_STANCE)
                        && clone.isSkillUnlocked(QueenSkills.QUEEN_SNIFF));

        // Revoking the stance takes the charge with it, not only the node.
        player.m_36324_().m_38705_(20);
        EmpoweredAttackHandler.tryArm(player);
        expect(helper, "the stance really arms a strike", EmpoweredAttackHandler.isArmed(player));
        QueenSkills.revoke(player, QueenSkills.QUEEN_STANCE);
        QueenSkills.refreshRuntime(player);
        expect(helper, "the revoked stance can not keep a charge", !EmpoweredAttackHandler.isArmed(player));
        expect(helper, "and the revoked node is gone from her data",
                !QueenSkills.has(player, QueenSkills.QUEEN_STANCE));
        // The revoked node does not come back into the next save either.
        QueenData afterRevoke = new QueenData();
        // The live data is copied, written to a tag and read back, so this one check covers
        // copyFrom, serializeNBT and deserializeNBT together. The sniff must survive the trip
        // while the revoked stance must not.
        QueenDataCapability.get(player).ifPresent(data -> afterRevoke.copyFrom(data));
        CompoundTag written = afterRevoke.serializeNBT();
        QueenData reread = new QueenData();
        reread.deserializeNBT(written);
        expect(helper, "the revoked node is not written to the save again either",
                !reread.isSkillUnlocked(QueenSkills.QUEEN_STANCE)
                        && reread.isSkillUnlocked(QueenSkills.QUEEN_SNIFF));
        closeCore(player);
        helper.m_177412_();
    }
}
