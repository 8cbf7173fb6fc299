// Stand-in for Minecraft 1.20.1's net.minecraft.world.damagesource.DamageSources: only what the mod calls.
package net.minecraft.world.damagesource;

import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.Vec3;

public class DamageSources {
    private final RegistryAccess registries;

    public DamageSources(RegistryAccess registries) {
        this.registries = registries;
    }

    private DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        Registry<DamageType> registry = registries.m_175515_(Registries.f_268580_);
        Optional<Holder.Reference<DamageType>> holder = registry.m_203636_(key);
        if (holder.isEmpty() && registry instanceof MappedRegistry<DamageType> mapped) {
            mapped.register(key.m_135782_(), new DamageType(key.m_135782_().m_135815_(), 0.1F));
            holder = registry.m_203636_(key);
        }
        return holder.<DamageSource>map(reference -> new DamageSource(reference, direct, causing))
                .orElseGet(() -> new DamageSource(Holder.m_205709_(new DamageType(key.m_135782_().m_135815_(), 0.1F)), direct, causing));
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
        return source(causing instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }

    public DamageSource m_269488_(Vec3 position) {
        return source(DamageTypes.BAD_RESPAWN_POINT, null, null);
    }
}
