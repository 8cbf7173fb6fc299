// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.client.model.animator.IceAndFireTabulaModelAnimator: pose blending helpers for dragon animators.
package com.github.alexthe666.iceandfire.client.model.animator;

import com.github.alexthe666.citadel.client.model.AdvancedModelBox;
import com.github.alexthe666.citadel.client.model.TabulaModel;

public class IceAndFireTabulaModelAnimator {
    protected TabulaModel baseModel;

    public IceAndFireTabulaModelAnimator(TabulaModel baseModel) {
        this.baseModel = baseModel;
    }

    public boolean isRotationEqual(AdvancedModelBox original, AdvancedModelBox pose) {
        return pose != null && pose.rotateAngleX == original.rotateAngleX && pose.rotateAngleY == original.rotateAngleY
                && pose.rotateAngleZ == original.rotateAngleZ;
    }

    /** Moves the box's rotation toward the pose's by timer / maxTime of the way. */
    public void transitionTo(AdvancedModelBox from, AdvancedModelBox to, float timer, float maxTime,
            boolean oldFashioned) {
        float amount = timer / maxTime;
        if (oldFashioned) {
            from.rotateAngleX += (to.rotateAngleX - from.rotateAngleX) * amount;
            from.rotateAngleY += (to.rotateAngleY - from.rotateAngleY) * amount;
            from.rotateAngleZ += (to.rotateAngleZ - from.rotateAngleZ) * amount;
        } else {
            from.rotateAngleX += distance(from.rotateAngleX, to.rotateAngleX) * amount;
            from.rotateAngleY += distance(from.rotateAngleY, to.rotateAngleY) * amount;
            from.rotateAngleZ += distance(from.rotateAngleZ, to.rotateAngleZ) * amount;
        }
    }

    /** Moves the box's rotation toward (x, y, z) by the given share of the way; 1 sets it. */
    public void setRotateAngle(AdvancedModelBox box, float limbSwingAmount, float x, float y, float z) {
        box.rotateAngleX += limbSwingAmount * distance(box.rotateAngleX, x);
        box.rotateAngleY += limbSwingAmount * distance(box.rotateAngleY, y);
        box.rotateAngleZ += limbSwingAmount * distance(box.rotateAngleZ, z);
    }

    /** The shortest signed turn from one angle to the other, in radians. */
    public float distance(float rotateAngleFrom, float rotateAngleTo) {
        return (float) Math.atan2(Math.sin(rotateAngleTo - rotateAngleFrom), Math.cos(rotateAngleTo - rotateAngleFrom));
    }
}
