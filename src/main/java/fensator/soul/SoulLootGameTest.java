/*
 * Game tests that check the soul loot rules from four sides: the count weights and rolls of
 * SoulLootRules, real rolls of vanilla chest loot tables, the family and soul that resolve gives
 * for vanilla and modded structure and table ids, and the tables and structures that get nothing.
 * Each test throws through expect on the first failed condition, so later checks in that test do
 * not run. The chest tests place a chest with chestPosition first and then roll tables at that
 * position through lootOf with fixed seeds, so a run repeats the same rolls. The resolve tests go
 * through expects, family and none, which all build ids with id.
 */
package fensator.soul;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Game tests for the soul loot rules: the count weights, the modifier on a
 * real chest, and the family and soul that each structure and loot table
 * resolves to.
 */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class SoulLootGameTest {

    /**
     * One timeout shared by every test in this class, as each only computes rules or rolls tables
     * without waiting on the world.
     */
    private static final int TIMEOUT_TICKS = 60;

    /** Where the test chest is placed, relative to the test structure. */
    private static final BlockPos GROUND = new BlockPos(2, 1, 2);

    /**
     * Expected soul ids as full strings; expects compares them with the plan's soul id text and
     * also requires that id to be present in the registry name reads item ids from, so a soul
     * without a registered item fails.
     */
    private static final String BENEVOLENT = "spiderqueen_hungrycraft:benevolent_soul";
    private static final String NAMELESS = "spiderqueen_hungrycraft:nameless_traveler_soul";
    private static final String THIEF = "spiderqueen_hungrycraft:thief_soul";
    private static final String SCOUNDREL = "spiderqueen_hungrycraft:scoundrel_soul";
    private static final String EXECUTIONER = "spiderqueen_hungrycraft:executioner_soul";
    private static final String TYRANT = "spiderqueen_hungrycraft:tyrant_soul";
    private static final String HERO = "spiderqueen_hungrycraft:hero_soul";

    /**
     * Holds only static test methods and helpers, so it is never instantiated.
     */
    private SoulLootGameTest() {}

    /** There are five non-negative weights, and a rolled container is rarely empty. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soul_loot", m_177042_ = TIMEOUT_TICKS)
    public static void theweightsalwaysrollzerotofour(GameTestHelper helper) {
        // The list index is read as the count itself, index 0 being an empty container, which is
        // why exactly five entries mean counts zero to four; chanceOfSomething relies on the same
        // indexing.
        List<Integer> weights = SoulLootRules.countWeights();
        expect(helper, "there is one weight per possible count", weights.size() == 5);

        // All weights zero would leave no count to pick, so the sum must be positive beyond each
        // weight being non-negative.
        int total = 0;
        for (int weight : weights) {
            expect(helper, "no weight is negative", weight >= 0);
            total += weight;
        }
        expect(helper, "at least one count can happen", total > 0);

        // A fixed seed makes the 4000 draws the same on every run, so the average and the share of
        // non-empty rolls below are stable rather than flaky.
        RandomSource random = RandomSource.m_216335_(20261008L);
        int nonzero = 0;
        long sum = 0;
        int draws = 4000;
        for (int i = 0; i < draws; i++) {
            int count = SoulLootRules.rollCount(random);
            expect(helper, "a count is never below zero", count >= 0);
            expect(helper, "a count is never above four", count <= 4);
            if (count > 0) {
                nonzero++;
            }
            sum += count;
        }

        // The mean must fall strictly between 1.5 and 2.5; for example a sum of 8000 over 4000
        // draws gives 2.0 and passes, while 6000 gives 1.5 and fails.
        double average = (double) sum / draws;
        expect(helper, "the average count of a container is the one the weights describe",
                average > 1.5 && average < 2.5);
        // Integer arithmetic gives 4000 * 9 / 10 = 3600, and the check is strict, so at least 3601
        // of the draws must be above zero.
        expect(helper, "almost every container holds something", nonzero > draws * 9 / 10);
        helper.m_177412_();
    }

    /**
     * A dungeon chest gets at most one stack of at most four souls, and that
     * soul is the one of the dungeon family. Checked over many seeds.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soul_loot", m_177042_ = TIMEOUT_TICKS)
    public static void arealchestpaysatonestack(GameTestHelper helper) {
        // The chest must exist before rolling, because its returned position is the origin given
        // to every roll of the loop.
        BlockPos chestPos = chestPosition(helper);

        int rollsThatPaidASoul = 0;
        // Seeds 1 to 40 inclusive, so the table is rolled 40 times, each roll repeatable by its
        // seed.
        long firstSeed = 1;
        long seedCount = 40;
        for (long seed = firstSeed; seed <= seedCount; seed++) {
            ObjectArrayList<ItemStack> loot =
                    lootOf(helper, chestPos, BuiltInLootTables.f_78742_, seed);

            int stacks = 0;
            int pieces = 0;
            // Starts as the empty stack and is overwritten by each soul stack met; it is only read
            // when exactly one soul stack was found, so it is then that stack.
            ItemStack ofTheSoul = ItemStack.f_41583_;
            for (ItemStack stack : loot) {
                // Only soul items are counted; the other items of the vanilla table pass by, so
                // the limits below apply to the added soul alone.
                if (stack.m_41720_() instanceof SoulItem) {
                    stacks++;
                    pieces += stack.m_41613_();
                    ofTheSoul = stack;
                }
            }

            expect(helper, "the modifier never appends two stacks of soul", stacks <= 1);
            expect(helper, "the modifier never appends more than four pieces", pieces <= 4);

            if (stacks == 1) {
                rollsThatPaidASoul++;
                // The expected id comes from the rule for the DUNGEON family; if that family has
                // no soul, any paid stack fails this check.
                expect(helper, "a dungeon chest pays the soul the rule book gives that family",
                        name(ofTheSoul).equals(SoulLootRules.soulOf(SoulFamily.DUNGEON)
                                .map(ResourceLocation::toString).orElse("")));
            }
        }

        // Requiring a paying roll only makes sense when some count above zero has weight; with all
        // of that weight at zero, no roll could pay and the check is skipped.
        if (chanceOfSomething() > 0) {
            expect(helper, "a dungeon chest really pays sometimes", rollsThatPaidASoul > 0);
        }
        helper.m_177412_();
    }

    /** Containers that no rule knows, and ignored tables, never get a soul. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soul_loot", m_177042_ = TIMEOUT_TICKS)
    public static void acontainerthatnobodyknowsgetsnothing(GameTestHelper helper) {
        BlockPos chestPos = chestPosition(helper);

        // Twenty seeded rolls of the igloo table; any soul item in any of them fails the test.
        for (long seed = 1; seed <= 20; seed++) {
            for (ItemStack stack : lootOf(helper, chestPos, BuiltInLootTables.f_78688_, seed)) {
                expect(helper, "an igloo chest never holds a soul", !(stack.m_41720_() instanceof SoulItem));
            }
        }

        // resolve takes structure ids, structure tag ids and a table id and returns an optional
        // plan; ids that match no rule must give an empty result.
        expect(helper, "a structure and a table that no rule knows resolve to nothing",
                SoulLootRules.resolve(
                                List.of(id("example:an_unknown_structure")),
                                List.of(),
                                id("example:chests/an_unknown_chest"))
                        .isEmpty());

        // Refusal is checked with isIgnored, apart from resolve: the dispenser table is refused
        // even though the next check shows its temple resolves to a family.
        expect(helper, "the dispenser of a jungle temple is refused although the temple pays",
                SoulLootRules.isIgnored(id("minecraft:chests/jungle_temple_dispenser")));
        expect(helper, "the jungle temple of the game is a family of this round",
                SoulLootRules.resolve(List.of(id("minecraft:jungle_pyramid")), List.of(),
                                id("minecraft:chests/jungle_temple"))
                        .isPresent());
        helper.m_177412_();
    }

    /** Each vanilla loot table lands on its family and its soul. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soul_loot", m_177042_ = TIMEOUT_TICKS)
    public static void everyvanillastructurelandsonthesoulofthedesign(GameTestHelper helper) {
        // A null structure leaves the structure list empty, so these village and dungeon chests
        // are resolved by their loot table alone.
        expects(helper, null, "minecraft:chests/village/village_plains_house", SoulFamily.VILLAGE, BENEVOLENT);
        expects(helper, null, "minecraft:chests/village/village_butcher", SoulFamily.VILLAGE, BENEVOLENT);
        expects(helper, null, "minecraft:chests/village/village_weaponsmith", SoulFamily.VILLAGE, NAMELESS);
        expects(helper, null, "minecraft:chests/village/village_armorer", SoulFamily.VILLAGE, NAMELESS);
        expects(helper, null, "minecraft:chests/village/village_toolsmith", SoulFamily.VILLAGE, NAMELESS);

        expects(helper, null, "minecraft:chests/simple_dungeon", SoulFamily.DUNGEON, BENEVOLENT);

        // Both mineshaft structure ids share one table and must give the same family and soul.
        expects(helper, "minecraft:mineshaft", "minecraft:chests/abandoned_mineshaft",
                SoulFamily.MINESHAFT, BENEVOLENT);
        expects(helper, "minecraft:mineshaft_mesa", "minecraft:chests/abandoned_mineshaft",
                SoulFamily.MINESHAFT, BENEVOLENT);

        expects(helper, "minecraft:shipwreck", "minecraft:chests/shipwreck_supply",
                SoulFamily.SHIPWRECK, NAMELESS);
        expects(helper, "minecraft:shipwreck_beached", "minecraft:chests/shipwreck_map",
                SoulFamily.SHIPWRECK, NAMELESS);
        expects(helper, "minecraft:shipwreck", "minecraft:chests/shipwreck_treasure",
                SoulFamily.SHIPWRECK, THIEF);

        expects(helper, "minecraft:ruined_portal", "minecraft:chests/ruined_portal",
                SoulFamily.RUINED_PORTAL, NAMELESS);
        expects(helper, "minecraft:buried_treasure", "minecraft:chests/buried_treasure",
                SoulFamily.BURIED_TREASURE, THIEF);

        expects(helper, "minecraft:desert_pyramid", "minecraft:chests/desert_pyramid",
                SoulFamily.DESERT_PYRAMID, THIEF);
        expects(helper, "minecraft:jungle_pyramid", "minecraft:chests/jungle_temple",
                SoulFamily.JUNGLE_TEMPLE, THIEF);

        expects(helper, "minecraft:pillager_outpost", "minecraft:chests/pillager_outpost",
                SoulFamily.PILLAGER_OUTPOST, SCOUNDREL);

        expects(helper, "minecraft:stronghold", "minecraft:chests/stronghold_library",
                SoulFamily.STRONGHOLD, SCOUNDREL);
        expects(helper, "minecraft:stronghold", "minecraft:chests/stronghold_crossing",
                SoulFamily.STRONGHOLD, SCOUNDREL);

        expects(helper, "minecraft:mansion", "minecraft:chests/woodland_mansion",
                SoulFamily.WOODLAND_MANSION, EXECUTIONER);

        expects(helper, "minecraft:fortress", "minecraft:chests/nether_bridge",
                SoulFamily.NETHER_FORTRESS, EXECUTIONER);

        // The treasure of a bastion pays the tyrant, its other chests the executioner.
        expects(helper, "minecraft:bastion_remnant", "minecraft:chests/bastion_other",
                SoulFamily.BASTION, EXECUTIONER);
        expects(helper, "minecraft:bastion_remnant", "minecraft:chests/bastion_bridge",
                SoulFamily.BASTION, EXECUTIONER);
        expects(helper, "minecraft:bastion_remnant", "minecraft:chests/bastion_hoglin_stable",
                SoulFamily.BASTION, EXECUTIONER);
        expects(helper, "minecraft:bastion_remnant", "minecraft:chests/bastion_treasure",
                SoulFamily.BASTION, TYRANT);

        expects(helper, "minecraft:ancient_city", "minecraft:chests/ancient_city",
                SoulFamily.ANCIENT_CITY, TYRANT);
        expects(helper, "minecraft:ancient_city", "minecraft:chests/ancient_city_ice_box",
                SoulFamily.ANCIENT_CITY, TYRANT);

        expects(helper, "minecraft:end_city", "minecraft:chests/end_city_treasure",
                SoulFamily.END_CITY, HERO);

        // Structure tags alone, without a structure name or a loot table.
        expect(helper, "the village tag claims a chest that no file names",
                SoulLootRules.resolve(List.of(), List.of(id("minecraft:village")), null)
                        .map(SoulLootRules.Plan::family).orElse(null) == SoulFamily.VILLAGE);
        // With a null table and no structure, only the tag can match; mapping to the family and
        // falling back to null makes an empty result fail the comparison.
        expect(helper, "the mineshaft tag claims a mineshaft of a mod this mod has never heard of",
                SoulLootRules.resolve(List.of(), List.of(id("minecraft:mineshaft")), null)
                        .map(SoulLootRules.Plan::family).orElse(null) == SoulFamily.MINESHAFT);
        helper.m_177412_();
    }

    /** The structure rule outranks the loot table rule. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soul_loot", m_177042_ = TIMEOUT_TICKS)
    public static void thestructurewinsovertheloftable(GameTestHelper helper) {
        // The structure sets the family even when the table belongs to another one; a stronghold
        // library table inside a plains village is expected to pay the village soul, not the
        // stronghold one.
        expects(helper, "minecraft:village_plains", "minecraft:chests/stronghold_library",
                SoulFamily.VILLAGE, BENEVOLENT);
        expects(helper, "minecraft:village_plains", "minecraft:chests/pillager_outpost",
                SoulFamily.VILLAGE, BENEVOLENT);
        expects(helper, "minecraft:village_taiga", "minecraft:chests/nether_bridge",
                SoulFamily.VILLAGE, BENEVOLENT);

        // The same holds the other way round: a village table inside a stronghold gets the
        // stronghold family and soul.
        expects(helper, "minecraft:stronghold", "minecraft:chests/village/village_plains_house",
                SoulFamily.STRONGHOLD, SCOUNDREL);
        helper.m_177412_();
    }

    /** Within a family, the loot table still picks the soul. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soul_loot", m_177042_ = TIMEOUT_TICKS)
    public static void asubtypeofthefamilystillsharpens(GameTestHelper helper) {
        // Structure and table of the same family: the table still chooses the soul, so the
        // weaponsmith pays the nameless traveler soul while the plains house table pays the
        // benevolent soul.
        expects(helper, "minecraft:village_plains", "minecraft:chests/village/village_weaponsmith",
                SoulFamily.VILLAGE, NAMELESS);
        expects(helper, "minecraft:shipwreck", "minecraft:chests/shipwreck_treasure",
                SoulFamily.SHIPWRECK, THIEF);
        expects(helper, "minecraft:bastion_remnant", "minecraft:chests/bastion_treasure",
                SoulFamily.BASTION, TYRANT);
        helper.m_177412_();
    }

    /**
     * The variants of the repurposed_structures mod resolve to the family of
     * the structure they are based on; some are left without a soul.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soul_loot", m_177042_ = TIMEOUT_TICKS)
    public static void thevariantsofarepurposedstructurelandontheirfamily(GameTestHelper helper) {
        // family passes only a structure id with a null table, so these checks cover the family
        // and not the soul.
        family(helper, "repurposed_structures:village_birch", SoulFamily.VILLAGE);
        family(helper, "repurposed_structures:mineshaft_end", SoulFamily.MINESHAFT);
        family(helper, "repurposed_structures:mineshaft_nether", SoulFamily.MINESHAFT);
        family(helper, "repurposed_structures:fortress_jungle", SoulFamily.NETHER_FORTRESS);
        family(helper, "repurposed_structures:bastion_underground", SoulFamily.BASTION);
        family(helper, "repurposed_structures:pyramid_jungle", SoulFamily.DESERT_PYRAMID);
        family(helper, "repurposed_structures:temple_ocean", SoulFamily.JUNGLE_TEMPLE);
        family(helper, "repurposed_structures:outpost_nether_brick", SoulFamily.PILLAGER_OUTPOST);
        family(helper, "repurposed_structures:mansion_jungle", SoulFamily.WOODLAND_MANSION);
        family(helper, "repurposed_structures:ancient_city_ocean", SoulFamily.ANCIENT_CITY);
        family(helper, "repurposed_structures:stronghold_end", SoulFamily.STRONGHOLD);
        family(helper, "repurposed_structures:ruined_portal_end", SoulFamily.RUINED_PORTAL);
        family(helper, "repurposed_structures:shipwreck_end", SoulFamily.SHIPWRECK);
        family(helper, "repurposed_structures:city_overworld", SoulFamily.END_CITY);

        // Tables under the repurposed_structures namespace are also expected to pick the soul
        // inside their family, the same way the vanilla shipwreck and bastion tables do.
        expects(helper, "repurposed_structures:shipwreck_end",
                "repurposed_structures:chests/shipwrecks/end/supply",
                SoulFamily.SHIPWRECK, NAMELESS);
        expects(helper, "repurposed_structures:shipwreck_end",
                "repurposed_structures:chests/shipwrecks/end/treasure",
                SoulFamily.SHIPWRECK, THIEF);
        expects(helper, "repurposed_structures:bastion_underground",
                "repurposed_structures:chests/bastions/underground/treasure",
                SoulFamily.BASTION, TYRANT);

        // These structures must resolve to nothing at all, neither a family nor a soul.
        none(helper, "repurposed_structures:monument_jungle");
        none(helper, "repurposed_structures:witch_hut_oak");
        none(helper, "repurposed_structures:igloo_grassy");
        none(helper, "repurposed_structures:ruins_land_cold");
        helper.m_177412_();
    }

    /**
     * The replacement structures of the YUNG's mods resolve to their family,
     * and names of a mod that is not installed resolve to nothing.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soul_loot", m_177042_ = TIMEOUT_TICKS)
    public static void thereplacementsofayungmodlandontheirfamily(GameTestHelper helper) {
        // Both the small and the zombie dungeon resolve to the one DUNGEON family.
        family(helper, "betterdungeons:small_dungeon", SoulFamily.DUNGEON);
        family(helper, "betterdungeons:zombie_dungeon", SoulFamily.DUNGEON);
        family(helper, "betterdeserttemples:desert_temple", SoulFamily.DESERT_PYRAMID);
        family(helper, "betterjungletemples:jungle_temple", SoulFamily.JUNGLE_TEMPLE);
        family(helper, "bettermineshafts:mineshaft_oak", SoulFamily.MINESHAFT);
        family(helper, "bettermineshafts:mineshaft_lush", SoulFamily.MINESHAFT);
        family(helper, "betterstrongholds:stronghold", SoulFamily.STRONGHOLD);
        family(helper, "betterfortresses:fortress", SoulFamily.NETHER_FORTRESS);
        none(helper, "betteroceanmonuments:ocean_monument");
        none(helper, "betterwitchhuts:witch_hut");
        none(helper, "betterwitchhuts:witch_circle");

        // Structure, tag and table all come from an unknown namespace, so no rule of any kind may
        // match them.
        expect(helper, "a name of a mod that is not installed resolves to nothing",
                SoulLootRules.resolve(
                                List.of(id("a_mod_that_does_not_exist:fortress")),
                                List.of(id("a_mod_that_does_not_exist:some_tag")),
                                id("a_mod_that_does_not_exist:chests/loot"))
                        .isEmpty());
        helper.m_177412_();
    }

    // ------------------------------------------------------------------
    // Asserts
    // ------------------------------------------------------------------

    /** A structure and loot table; {@code null} means a chest without a structure. */
    private static void expects(GameTestHelper helper, @Nullable String structure,
            String table, SoulFamily family, String soul) {
        // A null structure becomes an empty list, which lets a chest without a structure be
        // resolved by its table.
        List<ResourceLocation> structures = structure == null
                ? List.of() : List.of(id(structure));

        // The tag list is always empty here, so each result comes from the structure and the table
        // alone.
        Optional<SoulLootRules.Plan> plan = SoulLootRules.resolve(structures, List.of(), id(table));
        expect(helper, table + " belongs to " + family.id(),
                plan.isPresent() && plan.get().family() == family);
        // The soul must match the expected text and also be registered; when the plan is empty,
        // both checks fail through the isPresent guard rather than throwing.
        expect(helper, table + " pays " + soul,
                plan.isPresent()
                        && plan.get().soul().toString().equals(soul)
                        && BuiltInRegistries.f_257033_.m_7804_(plan.get().soul()));
    }

    private static void family(GameTestHelper helper, String structure, SoulFamily family) {
        // The table is null, so only the structure can decide the family.
        Optional<SoulLootRules.Plan> plan =
                SoulLootRules.resolve(List.of(id(structure)), List.of(), null);
        expect(helper, structure + " belongs to " + family.id(),
                plan.isPresent() && plan.get().family() == family);
    }

    private static void none(GameTestHelper helper, String structure) {
        // Passes only when resolve returns an empty optional for the structure alone.
        expect(helper, structure + " is deliberately left without a soul",
                SoulLootRules.resolve(List.of(id(structure)), List.of(), null).isEmpty());
    }

    // ------------------------------------------------------------------
    // Plumbing
    // ------------------------------------------------------------------

    private static BlockPos chestPosition(GameTestHelper helper) {
        // Places a chest at the structure-relative GROUND and returns the position that lootOf
        // then uses as the loot origin.
        helper.m_177245_(GROUND, Blocks.f_50087_);
        return helper.m_177449_(GROUND);
    }

    /** Rolls a loot table as a chest at the given position with the given seed. */
    private static ObjectArrayList<ItemStack> lootOf(GameTestHelper helper, BlockPos pos,
            ResourceLocation table, long seed) {
        // The parameters carry only the origin under the chest parameter set, so rules that read
        // other context values get none here.
        ServerLevel level = helper.m_177100_();
        LootParams params = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(pos))
                .m_287235_(LootContextParamSets.f_81411_);
        // The table is looked up through the server's loot data and rolled with the given seed, so
        // a seed always gives the same stacks for the same table.
        return level.m_7654_().m_278653_().m_278676_(table).m_287214_(params, seed);
    }

    private static ResourceLocation id(String name) {
        // A null result means the text is not a valid id; throwing here makes a mistyped id in a
        // test fail loudly instead of reaching resolve as null.
        ResourceLocation id = ResourceLocation.m_135820_(name);
        if (id == null) {
            throw new IllegalArgumentException("not an identity: " + name);
        }
        return id;
    }

    private static String name(ItemStack stack) {
        // The item's registry id as text, in the same form as the soul id strings, so the two can
        // be compared with equals.
        return BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString();
    }

    /** The sum of the weights of every count above zero. */
    private static int chanceOfSomething() {
        // The loop starts at index 1 to skip the weight of count zero; with weights 10, 20, 30,
        // 25, 15 it returns 20 + 30 + 25 + 15 = 90.
        List<Integer> weights = SoulLootRules.countWeights();
        int total = 0;
        for (int count = 1; count < weights.size(); count++) {
            total += weights.get(count);
        }
        return total;
    }

    private static void expect(GameTestHelper helper, String what, boolean condition) {
        // Throwing an AssertionError carrying the description stops the test at this check and
        // reports which condition failed.
        if (!condition) {
            throw new AssertionError(what);
        }
    }
}
