// Stand-in for Citadel's com.github.alexthe666.citadel.client.model.basic.BasicModelPart: a model bone's pose and children.
package com.github.alexthe666.citadel.client.model.basic;

import java.util.ArrayList;
import java.util.List;

import com.github.alexthe666.citadel.client.model.TabulaModelRenderUtils;

public class BasicModelPart {
    public float rotationPointX;
    public float rotationPointY;
    public float rotationPointZ;
    public float rotateAngleX;
    public float rotateAngleY;
    public float rotateAngleZ;
    public float scaleX = 1.0F;
    public float scaleY = 1.0F;
    public float scaleZ = 1.0F;
    public final List<TabulaModelRenderUtils.ModelBox> cubeList = new ArrayList<>();
    public final List<BasicModelPart> childModels = new ArrayList<>();

    public void setRotationPoint(float x, float y, float z) {
        rotationPointX = x;
        rotationPointY = y;
        rotationPointZ = z;
    }

    public void addChild(BasicModelPart child) {
        childModels.add(child);
    }
}
