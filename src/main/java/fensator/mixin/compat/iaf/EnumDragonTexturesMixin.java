package fensator.mixin.compat.iaf;

import com.github.alexthe666.iceandfire.entity.EntityDragonBase;
import com.github.alexthe666.iceandfire.enums.EnumDragonTextures;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import fensator.compat.iceandfire.IceAndFireTextureOverride;

/**
 * Swaps in the skeleton texture for a revived dragon
 * ({@link IceAndFireTextureOverride#skeletalTextureFor}); when that returns
 * {@code null} the upstream texture stays.
 *
 * <p>{@code EnumDragonTextures} is outside {@code net.minecraft}, so the mixin is not
 * remapped ({@code remap = false}).
 */
@Mixin(value = EnumDragonTextures.class, remap = false)
public abstract class EnumDragonTexturesMixin {

    /**
     * The target is static, so the handler is static and receives the dragon argument ahead of the
     * callback. Every dragon passes through here. A null from skeletalTextureFor lets the upstream
     * lookup run.
     */
    @Inject(method = "getTextureFromDragon", at = @At("HEAD"), cancellable = true, remap = false)
    private static void hungrycraft$skeletonTextureOfRevivedDragon(
            EntityDragonBase dragon, CallbackInfoReturnable<ResourceLocation> callback) {
        ResourceLocation skeletal = IceAndFireTextureOverride.skeletalTextureFor(dragon);
        if (skeletal != null) {
            callback.setReturnValue(skeletal);
        }
    }
}
