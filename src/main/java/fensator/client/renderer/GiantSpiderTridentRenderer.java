/*
 * Draws thrown tridents with the stock trident renderer, scaled evenly by the factor that a
 * SpiderTrident's mode reports. Any other trident is drawn at scale 1, so this renderer also works
 * for plain tridents.
 */
package fensator.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownTridentRenderer;
import net.minecraft.world.entity.projectile.ThrownTrident;

import fensator.brood.SpiderTrident;

/**
 * The vanilla trident, drawn at the size its {@link SpiderTrident.Mode} gives it (three times
 * larger for the giant trident).
 */
public class GiantSpiderTridentRenderer extends ThrownTridentRenderer {

    public GiantSpiderTridentRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(ThrownTrident entity, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        // Example: a mode whose scale is 3.0 makes the model three times as long, wide and tall
        // around the pose origin.
        float scale = entity instanceof SpiderTrident trident ? (float) trident.mode().scale() : 1.0F;
        // The scale sits on its own pose level that is popped after drawing, so later entities in
        // the same stack are not enlarged.
        poseStack.m_85836_();
        poseStack.m_85841_(scale, scale, scale);
        super.m_7392_(entity, yaw, partialTick, poseStack, buffer, packedLight);
        poseStack.m_85849_();
    }
}
