// Stand-in for Minecraft 1.20.1's net.minecraft.world.damagesource.DamageSources: only what the mod calls.
package net.minecraft.world.damagesource;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.Vec3;

public class DamageSources {
    /**
     * Tag members are fixed here as lists of type paths; vanilla reads them from data packs.
     */
    private static final Map<TagKey<DamageType>, List<String>> VANILLA_TAGS = Map.of(
            DamageTypeTags.f_268745_, List.of("in_fire", "on_fire", "lava", "hot_floor"),
            DamageTypeTags.f_268490_, List.of("on_fire", "in_wall", "cramming", "drown", "fly_into_wall", "generic", "starve",
                    "fall", "magic", "out_of_world", "generic_kill"),
            DamageTypeTags.f_276146_, List.of("on_fire", "in_wall", "cramming", "drown", "fly_into_wall", "generic", "starve",
                    "fall", "magic", "out_of_world", "generic_kill"),
            DamageTypeTags.f_268524_, List.of("arrow", "mob_projectile", "thrown"),
            DamageTypeTags.f_268415_, List.of("explosion", "player_explosion", "bad_respawn_point"),
            DamageTypeTags.f_268738_, List.of("out_of_world", "generic_kill"),
            DamageTypeTags.f_268630_, List.of("out_of_world", "generic_kill"),
            DamageTypeTags.f_268437_, List.of("starve"));

    private final RegistryAccess registries;

    public DamageSources(RegistryAccess registries) {
        this.registries = registries;
    }

    private static void bindVanillaTags(MappedRegistry<DamageType> registry, ResourceLocation id) {
        VANILLA_TAGS.forEach((tag, names) -> {
            if (names.contains(id.m_135815_())) {
                Set<ResourceLocation> members = new LinkedHashSet<>();
                for (DamageType type : registry.values()) {
                    ResourceLocation member = registry.m_7981_(type);
                    if (member != null && registry.isInTag(tag, member)) {
                        members.add(member);
                    }
                }
                members.add(id);
                registry.bindTag(tag, members);
            }
        });
    }

    /**
     * Vanilla throws on a type missing from the registry; here it is registered on first use with
     * exhaustion 0.1 and added to the matching tags above.
     */
    private DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        Registry<DamageType> registry = registries.m_175515_(Registries.f_268580_);
        Optional<Holder.Reference<DamageType>> holder = registry.m_203636_(key);
        if (holder.isEmpty() && registry instanceof MappedRegistry<DamageType> mapped) {
            mapped.register(key.m_135782_(), new DamageType(key.m_135782_().m_135815_(), 0.1F));
            bindVanillaTags(mapped, key.m_135782_());
            holder = registry.m_203636_(key);
        }
        return holder.<DamageSource>map(reference -> new DamageSource(reference, direct, causing))
                .orElseGet(() -> new DamageSource(Holder.direct(new DamageType(key.m_135782_().m_135815_(), 0.1F)), direct, causing));
    }

    public DamageSource m_269264_() {
        return source(DamageTypes.GENERIC, null, null);
    }

    public DamageSource m_287172_() {
        return source(DamageTypes.GENERIC_KILL, null, null);
    }

    public DamageSource m_268989_() {
        return source(DamageTypes.f_268671_, null, null);
    }

    public DamageSource m_269064_() {
        return source(DamageTypes.f_268441_, null, null);
    }

    public DamageSource m_269233_() {
        return source(DamageTypes.f_268546_, null, null);
    }

    public DamageSource m_269299_(Entity projectile, LivingEntity owner) {
        return source(DamageTypes.MOB_PROJECTILE, projectile, owner);
    }

    public DamageSource m_269390_(Entity projectile, Entity owner) {
        return source(DamageTypes.THROWN, projectile, owner);
    }

    public DamageSource lightningBolt() {
        return source(DamageTypes.LIGHTNING_BOLT, null, null);
    }

    public DamageSource drown() {
        return source(DamageTypes.f_268722_, null, null);
    }

    public DamageSource m_269387_() {
        return source(DamageTypes.f_268468_, null, null);
    }

    public DamageSource m_269425_() {
        return source(DamageTypes.MAGIC, null, null);
    }

    public DamageSource m_269333_(LivingEntity mob) {
        return source(DamageTypes.MOB_ATTACK, mob, mob);
    }

    public DamageSource m_269075_(Player player) {
        return source(DamageTypes.PLAYER_ATTACK, player, player);
    }

    public DamageSource m_269418_(AbstractArrow arrow, Entity shooter) {
        return source(DamageTypes.ARROW, arrow, shooter);
    }

    public DamageSource m_269104_(Entity direct, Entity causing) {
        // Vanilla picks the player type whenever both entities are non-null, not by whether the
        // causer is a player.
        return source(causing instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }

    /**
     * The position is dropped; vanilla keeps it as the source position.
     */
    public DamageSource m_269488_(Vec3 position) {
        return source(DamageTypes.BAD_RESPAWN_POINT, null, null);
    }
}
