/*
 * Forces LivingEntity.isPushable to return false at its head whenever
 * QueenBeastPhysics.blocksExternalImpulse reports true for the entity. Otherwise the original
 * method runs untouched, so push immunity depends entirely on that physics check.
 */
package fensator.mixin;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import fensator.beast.QueenBeastPhysics;

@Mixin(LivingEntity.class)
public abstract class BeastPushImmunityMixin {

    @Inject(method = "Lnet/minecraft/world/entity/LivingEntity;isPushable()Z", at = @At("HEAD"), cancellable = true)
    private void hungrycraft$beastCannotBePushed(CallbackInfoReturnable<Boolean> cir) {
        if (QueenBeastPhysics.blocksExternalImpulse((LivingEntity) (Object) this)) {
            cir.setReturnValue(false);
        }
    }
}
