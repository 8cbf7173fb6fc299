/*
 * Snapshots a captured living victim into an immutable record and round-trips it through a
 * compound nested in an item's tag. capture builds the record from a live entity with a random
 * cocoon id and no egg. save and writeTo write it, while load and from read it back and give null
 * when the id, type or entity compound is missing. Egg state changes only through withSpiderEgg
 * and withHatchTicks, which return copies that keep every other field, including the cocoon id.
 * getDisplayName rebuilds the name from stored JSON and falls back to the entity type's name or
 * its raw id.
 */
package fensator.cocoon;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/**
 * The captured snapshot a cocoon holds, stored under the {@code CocoonData} key of the cocoon
 * item's tag. It records the victim's entity type, an NBT snapshot with world-bound keys removed,
 * the victim's bounding box size, the nutrition value, display name, death sound, experience and
 * spider egg state.
 */
public final class CocoonData {

    /**
     * Public so other code can reach the nested compound; save always nests every field under it,
     * and load returns null when it is absent.
     */
    public static final String TAG_KEY = "CocoonData";

    /**
     * Field names inside the nested compound. Renaming one makes older cocoons load that field as
     * a default, or fail to load entirely for the id, type and entity keys.
     */
    private static final String KEY_ID = "CocoonId";
    private static final String KEY_TYPE = "CapturedEntityType";
    private static final String KEY_NBT = "CapturedEntityNbt";
    private static final String KEY_WIDTH = "CapturedWidth";
    private static final String KEY_HEIGHT = "CapturedHeight";
    private static final String KEY_DEPTH = "CapturedDepth";
    private static final String KEY_NUTRITION = "Nutrition";
    private static final String KEY_DISPLAY_NAME = "CapturedDisplayName";
    private static final String KEY_DEATH_SOUND = "CapturedDeathSound";
    private static final String KEY_SOUND_SOURCE = "CapturedSoundSource";
    private static final String KEY_EXPERIENCE = "CapturedExperience";
    private static final String KEY_SPIDER_EGG = "SpiderEgg";
    private static final String KEY_SPIDER_EGG_CALAMITY = "SpiderEggCalamity";
    private static final String KEY_SPIDER_EGG_OWNER = "SpiderEggOwner";
    private static final String KEY_SPIDER_EGG_HATCH_TICKS = "SpiderEggHatchTicks";

    /** Keys stripped from the captured NBT: they bind the entity to a world/runtime instance. */
    private static final String[] WORLD_TRANSIENT_KEYS = {"UUID", "Pos", "Motion", "Rotation",
            "FallDistance", "WorldUUID", "Passengers", "Leash", "DeathTime"};

    /**
     * Every field is final, so a changed record must be written back to the item with writeTo
     * before the change persists.
     */
    private final UUID cocoonId;
    private final ResourceLocation entityTypeId;
    private final CompoundTag entityNbt;
    private final float width;
    private final float height;
    private final float depth;
    private final int nutrition;
    /**
     * Serialized JSON text; an empty string makes getDisplayName fall back to the type's name.
     */
    private final String displayNameJson;
    /**
     * load sets this to an empty string when the key is missing or not a string.
     */
    private final String deathSoundId;
    /**
     * load uses -1 when the key is missing, so absence stays distinct from a real ordinal of 0.
     */
    private final int soundSourceOrdinal;
    private final int experienceReward;
    private final boolean spiderEgg;
    private final boolean calamityEgg;
    private final int hatchTicks;
    /**
     * Null unless an egg was set with an owner; save omits the key when null.
     */
    @Nullable
    private final UUID eggOwner;

    /**
     * Private and unchecked: only capture, load and the copy methods call it, and they pass
     * already validated values.
     */
    private CocoonData(UUID cocoonId, ResourceLocation entityTypeId, CompoundTag entityNbt,
                       float width, float height, float depth, int nutrition, String displayNameJson,
                       String deathSoundId, int soundSourceOrdinal, int experienceReward,
                       boolean spiderEgg, boolean calamityEgg, int hatchTicks,
                       @Nullable UUID eggOwner) {
        this.cocoonId = cocoonId;
        this.entityTypeId = entityTypeId;
        this.entityNbt = entityNbt;
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.nutrition = nutrition;
        this.displayNameJson = displayNameJson;
        this.deathSoundId = deathSoundId;
        this.soundSourceOrdinal = soundSourceOrdinal;
        this.experienceReward = experienceReward;
        this.spiderEgg = spiderEgg;
        this.calamityEgg = calamityEgg;
        this.hatchTicks = hatchTicks;
        this.eggOwner = eggOwner;
    }

    /** Captures a fresh snapshot from a live victim, minting a new cocoon id. */
    public static CocoonData capture(LivingEntity victim, int nutrition) {
        AABB box = victim.m_20191_();
        // A custom name wins over the entity type's description, so a renamed mob keeps its name
        // inside the cocoon.
        Component name = victim.m_8077_() ? victim.m_7770_() : victim.m_6095_().m_20676_();
        // Experience and sounds are read from the victim at capture time; the egg fields start as
        // false, false, 0 and null.
        return new CocoonData(
                UUID.randomUUID(),
                EntityType.m_20613_(victim.m_6095_()),
                filteredNbt(victim),
                (float) box.m_82362_(),
                (float) box.m_82376_(),
                (float) box.m_82385_(),
                nutrition,
                Component.Serializer.m_130703_(name),
                CocoonSoundResolver.deathSoundId(victim),
                CocoonSoundResolver.soundSourceOrdinal(victim),
                victim.m_213860_(),
                false,
                false,
                0,
                null);
    }

    private static CompoundTag filteredNbt(LivingEntity victim) {
        // Starts from an empty compound, so the snapshot holds only what the entity save writes,
        // minus the stripped keys.
        CompoundTag tag = new CompoundTag();
        // Full entity save, then the world-bound keys are removed.
        victim.m_20240_(tag);
        for (String key : WORLD_TRANSIENT_KEYS) {
            tag.m_128473_(key);
        }
        return tag;
    }

    /**
     * Builds a fresh compound and puts it under TAG_KEY, replacing any earlier snapshot in out.
     * The entity compound is stored as a copy so the output tag and this record never share it.
     */
    public void save(CompoundTag out) {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_(KEY_ID, this.cocoonId);
        tag.m_128359_(KEY_TYPE, this.entityTypeId.toString());
        tag.m_128365_(KEY_NBT, this.entityNbt.m_6426_());
        tag.m_128350_(KEY_WIDTH, this.width);
        tag.m_128350_(KEY_HEIGHT, this.height);
        tag.m_128350_(KEY_DEPTH, this.depth);
        tag.m_128405_(KEY_NUTRITION, this.nutrition);
        tag.m_128359_(KEY_DISPLAY_NAME, this.displayNameJson);
        tag.m_128359_(KEY_DEATH_SOUND, this.deathSoundId);
        tag.m_128405_(KEY_SOUND_SOURCE, this.soundSourceOrdinal);
        tag.m_128405_(KEY_EXPERIENCE, this.experienceReward);
        tag.m_128379_(KEY_SPIDER_EGG, this.spiderEgg);
        tag.m_128379_(KEY_SPIDER_EGG_CALAMITY, this.calamityEgg);
        tag.m_128405_(KEY_SPIDER_EGG_HATCH_TICKS, this.hatchTicks);
        // Only written when an owner exists; load reads a missing owner back as null.
        if (this.eggOwner != null) {
            tag.m_128362_(KEY_SPIDER_EGG_OWNER, this.eggOwner);
        }
        out.m_128365_(TAG_KEY, tag);
    }

    /** Reads a snapshot back, returning null when the tag is absent or irrecoverably malformed. */
    @Nullable
    public static CocoonData load(CompoundTag root) {
        // 10 = compound tag, 8 = string tag
        if (!root.m_128425_(TAG_KEY, 10)) {
            return null;
        }
        // Each required part is checked before use, so a partial tag never produces a half-built
        // record.
        CompoundTag tag = root.m_128469_(TAG_KEY);
        // The type is parsed only when the key holds a string; an unparseable id also gives null
        // and fails the check below.
        ResourceLocation typeId = tag.m_128425_(KEY_TYPE, 8)
                ? ResourceLocation.m_135820_(tag.m_128461_(KEY_TYPE))
                : null;
        // Id, type and entity compound are required, and every other field defaults. For example,
        // a tag lacking CapturedWidth still loads, with width 0.
        if (!tag.m_128403_(KEY_ID) || typeId == null || !tag.m_128425_(KEY_NBT, 10)) {
            return null;
        }
        return new CocoonData(
                tag.m_128342_(KEY_ID),
                typeId,
                tag.m_128469_(KEY_NBT).m_6426_(),
                tag.m_128457_(KEY_WIDTH),
                tag.m_128457_(KEY_HEIGHT),
                tag.m_128457_(KEY_DEPTH),
                tag.m_128451_(KEY_NUTRITION),
                tag.m_128461_(KEY_DISPLAY_NAME),
                tag.m_128425_(KEY_DEATH_SOUND, 8) ? tag.m_128461_(KEY_DEATH_SOUND) : "",
                tag.m_128441_(KEY_SOUND_SOURCE) ? tag.m_128451_(KEY_SOUND_SOURCE) : -1,
                tag.m_128451_(KEY_EXPERIENCE),
                tag.m_128471_(KEY_SPIDER_EGG),
                tag.m_128471_(KEY_SPIDER_EGG_CALAMITY),
                tag.m_128451_(KEY_SPIDER_EGG_HATCH_TICKS),
                tag.m_128403_(KEY_SPIDER_EGG_OWNER) ? tag.m_128342_(KEY_SPIDER_EGG_OWNER) : null);
    }

    /**
     * Marks the copy as holding an egg. withHatchTicks keeps the flag, so once set it survives
     * later tick updates.
     */
    public CocoonData withSpiderEgg(@Nullable UUID owner, int hatchTicks, boolean calamityEgg) {
        return new CocoonData(this.cocoonId, this.entityTypeId, this.entityNbt, this.width,
                this.height, this.depth, this.nutrition, this.displayNameJson, this.deathSoundId,
                this.soundSourceOrdinal, this.experienceReward, true, calamityEgg, hatchTicks, owner);
    }

    /**
     * Changes only the counter and works whether or not an egg is present; the caller decides how
     * the ticks advance.
     */
    public CocoonData withHatchTicks(int hatchTicks) {
        return new CocoonData(this.cocoonId, this.entityTypeId, this.entityNbt, this.width,
                this.height, this.depth, this.nutrition, this.displayNameJson, this.deathSoundId,
                this.soundSourceOrdinal, this.experienceReward, this.spiderEgg, this.calamityEgg,
                hatchTicks, this.eggOwner);
    }

    public boolean hasSpiderEgg() {
        return this.spiderEgg;
    }

    public boolean isCalamityEgg() {
        return this.calamityEgg;
    }

    public int getHatchTicks() {
        return this.hatchTicks;
    }

    @Nullable
    public UUID getEggOwner() {
        return this.eggOwner;
    }

    public int getExperienceReward() {
        return this.experienceReward;
    }

    public String getDeathSoundId() {
        return this.deathSoundId;
    }

    public int getSoundSourceOrdinal() {
        return this.soundSourceOrdinal;
    }

    /** Writes this snapshot into an item's tag, creating the tag if needed. */
    public void writeTo(ItemStack stack) {
        // Writes into the item's root tag, so the snapshot lands under TAG_KEY and replaces any
        // earlier one.
        save(stack.m_41784_());
    }

    /** Reads a snapshot back from an item's tag, or null when none is present. */
    @Nullable
    public static CocoonData from(ItemStack stack) {
        // An item with no tag returns null before load runs; load itself returns null when the
        // nested compound is missing or incomplete.
        return stack.m_41782_() ? load(stack.m_41783_()) : null;
    }

    public UUID getCocoonId() {
        return this.cocoonId;
    }

    public ResourceLocation getEntityTypeId() {
        return this.entityTypeId;
    }

    /**
     * Returns a fresh copy on each call, so callers may change it without altering this record.
     */
    public CompoundTag copyEntityNbt() {
        return this.entityNbt.m_6426_();
    }

    public float getWidth() {
        return this.width;
    }

    public float getHeight() {
        return this.height;
    }

    public float getDepth() {
        return this.depth;
    }

    public int getNutrition() {
        return this.nutrition;
    }

    /**
     * A missing name key loads as an empty string, which lands in the first branch below.
     */
    public Component getDisplayName() {
        if (this.displayNameJson.isEmpty()) {
            return fallbackName();
        }
        // JSON that parses to null also falls back, so a bad stored name still yields a readable
        // label.
        Component parsed = Component.Serializer.m_130701_(this.displayNameJson);
        return parsed != null ? parsed : fallbackName();
    }

    private Component fallbackName() {
        // When no registered type matches the id, the id text itself is shown; for example, an id
        // of a removed mob displays as its raw namespaced string.
        return EntityType.m_20632_(this.entityTypeId.toString())
                .<Component>map(EntityType::m_20676_)
                .orElse(Component.m_237113_(this.entityTypeId.toString()));
    }
}
