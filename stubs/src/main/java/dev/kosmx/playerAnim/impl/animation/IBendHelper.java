// Stand-in for playerAnimator's dev.kosmx.playerAnim.impl.animation.IBendHelper: turns a pose by a body part's bend.
package dev.kosmx.playerAnim.impl.animation;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.kosmx.playerAnim.core.util.Pair;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public interface IBendHelper {
    /** Rotates the pose by the bend amount around the axis in the body's XZ plane given by the bend axis angle. */
    static void rotateMatrixStack(PoseStack pose, Pair<Float, Float> pair) {
        float axis = pair.getLeft();
        float bend = pair.getRight();
        if (bend == 0.0F) {
            return;
        }
        Vector3f direction = new Vector3f((float) Math.cos(axis), 0.0F, (float) Math.sin(axis));
        pose.m_252781_(new Quaternionf().rotationAxis(bend, direction));
    }
}
