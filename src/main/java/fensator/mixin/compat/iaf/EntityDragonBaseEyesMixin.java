package fensator.mixin.compat.iaf;

import com.github.alexthe666.iceandfire.entity.EntityDragonBase;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import fensator.compat.iceandfire.IceAndFireTextureOverride;

/**
 * Hides the eyes layer for a revived dragon
 * ({@link IceAndFireTextureOverride#hidesEyesOfRevivedDragon}).
 *
 * <p>The target is outside {@code net.minecraft}, so the mixin is not remapped.
 */
@Mixin(value = EntityDragonBase.class, remap = false)
public abstract class EntityDragonBaseEyesMixin {

    /**
     * There is no require = 0 here, so the config's default requirement applies to this hook. For
     * a dragon that is not hidden, the upstream value stands.
     */
    @Inject(method = "shouldRenderEyes", at = @At("HEAD"), cancellable = true, remap = false)
    private void hungrycraft$eyesOfRevivedDragon(CallbackInfoReturnable<Boolean> callback) {
        if (IceAndFireTextureOverride.hidesEyesOfRevivedDragon((EntityDragonBase) (Object) this)) {
            callback.setReturnValue(false);
        }
    }
}
