package fensator.brood;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;

/**
 * A snapshot of one spider as stored in a carrier item, and the reader that
 * restores it from NBT.
 */
public final class SpiderCarrierData {

    /** Compound key the snapshot is stored under. */
    public static final String TAG_KEY = "SpiderCarrier";

    /**
     * These names are stored in item NBT; renaming one makes existing filled carriers lose that
     * field when read.
     */
    private static final String KEY_TYPE = "SpiderType";
    private static final String KEY_HEALTH = "SpiderHealth";
    private static final String KEY_MAX_HEALTH = "SpiderMaxHealth";
    private static final String KEY_CUSTOM_NAME = "SpiderCustomName";
    private static final String KEY_OWNER = "SpiderOwner";
    private static final String KEY_ABILITY_COOLDOWN = "SpiderAbilityCooldown";

    private final ResourceLocation typeId;
    private final float health;
    private final float maxHealth;
    /** JSON-encoded {@link Component}, so formatting and translations survive. */
    private final String customNameJson;
    @Nullable
    private final UUID owner;
    private final int abilityCooldownTicks;

    private SpiderCarrierData(ResourceLocation typeId, float health, float maxHealth,
                              String customNameJson, @Nullable UUID owner,
                              int abilityCooldownTicks) {
        this.typeId = typeId;
        this.health = health;
        this.maxHealth = maxHealth;
        this.customNameJson = customNameJson;
        this.owner = owner;
        // Negative cooldowns are stored as 0, for example -5 becomes 0, on both capture and load.
        this.abilityCooldownTicks = Math.max(0, abilityCooldownTicks);
    }

    /** Snapshots the spider's type, health, name, owner and ability cooldown. */
    public static SpiderCarrierData capture(SpiderMinionEntity spider) {
        Component name = spider.m_7770_();
        // An unnamed spider is stored with an empty string, which getCustomName reads back as no
        // name.
        return new SpiderCarrierData(
            EntityType.m_20613_(spider.m_6095_()),
            spider.m_21223_(),
            spider.m_21233_(),
            name == null ? "" : Component.Serializer.m_130703_(name),
            spider.getOwnerUUID(),
            spider.getAbilityCooldownRemaining());
    }

    /** Stores this snapshot beneath {@link #TAG_KEY}, replacing any earlier one. */
    public void save(CompoundTag tag) {
        CompoundTag data = new CompoundTag();
        data.m_128359_(KEY_TYPE, typeId.toString());
        data.m_128350_(KEY_HEALTH, health);
        data.m_128350_(KEY_MAX_HEALTH, maxHealth);
        data.m_128359_(KEY_CUSTOM_NAME, customNameJson);
        data.m_128405_(KEY_ABILITY_COOLDOWN, abilityCooldownTicks);
        // The owner key is written only when there is one; load reads its absence as null.
        if (owner != null) {
            data.m_128362_(KEY_OWNER, owner);
        }
        // The whole compound under TAG_KEY is replaced, so keys from an older snapshot do not
        // linger.
        tag.m_128365_(TAG_KEY, data);
    }

    /** Convenience: {@link #save} into a stack's own NBT. */
    public void writeTo(ItemStack stack) {
        save(stack.m_41784_());
    }

    @Nullable
    public static SpiderCarrierData load(@Nullable CompoundTag tag) {
        // 10 is the compound tag type, 8 the string tag type.
        if (tag == null || !tag.m_128425_(TAG_KEY, 10)) {
            return null;
        }
        CompoundTag data = tag.m_128469_(TAG_KEY);
        // The type is the only required field; without a readable type the stack counts as never
        // filled.
        if (!data.m_128425_(KEY_TYPE, 8)) {
            return null;
        }
        @Nullable ResourceLocation typeId = ResourceLocation.m_135820_(data.m_128461_(KEY_TYPE));
        if (typeId == null) {
            return null;
        }
        // Max health falls back to the stored health, so a snapshot without it shows full health,
        // e.g. 12 of 12.
        float health = data.m_128457_(KEY_HEALTH);
        float maxHealth = data.m_128441_(KEY_MAX_HEALTH)
            ? data.m_128457_(KEY_MAX_HEALTH) : health;
        UUID owner = data.m_128403_(KEY_OWNER) ? data.m_128342_(KEY_OWNER) : null;
        return new SpiderCarrierData(
            typeId,
            health,
            maxHealth,
            data.m_128461_(KEY_CUSTOM_NAME),
            owner,
            data.m_128451_(KEY_ABILITY_COOLDOWN));
    }

    /** The snapshot a stack carries, or null if it was never filled. */
    @Nullable
    public static SpiderCarrierData from(ItemStack stack) {
        return stack.m_41782_() ? load(stack.m_41783_()) : null;
    }

    public ResourceLocation getTypeId() {
        return typeId;
    }

    public float getHealth() {
        return health;
    }

    public float getMaxHealth() {
        return maxHealth;
    }

    @Nullable
    public UUID getOwnerUUID() {
        return owner;
    }

    public int getAbilityCooldownTicks() {
        return abilityCooldownTicks;
    }

    @Nullable
    public Component getCustomName() {
        return customNameJson.isEmpty() ? null : Component.Serializer.m_130701_(customNameJson);
    }

    /** The species' own name, independent of anything the player scribbled on it. */
    public Component getSpeciesName() {
        // An unknown type id still gives a name: the raw id text, so the hover never comes out
        // blank.
        return EntityType.m_20632_(typeId.toString())
            .map(EntityType::m_20676_)
            .orElse(Component.m_237113_(typeId.toString()));
    }

    /** What to show on hover: the given name when there is one, the species otherwise. */
    public Component getDisplayName() {
        Component custom = getCustomName();
        return custom != null ? custom : getSpeciesName();
    }
}
