/*
 * Shifts the offset that PlayerRenderer.getRenderOffset returns up the y axis by 270/1024 for a
 * player whose PlayerAppearanceClientState is active. This applies only while the player rides an
 * entity from m_20202_ that is a Boat, AbstractHorse or ThroneSeatEntity and whose shouldRiderSit
 * is true.
 */
package fensator.mixin;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import fensator.client.appearance.PlayerAppearanceClientState;
import fensator.territory.ThroneSeatEntity;

@Mixin(PlayerRenderer.class)
public abstract class PlayerAppearanceSeatMixin {
    @Inject(method = "getRenderOffset(Lnet/minecraft/client/player/AbstractClientPlayer;F)Lnet/minecraft/world/phys/Vec3;", at = @At("RETURN"), cancellable = true)
    private void appearance$seat(AbstractClientPlayer player, float partial, CallbackInfoReturnable<Vec3> cir) {
        Entity mount = player.m_20202_();
        // A null mount, a mount whose shouldRiderSit is false, or any other mount type leaves the
        // returned offset unchanged.
        if (PlayerAppearanceClientState.active(player) && mount != null
                && mount.shouldRiderSit()
                && (mount instanceof Boat || mount instanceof AbstractHorse
                || mount instanceof ThroneSeatEntity)) {
            // 270 / 1024 = 0.263671875 is added to y. Because this runs at RETURN, it adds to
            // whatever offset the method already produced.
            cir.setReturnValue(cir.getReturnValue().m_82520_(0.0, 270.0D / 1024.0D, 0.0));
        }
    }
}
