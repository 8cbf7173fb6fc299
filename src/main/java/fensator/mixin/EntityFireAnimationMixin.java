/*
 * Forces Entity.displayFireAnimation to return false for any entity that
 * SoulfireBurningClientState.isBurning reports, while every other entity gets the method's own
 * result.
 */
package fensator.mixin;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import fensator.soulfire.client.SoulfireBurningClientState;

/** Hides the vanilla fire layer while soulfire is burning the entity. */
@Mixin(Entity.class)
public abstract class EntityFireAnimationMixin {
    /**
     * With HEAD and cancellable, setReturnValue skips the original body. When isBurning is false,
     * the callback is left alone and the original method runs.
     */
    @Inject(method = "Lnet/minecraft/world/entity/Entity;displayFireAnimation()Z", at = @At("HEAD"), cancellable = true)
    private void hungrycraft$soulFireTakesOverTheFlame(CallbackInfoReturnable<Boolean> callback) {
        if (SoulfireBurningClientState.isBurning((Entity) (Object) this)) {
            callback.setReturnValue(false);
        }
    }
}
