/*
 * Declares every option of the mod as one Forge config spec. A static initializer drives a single
 * shared builder: it pushes a TOML section, defines that section's values with defaults and bounds
 * or list validators, pops it, and after the last section builds SPEC. Each option ends up in a
 * public static final holder with a matching static getter that unwraps the current value, so
 * callers never handle the holders themselves. The getters for the hook tether, hook wear and
 * caught creatures first check whether SPEC is loaded and return defaults if it is not; all other
 * getters read their holder directly and need a loaded spec.
 */
package fensator.config;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Holds every Hungry Craft option in one Forge config spec, grouped into the TOML sections world,
 * village, humans, infested_steve, hunting, spider_hook, headless_knight and ice_and_fire. The string keys are what a config file
 * stores, so renaming a key or moving it to another section means an existing file no longer
 * supplies that value.
 */
public final class HungryCraftConfig {
    /**
     * Used only while the static block below runs; once SPEC has been built from it, every value
     * is reached through the holders and getters, never through the builder.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * Each holder is declared final here and assigned exactly once in the static block, so a new
     * option needs both a declaration here and a define call inside the right push and pop pair
     * below.
     */
    public static final ForgeConfigSpec.BooleanValue START_NEW_WORLD_AT_MIDNIGHT;
    public static final ForgeConfigSpec.IntValue INITIAL_OVERWORLD_TIME;
    public static final ForgeConfigSpec.BooleanValue VILLAGE_HOSTILITY_ENABLED;
    public static final ForgeConfigSpec.DoubleValue VILLAGE_DEFENDER_ATTACK_RANGE;
    public static final ForgeConfigSpec.DoubleValue VILLAGER_FEAR_RANGE;
    public static final ForgeConfigSpec.IntValue VILLAGER_FEAR_MEMORY_TICKS;
    public static final ForgeConfigSpec.BooleanValue INITIAL_VILLAGER_REPUTATION_PENALTY_ENABLED;
    public static final ForgeConfigSpec.IntValue INITIAL_VILLAGER_NEGATIVE_GOSSIP_VALUE;
    public static final ForgeConfigSpec.BooleanValue HERO_OF_THE_VILLAGE_DISABLES_VILLAGE_HOSTILITY;
    public static final ForgeConfigSpec.BooleanValue PLAYER_CREATED_GOLEMS_ATTACK_SPIDER_QUEEN;
    public static final ForgeConfigSpec.BooleanValue BROOD_SPIDERS_IGNORE_VILLAGERS;
    public static final ForgeConfigSpec.BooleanValue HUMAN_COMBATANT_IGNORES_MONSTERS;
    public static final ForgeConfigSpec.BooleanValue HUMAN_BAND_AGGRO;
    public static final ForgeConfigSpec.DoubleValue HUMAN_BAND_RADIUS;
    public static final ForgeConfigSpec.IntValue HUMAN_BAND_MAX_RESPONDERS;
    public static final ForgeConfigSpec.IntValue HUMAN_BAND_LOCK_TICKS;
    public static final ForgeConfigSpec.DoubleValue HUMAN_BAND_SWITCH_MARGIN;
    public static final ForgeConfigSpec.DoubleValue HUMAN_BAND_LEASH_RADIUS;
    public static final ForgeConfigSpec.IntValue HUMAN_BAND_PEACE_TICKS;
    public static final ForgeConfigSpec.IntValue HUMAN_BAND_PROVOKE_COOLDOWN_TICKS;
    public static final ForgeConfigSpec.BooleanValue HUMAN_BAND_ANSWER_PROJECTILES;
    public static final ForgeConfigSpec.IntValue INFESTED_STEVE_GEAR_PICKUP_COOLDOWN_TICKS;
    public static final ForgeConfigSpec.DoubleValue INFESTED_STEVE_OUT_OF_COMBAT_HEAL_RATIO;
    public static final ForgeConfigSpec.IntValue INFESTED_STEVE_OUT_OF_COMBAT_HEAL_COOLDOWN_TICKS;
    public static final ForgeConfigSpec.BooleanValue CAPTURE_ENABLED;
    public static final ForgeConfigSpec.IntValue COCOON_HITS_TO_PACK;
    public static final ForgeConfigSpec.BooleanValue EMPOWERED_ATTACK_ENABLED;
    public static final ForgeConfigSpec.IntValue EMPOWERED_ATTACK_WINDOW_TICKS;
    public static final ForgeConfigSpec.DoubleValue EMPOWERED_ATTACK_DAMAGE_MULTIPLIER;
    public static final ForgeConfigSpec.IntValue EMPOWERED_ATTACK_POISON_DURATION_TICKS;
    public static final ForgeConfigSpec.IntValue EMPOWERED_ATTACK_WITHER_DURATION_TICKS;
    /**
     * The six origin values are plain doubles, read straight through their getters with no loaded
     * check, unlike the tether and durability holders further down.
     */
    public static final ForgeConfigSpec.DoubleValue HOOK_ORIGIN_SIDE;
    public static final ForgeConfigSpec.DoubleValue HOOK_ORIGIN_FORWARD;
    public static final ForgeConfigSpec.DoubleValue HOOK_ORIGIN_DROP;
    public static final ForgeConfigSpec.DoubleValue HOOK_ORIGIN_FIRST_PERSON_SIDE;
    public static final ForgeConfigSpec.DoubleValue HOOK_ORIGIN_FIRST_PERSON_DOWN;
    public static final ForgeConfigSpec.DoubleValue HOOK_ORIGIN_TIP_LIFT;
    public static final ForgeConfigSpec.IntValue HOOK_BREAK_TICKS;
    public static final ForgeConfigSpec.BooleanValue HOOK_TETHER_ENABLED;
    /**
     * The three list holders each carry one entry per rod quality, indexed 0 to 4 in the order
     * plain, iron, golden, diamond, netherite; their getters take that index and a fallback
     * instead of returning the list.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends Double>> HOOK_TETHER_DISTANCES;
    public static final ForgeConfigSpec.BooleanValue HOOK_DURABILITY_ENABLED;
    public static final ForgeConfigSpec.ConfigValue<List<? extends Integer>> HOOK_DURABILITIES;
    public static final ForgeConfigSpec.ConfigValue<List<? extends Double>> HOOK_BLOCKS_PER_DAMAGE;
    public static final ForgeConfigSpec.BooleanValue HOOK_ENTITY_ENABLED;
    public static final ForgeConfigSpec.DoubleValue HOOK_HEAVY_HEALTH;
    public static final ForgeConfigSpec.IntValue HOOK_ENTITY_HOLD_TICKS;
    public static final ForgeConfigSpec.DoubleValue HOOK_ENTITY_DRAG_SPEED;
    public static final ForgeConfigSpec.DoubleValue STAIRCASE_BITE_DAMAGE;
    public static final ForgeConfigSpec.BooleanValue ICE_AND_FIRE_SKELETON_TEXTURE;
    public static final ForgeConfigSpec.BooleanValue ICE_AND_FIRE_SKELETON_GLOWING_EYES;
    public static final ForgeConfigSpec.BooleanValue NECROMANCY_DIAGNOSTICS;

    /**
     * Assigned last in the static block, after every section has been popped; it is the object the
     * mod hands to Forge, and the hook getters ask it whether the file has been loaded yet.
     */
    public static final ForgeConfigSpec SPEC;

    static {
        // Every push below is matched by a pop before the next section starts; a missing pop would
        // nest all later keys under the previous section, so existing files would no longer supply
        // them.
        BUILDER.comment("World rules of Spider Queen: Hungry Craft").push("world");
        START_NEW_WORLD_AT_MIDNIGHT = BUILDER
            .comment("Start a newly created Overworld at initial_overworld_time instead of the vanilla start time.",
                     "Only brand new worlds are touched, existing worlds and later time changes are never modified.")
            .define("start_new_world_at_midnight", true);
        // The bounds 0 and 23999 span the ticks of one day, so any accepted value is a time of day
        // rather than an absolute world age.
        INITIAL_OVERWORLD_TIME = BUILDER
            .comment("Day time of a new Overworld. 0 is sunrise, 18000 is midnight.")
            .defineInRange("initial_overworld_time",
                           18000,
                           0,
                           23999);
        BUILDER.pop();

        // Options in this section gate one another: village_hostility_enabled is named as the
        // master switch and Hero of the Village can suspend the rest, but this class only stores
        // the flags and does not combine them.
        BUILDER.comment("How villages react to the Spider Queen").push("village");
        VILLAGE_HOSTILITY_ENABLED = BUILDER
            .comment("Master switch for village hostility: villager fear, village defenders and the initial",
                     "trading penalty. Turning this off leaves every vanilla village behaviour untouched.")
            .define("village_hostility_enabled", true);
        // The defender range allows up to 128 blocks while the villager range below stops at 64,
        // so the two ranges are bounded independently and may be set in either order of size.
        VILLAGE_DEFENDER_ATTACK_RANGE = BUILDER
            .comment("How far away a village defender (iron golem, guard, priest, ...) notices the Spider Queen.")
            .defineInRange("village_defender_attack_range",
                           24.0D,
                           1.0D,
                           128.0D);
        VILLAGER_FEAR_RANGE = BUILDER
            .comment("How far away a villager notices the Spider Queen.")
            .defineInRange("villager_fear_range",
                           12.0D,
                           1.0D,
                           64.0D);
        // The lower bound of 20 ticks keeps the panic memory at least one second long.
        VILLAGER_FEAR_MEMORY_TICKS = BUILDER
            .comment("How long the vanilla panic memory of a scared villager stays valid. It is refreshed while",
                     "the Spider Queen stays close.")
            .defineInRange("villager_fear_memory_ticks",
                           100,
                           20,
                           6000);
        INITIAL_VILLAGER_REPUTATION_PENALTY_ENABLED = BUILDER
            .comment("Give every villager one negative gossip the first time it meets a Spider Queen without",
                     "Hero of the Village. Each villager and player pair is only handled once.")
            .define("initial_villager_reputation_penalty_enabled", true);
        // The range 1 to 100 means the penalty, once enabled, always adds at least one point;
        // switching it off is done only through the boolean above.
        INITIAL_VILLAGER_NEGATIVE_GOSSIP_VALUE = BUILDER
            .comment("Value of that gossip. Vanilla major negative gossip counts -5 reputation per point,",
                     "so the default of 10 means -50 reputation and therefore clearly higher prices.")
            .defineInRange("initial_villager_negative_gossip_value",
                           10,
                           1,
                           100);
        HERO_OF_THE_VILLAGE_DISABLES_VILLAGE_HOSTILITY = BUILDER
            .comment("Hero of the Village temporarily suppresses all Hungry Craft village hostility.",
                     "It never removes existing gossip and never blocks the vanilla reputation system.")
            .define("hero_of_the_village_disables_village_hostility", true);
        // The default is true, so unless the file says otherwise, player-built golems are treated
        // like other village defenders.
        PLAYER_CREATED_GOLEMS_ATTACK_SPIDER_QUEEN = BUILDER
            .comment("Whether iron golems built by a player ignore the Spider Queen.",
                     "Vanilla player built golems never attack players, but the village is hostile to the queen,",
                     "so the faction design defaults to true here: a player built golem fights her like every",
                     "other village defender. Set it to false to keep the vanilla look of a calm golem.")
            .define("player_created_golems_attack_spider_queen",
                    true);
        BROOD_SPIDERS_IGNORE_VILLAGERS = BUILDER
            .comment("Whether the spiders of a queen leave ordinary villagers alone on their own (Brood Villager",
                     "Neutrality pass). The villager stays a member of the village faction - this only takes it out of",
                     "the natural targeting of the brood, so an order of the sceptre, the help of a follower while its",
                     "queen fights a villager, and the self defence of a spider all still work. On by default, which is",
                     "what keeps the villager breeder and the raid farm of a redstone builder alive; turn it off and the",
                     "spiders hunt villagers like every other enemy of the queen.")
            .define("brood_spiders_ignore_villagers",
                    true);
        BUILDER.pop();

        // The key names in this section start with human_band only where they belong to the shared
        // pack alert, while human_combatant_ignores_monsters concerns a single combatant, so both
        // kinds live under the same humans table.
        BUILDER.comment("Human units of the Hungry Craft war (Phase HF0A)").push("humans");
        HUMAN_COMBATANT_IGNORES_MONSTERS = BUILDER
            .comment("Take the monster hunt away from the standard human combatant. It is off by default, which",
                     "is what the design asks for: a human combatant hunts the Spider Queen and the monster",
                     "faction, and only ever leaves a normal player, a villager, a golem or his own kind alone.")
            .define("human_combatant_ignores_monsters",
                    false);
        HUMAN_BAND_AGGRO = BUILDER
            .comment("Master switch of the shared anger of the human units (human pack aggro round). On by",
                     "default: when one human is hit - by a sword, an arrow or a web shot - the humans of his",
                     "group in reach answer, one enemy at a time. Off restores exactly the behaviour of the",
                     "rounds before this one, where every human decided his own target and nothing else.")
            .define("human_band_aggro", true);
        // The minimum of 1 block means the pack alert can never reach zero width; unlike the leash
        // below it has no off value here, and human_band_aggro is the way to turn the alert off.
        HUMAN_BAND_RADIUS = BUILDER
            .comment("How far the pack alert reaches around the human that was hit, in blocks. Only the",
                     "comrades inside this ball are written into, and only they may be armed with the enemy.")
            .defineInRange("human_band_radius",
                           16.0D,
                           1.0D,
                           64.0D);
        // Unlike the radius, this range starts at 0, so a file may keep the alert running while
        // arming nobody.
        HUMAN_BAND_MAX_RESPONDERS = BUILDER
            .comment("How many comrades at most are armed with one provocation, nearest first. The rest are",
                     "alerted only: they turn, raise the shield and hold their ground. This is the number that",
                     "keeps two archers from dragging a whole field around; 0 arms nobody and leaves the victim",
                     "alone with his attacker.")
            .defineInRange("human_band_max_responders",
                           5,
                           0,
                           32);
        // 200 ticks at 20 ticks per second gives the ten seconds named in the key's text; the
        // floor of 20 keeps a lock at least one second, and the ceiling of 72000 is one hour.
        HUMAN_BAND_LOCK_TICKS = BUILDER
            .comment("How long an armed human stays committed to the enemy he was given, in ticks (20 ticks are",
                     "one second). Ten seconds by default: inside that window a new provocation is only recorded",
                     "and never moves him.")
            .defineInRange("human_band_lock_ticks",
                           200,
                           20,
                           72000);
        // The lower bound of exactly 1.0 allows a margin where a new attacker only has to match
        // the current threat, never one that asks for less.
        HUMAN_BAND_SWITCH_MARGIN = BUILDER
            .comment("How much more threatening a new attacker has to be than the one a human is already",
                     "fighting before that human turns around. 1.4 means 40% more threat. A melee attacker in his",
                     "face always wins, whatever this number says.")
            .defineInRange("human_band_switch_margin",
                           1.4D,
                           1.0D,
                           10.0D);
        // The minimum is 0.0 rather than 1.0 as for human_band_radius, because 0 is the value that
        // switches the leash off.
        HUMAN_BAND_LEASH_RADIUS = BUILDER
            .comment("How far from his post a human may be dragged before the fight ends for him, in blocks. He",
                     "drops the target, takes a short rest and walks back to his post. This is what turns a",
                     "kiting archer into a nuisance instead of a shepherd; 0 switches the leash off.")
            .defineInRange("human_band_leash_radius",
                           12.0D,
                           0.0D,
                           128.0D);
        // Both the peace window and the provoke cooldown below share the range 0 to 1200 ticks, so
        // either can be switched off with 0 and neither can exceed one minute.
        HUMAN_BAND_PEACE_TICKS = BUILDER
            .comment("How long a human looks for no new enemy after a fight, in ticks. Only a remembered",
                     "attacker may start the next one inside this window.")
            .defineInRange("human_band_peace_ticks",
                           40,
                           0,
                           1200);
        HUMAN_BAND_PROVOKE_COOLDOWN_TICKS = BUILDER
            .comment("How often the same attacker may alert the pack of the same victim, in ticks. A volley of",
                     "arrows or webs is one event, not ten.")
            .defineInRange("human_band_provoke_cooldown_ticks",
                           40,
                           0,
                           1200);
        HUMAN_BAND_ANSWER_PROJECTILES = BUILDER
            .comment("Whether an arrow or a web shot from afar may pull free humans into a fight at all. On by",
                     "default - a soldier answers a shot when he has nothing else to do - and off is the choice of",
                     "a pack whose soldiers should only hold the line against archers.")
            .define("human_band_answer_projectiles",
                    true);
        BUILDER.pop();

        // The keys here drop the infested_steve prefix that the field names carry, because the
        // section name already supplies it; an existing file must list gear_pickup_cooldown_ticks
        // under this table, not at the top level.
        BUILDER.comment("The infested Steve, the body of a digested human (gear loop + golden apple round)")
            .push("infested_steve");
        // 40 ticks is the two seconds named in the key's text, and the ceiling of 1200 ticks is
        // one minute.
        INFESTED_STEVE_GEAR_PICKUP_COOLDOWN_TICKS = BUILDER
            .comment("How long one place of gear refuses a new pickup after a piece was really put there, in ticks",
                     "(20 ticks are one second). Two seconds by default. A body that drops the piece it replaced would",
                     "otherwise re-take it for ever, because the dropped piece lands inside its own reach; the rule",
                     "that truly ends that loop is the vanilla 'only a better piece replaces a worn one' comparison,",
                     "and this cooldown is the second belt that keeps a pile of equal pieces from making it flicker.",
                     "0 switches the cooldown off, which restores exactly the vanilla pickup delay of ten ticks.")
            .defineInRange("gear_pickup_cooldown_ticks",
                           40,
                           0,
                           1200);
        // The range 0.0 to 1.0 keeps the value a share of maximum health; with a default of 0.5, a
        // body with 20 maximum health falls under the threshold below 10 health.
        INFESTED_STEVE_OUT_OF_COMBAT_HEAL_RATIO = BUILDER
            .comment("Below this share of its maximum health a body that is NOT fighting eats one of the golden apples",
                     "it carries, without anybody telling it to. 0.5 is half of its health, which is what lets a body",
                     "walk away from a fight and patch itself up on its own. The fight of the body keeps its own lower",
                     "thresholds (the shared human fight eats below 35% and, at a critical 20%, even while standing).",
                     "Set it to 0.0 to switch the out of combat medicine off completely.")
            .defineInRange("out_of_combat_heal_ratio",
                           0.5D,
                           0.0D,
                           1.0D);
        // Uses the same 200 tick default and 72000 tick ceiling as human_band_lock_ticks, so both
        // default to ten seconds and both are capped at one hour.
        INFESTED_STEVE_OUT_OF_COMBAT_HEAL_COOLDOWN_TICKS = BUILDER
            .comment("How long the body waits after a bite before it may top itself up again, in ticks. Ten seconds by",
                     "default, the same rest the fight of a human body takes between two golden apples.")
            .defineInRange("out_of_combat_heal_cooldown_ticks",
                           200,
                           0,
                           72000);
        BUILDER.pop();

        // capture_enabled and empowered_attack_enabled switch their features on or off, while the
        // numeric keys next to them only tune what happens once the feature is on.
        BUILDER.comment("Capture, cocoons and the empowered melee attack").push("hunting");
        CAPTURE_ENABLED = BUILDER
            .comment("Master switch for capturing weakened, webbed prey with a web shot.")
            .define("capture_enabled", true);
        // Written on one line, unlike the other ranges in this file: 3 is the default, and the
        // range is 1 to 20 hits.
        COCOON_HITS_TO_PACK = BUILDER
            .comment("How many player attacks turn a cocoon entity into a cocoon item. This is a",
                     "packing counter, it never deals damage to the creature inside.")
            .defineInRange("cocoon_hits_to_pack", 3, 1, 20);
        EMPOWERED_ATTACK_ENABLED = BUILDER
            .comment("Allow the Spider Queen to arm one empowered melee attack.")
            .define("empowered_attack_enabled", true);
        EMPOWERED_ATTACK_WINDOW_TICKS = BUILDER
            .comment("How long the armed empowered attack waits for the next melee hit.")
            .defineInRange("empowered_attack_window_ticks", 100, 10, 1200);
        // A floor of 1.0 means the empowered hit is never weaker than a plain hit; with the
        // default 2.0, a hit that would deal 6 damage deals 12.
        EMPOWERED_ATTACK_DAMAGE_MULTIPLIER = BUILDER
            .comment("Damage multiplier of the empowered melee hit.")
            .defineInRange("empowered_attack_damage_multiplier", 2.0D, 1.0D, 10.0D);
        // The poison and wither durations share the range 20 to 1200 ticks, so each effect lasts
        // at least one second and at most one minute.
        EMPOWERED_ATTACK_POISON_DURATION_TICKS = BUILDER
            .comment("Poison duration of the empowered hit, amplifier is always Poison II.")
            .defineInRange("empowered_attack_poison_duration_ticks", 100, 20, 1200);
        EMPOWERED_ATTACK_WITHER_DURATION_TICKS = BUILDER
            .comment("Wither duration of the empowered hit, amplifier is always Wither II.")
            .defineInRange("empowered_attack_wither_duration_ticks", 100, 20, 1200);
        BUILDER.pop();

        // The section's own comment is given as several string arguments, one per line of text, in
        // the same way the key comments pass several strings.
        BUILDER.comment("The spider hook rod (spider_hook, iron_spider_hook, golden_spider_hook, diamond_spider_hook,",
                "netherite_spider_hook). The three origin values place the tip of the rod in the world: the",
                "web head leaves from it, the silk is drawn from it, and it is the point the rod is held by.",
                "Lower origin_drop to fire lower, raise it to fire higher.").push("spider_hook");
        // origin_side cannot go below 0.0, so the tip can be moved further toward the holding hand
        // but never across to the other side of the body.
        HOOK_ORIGIN_SIDE = BUILDER
            .comment("How far to the side of the body the rod tip sits, in blocks. Positive is to the side of",
                     "the hand that holds the rod.")
            .defineInRange("origin_side",
                           0.35D,
                           0.0D,
                           2.0D);
        HOOK_ORIGIN_FORWARD = BUILDER
            .comment("How far in front of the body the rod tip sits, in blocks.")
            .defineInRange("origin_forward",
                           0.8D,
                           0.0D,
                           3.0D);
        // Unlike side and forward, the drop may be negative down to -0.5, which puts the rod tip
        // up to half a block above the eyes.
        HOOK_ORIGIN_DROP = BUILDER
            .comment("How far below the eyes the rod tip sits, in blocks. This is the height the web head",
                     "leaves the hand at.")
            .defineInRange("origin_drop",
                           0.3D,
                           -0.5D,
                           2.0D);
        HOOK_ORIGIN_FIRST_PERSON_SIDE = BUILDER
            .comment("First person only: how far to the side of the middle of the screen the holder takes his",
                     "own rod tip to be, measured on the near plane of his camera. This is where the silk",
                     "starts in his own hand, so it has to meet the rod the item model shows there.")
            .defineInRange("origin_first_person_side",
                           0.525D,
                           0.0D,
                           2.0D);
        // This range is symmetric, -2.0 to 2.0, and the default -0.25 is negative, so by default
        // the tip is taken to sit above the middle of the screen, not below it.
        HOOK_ORIGIN_FIRST_PERSON_DOWN = BUILDER
            .comment("First person only: how far below the middle of the screen that same tip is taken to be.",
                     "Lower this number to let the silk start lower on the rod of the holder.")
            .defineInRange("origin_first_person_down",
                           -0.25D,
                           -2.0D,
                           2.0D);
        // The lift may be negative down to -0.5, which draws the silk below the tip instead of
        // above it.
        HOOK_ORIGIN_TIP_LIFT = BUILDER
            .comment("How far above the rod tip the silk is drawn, in blocks. The vanilla fishing rod uses",
                     "0.25 for its line, which lets the thread hang a little above the tip; zero makes the",
                     "silk leave exactly at the tip.")
            .defineInRange("origin_tip_lift",
                           0.1D,
                           -0.5D,
                           1.0D);
        // A break of 0 ticks is accepted, which removes the pause after a run of casts entirely;
        // 2400 ticks, the ceiling, is two minutes.
        HOOK_BREAK_TICKS = BUILDER
            .comment("The break a rod takes once its casts in a row are used up, in ticks. The break is the",
                     "same for all five qualities; how many casts a rod takes in a row is the part that",
                     "differs between them. 20 ticks are one second, so 50 is two and a half seconds.")
            .defineInRange("break_ticks",
                           50,
                           0,
                           2400);
        HOOK_TETHER_ENABLED = BUILDER
            .comment("Master switch for the reach of the silk. With this off a web may be dragged in from any",
                     "distance, which is fun but leaves the five rods far behind what they are priced at.")
            .define("tether_enabled", true);
        // The predicate uses a pattern-matching instanceof, so an element is accepted only if it
        // is a Double greater than 0 and no more than 256; an element of any other type fails the
        // check.
        HOOK_TETHER_DISTANCES = BUILDER
            .comment("How far the owner may get from his own anchor before the silk snaps, one value per",
                     "quality, in the order plain, iron, golden, diamond, netherite. A web that is out of",
                     "reach lets go by itself, and that finished cast still counts as one use of the rod.")
            .defineList("tether_distances",
                        java.util.List.of(24.0D,
                                          40.0D,
                                          64.0D,
                                          96.0D,
                                          128.0D),
                        value -> value instanceof Double distance && distance > 0.0D && distance <= 256.0D);
        // Together with tether_enabled and entity_hook_enabled, this switch is read through a
        // getter that treats an unloaded spec as on.
        HOOK_DURABILITY_ENABLED = BUILDER
            .comment("Master switch for the wear of the silk. With this off a rod never takes any damage.")
            .define("durability_enabled", true);
        // Integers greater than 0 with no upper bound; golden deliberately shares 128 with plain
        // in the default list, so the list is not ordered by value.
        HOOK_DURABILITIES = BUILDER
            .comment("Durability of the five rods, in the order plain, iron, golden, diamond, netherite.")
            .defineList("durabilities",
                        java.util.List.of(128,
                                          256,
                                          128,
                                          512,
                                          1024),
                        value -> value instanceof Integer durability && durability > 0);
        // Each element must be a Double above 0, which keeps the divisor in the wear formula
        // positive; with the plain default of 3.0, a pull dragging 10 blocks costs ceil(10 / 3.0)
        // = 4 points.
        HOOK_BLOCKS_PER_DAMAGE = BUILDER
            .comment("How many blocks of being dragged cost one point of durability, one value per quality.",
                     "The wear of a finished pull is ceil(travelled blocks / this), so a cast that never hung",
                     "on a block and a web that was never pulled cost nothing at all.")
            .defineList("blocks_per_damage",
                        java.util.List.of(3.0D,
                                          5.0D,
                                          8.0D,
                                          12.0D,
                                          16.0D),
                        value -> value instanceof Double blocks && blocks > 0.0D);
        HOOK_ENTITY_ENABLED = BUILDER
            .comment("Master switch for catching creatures with the web head. With this off the hook only",
                     "ever catches blocks, exactly as it did before the creatures were added.")
            .define("entity_hook_enabled",
                    true);
        // A floor of 0.0 is accepted, and at 0 any caught creature counts as heavy.
        HOOK_HEAVY_HEALTH = BUILDER
            .comment("From which maximum health on a caught being counts as heavy: the web drags its thrower",
                     "to a heavy being and drags a light one to the thrower. 30 puts an iron golem and every",
                     "boss on the heavy side and a zombie, a creeper or a cow on the light one.")
            .defineInRange("heavy_health",
                           30.0D,
                           0.0D,
                           1024.0D);
        // The underscore in 24_000 is only a Java digit separator; the ceiling is 24000 ticks,
        // twenty minutes, and the default 1200 is one minute.
        HOOK_ENTITY_HOLD_TICKS = BUILDER
            .comment("How long a caught being may stay caught before the web comes home on its own, in ticks.")
            .defineInRange("entity_hold_ticks",
                           1200,
                           20,
                           24_000);
        // The lower bound of 0.05 keeps a light creature always moving toward its catcher, so a
        // drag cannot be configured to stall at 0.
        HOOK_ENTITY_DRAG_SPEED = BUILDER
            .comment("How fast a light being is dragged towards its catcher, in blocks per tick. The pull is",
                     "added on top of what the being does itself and the sum is capped, so nothing is flung.")
            .defineInRange("entity_drag_speed",
                           0.6D,
                           0.05D,
                           4.0D);
        BUILDER.pop();

        BUILDER.comment("The headless knight").push("headless_knight");
        // The value is tied to a knight with an attack attribute of 21, as the key's text says, so
        // other knights get a value scaled from this one; 0.0 is accepted and makes that reference
        // bite harmless.
        STAIRCASE_BITE_DAMAGE = BUILDER
            .comment("Bite damage of the staircase worm of a knight's thrown head, for a knight with an attack",
                     "attribute of 21. The damage scales with the knight's attack attribute.")
            .defineInRange("staircase_bite_damage",
                           6.0D,
                           0.0D,
                           1024.0D);
        BUILDER.pop();

        // The three keys here are plain booleans, each with a getter that reads it directly, with
        // no loaded check.
        BUILDER.comment("Ice and Fire compatibility").push("ice_and_fire");
        ICE_AND_FIRE_SKELETON_TEXTURE = BUILDER
            .comment("Show a dragon revived by necromancy with Ice and Fire's skeleton texture.")
            .define("skeleton_texture", true);
        ICE_AND_FIRE_SKELETON_GLOWING_EYES = BUILDER
            .comment("Keep Ice and Fire's glowing eyes on a revived dragon instead of hiding them.")
            .define("skeleton_glowing_eyes", false);
        NECROMANCY_DIAGNOSTICS = BUILDER
            .comment("Write the necromancy trace lines to the log.")
            .define("necromancy_diagnostics", false);
        BUILDER.pop();

        // Building must come after the final pop so that every section is closed; the holders
        // above only return values once this spec has been registered and its file loaded.
        SPEC = BUILDER.build();
    }

    /**
     * The private constructor and the all-static members mean this class is used only through its
     * fields and getters, never as an instance.
     */
    private HungryCraftConfig() {
    }

    /**
     * Getters like this one unwrap the boxed value of their holder; they do no loaded check, so
     * they are meant to be called only after SPEC has been loaded.
     */
    public static boolean startNewWorldAtMidnight() {
        return START_NEW_WORLD_AT_MIDNIGHT.get();
    }

    public static int initialOverworldTime() {
        return INITIAL_OVERWORLD_TIME.get();
    }

    public static boolean villageHostilityEnabled() {
        return VILLAGE_HOSTILITY_ENABLED.get();
    }

    public static double villageDefenderAttackRange() {
        return VILLAGE_DEFENDER_ATTACK_RANGE.get();
    }

    public static double villagerFearRange() {
        return VILLAGER_FEAR_RANGE.get();
    }

    public static int villagerFearMemoryTicks() {
        return VILLAGER_FEAR_MEMORY_TICKS.get();
    }

    public static boolean initialVillagerReputationPenaltyEnabled() {
        return INITIAL_VILLAGER_REPUTATION_PENALTY_ENABLED.get();
    }

    public static int initialVillagerNegativeGossipValue() {
        return INITIAL_VILLAGER_NEGATIVE_GOSSIP_VALUE.get();
    }

    public static boolean heroOfTheVillageDisablesVillageHostility() {
        return HERO_OF_THE_VILLAGE_DISABLES_VILLAGE_HOSTILITY.get();
    }

    public static boolean playerCreatedGolemsAttackSpiderQueen() {
        return PLAYER_CREATED_GOLEMS_ATTACK_SPIDER_QUEEN.get();
    }

    public static boolean broodSpidersIgnoreVillagers() {
        return BROOD_SPIDERS_IGNORE_VILLAGERS.get();
    }

    public static boolean humanCombatantIgnoresMonsters() {
        return HUMAN_COMBATANT_IGNORES_MONSTERS.get();
    }

    public static boolean humanBandAggro() {
        return HUMAN_BAND_AGGRO.get();
    }

    public static double humanBandRadius() {
        return HUMAN_BAND_RADIUS.get();
    }

    public static int humanBandMaxResponders() {
        return HUMAN_BAND_MAX_RESPONDERS.get();
    }

    public static int humanBandLockTicks() {
        return HUMAN_BAND_LOCK_TICKS.get();
    }

    public static double humanBandSwitchMargin() {
        return HUMAN_BAND_SWITCH_MARGIN.get();
    }

    public static double humanBandLeashRadius() {
        return HUMAN_BAND_LEASH_RADIUS.get();
    }

    public static int humanBandPeaceTicks() {
        return HUMAN_BAND_PEACE_TICKS.get();
    }

    public static int humanBandProvokeCooldownTicks() {
        return HUMAN_BAND_PROVOKE_COOLDOWN_TICKS.get();
    }

    public static boolean humanBandAnswerProjectiles() {
        return HUMAN_BAND_ANSWER_PROJECTILES.get();
    }

    public static int infestedSteveGearPickupCooldownTicks() {
        return INFESTED_STEVE_GEAR_PICKUP_COOLDOWN_TICKS.get();
    }

    /**
     * The holder stores a double, and this getter narrows it to float, so a configured 0.5 comes
     * back as 0.5f.
     */
    public static float infestedSteveOutOfCombatHealRatio() {
        return INFESTED_STEVE_OUT_OF_COMBAT_HEAL_RATIO.get().floatValue();
    }

    public static int infestedSteveOutOfCombatHealCooldownTicks() {
        return INFESTED_STEVE_OUT_OF_COMBAT_HEAL_COOLDOWN_TICKS.get();
    }

    public static boolean captureEnabled() {
        return CAPTURE_ENABLED.get();
    }

    public static int cocoonHitsToPack() {
        return COCOON_HITS_TO_PACK.get();
    }

    public static boolean empoweredAttackEnabled() {
        return EMPOWERED_ATTACK_ENABLED.get();
    }

    public static int empoweredAttackWindowTicks() {
        return EMPOWERED_ATTACK_WINDOW_TICKS.get();
    }

    public static double empoweredAttackDamageMultiplier() {
        return EMPOWERED_ATTACK_DAMAGE_MULTIPLIER.get();
    }

    public static int empoweredAttackPoisonDurationTicks() {
        return EMPOWERED_ATTACK_POISON_DURATION_TICKS.get();
    }

    public static int empoweredAttackWitherDurationTicks() {
        return EMPOWERED_ATTACK_WITHER_DURATION_TICKS.get();
    }

    public static double hookOriginSide() {
        return HOOK_ORIGIN_SIDE.get();
    }

    public static double hookOriginForward() {
        return HOOK_ORIGIN_FORWARD.get();
    }

    public static double hookOriginDrop() {
        return HOOK_ORIGIN_DROP.get();
    }

    public static double hookOriginFirstPersonSide() {
        return HOOK_ORIGIN_FIRST_PERSON_SIDE.get();
    }

    public static double hookOriginFirstPersonDown() {
        return HOOK_ORIGIN_FIRST_PERSON_DOWN.get();
    }

    public static double hookOriginTipLift() {
        return HOOK_ORIGIN_TIP_LIFT.get();
    }

    public static int hookBreakTicks() {
        return HOOK_BREAK_TICKS.get();
    }

    /**
     * Returns true before SPEC is loaded, matching the define default of true, so the tether acts
     * as switched on until a file says otherwise; once loaded, the stored flag decides.
     */
    public static boolean hookTetherEnabled() {
        return !SPEC.isLoaded() || HOOK_TETHER_ENABLED.get();
    }

    /**
     * Returns the fallback in three cases: the spec is not loaded, the index is outside the list,
     * or the entry is null or not positive. With the default list, index 2 returns 64.0, while
     * index 5, or index 3 on a file whose list holds only three entries, returns the fallback.
     */
    public static double hookTetherDistance(int ordinal, double fallback) {
        if (!SPEC.isLoaded()) {
            return fallback;
        }
        // The list is read fresh on every call rather than cached, so a changed file takes effect
        // on the next lookup.
        java.util.List<? extends Double> list = HOOK_TETHER_DISTANCES.get();
        if (ordinal < 0 || ordinal >= list.size()) {
            return fallback;
        }
        Double value = list.get(ordinal);
        // The null and not-positive check repeats the list validator's rule, so the caller still
        // gets a usable distance even if an entry slipped past validation.
        return value == null || value <= 0.0D ? fallback : value;
    }

    /**
     * Same pattern as hookTetherEnabled: an unloaded spec counts as wear switched on, in line with
     * the define default of true.
     */
    public static boolean hookDurabilityEnabled() {
        return !SPEC.isLoaded() || HOOK_DURABILITY_ENABLED.get();
    }

    /**
     * Works like hookTetherDistance but on the integer list: an unloaded spec, an index outside
     * the list, or an entry that is null or not positive all return the fallback; with the
     * defaults, index 4 gives 1024 and index 2 gives 128.
     */
    public static int hookDurability(int ordinal, int fallback) {
        if (!SPEC.isLoaded()) {
            return fallback;
        }
        java.util.List<? extends Integer> list = HOOK_DURABILITIES.get();
        if (ordinal < 0 || ordinal >= list.size()) {
            return fallback;
        }
        Integer value = list.get(ordinal);
        return value == null || value <= 0 ? fallback : value;
    }

    /**
     * Works like hookTetherDistance on the blocks-per-damage list; the not-positive guard ensures
     * the value returned for a loaded entry is always above 0, so a caller dividing by it never
     * divides by zero, and any fallback it returns comes from the caller. With the defaults, index
     * 1 gives 5.0.
     */
    public static double hookBlocksPerDamage(int ordinal, double fallback) {
        if (!SPEC.isLoaded()) {
            return fallback;
        }
        java.util.List<? extends Double> list = HOOK_BLOCKS_PER_DAMAGE.get();
        if (ordinal < 0 || ordinal >= list.size()) {
            return fallback;
        }
        Double value = list.get(ordinal);
        return value == null || value <= 0.0D ? fallback : value;
    }

    /**
     * Treats an unloaded spec as catching creatures switched on, matching the define default of
     * true.
     */
    public static boolean hookEntityEnabled() {
        return !SPEC.isLoaded() || HOOK_ENTITY_ENABLED.get();
    }

    /**
     * The literal 30.0 repeats the define default of heavy_health; if that default changes, this
     * number has to change with it, or behaviour before loading will differ from a freshly written
     * file.
     */
    public static double hookHeavyHealth() {
        return !SPEC.isLoaded() ? 30.0D : HOOK_HEAVY_HEALTH.get();
    }

    /**
     * The literal 1200 repeats the define default of entity_hold_ticks and must be kept equal to
     * it for the same reason.
     */
    public static int hookEntityHoldTicks() {
        return !SPEC.isLoaded() ? 1200 : HOOK_ENTITY_HOLD_TICKS.get();
    }

    /**
     * The literal 0.6 repeats the define default of entity_drag_speed and must be kept equal to it
     * for the same reason.
     */
    public static double hookEntityDragSpeed() {
        return !SPEC.isLoaded() ? 0.6D : HOOK_ENTITY_DRAG_SPEED.get();
    }

    /**
     * Read straight from the holder with no loaded check, like the other Ice and Fire getters
     * below.
     */
    public static boolean iceAndFireSkeletonTexture() {
        return ICE_AND_FIRE_SKELETON_TEXTURE.get();
    }

    public static boolean iceAndFireSkeletonGlowingEyes() {
        return ICE_AND_FIRE_SKELETON_GLOWING_EYES.get();
    }

    /**
     * Defaults to false, so the trace lines are written only when a file sets this key to true.
     */
    public static boolean necromancyDiagnostics() {
        return NECROMANCY_DIAGNOSTICS.get();
    }
}
