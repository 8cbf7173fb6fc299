/*
 * Two static helpers keep render layers in line with playerAnimator. The configure helper turns
 * off the upper-part flag on layers that implement IUpperPartHelper. The bendChest helper rotates
 * the pose stack by the animation's body bend, but only when the player is animated and its
 * animation is active.
 */
package fensator.compat.playeranimator;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.kosmx.playerAnim.impl.IAnimatedPlayer;
import dev.kosmx.playerAnim.impl.IUpperPartHelper;
import dev.kosmx.playerAnim.impl.animation.AnimationApplier;
import dev.kosmx.playerAnim.impl.animation.IBendHelper;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

/** Aligns render layers with playerAnimator's body bend. */
public final class PlayerAppearanceAnimatorBridge {
    private PlayerAppearanceAnimatorBridge() {}

    public static void configure(RenderLayer<?, ?> layer) {
        if (layer instanceof IUpperPartHelper upperPart) {
            upperPart.setUpperPart(false);
        }
    }

    public static void bendChest(AbstractClientPlayer player, PoseStack poses) {
        // Players that do not implement IAnimatedPlayer are left untouched.
        if (!(player instanceof IAnimatedPlayer animated)) {
            return;
        }
        AnimationApplier animation = animated.playerAnimator_getAnimation();
        // When no animation is active, the pose stack is left unchanged.
        if (animation.isActive()) {
            IBendHelper.rotateMatrixStack(poses, animation.getBend("body"));
        }
    }
}
