/*
 * After HumanoidModel.setupAnim poses a frame, three rotation fields of the model parts f_102811_
 * and f_102812_ are overwritten for players that have the CAST_POSE effect. Non-players and
 * players without the effect keep what setupAnim computed.
 */
package fensator.mixin;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import fensator.registry.HungryCraftEffects;

/** Raises both arms out to the sides, just short of horizontal, while the cast-pose effect is active. */
@Mixin(HumanoidModel.class)
public abstract class HumanoidCastPoseMixin {
    private static final float LIFT = 0.21F; // about twelve degrees, in radians

    @Inject(method = "setupAnim", at = @At("TAIL"))
    private void hungrycraft$castPose(LivingEntity entity, float limbSwing, float limbSwingAmount,
                                      float ageInTicks, float netHeadYaw, float headPitch,
                                      CallbackInfo callback) {
        // Injecting at TAIL means these writes come after setupAnim's own and win for the frame.
        if (!(entity instanceof Player) || !entity.m_21023_(HungryCraftEffects.CAST_POSE.get())) {
            return;
        }
        HumanoidModel<?> model = (HumanoidModel<?>) (Object) this;
        // The two parts get mirrored f_104205_ values: −π/2 + 0.21 ≈ −1.361 and π/2 − 0.21 ≈ 1.361
        // radians.
        model.f_102811_.f_104205_ = -((float) Math.PI / 2.0F) + LIFT;
        model.f_102812_.f_104205_ = ((float) Math.PI / 2.0F) - LIFT;
        // Zeroing f_104203_ and f_104204_ on both parts drops any other rotation setupAnim set
        // there, so the pose is the same every frame.
        model.f_102811_.f_104203_ = 0.0F;
        model.f_102812_.f_104203_ = 0.0F;
        model.f_102811_.f_104204_ = 0.0F;
        model.f_102812_.f_104204_ = 0.0F;
    }
}
