/*
 * Sets the humanoid arm poses from the combatant's bow and shield state on every setup call, then
 * hands off to HumanoidModel's own setup with the original arguments.
 */
package fensator.client.model;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;

import fensator.entity.HumanCombatantEntity;

public class HumanCombatantModel extends HumanoidModel<HumanCombatantEntity> {
    public HumanCombatantModel(ModelPart root) {
        super(root);
    }

    @Override
    public void m_6973_(HumanCombatantEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch) {
        this.f_102816_ = ArmPose.EMPTY;
        this.f_102815_ = ArmPose.EMPTY;

        // Drawing a bow wins over a raised shield and always goes to f_102816_; the shield BLOCK
        // lands on f_102815_ when m_5737_ is RIGHT, else on f_102816_.
        if (entity.isDrawingBow()) {
            this.f_102816_ = ArmPose.BOW_AND_ARROW;
        } else if (entity.isShieldGuardUp()) {
            if (entity.m_5737_() == HumanoidArm.RIGHT) {
                this.f_102815_ = ArmPose.BLOCK;
            } else {
                this.f_102816_ = ArmPose.BLOCK;
            }
        }

        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
    }
}
