/*
 * Finds the CommandableMinion to credit for a damage source: first m_7639_ itself, then the minion
 * behind m_7640_, then the minion behind m_7639_. Only one link is followed, a projectile's
 * m_19749_ or an OwnableEntity's m_269323_; anything else yields null.
 */
package fensator.brood;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.projectile.Projectile;

/** Resolves which commandable minion gets credit for a kill, directly or via projectile or owned entity. */
public final class MinionKillCredit {
    private MinionKillCredit() {}

    @Nullable public static CommandableMinion killerOf(DamageSource source) {
        if (source.m_7639_() instanceof CommandableMinion unit) return unit;
        CommandableMinion viaProjectile = unitOwnerOf(source.m_7640_());
        if (viaProjectile != null) return viaProjectile;
        // Reached when m_7639_ is itself an owned entity or a projectile rather than a minion.
        return unitOwnerOf(source.m_7639_());
    }

    @Nullable private static CommandableMinion unitOwnerOf(@Nullable Entity entity) {
        if (entity instanceof Projectile projectile)
            return projectile.m_19749_() instanceof CommandableMinion unit ? unit : null;
        if (entity instanceof OwnableEntity ownable)
            return ownable.m_269323_() instanceof CommandableMinion unit ? unit : null;
        return null;
    }
}
