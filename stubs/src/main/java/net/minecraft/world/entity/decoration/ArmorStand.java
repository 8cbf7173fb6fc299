// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.decoration.ArmorStand: only what the mod calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    private long lastHit;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }

    // As the game's: an armor stand that is killed is simply removed.
    @Override
    public void m_6074_() {
        m_142687_(RemovalReason.KILLED);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || m_213877_()) {
            return false;
        }
        if (source.m_269533_(DamageTypeTags.f_268738_) || source.m_269533_(DamageTypeTags.f_268415_)) {
            m_6074_();
            return false;
        }
        if (m_6673_(source) || m_20145_()) {
            return false;
        }
        boolean byArrow = source.m_7640_() instanceof AbstractArrow;
        boolean byPlayer = source.m_7639_() instanceof Player;
        if (!byPlayer && !byArrow) {
            return false;
        }
        long now = m_9236_().m_46467_();
        if (now - lastHit > 5L && !byArrow) {
            lastHit = now;
        } else {
            m_6074_();
        }
        return true;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    // As the game's: an armour stand takes an effect given to it directly (glowing, for one); only splash potions
    // and clouds pass it by.
    @Override
    public boolean m_7301_(MobEffectInstance instance) {
        return super.m_7301_(instance);
    }
}
