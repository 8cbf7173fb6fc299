/*
 * Chooses the arm poses of SweatlordSteveEntity before HumanoidModel's setup runs: a drawn bow
 * first, then a raised shield guard, then an item in use, with at most one of these branches taken
 * per call.
 */
package fensator.client.model;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;

import fensator.entity.SweatlordSteveEntity;

public class SweatlordSteveModel extends HumanoidModel<SweatlordSteveEntity> {
    public SweatlordSteveModel(ModelPart root) {
        super(root);
    }

    @Override
    public void m_6973_(SweatlordSteveEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch) {
        // Resetting both poses to EMPTY first means an entity doing none of the three ends up with
        // neither arm posed.
        this.f_102816_ = ArmPose.EMPTY;
        this.f_102815_ = ArmPose.EMPTY;

        if (entity.isDrawingBow()) {
            this.f_102816_ = ArmPose.BOW_AND_ARROW;
        } else if (entity.isShieldGuardUp()) {
            // Guard BLOCK goes to f_102815_ for main arm RIGHT and to f_102816_ otherwise, the
            // opposite field from the one a main-hand item takes.
            if (entity.m_5737_() == HumanoidArm.RIGHT) {
                this.f_102815_ = ArmPose.BLOCK;
            } else {
                this.f_102816_ = ArmPose.BLOCK;
            }
        } else if (entity.m_6117_()) {
            // ITEM goes to f_102816_ for the hand on the right arm and to f_102815_ for the hand on the left arm.
            if ((entity.m_7655_() == InteractionHand.MAIN_HAND) == (entity.m_5737_() == HumanoidArm.RIGHT)) {
                // Example: OFF_HAND in use with main arm LEFT compares false with false, so the
                // test holds and f_102816_ gets ITEM.
                this.f_102816_ = ArmPose.ITEM;
            } else {
                this.f_102815_ = ArmPose.ITEM;
            }
        }

        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
    }
}
