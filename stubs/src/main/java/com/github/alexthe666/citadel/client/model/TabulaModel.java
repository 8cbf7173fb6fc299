// Stand-in for Citadel's com.github.alexthe666.citadel.client.model.TabulaModel: a tree of named bones posed by an animator; draws nothing.
package com.github.alexthe666.citadel.client.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.github.alexthe666.citadel.client.model.basic.BasicModelPart;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.Entity;

public class TabulaModel extends EntityModel<Entity> {
    private final Map<String, AdvancedModelBox> cubes = new LinkedHashMap<>();
    private final List<AdvancedModelBox> roots = new ArrayList<>();
    private final ITabulaModelAnimator<?> animator;

    /** A model of the given bones: those without a parent are its roots. */
    public TabulaModel(List<AdvancedModelBox> bones, ITabulaModelAnimator<?> animator) {
        this.animator = animator;
        for (AdvancedModelBox bone : bones) {
            cubes.put(bone.boxName, bone);
            if (bone.getParent() == null) {
                roots.add(bone);
            }
        }
    }

    /** A copy of another model's bones, posed by the given animator. */
    public TabulaModel(TabulaModel model, ITabulaModelAnimator<?> animator) {
        this.animator = animator;
        for (AdvancedModelBox root : model.roots) {
            roots.add(copyTree(root, null));
        }
    }

    private AdvancedModelBox copyTree(AdvancedModelBox bone, AdvancedModelBox parent) {
        AdvancedModelBox copy = bone.copy();
        if (parent != null) {
            parent.addChild(copy);
        }
        cubes.put(copy.boxName, copy);
        for (BasicModelPart child : bone.childModels) {
            if (child instanceof AdvancedModelBox box) {
                copyTree(box, copy);
            }
        }
        return copy;
    }

    public Map<String, AdvancedModelBox> getCubes() {
        return cubes;
    }

    public AdvancedModelBox getCube(String name) {
        return cubes.get(name);
    }

    public Iterable<AdvancedModelBox> getAllParts() {
        return cubes.values();
    }

    public Iterable<BasicModelPart> parts() {
        return new ArrayList<>(roots);
    }

    public void resetToDefaultPose() {
        for (AdvancedModelBox box : cubes.values()) {
            box.resetToDefaultPose();
        }
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void m_6973_(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
            float headPitch) {
        if (animator != null) {
            ((ITabulaModelAnimator) animator).setRotationAngles(this, entity, limbSwing, limbSwingAmount, ageInTicks,
                    netHeadYaw, headPitch, 0.0625F);
        }
    }

    /**
     * Draws nothing in this stub, unlike Citadel's TabulaModel, which renders its root boxes into
     * the given vertex consumer.
     */
    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, float red, float green,
            float blue, float alpha) {
    }
}
