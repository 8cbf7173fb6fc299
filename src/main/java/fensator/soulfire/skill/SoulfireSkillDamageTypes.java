package fensator.soulfire.skill;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

/**
 * The damage sources the soulfire ball and the soulfire blade hurt with,
 * built from the mod's own damage types.
 */
public final class SoulfireSkillDamageTypes {

    /** The soulfire ball's damage type. */
    public static final ResourceKey<DamageType> SOULFIRE_BALL = ResourceKey.m_135785_(Registries.f_268580_,
            ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "soulfire_ball"));
    /** The soulfire blade's damage type. */
    public static final ResourceKey<DamageType> SOULFIRE_BLADE = ResourceKey.m_135785_(Registries.f_268580_,
            ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "soulfire_blade"));

    private SoulfireSkillDamageTypes() {}

    /**
     * Builds the source for the given type. A null shooter gives a source with the projectile
     * alone; a type missing from the registry falls back to a built-in source, so callers need not
     * check the registry first.
     */
    public static DamageSource of(Entity projectile, @Nullable Entity shooter,
                                  ResourceKey<DamageType> type) {
        // The registry is looked up through the projectile's level on every call, so the result
        // follows the types that level has registered.
        return projectile.m_9236_().m_9598_()
                .m_6632_(Registries.f_268580_)
                .flatMap(registry -> registry.m_203636_(type))
                .map(holder -> shooter == null
                        ? new DamageSource(holder, projectile)
                        : new DamageSource(holder, projectile, shooter))
                // Without the registered type, fall back to a vanilla source.
                .orElseGet(() -> shooter == null
                        ? projectile.m_269291_().m_269264_()
                        : projectile.m_269291_().m_269390_(projectile, shooter));
    }

    /** The damage source for the soulfire ball. */
    public static DamageSource ball(Entity projectile, @Nullable Entity shooter) {
        return of(projectile, shooter, SOULFIRE_BALL);
    }

    /** The damage source for the soulfire blade. */
    public static DamageSource blade(Entity projectile, @Nullable Entity shooter) {
        return of(projectile, shooter, SOULFIRE_BLADE);
    }
}
