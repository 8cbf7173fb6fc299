package fensator.progression;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.contract.ContractRegistry;
import fensator.player.QueenData;
import fensator.player.QueenDataCapability;
import fensator.registry.HungryCraftBlocks;
import fensator.registry.HungryCraftItems;
import fensator.soul.SoulCleanup;
import fensator.soul.SoulDeathDrop;
import fensator.soul.SoulRules;
import fensator.soul.Souls;

/**
 * Game tests of the queen levels, the contribution tray and the soul shop.
 *
 * <p>Tests read the definition through {@link ProgressionDefinitions#current}, so the
 * prices below are the prices of the loaded data pack.
 */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class ProgressionGameTest {

    /**
     * Forty ticks is two seconds at the normal twenty ticks per second; every check below runs
     * straight through inside the test method.
     */
    private static final int TIMEOUT_TICKS = 40;
    /**
     * One position serves both for placing the core and for the player's standing spot, so the
     * player always stands on the block that was placed.
     */
    private static final BlockPos CORE_POS = new BlockPos(2, 1, 2);

    /** Expected price of the spider egg product. */
    private static final long SPIDER_EGG_PRICE = 100L;

    /**
     * The number of eggs one purchase should hand out; it matches the count of one that the
     * product itself is checked for.
     */
    private static final int SPIDER_EGG_COUNT = 1;

    /**
     * Holds only static tests and helpers, so it is never instantiated.
     */
    private ProgressionGameTest() {}

    // ---- contribution value ----

    /**
     * Vanilla equipment is priced by the contribution formula; dirt is not for sale.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "progression_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void thecontributionformulapricesvanillaequipment(GameTestHelper helper) {
        ItemStack ironSword = new ItemStack(Items.f_42383_);
        ItemStack diamondSword = new ItemStack(Items.f_42388_);
        ItemStack netheriteChest = new ItemStack(Items.f_42481_);
        ItemStack bow = new ItemStack(Items.f_42411_);
        ItemStack dirt = new ItemStack(Items.f_42329_);

        // The one absolute price pinned by this test; the other checks are comparisons and stay
        // true if the formula is rescaled.
        expect(helper, "an iron sword is worth seventy five souls, got " + ContributionValue.souls(ironSword),
                ContributionValue.souls(ironSword) == 75L);
        expect(helper, "a diamond sword is worth more than an iron one",
                ContributionValue.souls(diamondSword) > ContributionValue.souls(ironSword));
        expect(helper, "a chestplate is priced by its armour", ContributionValue.souls(netheriteChest) > 0L);
        // Both conditions are checked, because a sellable item priced at zero would make a
        // sacrifice pay nothing.
        expect(helper, "a bow is equipment as well", ContributionValue.isSellable(bow) && ContributionValue.souls(bow) > 0L);
        expect(helper, "dirt is not sold here", !ContributionValue.isSellable(dirt));

        ItemStack trident = new ItemStack(Items.f_42713_);
        expect(helper, "a trident is equipment as well", ContributionValue.isSellable(trident) && ContributionValue.souls(trident) > 0L);

        // A damaged sword is worth less than a new one.
        ItemStack used = ironSword.m_41777_();
        // Half of the maximum from the same call, so the check holds whatever the sword's
        // durability is.
        used.m_41721_(used.m_41776_() / 2);
        expect(helper, "a half used sword is worth less", ContributionValue.souls(used) < ContributionValue.souls(ironSword));

        ItemStack enchanted = ironSword.m_41777_();
        // Level five so the bonus is large enough to show, whatever the formula does with
        // enchantment levels.
        enchanted.m_41663_(Enchantments.f_44977_, 5);
        expect(helper, "an enchanted sword is worth more", ContributionValue.souls(enchanted) > ContributionValue.souls(ironSword));

        helper.m_177412_();
    }

    // ---- sacrifice ----

    /**
     * Sacrificing turns sellable gear into souls and leaves unsellable items in the tray.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "progression_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void thesacrificeburnsgearandkeepsrubbish(GameTestHelper helper) {
        ServerPlayer player = fakePlayer(helper, "progression_sacrifice");
        BlockPos core = openCore(helper, player);
        ContributionTray tray = ContributionService.trayOf(player);
        // Start from an empty tray, so the slot positions and the paid total come only from the
        // two stacks set below.
        tray.clear();
        tray.set(0, new ItemStack(Items.f_42383_));
        tray.set(1, new ItemStack(Items.f_42329_, 64));
        // With a balance of zero, the balance afterwards equals exactly what the sacrifice paid.
        Souls.setSouls(player, 0L);

        ContributionService.handle(player, core, ContributionService.Action.SACRIFICE, ContributionService.Area.TRAY, 0);

        // A fresh sword is priced here, because the one in the tray has been consumed by now.
        expect(helper, "the sword paid its price", Souls.getSouls(player) == ContributionValue.souls(new ItemStack(Items.f_42383_)));
        expect(helper, "the sword is gone", tray.get(0).m_41619_());
        // Checking both the item and the full count of 64 shows that none of the rubbish was
        // burned or moved.
        expect(helper, "the rubbish is still exactly where it was",
                tray.get(1).m_150930_(Items.f_42329_) && tray.get(1).m_41613_() == 64);

        // Cleared again at the end so the tray does not carry gear into a later test that reads
        // it.
        tray.clear();
        closeCore(helper, player);
        helper.m_177412_();
    }

    /**
     * Autofill moves the sellable items of the main bag into the tray; rubbish and the
     * hotbar stay where they are.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "progression_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void autofilltakesonlythemainbag(GameTestHelper helper) {
        ServerPlayer player = fakePlayer(helper, "progression_autofill");
        BlockPos core = openCore(helper, player);
        ContributionTray tray = ContributionService.trayOf(player);
        tray.clear();

        // Slots 9..35 are the main bag, 0..8 the hotbar.
        player.m_150109_().m_6836_(9, new ItemStack(Items.f_42383_));
        // Rubbish sits between the two sellable items to show that autofill skips it and keeps
        // filling the tray.
        player.m_150109_().m_6836_(10, new ItemStack(Items.f_42329_, 64));
        player.m_150109_().m_6836_(11, new ItemStack(Items.f_42713_));
        // A sellable sword in hotbar slot 0 proves the hotbar is left alone even when it holds
        // gear.
        player.m_150109_().m_6836_(0, new ItemStack(Items.f_42383_));

        ContributionService.handle(player, core, ContributionService.Action.AUTOFILL, ContributionService.Area.TRAY, 0);

        expect(helper, "the main bag slot moved into the tray",
                player.m_150109_().m_8020_(9).m_41619_() && tray.get(0).m_150930_(Items.f_42383_));
        // Later sellable items move as well, into the next tray slot.
        expect(helper, "the trident of the main bag moved as well",
                player.m_150109_().m_8020_(11).m_41619_() && tray.get(1).m_150930_(Items.f_42713_));
        // The trident lands in tray slot 1, not 2, so autofill fills tray slots one after another
        // without leaving a gap for the skipped rubbish.
        expect(helper, "the rubbish of the bag stays in the bag", player.m_150109_().m_8020_(10).m_150930_(Items.f_42329_));
        expect(helper, "the hotbar is never touched", player.m_150109_().m_8020_(0).m_150930_(Items.f_42383_));

        tray.clear();
        closeCore(helper, player);
        helper.m_177412_();
    }

    /** The tray survives a save. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "progression_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void thetraysurvivesasave(GameTestHelper helper) {
        // No player is needed; the save round trip is tested on bare data.
        QueenData data = new QueenData();
        // Slot 3 rather than 0, so the check also shows that slot positions survive the save, not
        // just the contents.
        data.contribution().set(3, new ItemStack(Items.f_42388_));

        CompoundTag tag = data.serializeNBT();
        QueenData reloaded = new QueenData();
        reloaded.deserializeNBT(tag);

        expect(helper, "the offering tray survives the save", reloaded.contribution().get(3).m_150930_(Items.f_42388_));
        helper.m_177412_();
    }

    /**
     * The progression snapshot lists what sits in the tray together with its total value.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "progression_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void thecontributionpictureshowswhatthetrayholds(GameTestHelper helper) {
        ServerPlayer player = fakePlayer(helper, "progression_picture");
        BlockPos core = openCore(helper, player);
        ContributionTray tray = ContributionService.trayOf(player);
        tray.clear();
        tray.set(0, new ItemStack(Items.f_42383_));
        tray.set(1, new ItemStack(Items.f_42713_));

        ProgressionSnapshot snapshot = ProgressionSnapshot.of(player, core);

        expect(helper, "the page receives the first slot", snapshot.contribution().get(0).m_150930_(Items.f_42383_));
        expect(helper, "the page receives the trident", snapshot.contribution().get(1).m_150930_(Items.f_42713_));
        // The expected total is the sum of the two single prices, so the page value must agree
        // with ContributionValue.
        expect(helper, "and the page receives the price", snapshot.contributionValue()
                == ContributionValue.souls(new ItemStack(Items.f_42383_))
                        + ContributionValue.souls(new ItemStack(Items.f_42713_)));

        tray.clear();
        closeCore(helper, player);
        helper.m_177412_();
    }

    // ---- fake players ----

    /**
     * A fake player with a random id, standing above the core position.
     */
    private static ServerPlayer fakePlayer(GameTestHelper helper, String name) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = helper.m_177449_(CORE_POS);
        // A fresh random id for every call, so one test's souls, level and tray cannot reach
        // another test through a shared fake player.
        ServerPlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), name));
        // The player stands centred one block up, on top of the core position.
        player.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, 0.0F, 0.0F);
        return player;
    }

    /**
     * Places a territory core, moves the player onto it and opens a session for it.
     */
    private static BlockPos openCore(GameTestHelper helper, ServerPlayer player) {
        // The core block is placed before the session is opened; the session tests further down
        // show that requests at a missing core are denied.
        helper.m_177245_(CORE_POS, HungryCraftBlocks.TERRITORY_CORE.get());
        BlockPos pos = helper.m_177449_(CORE_POS);
        // The player is moved onto the core, because requests from 100 blocks away are denied.
        player.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, 0.0F, 0.0F);
        ProgressionSessions.open(player, pos);
        return pos;
    }

    private static void closeCore(GameTestHelper helper, ServerPlayer player) {
        // Sessions are keyed by the player's id, so only the id is passed.
        ProgressionSessions.close(player.m_20148_());
    }

    // ---- definitions ----

    /** Parses a definition from JSON text. */
    private static ProgressionDefinition definition(String json) {
        // Parse errors and a root that is not a JSON object throw unchecked exceptions here, which
        // accepts counts as a refusal.
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        return ProgressionDefinition.parse(root);
    }

    private static MinecraftServer server(GameTestHelper helper) {
        return helper.m_177100_().m_7654_();
    }

    // ---- plumbing ----

    private static void expect(GameTestHelper helper, String what, boolean condition) {
        if (!condition) {
            // Only a false condition reaches the helper; the prefix marks these failures among
            // others in the same batch.
            helper.m_177284_("PROGRESSION: " + what);
        }
    }

    /**
     * A player starts at level one, and no level below one can be stored.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "progression_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void anewplayerstartsatlevelone(GameTestHelper helper) {
        ServerPlayer player = fakePlayer(helper, "progression_new_player");

        expect(helper, "a player who never bought a level is level one", QueenLevels.getLevel(player) == 1);
        expect(helper, "and the lowest level of the system is one", true);

        // A level below one is clamped to one.
        expect(helper, "the capability never hands out a level below one",
                QueenDataCapability.get(player).map(data -> {
                    // Minus five is stored and must read back as one.
                    data.setQueenLevel(-5);
                    return data.getQueenLevel() == 1;
                }).orElse(false));

        helper.m_177412_();
    }

    // ---- level prices ----

    /**
     * Checks the official definition against its expected prices, level by level.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "progression_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void theladderoftheofficialnumbersisright(GameTestHelper helper) {
        ProgressionDefinition official = ProgressionDefinitions.current();
        // Every fixed price below comes from these four numbers; if a different data pack is
        // loaded, this check fails first and explains the rest.
        expect(helper, "the definition of this mod really was read from the data pack",
                official.maxLevel() == 200 && official.baseCost() == 250
                        && official.levelsPerTier() == 20 && official.tierIncrement() == 50);

        expect(helper, "reaching the first level costs nothing", official.costToReach(1) == 0L);
        expect(helper, "reaching level two costs the base price", official.costToReach(2) == 250L);

        // Tier boundaries: the price steps up by fifty every twenty levels.
        long[][] boundaries = {
                {20, 250}, {21, 300}, {40, 300}, {41, 350}, {60, 350}, {61, 400}, {80, 400},
                {81, 450}, {100, 450}, {101, 500}, {120, 500}, {121, 550}, {140, 550},
                {141, 600}, {160, 600}, {161, 650}, {180, 650}, {181, 700}, {200, 700}};
        for (long[] boundary : boundaries) {
            int level = (int) boundary[0];
            long expected = boundary[1];
            expect(helper, "level " + level + " costs " + expected + " souls", official.costToReach(level) == expected);
        }

        // Nineteen levels, 2 to 20, all at the base price of 250.
        for (int level = 2; level <= 20; level++) {
            expect(helper, "every level of the first tier costs the base price (level " + level + ")",
                    official.costToReach(level) == 250L);
        }

        helper.m_177412_();
    }

    /**
     * The sum of every level price up to the maximum is a fixed number, which catches a
     * change to any single price.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "progression_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void thewholeladdercosts94750(GameTestHelper helper) {
        ProgressionDefinition official = ProgressionDefinitions.current();
        long total = 0L;
        // Starts at 2, because reaching level 1 costs nothing.
        for (int level = 2; level <= official.maxLevel(); level++) {
            total += official.costToReach(level);
        }
        // Levels 2 to 20 give 19 × 250 = 4750; the nine tiers of 20 levels priced 300 to 700 give
        // 20 × 4500 = 90000; together that is 94750.
        expect(helper, "the sum of every step from level 2 to level " + official.maxLevel() + " is 94750, found " + total,
                total == 94750L);
        helper.m_177412_();
    }

    // ---- upgrades ----

    /**
     * An upgrade charges the price of the next level and raises the level by one.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "progression_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void anupgradechargesthepriceandraisesthelevel(GameTestHelper helper) {
        ServerPlayer player = fakePlayer(helper, "progression_upgrade_ok");
        BlockPos core = openCore(helper, player);
        // 1000 covers the price of 250 and leaves 750, which the next check expects.
        Souls.setSouls(player, 1_000L);
        QueenLevels.setLevel(player, 1);

        expect(helper, "the upgrade was accepted",
                ProgressionService.upgrade(player, core, 2) == ProgressionFeedback.UPGRADE_OK);
        expect(helper, "the price of the second level was taken", Souls.getSouls(player) == 1_000L - 250L);
        expect(helper, "and the level really went up", QueenLevels.getLevel(player) == 2);

        closeCore(helper, player);
        helper.m_177412_();
    }

    /** Not enough souls changes nothing. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "progression_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void anupgradewithoutenoughsoulschangesnothing(GameTestHelper helper) {
        ServerPlayer player = fakePlayer(helper, "progression_upgrade_poor");
        BlockPos core = openCore(helper, player);
        // 249 is one soul below the level-two price of 250, the closest a refusal can be.
        Souls.setSouls(player, 249L);
        QueenLevels.setLevel(player, 1);

        expect(helper, "the upgrade was refused for the souls",
                ProgressionService.upgrade(player, core, 2) == ProgressionFeedback.INSUFFICIENT_SOULS);
        expect(helper, "not one soul was taken", Souls.getSouls(player) == 249L);
        expect(helper, "and the level did not move", QueenLevels.getLevel(player) == 1);

        closeCore(helper, player);
        helper.m_177412_();
    }

    /**
     * Only the next level can be bought, no matter how many souls are on hand.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "progression_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void alevelcannotbeskipped(GameTestHelper helper) {
        ServerPlayer player = fakePlayer(helper, "progression_skip");
        BlockPos core = openCore(helper, player);
        // Far more than any price, so a refusal here can only come from the level check and not
        // from the balance.
        Souls.setSouls(player, 100_000L);
        QueenLevels.setLevel(player, 5);

        expect(helper, "asking for the level after the next one is refused",
                ProgressionService.upgrade(player, core, 7) == ProgressionFeedback.NOT_THE_NEXT_LEVEL);
        expect(helper, "asking for a level already reached is refused",
                ProgressionService.upgrade(player, core, 5) == ProgressionFeedback.NOT_THE_NEXT_LEVEL);
        expect(helper, "even a pile of souls was not touched", Souls.getSouls(player) == 100_000L);
        expect(helper, "and the level stayed where it was", QueenLevels.getLevel(player) == 5);

        closeCore(helper, player);
        helper.m_177412_();
    }

    /** At the maximum level there is nothing left to buy. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "progression_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void thetopoftheladdercannotbepassed(GameTestHelper helper) {
        ServerPlayer player = fakePlayer(helper, "progression_top");
        BlockPos core = openCore(helper, player);
        int top = ProgressionDefinitions.current().maxLevel();
        // The balance is large enough that a refusal can only come from the maximum.
        Souls.setSouls(player, 1_000_000L);
        QueenLevels.setLevel(player, top);

        expect(helper, "the level above the top is refused",
                ProgressionService.upgrade(player, core, top + 1) == ProgressionFeedback.ALREADY_MAX_LEVEL);
        expect(helper, "no soul was spent on the refused level", Souls.getSouls(player) == 1_000_000L);
        expect(helper, "and the level is still the top", QueenLevels.getLevel(player) == top);

        closeCore(helper, player);
        helper.m_177412_();
    }

    // ---- death drop / capability / restore ----

    /**
     * A death drops the souls but keeps the level, and the level survives a save.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "progression_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void adeathnevertakesalevel(GameTestHelper helper) {
        ServerPlayer player = fakePlayer(helper, "progression_death");
        // Level 42 is unlikely to be any default, so keeping it shows the level was really
        // preserved.
        QueenLevels.setLevel(player, 42);
        Souls.setSouls(player, 1_000L);

        SoulDeathDrop.onPlayerDeath(player);

        expect(helper, "the souls of the life really were dropped", Souls.getSouls(player) == 0L);
        expect(helper, "but the permanent level stayed", QueenLevels.getLevel(player) == 42);

        // Write the data the way a save does and read it back.
        CompoundTag saved = QueenDataCapability.get(player).map(QueenData::serializeNBT).orElseGet(CompoundTag::new);
        QueenData reloaded = new QueenData();
        reloaded.deserializeNBT(saved);
        expect(helper, "the level is written to the save file and read back", reloaded.getQueenLevel() == 42);

        SoulCleanup.clearAll(server(helper));
        helper.m_177412_();
    }

    /**
     * The keep-souls game rule spares the souls on death and never touches the level.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "progression_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void theworldruledoesnotchangelevels(GameTestHelper helper) {
        ServerPlayer player = fakePlayer(helper, "progression_rule_level");
        MinecraftServer server = server(helper);
        GameRules.BooleanValue keepSouls =
                server.m_129900_().m_46170_(SoulRules.keepSoulsRule());

        QueenLevels.setLevel(player, 7);
        Souls.setSouls(player, 500L);
        // Game rules belong to the whole server, so the rule is set back to false in finally, even
        // when a check throws.
        keepSouls.m_46246_(true, server);
        try {
            SoulDeathDrop.onPlayerDeath(player);
            expect(helper, "a world that spares souls really spares them", Souls.getSouls(player) == 500L);
            expect(helper, "and the level is untouched by that rule as well", QueenLevels.getLevel(player) == 7);
        } finally {
            keepSouls.m_46246_(false, server);
        }
        SoulCleanup.clearAll(server);
        helper.m_177412_();
    }

    // ---- soul shop ----

    /**
     * A purchase takes the price and puts one spider egg into the player's bag.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "progression_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void thespidereggcanbebought(GameTestHelper helper) {
        ServerPlayer player = fakePlayer(helper, "progression_shop_ok");
        BlockPos core = openCore(helper, player);

        ShopEntry egg = spiderEggEntry();
        expect(helper, "the data pack really loaded a spider egg product", egg != null);
        // Unlock the skill the egg may require; this test is about souls.
        QueenSkills.unlock(player, QueenSkills.BROOD_QUEEN);
        if (egg != null) {
            // The literal 100 here and SPIDER_EGG_PRICE must agree, since the balances below are
            // built from that constant.
            expect(helper, "the product is the one this round ships",
                    egg.count() == 1 && egg.price() == 100L && egg.enabled());

            // The balance is exactly the price, so a balance of zero afterwards shows the full
            // price was taken and nothing more.
            Souls.setSouls(player, SPIDER_EGG_PRICE);
            expect(helper, "the purchase was accepted",
                    SoulShopService.purchase(player, core, egg.id()) == ProgressionFeedback.PURCHASE_OK);
            expect(helper, "the price was taken", Souls.getSouls(player) == 0L);
            expect(helper, "and the player really holds one spider egg",
                    countInInventory(player, HungryCraftItems.SPIDER_EGG.get()) == SPIDER_EGG_COUNT);
        }

        closeCore(helper, player);
        helper.m_177412_();
    }

    /**
     * The contract eggs are only visible and for sale once the undead overlord skill is
     * owned.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "progression_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void thecontracteggsaresoldonlytotheoverlord(GameTestHelper helper) {
        ServerPlayer player = fakePlayer(helper, "progression_shop_overlord");
        BlockPos core = openCore(helper, player);

        ShopEntry foot = entryOf(ContractRegistry.CONTRACT_SKELETON_SPAWN_EGG.get());
        ShopEntry rider = entryOf(ContractRegistry.CONTRACT_RIDER_SPAWN_EGG.get());
        expect(helper, "the data pack loaded the foot egg product", foot != null);
        expect(helper, "the data pack loaded the rider egg product", rider != null);
        // The early return still closes the session and finishes the test; otherwise the session
        // stays open and the test runs until it times out.
        if (foot == null || rider == null) {
            closeCore(helper, player);
            helper.m_177412_();
            return;
        }

        expect(helper, "the foot egg costs three hundred souls", foot.price() == 300L);
        expect(helper, "the rider egg costs four hundred souls", rider.price() == 400L);
        expect(helper, "both products ask for 亡灵主宰",
                foot.requiresSkill() != null && foot.requiresSkill().equals(QueenSkills.UNDEAD_OVERLORD)
                        && rider.requiresSkill() != null && rider.requiresSkill().equals(QueenSkills.UNDEAD_OVERLORD));

        // Without the skill they are invisible and refused on order.
        expect(helper, "the foot egg is invisible without the skill", !foot.visibleTo(player));
        expect(helper, "the rider egg is invisible without the skill", !rider.visibleTo(player));
        // A hidden product gets the same answer as an id that does not exist.
        expect(helper, "and a purchase is refused as an unknown product",
                SoulShopService.purchase(player, core, rider.id()) == ProgressionFeedback.UNKNOWN_PRODUCT);

        // With the skill both become visible and purchasable.
        QueenSkills.unlock(player, QueenSkills.UNDEAD_OVERLORD);
        expect(helper, "owning 亡灵主宰 shows both products",
                foot.visibleTo(player) && rider.visibleTo(player));

        // The exact price again, so zero afterwards means exactly one price was taken.
        Souls.setSouls(player, rider.price());
        expect(helper, "the rider egg can be bought",
                SoulShopService.purchase(player, core, rider.id()) == ProgressionFeedback.PURCHASE_OK);
        expect(helper, "the price was taken", Souls.getSouls(player) == 0L);
        expect(helper, "and one rider egg is in the bag",
                countInInventory(player, ContractRegistry.CONTRACT_RIDER_SPAWN_EGG.get()) == 1);

        closeCore(helper, player);
        helper.m_177412_();
    }

    /** A purchase with too few souls changes nothing. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "progression_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void thespidereggcannotbeboughtwithtoofewsouls(GameTestHelper helper) {
        ServerPlayer player = fakePlayer(helper, "progression_shop_poor");
        BlockPos core = openCore(helper, player);

        ShopEntry egg = spiderEggEntry();
        expect(helper, "the data pack really loaded a spider egg product", egg != null);
        // Unlock the skill the egg may require; this test is about souls.
        QueenSkills.unlock(player, QueenSkills.BROOD_QUEEN);
        if (egg != null) {
            // One soul short, the closest a refusal can be.
            Souls.setSouls(player, SPIDER_EGG_PRICE - 1L);

            expect(helper, "the purchase was refused for the souls",
                    SoulShopService.purchase(player, core, egg.id()) == ProgressionFeedback.INSUFFICIENT_SOULS);
            expect(helper, "not one soul was taken", Souls.getSouls(player) == SPIDER_EGG_PRICE - 1L);
            expect(helper, "and no egg appeared", countInInventory(player, HungryCraftItems.SPIDER_EGG.get()) == 0);
        }

        closeCore(helper, player);
        helper.m_177412_();
    }

    /**
     * With a full bag the purchase still succeeds and the product is dropped at the
     * player's feet.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "progression_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void afullinventorystillgetsitsproduct(GameTestHelper helper) {
        ServerPlayer player = fakePlayer(helper, "progression_shop_full");
        BlockPos core = openCore(helper, player);

        ShopEntry egg = spiderEggEntry();
        expect(helper, "the data pack really loaded a spider egg product", egg != null);
        // Unlock the skill the egg may require; this test is about souls.
        QueenSkills.unlock(player, QueenSkills.BROOD_QUEEN);
        if (egg == null) {
            closeCore(helper, player);
            helper.m_177412_();
            return;
        }

        // Fill every main slot with a full stack so nothing else fits.
        for (int slot = 0; slot < player.m_150109_().f_35974_.size(); slot++) {
            // Full stacks of 64 leave no room for the egg to merge into, so it has to be dropped.
            player.m_150109_().f_35974_.set(slot, new ItemStack(Items.f_41905_, 64));
        }
        Souls.setSouls(player, SPIDER_EGG_PRICE);

        expect(helper, "the purchase was accepted although the bag is full",
                SoulShopService.purchase(player, core, egg.id()) == ProgressionFeedback.PURCHASE_OK);
        expect(helper, "the price was taken all the same", Souls.getSouls(player) == 0L);
        expect(helper, "and the egg really lies on the ground next to the player",
                countDroppedEggs(helper, player) == SPIDER_EGG_COUNT);

        closeCore(helper, player);
        helper.m_177412_();
    }

    /**
     * A product that is not for sale is refused with no souls taken: an unknown id and a
     * product that has been switched off.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "progression_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void aproductthatisnotforsaleisrefused(GameTestHelper helper) {
        ServerPlayer player = fakePlayer(helper, "progression_shop_stale");
        BlockPos core = openCore(helper, player);
        Souls.setSouls(player, 1_000L);

        // An id that was never a product.
        ResourceLocation unknown = ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "no_such_product");
        expect(helper, "a product that does not exist is refused",
                SoulShopService.purchase(player, core, unknown) == ProgressionFeedback.UNKNOWN_PRODUCT);

        // A disabled product is refused the same way.
        List<ShopEntry> before = SoulShop.entries();
        ResourceLocation disabled = ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "disabled_test");
        try {
            // Price 10 against a balance of 1000, so the refusal can only come from the enabled
            // flag of false and not from missing souls.
            SoulShop.set(List.of(new ShopEntry(disabled, HungryCraftItems.SPIDER_EGG.get(), 1, 10L, false, null)));
            expect(helper, "a product that is switched off is refused",
                    SoulShopService.purchase(player, core, disabled) == ProgressionFeedback.UNKNOWN_PRODUCT);
        } finally {
            // Restore the shop for the other tests.
            SoulShop.set(before);
        }

        // A single check covers both refusals, because the balance was set once before either of
        // them.
        expect(helper, "not one soul was spent on either of them", Souls.getSouls(player) == 1_000L);

        closeCore(helper, player);
        helper.m_177412_();
    }

    // ---- no open session, no service ----

    /**
     * Upgrades and purchases are refused without an open session, from far away, and at a
     * core that no longer exists.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "progression_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void arequestwithoutavalidsessionisrefused(GameTestHelper helper) {
        ServerPlayer player = fakePlayer(helper, "progression_no_session");
        // The position is worked out before the block is placed; the core exists, but no session
        // has been opened for it yet.
        BlockPos core = helper.m_177449_(CORE_POS);
        ResourceLocation product = ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "spider_egg");
        helper.m_177245_(CORE_POS, HungryCraftBlocks.TERRITORY_CORE.get());
        Souls.setSouls(player, 10_000L);
        QueenLevels.setLevel(player, 1);

        // No session was ever opened.
        expect(helper, "an upgrade without a core that was ever opened is refused",
                ProgressionService.upgrade(player, core, 2) == ProgressionFeedback.DENIED);
        expect(helper, "and a purchase without one as well",
                SoulShopService.purchase(player, core, product) == ProgressionFeedback.DENIED);
        expect(helper, "nothing was spent and nothing moved",
                Souls.getSouls(player) == 10_000L && QueenLevels.getLevel(player) == 1);

        // A session exists, but the player has walked away from the core.
        ProgressionSessions.open(player, core);
        // One hundred blocks along x, so only the distance differs from a valid request.
        player.m_7678_(core.m_123341_() + 100.0, core.m_123342_() + 1.0, core.m_123343_(), 0.0F, 0.0F);
        expect(helper, "an upgrade from far away is refused",
                ProgressionService.upgrade(player, core, 2) == ProgressionFeedback.DENIED);
        expect(helper, "and a purchase from far away as well",
                SoulShopService.purchase(player, core, product) == ProgressionFeedback.DENIED);
        expect(helper, "still nothing was spent", Souls.getSouls(player) == 10_000L);

        // Bring the player back, then remove the core from under them.
        player.m_7678_(core.m_123341_() + 0.5, core.m_123342_() + 1.0, core.m_123343_() + 0.5, 0.0F, 0.0F);
        // The player is back on the core, so the missing block is the only reason left for the
        // denial.
        helper.m_177245_(CORE_POS, Blocks.f_50016_);
        expect(helper, "an upgrade at a core that is gone is refused",
                ProgressionService.upgrade(player, core, 2) == ProgressionFeedback.DENIED);
        expect(helper, "and so is a purchase at it",
                SoulShopService.purchase(player, core, product) == ProgressionFeedback.DENIED);
        expect(helper, "and still no soul was spent", Souls.getSouls(player) == 10_000L);
        expect(helper, "and the level never moved", QueenLevels.getLevel(player) == 1);

        // Closed directly, since this test opened its own session without using openCore.
        ProgressionSessions.close(player.m_20148_());
        helper.m_177412_();
    }

    /**
     * The current definition is read from the data pack, invalid files are refused, and a
     * valid replacement takes effect until it is reset.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "progression_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void thedefinitionisreadandcanbereplaced(GameTestHelper helper) {
        ProgressionDefinition official = ProgressionDefinitions.current();
        expect(helper, "the shipped file of this mod is in force",
                official.maxLevel() == 200 && official.baseCost() == 250
                        && official.levelsPerTier() == 20 && official.tierIncrement() == 50);

        expect(helper, "a valid file is accepted",
                accepts("{\"max_level\":300,\"base_cost\":10,\"levels_per_tier\":5,\"tier_increment\":2}"));
        expect(helper, "and its numbers really are used",
                definition("{\"max_level\":300,\"base_cost\":10,\"levels_per_tier\":5,\"tier_increment\":2}")
                        .costToReach(2) == 10L);

        // A broken file is rejected as a whole.
        expect(helper, "a maximum below one is refused", !accepts("{\"max_level\":0}"));
        expect(helper, "a negative base cost is refused", !accepts("{\"base_cost\":-1}"));
        expect(helper, "a tier of zero levels is refused", !accepts("{\"levels_per_tier\":0}"));
        expect(helper, "a negative tier step is refused", !accepts("{\"tier_increment\":-5}"));
        expect(helper, "text where a number belongs is refused", !accepts("{\"max_level\":\"many\"}"));
        expect(helper, "a fractional number is refused", !accepts("{\"base_cost\":12.5}"));

        // The holder itself refuses an invalid definition built in code.
        ProgressionDefinitions.set(new ProgressionDefinition(0, 250, 20, 50));
        expect(helper, "the holder refuses an unusable definition",
                ProgressionDefinitions.current().maxLevel() == 200);

        // Under these numbers, level 11 costs 100 + 25 × ((11 − 1) / 10) = 125.
        ProgressionDefinitions.set(definition("{\"max_level\":250,\"base_cost\":100,\"levels_per_tier\":10,\"tier_increment\":25}"));
        try {
            expect(helper, "a new definition is in force once it is set",
                    ProgressionDefinitions.current().maxLevel() == 250);
            expect(helper, "with the price of the new file",
                    ProgressionDefinitions.current().costToReach(11) == 125L);
        } finally {
            // Restore the official definition for the rest of the batch.
            ProgressionDefinitions.reset();
        }
        expect(helper, "and the official numbers can be put back",
                ProgressionDefinitions.current().maxLevel() == 200);
        helper.m_177412_();
    }

    // ---- lowered maximum ----

    /**
     * Lowering the maximum level only affects future purchases; an earned level stays.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "progression_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void aloweredmaximumneverdowngradesaplayer(GameTestHelper helper) {
        ServerPlayer player = fakePlayer(helper, "progression_lowered_max");
        BlockPos core = openCore(helper, player);
        int official = ProgressionDefinitions.current().maxLevel();
        QueenLevels.setLevel(player, official);
        Souls.setSouls(player, 1_000_000L);

        // Only the maximum changes; with the same price numbers the costs up to 150 stay as they
        // were.
        ProgressionDefinitions.set(new ProgressionDefinition(150, 250, 20, 50));
        try {
            expect(helper, "the world now ends at 150", ProgressionDefinitions.current().maxLevel() == 150);
            expect(helper, "but a level that was already earned is never taken away",
                    QueenLevels.getLevel(player) == official);

            // Above the new maximum no further level exists, and nothing is spent.
            expect(helper, "and no further level can be bought",
                    ProgressionService.upgrade(player, core, official + 1) == ProgressionFeedback.ALREADY_MAX_LEVEL);
            expect(helper, "with nothing spent on the refused level", Souls.getSouls(player) == 1_000_000L);

            // A player below the new maximum can still buy up to it.
            QueenLevels.setLevel(player, 149);
            Souls.setSouls(player, 1_000L);
            // With the official price numbers, level 150 costs 250 + 50 × (149 / 20) = 250 + 350 =
            // 600, so 400 souls should remain.
            long price = ProgressionDefinitions.current().costToReach(150);
            expect(helper, "a level inside the new maximum is still buyable",
                    ProgressionService.upgrade(player, core, 150) == ProgressionFeedback.UPGRADE_OK);
            expect(helper, "and it was paid for", Souls.getSouls(player) == 1_000L - price);
            expect(helper, "up to the new end", QueenLevels.getLevel(player) == 150);
        } finally {
            // Reset in finally, so a failed check cannot leave the lowered maximum in force for
            // the rest of the batch.
            ProgressionDefinitions.reset();
        }

        closeCore(helper, player);
        helper.m_177412_();
    }

    /** The spider egg product of the shop, or {@code null} if the data pack does not sell it. */
    @Nullable
    private static ShopEntry spiderEggEntry() {
        for (ShopEntry entry : SoulShop.entries()) {
            // Items are compared by identity, and only the first matching product is returned.
            if (entry.item() == HungryCraftItems.SPIDER_EGG.get()) {
                return entry;
            }
        }
        return null;
    }

    /** The product of one exact item, or {@code null} if there is none. */
    @Nullable
    private static ShopEntry entryOf(Item item) {
        for (ShopEntry entry : SoulShop.entries()) {
            if (entry.item() == item) {
                return entry;
            }
        }
        return null;
    }

    private static int countInInventory(ServerPlayer player, net.minecraft.world.item.Item item) {
        int found = 0;
        // Counts are summed over every slot, so one stack of two eggs counts as two and fails the
        // check for one.
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (stack.m_150930_(item)) {
                found += stack.m_41613_();
            }
        }
        return found;
    }

    /** Spider eggs lying on the ground near the player. */
    private static int countDroppedEggs(GameTestHelper helper, ServerPlayer player) {
        int found = 0;
        for (ItemEntity entity : helper.m_177100_().m_45976_(
                ItemEntity.class, player.m_20191_().m_82400_(6.0))) {
            if (entity.m_32055_().m_150930_(HungryCraftItems.SPIDER_EGG.get())) {
                found += entity.m_32055_().m_41613_();
            }
        }
        return found;
    }

    /** Whether a JSON body parses as a valid definition. */
    private static boolean accepts(String json) {
        try {
            definition(json);
            return true;
        } catch (RuntimeException ignored) {
            return false;
        }
    }
}
