/*
 * Declares every item of the spiderqueen_hungrycraft namespace as a supplier on one deferred
 * register, so each item object is built only when Forge fires the item registry event, not when
 * this class loads. Block items and spawn eggs look up blocks and entity types from the sibling
 * registry classes inside those suppliers, which lets them refer to entries that do not exist yet
 * at class-load time. Small helpers register the hook tiers and soul variants, and a list of the
 * seven souls ordered by value is exposed for other code. Nothing is registered until register is
 * called with the mod event bus.
 */
package fensator.registry;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import fensator.brood.QueenScepterItem;
import fensator.brood.SpiderCarrierItem;
import fensator.brood.SpiderEggArrowItem;
import fensator.brood.SpiderSpawnEggItem;
import fensator.cocoon.CocoonItem;
import fensator.hook.SpiderHookItem;
import fensator.hook.SpiderHookTier;
import fensator.necromancy.NecromancyDebugItem;
import fensator.soul.SoulItem;
import fensator.soulfire.SoulfireContractItem;
import fensator.soulfire.SoulfireOrbItem;
import fensator.soulfire.fire.SoulfireFlintAndSteelItem;
import fensator.soulfire.skill.SoulfireLongswordItem;

public final class HungryCraftItems {
    /**
     * Must stay the first static field: initializers run top to bottom, and every later field
     * calls ITEMS.register, which would hit a null register if this line moved below them.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.f_256913_, "spiderqueen_hungrycraft");

    public static final RegistryObject<Item> COCOON =
            ITEMS.register("cocoon", () -> new CocoonItem(new Item.Properties().m_41487_(1)));

    /**
     * The block is fetched with get() inside the supplier, so the lookup happens during the item
     * registry event, when the block registry has already been filled; calling get() in the field
     * initializer itself would throw, because the RegistryObject is still empty at that point.
     */
    public static final RegistryObject<Item> SPIDER_BED =
            ITEMS.register("spider_bed", () -> new BlockItem(HungryCraftBlocks.SPIDER_BED.get(), new Item.Properties()));

    public static final RegistryObject<Item> TERRITORY_CORE =
            ITEMS.register("territory_core", () -> new BlockItem(HungryCraftBlocks.TERRITORY_CORE.get(), new Item.Properties()));

    /**
     * Spawn egg colors are packed 0xRRGGBB ints; ForgeSpawnEggItem takes the base color first and
     * the spot color second.
     */
    private static final int SPAWN_EGG_SHIRT_CYAN = 0x00CCCC;
    private static final int SPAWN_EGG_PANTS_BLUE = 0x3A3189;

    /**
     * The entity type is passed as its RegistryObject, which ForgeSpawnEggItem accepts as a
     * supplier, so the egg resolves the entity type lazily rather than at construction.
     */
    public static final RegistryObject<Item> CHAD_STEVE_SPAWN_EGG =
            ITEMS.register("chad_steve_spawn_egg",
                    () -> new ForgeSpawnEggItem(HungryCraftEntities.CHAD_STEVE,
                            SPAWN_EGG_SHIRT_CYAN, SPAWN_EGG_PANTS_BLUE,
                            new Item.Properties()));

    /**
     * These constants are reused across eggs: IRON_GREY by the mid-prepared human and combatant
     * eggs, LEATHER_BROWN by the low-prepared human and combatant eggs, so changing one recolors
     * every egg that uses it.
     */
    private static final int SPAWN_EGG_IRON_GREY = 0xD8D8D8;
    private static final int SPAWN_EGG_LEATHER_BROWN = 0x6B4A2B;
    private static final int SPAWN_EGG_STONE_GREY = 0x8A8A8A;

    public static final RegistryObject<Item> LOW_PREPARED_HUMAN_SPAWN_EGG =
            ITEMS.register("low_prepared_human_spawn_egg",
                    () -> new ForgeSpawnEggItem(HungryCraftEntities.LOW_PREPARED_HUMAN,
                            SPAWN_EGG_LEATHER_BROWN, SPAWN_EGG_STONE_GREY,
                            new Item.Properties()));

    /**
     * GOLD is shared by the mid-prepared human egg and the sweatlord egg; DIAMOND_CYAN is likewise
     * shared by the high-prepared human egg and the sweatlord egg.
     */
    private static final int SPAWN_EGG_GOLD = 0xF0C000;

    public static final RegistryObject<Item> MID_PREPARED_HUMAN_SPAWN_EGG =
            ITEMS.register("mid_prepared_human_spawn_egg",
                    () -> new ForgeSpawnEggItem(HungryCraftEntities.MID_PREPARED_HUMAN,
                            SPAWN_EGG_IRON_GREY, SPAWN_EGG_GOLD,
                            new Item.Properties()));

    private static final int SPAWN_EGG_DIAMOND_CYAN = 0x33E0E0;
    private static final int SPAWN_EGG_NETHERITE = 0x3B3B3B;

    public static final RegistryObject<Item> HIGH_PREPARED_HUMAN_SPAWN_EGG =
            ITEMS.register("high_prepared_human_spawn_egg",
                    () -> new ForgeSpawnEggItem(HungryCraftEntities.HIGH_PREPARED_HUMAN,
                            SPAWN_EGG_DIAMOND_CYAN, SPAWN_EGG_NETHERITE,
                            new Item.Properties()));

    public static final RegistryObject<Item> SWEATLORD_STEVE_SPAWN_EGG =
            ITEMS.register("sweatlord_steve_spawn_egg",
                    () -> new ForgeSpawnEggItem(HungryCraftEntities.SWEATLORD_STEVE,
                            SPAWN_EGG_DIAMOND_CYAN, SPAWN_EGG_GOLD,
                            new Item.Properties()));

    public static final RegistryObject<Item> HUMAN_COMBATANT_SPAWN_EGG =
            ITEMS.register("human_combatant_spawn_egg",
                    () -> new ForgeSpawnEggItem(HungryCraftEntities.HUMAN_COMBATANT,
                            SPAWN_EGG_IRON_GREY, SPAWN_EGG_LEATHER_BROWN,
                            new Item.Properties()));

    public static final RegistryObject<Item> SPIDER_EGG =
            ITEMS.register("spider_egg", () -> new BlockItem(HungryCraftBlocks.SPIDER_EGG.get(), new Item.Properties()));

    public static final RegistryObject<Item> SPIDER_MINE =
            ITEMS.register("spider_mine", () -> new BlockItem(HungryCraftBlocks.SPIDER_MINE.get(), new Item.Properties()));

    public static final RegistryObject<Item> DELAYED_SPIDER_MINE =
            ITEMS.register("delayed_spider_mine", () -> new BlockItem(HungryCraftBlocks.DELAYED_SPIDER_MINE.get(), new Item.Properties()));

    public static final RegistryObject<Item> SPIDER_TRIGGER =
            ITEMS.register("spider_trigger", () -> new BlockItem(HungryCraftBlocks.SPIDER_TRIGGER.get(), new Item.Properties()));

    public static final RegistryObject<Item> SPIDER_EGG_ARROW =
            ITEMS.register("spider_egg_arrow", () -> new SpiderEggArrowItem(new Item.Properties()));

    public static final RegistryObject<Item> SPIDER_CARRIER =
            ITEMS.register("spider_carrier", () -> new SpiderCarrierItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> QUEEN_SCEPTER =
            ITEMS.register("queen_scepter", () -> new QueenScepterItem(new Item.Properties().m_41487_(1)));

    /**
     * The dormant and awakened variants pass a boolean to NecromancyDebugItem (false here, true
     * for the awakened one), while the staged variants below pass an int instead.
     */
    public static final RegistryObject<Item> DORMANT_BONE_DRAGON =
            ITEMS.register("dormant_bone_dragon", () -> new NecromancyDebugItem(false, new Item.Properties().m_41487_(1)));

    /**
     * Registers five items named dormant_bone_dragon_stage_1 through _5, eagerly during class init
     * because toList is a terminal operation, and collects them in an unmodifiable list in stage
     * order. The int argument is 10 for stage 1 and (stage - 1) * 25 otherwise, so stages 1 to 5
     * get 10, 25, 50, 75 and 100.
     */
    public static final List<RegistryObject<Item>> STAGED_BONE_DRAGONS = IntStream.rangeClosed(1, 5)
            .mapToObj(stage -> ITEMS.register("dormant_bone_dragon_stage_" + stage,
                    () -> new NecromancyDebugItem(stage == 1 ? 10 : (stage - 1) * 25, new Item.Properties().m_41487_(1))))
            .toList();

    public static final RegistryObject<Item> AWAKENED_BONE_DRAGON =
            ITEMS.register("awakened_bone_dragon", () -> new NecromancyDebugItem(true, new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> CONTRACT_SIGIL =
            ITEMS.register("contract_sigil", () -> new SoulfireContractItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> SOULFIRE_ORB =
            ITEMS.register("soulfire_orb", () -> new SoulfireOrbItem(new Item.Properties().m_41487_(1)));

    /**
     * A plain Item with no subclass behaviour; the field name differs from its registry name
     * purgatory_flame.
     */
    public static final RegistryObject<Item> PURGATORY_FLAME_ICON =
            ITEMS.register("purgatory_flame", () -> new Item(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> SOULFIRE_FLINT_AND_STEEL =
            ITEMS.register("soulfire_flint_and_steel", () -> new SoulfireFlintAndSteelItem(new Item.Properties().m_41487_(1)));

    private static final int SPAWN_EGG_IMP_GREY = 0x5A5A66;
    private static final int SPAWN_EGG_BROOD_GREY = 0x76767F;
    private static final int SPAWN_EGG_MINION_EYES = 0x4FA8FF;

    public static final RegistryObject<Item> IMP_SPIDER_SPAWN_EGG = ITEMS.register("imp_spider_spawn_egg",
            () -> new SpiderSpawnEggItem(HungryCraftEntities.IMP_SPIDER,
                    SPAWN_EGG_IMP_GREY, SPAWN_EGG_MINION_EYES,
                    new Item.Properties()));
    /**
     * Uses SpiderSpawnEggItem rather than ForgeSpawnEggItem and gives the same base-then-spot
     * color pair, here as inline literals instead of named constants.
     */
    public static final RegistryObject<Item> MEDICINE_SPIDER_SPAWN_EGG = ITEMS.register("medicine_spider_spawn_egg",
            () -> new SpiderSpawnEggItem(HungryCraftEntities.MEDICINE_SPIDER, 0x50256E, 0xFF80CF, new Item.Properties()));
    public static final RegistryObject<Item> HEI_CHUIXIANG_SPAWN_EGG = ITEMS.register("hei_chuixiang_spawn_egg",
            () -> new SpiderSpawnEggItem(HungryCraftEntities.HEI_CHUIXIANG, 0x17130F, 0xE0D8C0, new Item.Properties()));
    public static final RegistryObject<Item> SPIDER_MATRIARCH_SPAWN_EGG = ITEMS.register("spider_matriarch_spawn_egg",
            () -> new SpiderSpawnEggItem(HungryCraftEntities.SPIDER_MATRIARCH, 0x302A25, 0xFF0015, new Item.Properties()));
    public static final RegistryObject<Item> INFESTED_IRON_GOLEM_SPAWN_EGG = ITEMS.register("infested_iron_golem_spawn_egg",
            () -> new SpiderSpawnEggItem(HungryCraftEntities.INFESTED_IRON_GOLEM, 0xD4CFBA, 0xFF0015, new Item.Properties()));
    /**
     * Shares SPAWN_EGG_MINION_EYES with the imp spider egg as its second color.
     */
    public static final RegistryObject<Item> BROOD_SPIDER_SPAWN_EGG = ITEMS.register("brood_spider_spawn_egg",
            () -> new SpiderSpawnEggItem(HungryCraftEntities.BROOD_SPIDER, SPAWN_EGG_BROOD_GREY, SPAWN_EGG_MINION_EYES, new Item.Properties()));

    private static final int SPAWN_EGG_ZOMBIE_GREEN = 0x00AFAF;
    private static final int SPAWN_EGG_ZOMBIE_EYES = 0x799C65;

    public static final RegistryObject<Item> ZOMBIE_SPIDER_SPAWN_EGG = ITEMS.register("zombie_spider_spawn_egg",
            () -> new SpiderSpawnEggItem(HungryCraftEntities.ZOMBIE_SPIDER,
                    SPAWN_EGG_ZOMBIE_GREEN, SPAWN_EGG_ZOMBIE_EYES,
                    new Item.Properties()));

    private static final int SPAWN_EGG_SKELETON_BONE = 0xC1C1C1;
    private static final int SPAWN_EGG_SKELETON_SHADE = 0x494949;

    public static final RegistryObject<Item> SKELETON_SPIDER_SPAWN_EGG = ITEMS.register("skeleton_spider_spawn_egg",
            () -> new SpiderSpawnEggItem(HungryCraftEntities.SKELETON_SPIDER,
                    SPAWN_EGG_SKELETON_BONE, SPAWN_EGG_SKELETON_SHADE,
                    new Item.Properties()));

    private static final int SPAWN_EGG_CHRONO_DARK = 0x161616;
    private static final int SPAWN_EGG_CHRONO_BLACK = 0x00000;

    public static final RegistryObject<Item> CHRONO_SPIDER_SPAWN_EGG = ITEMS.register("chrono_spider_spawn_egg",
            () -> new SpiderSpawnEggItem(HungryCraftEntities.CHRONO_SPIDER,
                    SPAWN_EGG_CHRONO_DARK, SPAWN_EGG_CHRONO_BLACK,
                    new Item.Properties()));

    private static final int SPAWN_EGG_STRAY_GREY = 0x617677;
    private static final int SPAWN_EGG_STRAY_WHITE = 0xEAEAEA;

    public static final RegistryObject<Item> STRAY_SPIDER_SPAWN_EGG = ITEMS.register("stray_spider_spawn_egg",
            () -> new SpiderSpawnEggItem(HungryCraftEntities.STRAY_SPIDER,
                    SPAWN_EGG_STRAY_GREY, SPAWN_EGG_STRAY_WHITE,
                    new Item.Properties()));

    private static final int SPAWN_EGG_HUSK_SAND = 0x797061;
    private static final int SPAWN_EGG_HUSK_PALE = 0xE6CC94;

    public static final RegistryObject<Item> HUSK_SPIDER_SPAWN_EGG = ITEMS.register("husk_spider_spawn_egg",
            () -> new SpiderSpawnEggItem(HungryCraftEntities.HUSK_SPIDER,
                    SPAWN_EGG_HUSK_SAND, SPAWN_EGG_HUSK_PALE,
                    new Item.Properties()));

    private static final int SPAWN_EGG_DROWNED_CYAN = 0x8FF1D7;
    /**
     * Aliases ZOMBIE_EYES, so the drowned and zombie spider eggs share that color; it must stay
     * below ZOMBIE_EYES, because Java rejects a static initializer that names a field declared
     * further down.
     */
    private static final int SPAWN_EGG_DROWNED_GREEN = SPAWN_EGG_ZOMBIE_EYES;

    public static final RegistryObject<Item> DROWNED_SPIDER_SPAWN_EGG = ITEMS.register("drowned_spider_spawn_egg",
            () -> new SpiderSpawnEggItem(HungryCraftEntities.DROWNED_SPIDER,
                    SPAWN_EGG_DROWNED_CYAN, SPAWN_EGG_DROWNED_GREEN,
                    new Item.Properties()));

    private static final int SPAWN_EGG_CREEPER_GREEN = 0x0DA70B;
    private static final int SPAWN_EGG_CREEPER_BLACK = 0x00000;

    public static final RegistryObject<Item> CREEPER_SPIDER_SPAWN_EGG = ITEMS.register("creeper_spider_spawn_egg",
            () -> new SpiderSpawnEggItem(HungryCraftEntities.CREEPER_SPIDER,
                    SPAWN_EGG_CREEPER_GREEN, SPAWN_EGG_CREEPER_BLACK,
                    new Item.Properties()));

    private static final int SPAWN_EGG_INFESTED_TEAL = 0x2E8B8B;
    private static final int SPAWN_EGG_INFESTED_RED = 0x8C2020;

    public static final RegistryObject<Item> INFESTED_STEVE_SPAWN_EGG = ITEMS.register("infested_steve_spawn_egg",
            () -> new SpiderSpawnEggItem(HungryCraftEntities.INFESTED_STEVE,
                    SPAWN_EGG_INFESTED_TEAL, SPAWN_EGG_INFESTED_RED,
                    new Item.Properties()));

    /**
     * Each hook is registered through registerHook, so its registry name and durability come from
     * the tier enum rather than from literals here.
     */
    public static final RegistryObject<Item> SPIDER_HOOK = registerHook(SpiderHookTier.PLAIN);
    public static final RegistryObject<Item> IRON_SPIDER_HOOK = registerHook(SpiderHookTier.IRON);
    public static final RegistryObject<Item> GOLDEN_SPIDER_HOOK = registerHook(SpiderHookTier.GOLDEN);
    public static final RegistryObject<Item> DIAMOND_SPIDER_HOOK = registerHook(SpiderHookTier.DIAMOND);
    public static final RegistryObject<Item> NETHERITE_SPIDER_HOOK = registerHook(SpiderHookTier.NETHERITE);

    /**
     * Takes the registry name from tier.itemName() and passes tier.baseDurability() to m_41503_,
     * so adding a tier needs only an enum constant and one field line. The tier is captured by the
     * supplier and handed to SpiderHookItem as well.
     */
    private static RegistryObject<Item> registerHook(SpiderHookTier tier) {
        return ITEMS.register(tier.itemName(),
                () -> new SpiderHookItem(tier, new Item.Properties().m_41487_(1).m_41503_(tier.baseDurability())));
    }

    /**
     * Worth values rise from 100 to 3000 in declaration order; soulsInWorthOrder below repeats
     * this order by hand and must be kept in step when a soul is added.
     */
    public static final RegistryObject<Item> BENEVOLENT_SOUL = registerSoul("benevolent_soul", 100L);
    public static final RegistryObject<Item> NAMELESS_TRAVELER_SOUL = registerSoul("nameless_traveler_soul", 150L);
    public static final RegistryObject<Item> THIEF_SOUL = registerSoul("thief_soul", 250L);
    public static final RegistryObject<Item> SCOUNDREL_SOUL = registerSoul("scoundrel_soul", 500L);
    public static final RegistryObject<Item> EXECUTIONER_SOUL = registerSoul("executioner_soul", 800L);
    public static final RegistryObject<Item> TYRANT_SOUL = registerSoul("tyrant_soul", 1000L);
    public static final RegistryObject<Item> HERO_SOUL = registerSoul("hero_soul", 3000L);

    /**
     * Builds a SoulItem carrying the given long value, with m_41487_(64) on its properties.
     */
    private static RegistryObject<Item> registerSoul(String name, long soulValue) {
        return ITEMS.register(name, () -> new SoulItem(soulValue, new Item.Properties().m_41487_(64)));
    }

    /**
     * The plain sword is a bare Item, while the longsword gets its own class.
     */
    public static final RegistryObject<Item> SOULFIRE_SWORD =
            ITEMS.register("soulfire_sword", () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> SOULFIRE_LONGSWORD =
            ITEMS.register("soulfire_longsword", () -> new SoulfireLongswordItem(new Item.Properties()));

    /**
     * Returns a new immutable list on each call, ordered by the values passed to registerSoul
     * (100, 150, 250, 500, 800, 1000, 3000). The entries are RegistryObjects, so the list can be
     * built early, but calling get() on them works only after registration.
     */
    public static List<RegistryObject<Item>> soulsInWorthOrder() {
        return List.of(
                BENEVOLENT_SOUL,
                NAMELESS_TRAVELER_SOUL,
                THIEF_SOUL,
                SCOUNDREL_SOUL,
                EXECUTIONER_SOUL,
                TYRANT_SOUL,
                HERO_SOUL
        );
    }

    /**
     * Private so the holder is never instantiated; everything is accessed statically.
     */
    private HungryCraftItems() {
    }

    /**
     * Attaches the register to the mod event bus. It has to run while the mod is being
     * constructed, before the registry events fire, or none of the suppliers above are ever
     * invoked.
     */
    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }
}
