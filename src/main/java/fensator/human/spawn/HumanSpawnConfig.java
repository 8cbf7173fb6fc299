/*
 * Turns a JSON spawn rules object into one immutable config holding a master switch, the surface
 * spawn rules and the village garrison rules. parse is the only way to build an instance.
 * parseStrict reads each section through objectAt, so a missing or non-object section becomes an
 * empty object and every field in it takes its hard-coded default. The scalar readers fall back
 * only when a key is absent: a key of the wrong shape, or a fractional number where an integer is
 * expected, throws, and parse logs the source and rethrows rather than returning partial rules.
 * Lists of ids are resolved against registries, and entries that do not resolve are dropped.
 */
package fensator.human.spawn;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;

import fensator.FensaTor;

/**
 * Human spawn rules parsed from a JSON spawn rules file: the natural surface spawn
 * and the village garrison.
 */
public final class HumanSpawnConfig {
    /**
     * Label for where the rules came from; the code here only uses it in log messages and returns
     * it from source().
     */
    private final String source;
    private final boolean enabled;
    private final SurfaceRules surface;
    private final GarrisonRules garrison;

    /**
     * Limit on how many humans may stand within radius blocks; when the JSON omits the fields, the
     * defaults are enabled, 48.0 and 3.
     */
    public static final record LocalCap(boolean enabled, double radius, int maxHumans) {
    }

    /**
     * One candidate entity with its integer weight; a missing weight parses as 0, and the same
     * entity listed twice stays as two separate entries.
     */
    public static final record TierWeight(EntityType<?> entity, int weight) {
    }

    /**
     * After parsing, biomeTag null means no biome limit, dimensions is never empty, and
     * forbiddenGroundTags always starts with one built-in block tag.
     */
    public static final record SurfaceRules(
            boolean enabled,
            Set<ResourceLocation> dimensions,
            @Nullable TagKey<Biome> biomeTag,
            int attemptIntervalTicks,
            float dayChance,
            float nightChance,
            int dayTarget,
            int nightTarget,
            double minDistance,
            double maxDistance,
            int perChunkCap,
            LocalCap localCap,
            boolean surfaceOnly,
            boolean mustSeeSky,
            boolean fullBlockGround,
            List<TagKey<Block>> forbiddenGroundTags,
            List<TierWeight> tierWeights,
            Set<EntityType<?>> forbiddenEntities) {
    }

    /**
     * highMin and highMax come from the nested high_prepared_human_count object with defaults 2
     * and 3; nothing here checks that min is at most max.
     */
    public static final record GarrisonRules(
            boolean enabled,
            boolean oncePerVillage,
            int highMin,
            int highMax,
            int chadCount,
            boolean onePerChunk,
            boolean chadFirst,
            boolean sameRulesAsSurface,
            int checkIntervalTicks,
            int chunksPerPlayer,
            double positionSearchRadius,
            int villagePoiRadius) {
    }

    private HumanSpawnConfig(String source, boolean enabled, SurfaceRules surface, GarrisonRules garrison) {
        this.source = source;
        this.enabled = enabled;
        this.surface = surface;
        this.garrison = garrison;
    }

    public String source() {
        return this.source;
    }

    public boolean enabled() {
        return this.enabled;
    }

    public SurfaceRules surface() {
        return this.surface;
    }

    public GarrisonRules garrison() {
        return this.garrison;
    }

    /**
     * Both the top-level flag and the section flag must be true; with the root enabled false, each
     * section reports off whatever its own flag says.
     */
    public boolean surfaceEnabled() {
        return this.enabled && this.surface.enabled();
    }

    public boolean garrisonEnabled() {
        return this.enabled && this.garrison.enabled();
    }

    /**
     * Any RuntimeException from parseStrict, such as a Gson type error or a non-whole integer, is
     * logged with the source and rethrown, so the caller gets either complete rules or an
     * exception.
     */
    public static HumanSpawnConfig parse(JsonObject root, String source) {
        try {
            return parseStrict(root, source);
        }
        catch (RuntimeException e) {
            FensaTor.LOGGER.error(
                    "[Spawn] {} is not a readable spawn rules file ({}), the previous rules stay in place",
                    source, e.getMessage());
            throw e;
        }
    }

    private static HumanSpawnConfig parseStrict(JsonObject root, String source) {
        // A missing top-level enabled defaults to true, so an empty object yields a fully enabled
        // config built entirely from defaults.
        boolean enabled = booleanAt(root, "enabled", true);
        JsonObject surfaceJson = objectAt(root, "natural_surface");
        HashSet<ResourceLocation> dimensions = new HashSet<>();
        for (String id : stringList(surfaceJson, "dimensions")) {
            ResourceLocation location = ResourceLocation.m_135820_(id);
            // Ids that come back null are dropped silently here, unlike the block tag and entity
            // lists, which log a warning.
            if (location == null) continue;
            dimensions.add(location);
        }
        // An absent, empty or fully invalid dimensions list falls back to one dimension taken from
        // Level, which keeps the set from being empty.
        if (dimensions.isEmpty()) {
            dimensions.add(Level.f_46428_.m_135782_());
        }
        // objectAt never returns null, so a missing local_radius_cap gives an empty object and all
        // three defaults.
        JsonObject localCapJson = objectAt(surfaceJson, "local_radius_cap");
        LocalCap localCap = new LocalCap(
                booleanAt(localCapJson, "enabled", true),
                HumanSpawnConfig.doubleAt(localCapJson, "radius", 48.0),
                HumanSpawnConfig.intAt(localCapJson, "max_humans", 3));
        SurfaceRules surface = new SurfaceRules(
                booleanAt(surfaceJson, "enabled", true),
                dimensions,
                HumanSpawnConfig.biomeTagFrom(surfaceJson, source),
                HumanSpawnConfig.intAt(surfaceJson, "attempt_interval_ticks", 600),
                HumanSpawnConfig.floatAt(surfaceJson, "day_spawn_chance", 0.2f),
                HumanSpawnConfig.floatAt(surfaceJson, "night_spawn_chance", 0.06f),
                HumanSpawnConfig.intAt(surfaceJson, "day_target_population", 0),
                HumanSpawnConfig.intAt(surfaceJson, "night_target_population", 0),
                HumanSpawnConfig.doubleAt(surfaceJson, "min_distance_from_player", 24.0),
                HumanSpawnConfig.doubleAt(surfaceJson, "max_distance_from_player", 96.0),
                HumanSpawnConfig.intAt(surfaceJson, "per_chunk_human_cap", 1),
                localCap,
                booleanAt(surfaceJson, "surface_only", true),
                booleanAt(surfaceJson, "must_see_sky", true),
                booleanAt(surfaceJson, "ground_must_be_full_block", true),
                HumanSpawnConfig.forbiddenGroundTags(surfaceJson, source),
                HumanSpawnConfig.tierWeights(surfaceJson, source),
                HumanSpawnConfig.forbiddenEntities(surfaceJson, source));
        JsonObject garrisonJson = objectAt(root, "village_garrison");
        // Nested inside village_garrison; if either object is missing, min and max fall back to 2
        // and 3.
        JsonObject highCount = objectAt(garrisonJson, "high_prepared_human_count");
        GarrisonRules garrison = new GarrisonRules(
                booleanAt(garrisonJson, "enabled", true),
                booleanAt(garrisonJson, "once_per_village", true),
                HumanSpawnConfig.intAt(highCount, "min", 2),
                HumanSpawnConfig.intAt(highCount, "max", 3),
                HumanSpawnConfig.intAt(garrisonJson, "chad_steve_count", 1),
                booleanAt(garrisonJson, "try_to_keep_one_human_per_chunk", true),
                booleanAt(garrisonJson, "spawn_chad_first", true),
                booleanAt(garrisonJson, "valid_position_rules_same_as_surface", true),
                HumanSpawnConfig.intAt(garrisonJson, "check_interval_ticks", 100),
                HumanSpawnConfig.intAt(garrisonJson, "chunks_checked_per_player", 4),
                HumanSpawnConfig.doubleAt(garrisonJson, "position_search_radius", 32.0),
                HumanSpawnConfig.intAt(garrisonJson, "village_poi_radius", 48));
        return new HumanSpawnConfig(source, enabled, surface, garrison);
    }

    /**
     * The surface patrol may be limited to a biome tag. An empty biome_tag, an invalid
     * id or a missing field leaves biomeTag at null, which means no biome limit.
     */
    @Nullable
    private static TagKey<Biome> biomeTagFrom(JsonObject surfaceJson, String source) {
        // A number or boolean is also a JSON primitive and is read with getAsString, so it skips
        // the not-a-string warning and goes on to the id check below.
        JsonElement node = surfaceJson.get("biome_tag");
        if (node == null || node.isJsonNull()) {
            return null;
        }
        if (!node.isJsonPrimitive()) {
            FensaTor.LOGGER.warn(
                    "[Spawn] {}: biome_tag is not a string, the surface patrol is not limited to any biome", source);
            return null;
        }
        String raw = node.getAsString().trim();
        if (raw.isEmpty()) {
            return null;
        }
        ResourceLocation id = ResourceLocation.m_135820_(raw);
        if (id == null) {
            FensaTor.LOGGER.warn(
                    "[Spawn] {}: biome_tag '{}' is not a valid id, the surface patrol is not limited to any biome",
                    source, raw);
            return null;
        }
        // The id names a tag in the biome registry; nothing here checks whether that tag exists.
        return TagKey.m_203882_(Registries.f_256952_, id);
    }

    private static List<TagKey<Block>> forbiddenGroundTags(JsonObject node, String source) {
        ArrayList<TagKey<Block>> tags = new ArrayList<>();
        // This built-in tag always sits at index 0, so the configured list can add tags but never
        // remove it.
        tags.add(BlockTags.f_13035_);
        for (String id : HumanSpawnConfig.stringList(node, "forbidden_ground_block_tags")) {
            ResourceLocation location = ResourceLocation.m_135820_(id);
            if (location == null) {
                FensaTor.LOGGER.warn("[Spawn] {} lists an invalid block tag {}, it is skipped", source, id);
                continue;
            }
            TagKey<Block> tag = TagKey.m_203882_(Registries.f_256747_, location);
            // Duplicates are found with a linear contains check, which keeps the order of first
            // appearance; listing the same tag twice yields one entry.
            if (tags.contains(tag)) continue;
            tags.add(tag);
        }
        return tags;
    }

    private static List<TierWeight> tierWeights(JsonObject node, String source) {
        ArrayList<TierWeight> weights = new ArrayList<>();
        // A missing or non-array tier_weights gives an empty list, not an error.
        if (!node.has("tier_weights") || !node.get("tier_weights").isJsonArray()) {
            return weights;
        }
        for (JsonElement element : node.getAsJsonArray("tier_weights")) {
            // Non-object entries are skipped without a warning.
            if (!element.isJsonObject()) continue;
            JsonObject entry = element.getAsJsonObject();
            // A missing entity key is looked up like any other id; if it does not resolve, it is
            // warned about and skipped.
            EntityType<?> type = HumanSpawnConfig.entityType(HumanSpawnConfig.stringAt(entry, "entity", ""), source);
            if (type == null) continue;
            weights.add(new TierWeight(type, HumanSpawnConfig.intAt(entry, "weight", 0)));
        }
        return weights;
    }

    private static Set<EntityType<?>> forbiddenEntities(JsonObject node, String source) {
        // Stored in a set, so an entity listed twice counts once.
        HashSet<EntityType<?>> types = new HashSet<EntityType<?>>();
        for (String id : HumanSpawnConfig.stringList(node, "forbidden_entities")) {
            EntityType<?> type = HumanSpawnConfig.entityType(id, source);
            if (type == null) continue;
            types.add(type);
        }
        return types;
    }

    @Nullable
    private static EntityType<?> entityType(String id, String source) {
        ResourceLocation location = ResourceLocation.m_135820_(id);
        // An id that fails to parse, or that the entity registry does not report as present, is
        // logged and mapped to null; both callers skip null results.
        if (location == null || !BuiltInRegistries.f_256780_.m_7804_(location)) {
            FensaTor.LOGGER.warn("[Spawn] {} lists an unknown entity {}, it is skipped", source, id);
            return null;
        }
        return (EntityType)BuiltInRegistries.f_256780_.m_7745_(location);
    }

    private static JsonObject objectAt(JsonObject node, String key) {
        if (node == null || !node.has(key) || !node.get(key).isJsonObject()) {
            // Returning a fresh empty object instead of null lets every reader call has on the
            // result without a null check.
            return new JsonObject();
        }
        return node.getAsJsonObject(key);
    }

    private static List<String> stringList(JsonObject node, String key) {
        ArrayList<String> values = new ArrayList<>();
        if (node == null || !node.has(key) || !node.get(key).isJsonArray()) {
            return values;
        }
        JsonArray array = node.getAsJsonArray(key);
        for (JsonElement element : array) {
            // Elements are not type-checked; one that Gson cannot read as a string throws and
            // fails the whole parse.
            values.add(element.getAsString());
        }
        return values;
    }

    private static int intAt(JsonObject node, String key, int fallback) {
        // A present value is read as a double and then checked: 3.0 gives 3, while 2.5 throws.
        // Whole values beyond the int range pass the check and the cast clamps them, so 1e10
        // becomes Integer.MAX_VALUE.
        return node.has(key) ? HumanSpawnConfig.integer(node, key, node.get(key).getAsDouble()) : fallback;
    }

    private static float floatAt(JsonObject node, String key, float fallback) {
        // Narrowed from double with no range check, so a chance above 1 or below 0 is accepted as
        // written.
        return node.has(key) ? (float)node.get(key).getAsDouble() : fallback;
    }

    private static double doubleAt(JsonObject node, String key, double fallback) {
        return node.has(key) ? node.get(key).getAsDouble() : fallback;
    }

    /**
     * Refuses values that are not whole numbers instead of truncating them, so the
     * parse error names the key that went wrong.
     */
    private static int integer(JsonObject node, String key, double value) {
        // Math.rint returns the nearest whole number, so the comparison differs only for
        // fractional values; NaN also fails it, because NaN never equals itself.
        if (value != Math.rint(value)) {
            throw new IllegalStateException(key + " is " + value + ", which is not a whole number");
        }
        return (int)value;
    }

    private static boolean booleanAt(JsonObject node, String key, boolean fallback) {
        // Only an absent key falls back; a present key of another type is left to Gson's
        // conversion, which may throw and fail the parse.
        return node.has(key) ? node.get(key).getAsBoolean() : fallback;
    }

    private static String stringAt(JsonObject node, String key, String fallback) {
        return node.has(key) ? node.get(key).getAsString() : fallback;
    }
}
