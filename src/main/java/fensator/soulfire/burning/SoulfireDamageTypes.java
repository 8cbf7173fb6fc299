/*
 * Builds the damage source for each afterburn hit by looking up the soulfire_burning damage type
 * through the victim level's registry access and wrapping its holder. Any missing registry or
 * entry falls back to a vanilla damage source taken from the victim.
 */
package fensator.soulfire.burning;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * 续烧的伤害来源:一个 datapack 伤害种类 spiderqueen_hungrycraft:soulfire_burning。
 */
public final class SoulfireDamageTypes {

    public static final ResourceKey<DamageType> SOULFIRE_BURNING = ResourceKey.m_135785_(
            Registries.f_268580_,
            ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "soulfire_burning"));

    private SoulfireDamageTypes() {
    }

    /**
     * 从注册表取 soulfire_burning;注册表里没有这一项时退回原版的伤害来源。
     */
    public static DamageSource burning(LivingEntity victim, @Nullable Entity causing) {
        // Every step returns an Optional, so an absent registry or key ends in orElseGet instead
        // of throwing.
        return victim.m_9236_().m_9598_()
                .m_6632_(Registries.f_268580_)
                .flatMap(registry -> registry.m_203636_(SOULFIRE_BURNING))
                .map(holder -> new DamageSource(holder))
                .orElseGet(() -> victim.m_269291_().m_269264_());
    }
}
