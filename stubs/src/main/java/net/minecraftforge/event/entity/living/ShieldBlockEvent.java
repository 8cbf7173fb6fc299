// Stand-in for Forge 1.20.1's net.minecraftforge.event.entity.living.ShieldBlockEvent: posted when a shield blocks damage.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class ShieldBlockEvent extends LivingEvent {
    private float blocked;

    /**
     * source is dropped in this stub, whereas Forge keeps it for getDamageSource.
     */
    public ShieldBlockEvent(LivingEntity blocker, DamageSource source, float blocked) {
        super(blocker);
        this.blocked = blocked;
    }

    public float getBlockedDamage() {
        return blocked;
    }
}
