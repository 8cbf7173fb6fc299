// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.EntityType: only what the mod calls.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.horse.SkeletonHorse;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.entity.projectile.ThrownEgg;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    /**
     * Several types here build another kind's class: horse and donkey build SkeletonHorse, pig and
     * chicken build Cow, witch, blaze, drowned, enderman and zombie villager build Zombie,
     * vindicator and evoker build Pillager, and stray builds Skeleton, whereas each of the game's
     * types builds its own class.
     */
    public static final EntityType<SkeletonHorse> f_20457_ = vanilla("horse", SkeletonHorse::new, MobCategory.CREATURE, 1.4F, 1.6F);
    public static final EntityType<Husk> f_20458_ = vanilla("husk", Husk::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<ItemEntity> ITEM = vanilla("item", ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType<IronGolem> f_20460_ = vanilla("iron_golem", IronGolem::new, MobCategory.MISC, 1.4F, 2.7F);
    public static final EntityType<LightningBolt> f_20465_ = vanilla("lightning_bolt", LightningBolt::new, MobCategory.MISC, 0.0F, 0.0F);
    public static final EntityType<SkeletonHorse> f_20469_ = vanilla("donkey", SkeletonHorse::new, MobCategory.CREATURE, 1.4F, 1.5F);
    public static final EntityType<Skeleton> f_20481_ = vanilla("stray", Skeleton::new, MobCategory.MONSTER, 0.6F, 1.99F);
    public static final EntityType<Villager> f_20492_ = vanilla("villager", Villager::new, MobCategory.MISC, 0.6F, 1.95F);
    public static final EntityType<Pillager> f_20493_ = vanilla("vindicator", Pillager::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Zombie> f_20495_ = vanilla("witch", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Wolf> f_20499_ = vanilla("wolf", Wolf::new, MobCategory.CREATURE, 0.6F, 0.85F);
    public static final EntityType<Zombie> f_20501_ = vanilla("zombie", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Cow> f_20510_ = vanilla("pig", Cow::new, MobCategory.CREATURE, 0.9F, 0.9F);
    public static final EntityType<Pillager> f_20513_ = vanilla("pillager", Pillager::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Skeleton> f_20524_ = vanilla("skeleton", Skeleton::new, MobCategory.MONSTER, 0.6F, 1.99F);
    public static final EntityType<ArmorStand> f_20529_ = vanilla("armor_stand", ArmorStand::new, MobCategory.MISC, 0.5F, 1.975F);
    public static final EntityType<Zombie> f_20530_ = vanilla("zombie_villager", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Player> f_20532_ = vanilla("player", null, MobCategory.MISC, 0.6F, 1.8F);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = vanilla("experience_orb", ExperienceOrb::new, MobCategory.MISC, 0.5F, 0.5F);
    public static final EntityType<AreaEffectCloud> AREA_EFFECT_CLOUD = vanilla("area_effect_cloud", AreaEffectCloud::new, MobCategory.MISC, 6.0F, 0.5F);
    public static final EntityType<Snowball> SNOWBALL = vanilla("snowball", Snowball::new, MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType<ThrownEgg> EGG = vanilla("egg", ThrownEgg::new, MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType<ThrownEnderpearl> ENDER_PEARL = vanilla("ender_pearl", ThrownEnderpearl::new, MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType<ThrownTrident> TRIDENT = vanilla("trident", ThrownTrident::new, MobCategory.MISC, 0.5F, 0.5F);
    public static final EntityType<Arrow> f_20548_ = vanilla("arrow", Arrow::new, MobCategory.MISC, 0.5F, 0.5F);
    public static final EntityType<Zombie> f_20551_ = vanilla("blaze", Zombie::new, MobCategory.MONSTER, 0.6F, 1.8F, true);
    public static final EntityType<Boat> f_20552_ = vanilla("boat", Boat::new, MobCategory.MISC, 1.375F, 0.5625F);
    public static final EntityType<Cow> f_20555_ = vanilla("chicken", Cow::new, MobCategory.CREATURE, 0.4F, 0.7F);
    public static final EntityType<Cow> f_20557_ = vanilla("cow", Cow::new, MobCategory.CREATURE, 0.9F, 1.4F);
    public static final EntityType<Creeper> f_20558_ = vanilla("creeper", Creeper::new, MobCategory.MONSTER, 0.6F, 1.7F);
    public static final EntityType<Zombie> f_20562_ = vanilla("drowned", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Zombie> f_20566_ = vanilla("enderman", Zombie::new, MobCategory.MONSTER, 0.6F, 2.9F);
    public static final EntityType<Pillager> f_20568_ = vanilla("evoker", Pillager::new, MobCategory.MONSTER, 0.6F, 1.95F);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune,
            String descriptionId) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.descriptionId = descriptionId;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, EntityFactory<T> factory, MobCategory category,
            float width, float height) {
        return vanilla(name, factory, category, width, height, false);
    }

    // The game's fire-immune types (the blaze) say so through their type, as the game's builder does.
    private static <T extends Entity> EntityType<T> vanilla(String name, EntityFactory<T> factory, MobCategory category,
            float width, float height, boolean fireImmune) {
        EntityType<T> type = new EntityType<>(factory, category, EntityDimensions.m_20395_(width, height), fireImmune,
                "entity.minecraft." + name);
        BuiltInRegistries.f_256780_.register(new ResourceLocation(name), type);
        return type;
    }

    public static ResourceLocation m_20613_(EntityType<?> type) {
        ResourceLocation key = BuiltInRegistries.f_256780_.m_7981_(type);
        return key != null ? key : ForgeRegistries.ENTITY_TYPES.getKey(type);
    }

    public static Optional<EntityType<?>> m_20632_(String id) {
        ResourceLocation location = ResourceLocation.m_135820_(id);
        if (location == null) {
            return Optional.empty();
        }
        EntityType<?> type = BuiltInRegistries.f_256780_.m_7745_(location);
        return Optional.ofNullable(type != null ? type : ForgeRegistries.ENTITY_TYPES.getValue(location));
    }

    public static Optional<Entity> create(CompoundTag tag, Level level) {
        return m_20632_(tag.m_128461_("id")).map(type -> type.m_20615_(level)).map(entity -> {
            entity.m_20258_(tag);
            return entity;
        });
    }

    public static Entity m_20645_(CompoundTag tag, Level level, Function<Entity, Entity> onLoad) {
        Entity entity = create(tag, level).map(onLoad).orElse(null);
        if (entity == null) {
            return null;
        }
        if (tag.m_128425_("Passengers", 9)) {
            ListTag passengers = tag.m_128437_("Passengers", 10);
            for (int i = 0; i < passengers.size(); i++) {
                Entity passenger = m_20645_(passengers.m_128728_(i), level, onLoad);
                if (passenger != null) {
                    passenger.m_7998_(entity, true);
                }
            }
        }
        return entity;
    }

    /**
     * The player and the stack's custom name are ignored here; the game names the entity after a
     * renamed stack and lets only an operator apply an EntityTag to some types.
     */
    public T m_20592_(ServerLevel level, ItemStack stack, Player player, BlockPos pos, MobSpawnType spawnType,
            boolean alignPosition, boolean invertY) {
        CompoundTag tag = stack == null || !stack.m_41782_() ? null : stack.m_41783_().m_128469_("EntityTag");
        T entity = m_262455_(level, tag, null, pos, spawnType, alignPosition, invertY);
        return entity;
    }

    public T m_262455_(ServerLevel level, CompoundTag tag, Consumer<T> configure, BlockPos pos, MobSpawnType spawnType,
            boolean alignPosition, boolean invertY) {
        T entity = m_20615_(level);
        if (entity == null) {
            return null;
        }
        // The lift is a flat 1.0 and invertY is ignored here; the game works the lift out from the
        // collision shapes under the spawn box, looking a block further down when invertY is set.
        double y = pos.m_123342_() + (alignPosition ? 1.0 : 0.0);
        entity.m_7678_(pos.m_123341_() + 0.5, y, pos.m_123343_() + 0.5, Mth.m_14177_(level.f_46441_.m_188501_() * 360.0F), 0.0F);
        if (tag != null && !tag.m_128456_()) {
            CompoundTag merged = entity.m_20240_(new CompoundTag());
            UUID uuid = entity.m_20148_();
            for (String key : tag.m_128431_()) {
                merged.m_128365_(key, tag.m_128423_(key).m_6426_());
            }
            entity.m_20258_(merged);
            entity.m_20084_(uuid);
        }
        if (entity instanceof Mob mob) {
            mob.f_20885_ = mob.m_146908_();
            mob.f_20883_ = mob.m_146908_();
            mob.m_6518_(level, level.m_6436_(mob.m_20183_()), spawnType, null, tag);
        }
        if (configure != null) {
            configure.accept(entity);
        }
        // Only this entity is added here; the game adds it together with any passengers it
        // carries.
        level.m_7967_(entity);
        return entity;
    }

    public T m_20615_(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public MobCategory m_20674_() {
        return category;
    }

    public EntityDimensions m_20680_() {
        return dimensions;
    }

    public boolean m_20672_() {
        return fireImmune;
    }

    public String getDescriptionId() {
        if (descriptionId != null) {
            return descriptionId;
        }
        ResourceLocation key = m_20613_(this);
        return key == null ? "entity.unregistered" : "entity." + key.m_135827_() + "." + key.m_135815_();
    }

    public Component m_20676_() {
        return Component.m_237115_(getDescriptionId());
    }

    public String m_147048_() {
        ResourceLocation key = m_20613_(this);
        if (key == null) {
            return "unregistered";
        }
        return "minecraft".equals(key.m_135827_()) ? key.m_135815_() : key.toString();
    }

    @SuppressWarnings("unchecked")
    public Class<? extends Entity> m_142225_() {
        return (Class<? extends Entity>) Entity.class;
    }

    public boolean m_204039_(TagKey<EntityType<?>> tag) {
        ResourceLocation key = m_20613_(this);
        return key != null && BuiltInRegistries.f_256780_.isInTag(tag, key);
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.dimensions = EntityDimensions.m_20395_(width, height);
            return this;
        }

        public Builder<T> m_20719_() {
            this.fireImmune = true;
            return this;
        }

        /**
         * These four setters store nothing and return the builder as it is, whereas each of the
         * game's builder calls records its setting on the type.
         */
        public Builder<T> m_20698_() {
            return this;
        }

        public Builder<T> m_20716_() {
            return this;
        }

        public Builder<T> m_20702_(int range) {
            return this;
        }

        public Builder<T> m_20717_(int interval) {
            return this;
        }

        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(factory, category, dimensions, fireImmune, null);
        }
    }
}
