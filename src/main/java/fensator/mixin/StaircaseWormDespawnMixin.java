/*
 * Cancels Mob.checkDespawn at its start for any mob whose persistent data gives true from
 * m_128471_ for the key StaircaseSkillWorm. The despawn check then does nothing for that mob,
 * while other mobs run it as usual.
 */
package fensator.mixin;

import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Mob.class)
public abstract class StaircaseWormDespawnMixin {
    /**
     * The named and m_6043_ descriptors are both listed with remap off, so either runtime name
     * matches.
     */
    @Inject(
            method = {"checkDespawn()V", "m_6043_()V"},
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void hungrycraft$skillLifetime(CallbackInfo ci) {
        if (((Mob) (Object) this).getPersistentData().m_128471_("StaircaseSkillWorm")) {
            ci.cancel();
        }
    }
}
