// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.projectile.ThrownEnderpearl: only what the mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityTeleportEvent;

public class ThrownEnderpearl extends ThrowableItemProjectile {
    public ThrownEnderpearl(EntityType<? extends ThrownEnderpearl> type, Level level) {
        super(type, level);
    }

    public ThrownEnderpearl(Level level, LivingEntity shooter) {
        super(EntityType.ENDER_PEARL, shooter, level);
    }

    @Override
    protected Item m_7881_() {
        return Items.f_42584_;
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        if (m_9236_().f_46443_ || m_213877_()) {
            return;
        }
        // Any living owner in the same level is moved, with no pearl damage or endermite; the game
        // treats players apart, posting its ender-pearl event and hurting them.
        if (m_19749_() instanceof LivingEntity owner && owner.m_9236_() == m_9236_()) {
            Vec3 at = result.m_82450_();
            if (!MinecraftForge.EVENT_BUS.post(
                    new EntityTeleportEvent(owner, at.f_82479_, at.f_82480_, at.f_82481_))) {
                owner.m_8127_();
                owner.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
                owner.f_19789_ = 0.0F;
            }
        }
        m_146870_();
    }
}
