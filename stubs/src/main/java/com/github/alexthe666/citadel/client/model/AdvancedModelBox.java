// Stand-in for Citadel's com.github.alexthe666.citadel.client.model.AdvancedModelBox: a named bone with a default pose and a parent.
package com.github.alexthe666.citadel.client.model;

import com.github.alexthe666.citadel.client.model.basic.BasicModelPart;
import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;

public class AdvancedModelBox extends BasicModelPart {
    public String boxName;
    public boolean scaleChildren;
    public float defaultRotationX;
    public float defaultRotationY;
    public float defaultRotationZ;
    public float defaultPositionX;
    public float defaultPositionY;
    public float defaultPositionZ;
    private AdvancedModelBox parent;

    public AdvancedModelBox(String boxName) {
        this.boxName = boxName;
    }

    public AdvancedModelBox getParent() {
        return parent;
    }

    public void setParent(AdvancedModelBox parent) {
        this.parent = parent;
    }

    @Override
    public void addChild(BasicModelPart child) {
        super.addChild(child);
        if (child instanceof AdvancedModelBox box) {
            box.setParent(this);
        }
    }

    public void updateDefaultPose() {
        defaultRotationX = rotateAngleX;
        defaultRotationY = rotateAngleY;
        defaultRotationZ = rotateAngleZ;
        defaultPositionX = rotationPointX;
        defaultPositionY = rotationPointY;
        defaultPositionZ = rotationPointZ;
    }

    public void resetToDefaultPose() {
        rotateAngleX = defaultRotationX;
        rotateAngleY = defaultRotationY;
        rotateAngleZ = defaultRotationZ;
        rotationPointX = defaultPositionX;
        rotationPointY = defaultPositionY;
        rotationPointZ = defaultPositionZ;
    }

    /** Moves the pose to this bone: its pivot (in sixteenths of a block), its Z, Y, X rotation and its scale. */
    public void translateAndRotate(PoseStack pose) {
        pose.m_252880_(rotationPointX / 16.0F, rotationPointY / 16.0F, rotationPointZ / 16.0F);
        if (rotateAngleX != 0.0F || rotateAngleY != 0.0F || rotateAngleZ != 0.0F) {
            pose.m_252781_(new Quaternionf().rotationZYX(rotateAngleZ, rotateAngleY, rotateAngleX));
        }
        if (scaleX != 1.0F || scaleY != 1.0F || scaleZ != 1.0F) {
            pose.m_85841_(scaleX, scaleY, scaleZ);
        }
    }

    public AdvancedModelBox copy() {
        AdvancedModelBox copy = new AdvancedModelBox(boxName);
        copy.rotationPointX = rotationPointX;
        copy.rotationPointY = rotationPointY;
        copy.rotationPointZ = rotationPointZ;
        copy.rotateAngleX = rotateAngleX;
        copy.rotateAngleY = rotateAngleY;
        copy.rotateAngleZ = rotateAngleZ;
        copy.scaleX = scaleX;
        copy.scaleY = scaleY;
        copy.scaleZ = scaleZ;
        copy.scaleChildren = scaleChildren;
        copy.cubeList.addAll(cubeList);
        copy.updateDefaultPose();
        return copy;
    }
}
