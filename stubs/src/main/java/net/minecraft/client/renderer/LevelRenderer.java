// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.LevelRenderer: only what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.phys.AABB;

public class LevelRenderer {
    private final Frustum frustum = new Frustum();

    public Frustum getFrustum() {
        return frustum;
    }

    /**
     * Draws nothing, whereas the game writes the box's edges as lines.
     */
    public static void m_109646_(PoseStack poseStack, VertexConsumer consumer, AABB box, float red, float green,
            float blue, float alpha) {
    }
}
