/*
 * Holds the live Beast Mode numbers as one record snapshot in a volatile field, starting from
 * hard-coded defaults. On reload, load sorts the incoming JSON files by id and layers each one
 * over the result of the previous one, beginning from fresh defaults. It bounds many of the values
 * as they are read, then publishes the final snapshot in a single assignment. Readers call get or
 * rule and see whichever snapshot is current. A file that throws while parsing is logged and
 * leaves the snapshot built so far unchanged, and reconcileTransformedBeasts lets already
 * transformed players pick up a changed armor bonus.
 */
package fensator.beast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;

import fensator.FensaTor;

/**
 * Live, data-driven values for the Beast Mode mechanics: the armor bonus
 * applied while transformed, the bite box, the combat numbers, the camera
 * shakes and the block breaking rules. Bundled defaults are overridden on
 * resource reload by data/&lt;namespace&gt;/queen_beast/*.json.
 */
public final class QueenBeastTuning {
    
    /**
     * Mirrors data/&lt;namespace&gt;/queen_beast/.
     */
    public static final String DIRECTORY = "queen_beast";
    
    public static final ResourceLocation TUNING_ID =
        ResourceLocation.fromNamespaceAndPath(
            "spiderqueen_hungrycraft",
            "tuning");
    
    /**
     * Lower limit applied with Math.max to each of the bite width, height and depth, so a
     * configured 0.2 becomes 0.5.
     */
    private static final double MIN_BITE_SIZE = 0.5;
    /**
     * Shake tick bounds shared by the bite shake and the stomp shake.
     */
    private static final int MIN_SHAKE_TICKS = 1;
    private static final int MAX_SHAKE_TICKS = 40;
    /**
     * Bounds passed for the jump's max_charge_ticks.
     */
    private static final int MIN_CHARGE_TICKS = 1;
    private static final int MAX_CHARGE_TICKS = 60;
    private static final double MIN_STOMP_RADIUS = 0.5;
    private static final double MAX_STOMP_RADIUS = 12.0;
    private static final double MIN_CHARGE_SPEED = 0.10;
    private static final double MAX_CHARGE_SPEED = 3.0;
    /**
     * Upper bound shared by stomp damage and charge damage, whose lower bound is 0.
     */
    private static final double MAX_DAMAGE = 200.0;
    private static final double MIN_EXPLOSION_POWER = 0.0;
    private static final double MAX_EXPLOSION_POWER = 16.0;
    /**
     * Bounds passed for the charge's food_interval_ticks; the food cost per interval uses the
     * literal bounds 0 and 20 instead.
     */
    private static final int MIN_FOOD_INTERVAL = 1;
    private static final int MAX_FOOD_INTERVAL = 600;
    
    /**
     * All live values. The bite box is described by its width (side-to-side
     * span), height (vertical span) and depth (forward reach). The shake
     * fields describe the camera jolt of a bite.
     */
    public record Values(
        double armorBonus,
        double biteWidth,
        double biteHeight,
        double biteDepth,
        int shakeTicks,
        float shakePitch,
        float shakeYaw,
        float shakeRoll,
        double shakeFov,
        Jump jump,
        Stomp stomp,
        Charge charge,
        Breaking breaking
    ) {
        /**
         * Built fresh on every load, so a value that disappears from all files falls back to these
         * numbers rather than keeping an earlier override.
         */
        public static Values defaults() {
            return new Values(
                30.0,
                3.0,
                2.0,
                2.0,
                8,
                3.5f,
                1.2f,
                0.55f,
                3.0,
                Jump.defaults(),
                Stomp.defaults(),
                Charge.defaults(),
                Breaking.defaults()
            );
        }
    }
    
    /**
     * Leap timing and launch velocities.
     */
    public record Jump(
        int maxChargeTicks,
        float minStompCharge,
        double minVertical,
        double maxVertical,
        double forwardVelocity
    ) {
        public static Jump defaults() {
            // The default minimum vertical velocity of 0.55 sits below the maximum of 1.05, which
            // matches the ordering parseJump enforces.
            return new Jump(20, 0.35f, 0.55, 1.05, 0.22);
        }
    }
    
    /**
     * Landing impact: damage, reach, knockback and the camera shake.
     */
    public record Stomp(
        double damage,
        double radius,
        double verticalRange,
        double knockUp,
        double knockOutward,
        int shakeTicks,
        float shakePitch,
        float shakeYaw,
        float shakeRoll,
        double shakeFov
    ) {
        public static Stomp defaults() {
            return new Stomp(
                15.0,
                4.0,
                2.5,
                0.90,
                0.35,
                10,
                5.0f,
                1.5f,
                0.7f,
                4.0
            );
        }
    }
    
    /**
     * Charge speed, its recurring food drain, contact damage and knockback,
     * turn limit and the explosion power of a hard impact.
     */
    public record Charge(
        double speed,
        int foodInterval,
        int foodCost,
        double damage,
        double knockUp,
        double knockForward,
        double maxTurnPerTick,
        double explosionPower
    ) {
        public static Charge defaults() {
            return new Charge(0.85, 20, 1, 20.0, 0.8, 1.0, 3.0, 4.0);
        }
    }
    
    /**
     * A category rule used by {@link QueenBeastBlockRules}. The same record keeps
     * each path independently tunable.
     */
    public record Rule(
        double maxHardness,
        Block hardnessReference,
        boolean dropBlocks,
        boolean allowBlockEntities,
        Set<Block> allowBlocks,
        List<TagKey<Block>> allowTags,
        Set<Block> protectedBlocks,
        List<TagKey<Block>> protectedTags
    ) {}
    
    /**
     * The four independent destruction paths.
     */
    public record Breaking(
        Rule transformClearance,
        Rule bodyCrush,
        Rule stomp,
        Rule charge
    ) {
        /**
         * Each path takes its starting rule from QueenBeastBlockRules for the matching profile, so
         * the four rules can differ from the first load onward.
         */
        public static Breaking defaults() {
            return new Breaking(
                QueenBeastBlockRules.builtInDefaults(
                    RuleProfile.TRANSFORM_CLEARANCE),
                QueenBeastBlockRules.builtInDefaults(
                    RuleProfile.BODY_CRUSH),
                QueenBeastBlockRules.builtInDefaults(
                    RuleProfile.STOMP),
                QueenBeastBlockRules.builtInDefaults(
                    RuleProfile.CHARGE));
        }
    }

    /**
     * Each jsonName is the key read under block_breaking for that path's rule.
     */
    public enum RuleProfile {
        TRANSFORM_CLEARANCE("transform_clearance"),
        BODY_CRUSH("body_crush"),
        STOMP("stomp"),
        CHARGE("charge");

        private final String jsonName;

        private RuleProfile(String jsonName) {
            this.jsonName = jsonName;
        }

        public String jsonName() {
            return jsonName;
        }
    }

    /**
     * Reads the volatile field once into a local, so the returned rule comes from a single
     * snapshot even if a reload publishes a new one meanwhile.
     */
    public static Rule rule(RuleProfile profile) {
        Breaking breaking = values.breaking();
        return switch (profile) {
            case TRANSFORM_CLEARANCE -> breaking.transformClearance();
            case BODY_CRUSH -> breaking.bodyCrush();
            case STOMP -> breaking.stomp();
            case CHARGE -> breaking.charge();
        };
    }
    
    /**
     * Replaced as a whole by load and never modified in place, so a caller that holds a Values
     * keeps the old numbers after a reload.
     */
    private static volatile Values values = Values.defaults();
    
    private QueenBeastTuning() {}
    
    public static Values get() {
        return values;
    }
    
    /**
     * Applies the files in id order on top of the defaults and publishes the
     * result.
     * @return the number of files that were applied
     */
    public static int load(Map<ResourceLocation, JsonElement> files) {
        // Starts from defaults rather than the current values, so a reload with no files restores
        // the built-in numbers, and load then returns 0.
        Values next = Values.defaults();
        int applied = 0;
        List<ResourceLocation> ids = new ArrayList<>(files.keySet());
        // Sorting by the full id string puts later ids last, so their keys override earlier files;
        // for example, "pack:base" is applied before "pack:override".
        ids.sort((left, right) ->
            left.toString().compareTo(right.toString()));
        for (ResourceLocation id : ids) {
            JsonElement element = files.get(id);
            if (element == null || !element.isJsonObject()) {
                FensaTor.LOGGER.warn(
                    "Ignoring beast tuning {}: it is not a json object", id);
                continue;
            }
            // next is reassigned only after parse returns, so a file that throws midway, for
            // instance through a non-array allow_blocks, leaves no partial values behind and is
            // not counted.
            try {
                next = parse(id, element.getAsJsonObject(), next);
                applied++;
            } catch (RuntimeException exception) {
                FensaTor.LOGGER.warn(
                    "Ignoring beast tuning {}: {}", id, exception.getMessage());
            }
        }
        // The one publish point, so readers never see a half-applied set of files.
        values = next;
        return applied;
    }
    
    private static Values parse(
        ResourceLocation id,
        JsonObject json,
        Values base
    ) {
        // armor_bonus is read with the base value as the fallback and passes through without any
        // bound.
        double armor = GsonHelper.m_144742_(
            json,
            "armor_bonus",
            base.armorBonus());
        // json is never null here, so child returns an object for each section; a missing or
        // non-object section arrives as an empty object, and its keys fall back to the base
        // values.
        JsonObject bite = child(json, "bite");
        JsonObject camera = child(json, "camera");
        JsonObject biteShake = camera == null ?
            null : child(camera, "bite_shake");
        double biteWidth = GsonHelper.m_144742_(
            bite,
            "width",
            base.biteWidth());
        double biteHeight = GsonHelper.m_144742_(
            bite,
            "height",
            base.biteHeight());
        double biteDepth = GsonHelper.m_144742_(
            bite,
            "depth",
            base.biteDepth());
        int shakeTicks = GsonHelper.m_13824_(
            biteShake,
            "duration_ticks",
            base.shakeTicks());
        float shakePitch = GsonHelper.m_13820_(
            biteShake,
            "pitch_degrees",
            base.shakePitch());
        float shakeYaw = GsonHelper.m_13820_(
            biteShake,
            "yaw_degrees",
            base.shakeYaw());
        float shakeRoll = GsonHelper.m_13820_(
            biteShake,
            "roll_degrees",
            base.shakeRoll());
        double shakeFov = GsonHelper.m_144742_(
            biteShake,
            "fov_degrees",
            base.shakeFov());
        Jump jump = parseJump(child(json, "jump"), base.jump());
        Stomp stomp = parseStomp(child(json, "stomp"), base.stomp());
        Charge charge = parseCharge(child(json, "charge"), base.charge());
        Breaking breaking = parseBreaking(child(json, "block_breaking"), base.breaking());
        
        // Only some values get bounds here: a bite width of 0.2 becomes 0.5, and the shake ticks
        // go through the 1 and 40 bounds, while the armor bonus and the shake pitch, yaw, roll and
        // fov pass through unchanged.
        return new Values(
            armor,
            Math.max(biteWidth, MIN_BITE_SIZE),
            Math.max(biteHeight, MIN_BITE_SIZE),
            Math.max(biteDepth, MIN_BITE_SIZE),
            Mth.m_14045_(
                shakeTicks,
                MIN_SHAKE_TICKS,
                MAX_SHAKE_TICKS),
            shakePitch,
            shakeYaw,
            shakeRoll,
            shakeFov,
            jump,
            stomp,
            charge,
            breaking
        );
    }
    
    /**
     * Called from parse with a non-null object, so an absent jump section still rebuilds the
     * record from base through the bounds below.
     */
    private static Jump parseJump(JsonObject json, Jump base) {
        if (json == null) {
            return base;
        }
        int ticks = GsonHelper.m_13824_(
            json, "max_charge_ticks", base.maxChargeTicks());
        float minStomp = GsonHelper.m_13820_(
            json, "minimum_stomp_charge", base.minStompCharge());
        double minVertical = GsonHelper.m_144742_(
            json, "min_vertical_velocity", base.minVertical());
        double maxVertical = GsonHelper.m_144742_(
            json, "max_vertical_velocity", base.maxVertical());
        double forward = GsonHelper.m_144742_(
            json, "forward_velocity", base.forwardVelocity());
        // The maximum vertical velocity is raised to at least the raw minimum, so min 1.2 with max
        // 0.9 yields max 1.2; forward velocity is passed with the bounds 0 and 1.
        return new Jump(
            Mth.m_14045_(ticks, MIN_CHARGE_TICKS, MAX_CHARGE_TICKS),
            Mth.m_14036_(minStomp, 0.0f, 1.0f),
            Math.max(minVertical, 0.0),
            Math.max(maxVertical, minVertical),
            Mth.m_14008_(forward, 0.0, 1.0));
    }
    
    /**
     * The stomp shake comes from a camera object nested inside the stomp section, which is
     * separate from the top-level camera.bite_shake used for bites.
     */
    private static Stomp parseStomp(JsonObject json, Stomp base) {
        if (json == null) {
            return base;
        }
        JsonObject shake = child(json, "camera");
        return new Stomp(
            Mth.m_14008_(
                GsonHelper.m_144742_(
                    json, "damage", base.damage()),
                0.0, MAX_DAMAGE),
            Mth.m_14008_(
                GsonHelper.m_144742_(
                    json, "radius", base.radius()),
                MIN_STOMP_RADIUS, MAX_STOMP_RADIUS),
            Math.max(GsonHelper.m_144742_(
                json, "vertical_range", base.verticalRange()), 0.0),
            Math.max(GsonHelper.m_144742_(
                json, "knock_up", base.knockUp()), 0.0),
            Math.max(GsonHelper.m_144742_(
                json, "knock_outward", base.knockOutward()), 0.0),
            Mth.m_14045_(
                GsonHelper.m_13824_(
                    shake, "duration_ticks", base.shakeTicks()),
                MIN_SHAKE_TICKS, MAX_SHAKE_TICKS),
            GsonHelper.m_13820_(
                shake, "pitch_degrees", base.shakePitch()),
            GsonHelper.m_13820_(
                shake, "yaw_degrees", base.shakeYaw()),
            GsonHelper.m_13820_(
                shake, "roll_degrees", base.shakeRoll()),
            GsonHelper.m_144742_(
                shake, "fov_degrees", base.shakeFov()));
    }

    /**
     * Speed is passed with the bounds 0.10 and 3.0, the food cost with 0 and 20, and the turn per
     * tick with 0 and 45 degrees; knockback values only get a floor of 0.
     */
    private static Charge parseCharge(JsonObject json, Charge base) {
        if (json == null) {
            return base;
        }
        return new Charge(
            Mth.m_14008_(
                GsonHelper.m_144742_(
                    json, "speed", base.speed()),
                MIN_CHARGE_SPEED, MAX_CHARGE_SPEED),
            Mth.m_14045_(
                GsonHelper.m_13824_(
                    json, "food_interval_ticks", base.foodInterval()),
                MIN_FOOD_INTERVAL, MAX_FOOD_INTERVAL),
            Mth.m_14045_(
                GsonHelper.m_13824_(
                    json, "food_cost_per_interval", base.foodCost()),
                0, 20),
            Mth.m_14008_(
                GsonHelper.m_144742_(
                    json, "damage", base.damage()),
                0.0, MAX_DAMAGE),
            Math.max(GsonHelper.m_144742_(
                json, "knock_up", base.knockUp()), 0.0),
            Math.max(GsonHelper.m_144742_(
                json, "knock_forward", base.knockForward()), 0.0),
            Mth.m_14008_(
                GsonHelper.m_144742_(
                    json, "max_turn_degrees_per_tick",
                    base.maxTurnPerTick()),
                0.0, 45.0),
            Mth.m_14008_(
                GsonHelper.m_144742_(
                    json, "hard_impact_explosion_power",
                    base.explosionPower()),
                MIN_EXPLOSION_POWER, MAX_EXPLOSION_POWER));
    }

    /**
     * Each profile is read from its own key under block_breaking, so overriding the stomp rule
     * leaves the other three at their base rules.
     */
    private static Breaking parseBreaking(JsonObject json, Breaking base) {
        if (json == null) {
            return base;
        }
        return new Breaking(
            parseRule(child(json, RuleProfile.TRANSFORM_CLEARANCE.jsonName()),
                base.transformClearance()),
            parseRule(child(json, RuleProfile.BODY_CRUSH.jsonName()),
                base.bodyCrush()),
            parseRule(child(json, RuleProfile.STOMP.jsonName()),
                base.stomp()),
            parseRule(child(json, RuleProfile.CHARGE.jsonName()),
                base.charge()));
    }

    /**
     * Each list key that is present replaces the base collection outright instead of merging with
     * it, so "allow_blocks": [] empties the allow set while an absent key keeps the base set.
     */
    private static Rule parseRule(JsonObject json, Rule base) {
        if (json == null) {
            return base;
        }
        double maxHardness = GsonHelper.m_144742_(
            json, "max_hardness", base.maxHardness());
        Block reference = base.hardnessReference();
        // A present hardness_reference always replaces the base reference, even when the id
        // doesn't resolve, in which case the rule holds null.
        boolean hasReference = json.has("hardness_reference");
        if (hasReference) {
            reference = resolveBlock(GsonHelper.m_13851_(
                json, "hardness_reference", ""));
        }
        boolean dropBlocks = GsonHelper.m_13855_(
            json, "drop_blocks", base.dropBlocks());
        boolean allowBlockEntities = GsonHelper.m_13855_(
            json, "allow_block_entities", base.allowBlockEntities());
        Set<Block> allowBlocks = json.has("allow_blocks")
            ? parseBlocks(
                json.getAsJsonArray("allow_blocks"), "allow_blocks")
            : base.allowBlocks();
        List<TagKey<Block>> allowTags = json.has("allow_tags")
            ? parseTags(json.getAsJsonArray("allow_tags"), "allow_tags")
            : base.allowTags();
        Set<Block> protectedBlocks = json.has("protected_blocks")
            ? parseBlocks(
                json.getAsJsonArray("protected_blocks"),
                "protected_blocks")
            : base.protectedBlocks();
        List<TagKey<Block>> protectedTags = json.has("protected_tags")
            ? parseTags(
                json.getAsJsonArray("protected_tags"),
                "protected_tags")
            : base.protectedTags();
        // Negative max_hardness is lifted to 0, so -1 becomes 0.
        return new Rule(
            Math.max(maxHardness, 0.0),
            hasReference ? reference : base.hardnessReference(),
            dropBlocks, allowBlockEntities, allowBlocks, allowTags,
            protectedBlocks, protectedTags);
    }

    /**
     * A LinkedHashSet keeps the file's order and drops repeated ids; unknown or malformed ids are
     * logged and skipped, while a non-string element throws and rejects the whole file in load.
     */
    private static Set<Block> parseBlocks(
        JsonArray array, String what
    ) {
        Set<Block> blocks = new LinkedHashSet<>();
        if (array == null) {
            return blocks;
        }
        for (JsonElement element : array) {
            Block block = resolveBlock(element.getAsString());
            if (block == null) {
                FensaTor.LOGGER.warn(
                    "Ignoring unknown block {} in beast tuning {}",
                    element.getAsString(), what);
                continue;
            }
            blocks.add(block);
        }
        return blocks;
    }

    /**
     * Tag ids aren't checked against any registry here: only ids that fail to parse are skipped,
     * and each remaining id becomes a block tag key in file order, with duplicates kept.
     */
    private static List<TagKey<Block>> parseTags(
        JsonArray array, String what
    ) {
        List<TagKey<Block>> tags = new ArrayList<>();
        if (array == null) {
            return tags;
        }
        for (JsonElement element : array) {
            ResourceLocation id = ResourceLocation.m_135820_(
                element.getAsString());
            if (id == null) {
                FensaTor.LOGGER.warn(
                    "Ignoring malformed tag id {} in beast tuning {}",
                    element.getAsString(), what);
                continue;
            }
            tags.add(TagKey.m_203882_(
                Registries.f_256747_, id));
        }
        return tags;
    }

    /**
     * Returns null both for a malformed id and for one the block registry lookup doesn't find.
     */
    private static Block resolveBlock(String id) {
        ResourceLocation location = ResourceLocation.m_135820_(id);
        if (location == null) {
            return null;
        }
        return BuiltInRegistries.f_256975_.m_6612_(location)
            .orElse(null);
    }
    
    /**
     * Returns null only when the parent is null; otherwise a missing or non-object member gives a
     * new empty object, so callers read every key with its fallback.
     */
    private static JsonObject child(JsonObject parent, String name) {
        if (parent == null) {
            return null;
        }
        JsonElement element = parent.has(name) ? parent.get(name) : null;
        return element != null && element.isJsonObject()
            ? element.getAsJsonObject()
            : new JsonObject();
    }
    
    /**
     * Reconciles the armor of every currently transformed player with the
     * current values.
     */
    public static void reconcileTransformedBeasts(MinecraftServer server) {
        // Only players currently transformed have their armor reconciled, so a changed armor_bonus
        // reaches them without a re-transform.
        if (server == null) {
            return;
        }
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (QueenBeastState.isTransformed(player)) {
                QueenBeastAttributes.reconcileArmor(player);
            }
        }
    }
}
