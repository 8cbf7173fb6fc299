// Stand-in for Minecraft 1.20.1's net.minecraft.tags.DamageTypeTags: only what the mod calls (the tags it names: ids as the mod's
// uses show them, else the field name), filled from data/minecraft/tags/ when such files exist.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    public static final TagKey<DamageType> f_268413_ = tag("bypasses_enchantments");
    public static final TagKey<DamageType> f_268415_ = tag("f_268415_");
    public static final TagKey<DamageType> f_268437_ = tag("bypasses_effects");
    public static final TagKey<DamageType> f_268490_ = tag("bypasses_armor");
    public static final TagKey<DamageType> f_268524_ = tag("is_projectile");
    public static final TagKey<DamageType> f_268630_ = tag("bypasses_resistance");
    public static final TagKey<DamageType> f_268738_ = tag("bypasses_invulnerability");
    public static final TagKey<DamageType> f_268745_ = tag("is_fire");
    public static final TagKey<DamageType> f_273918_ = tag("bypasses_cooldown");
    public static final TagKey<DamageType> f_276146_ = tag("bypasses_shield");

    private DamageTypeTags() {
    }

    private static TagKey<DamageType> tag(String name) {
        return TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", name));
    }
}
