// Stand-in for Minecraft 1.20.1's net.minecraft.client.model.SpiderModel: only what the mod calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public class SpiderModel<T extends Entity> extends HierarchicalModel<T> {
    private static final String[] LEGS = {"right_hind_leg", "left_hind_leg", "right_middle_hind_leg",
            "left_middle_hind_leg", "right_middle_front_leg", "left_middle_front_leg", "right_front_leg",
            "left_front_leg"};

    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart[] legs = new ModelPart[LEGS.length];

    public SpiderModel(ModelPart root) {
        this.root = root;
        this.head = root.m_171324_("head");
        for (int i = 0; i < LEGS.length; i++) {
            legs[i] = root.m_171324_(LEGS[i]);
        }
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
            float headPitch) {
        head.f_104204_ = netHeadYaw * ((float) Math.PI / 180F);
        head.f_104203_ = headPitch * ((float) Math.PI / 180F);
        // Unlike Minecraft, the legs keep no spread angles and are never lifted; only their turn
        // about the vertical axis is set, replacing what was there.
        for (int pair = 0; pair < 4; pair++) {
            float phase = pair % 2 == 0 ? 0.0F : (float) Math.PI;
            float swing = (float) Math.cos(limbSwing * 0.6662F * 2.0F + phase + pair * (float) Math.PI / 2.0F)
                    * 0.4F * limbSwingAmount;
            legs[pair * 2].f_104204_ = swing;
            legs[pair * 2 + 1].f_104204_ = -swing;
        }
    }
}
