/*
 * Renders the funny chest entity with the bottom, lid and lock parts of the chest model layer. All
 * three parts are drawn with one texture. Each frame, the renderer rotates the pose by the
 * entity's yaw and shifts it so the block-sized model sits over the entity. It eases the lid
 * openness reported by the entity into a lid angle and draws the three parts into one buffer. The
 * pose is restored before super's render.
 */
package fensator.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import fensator.brood.FunnyChestEntity;

/** Renders the funny chest entity with the chest model parts and an animated lid. */
public class FunnyChestRenderer extends EntityRenderer<FunnyChestEntity> {

    private final ModelPart bottom;
    private final ModelPart lid;
    private final ModelPart lock;

    public FunnyChestRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The parts are taken from the root by the names bottom, lid and lock. Only those three
        // are rendered.
        ModelPart root = context.m_174023_(ModelLayers.f_171275_);
        bottom = root.m_171324_("bottom");
        lid = root.m_171324_("lid");
        lock = root.m_171324_("lock");
        f_114477_ = 0.5F;
    }

    @Override
    public void m_7392_(FunnyChestEntity entity, float yaw, float partialTick, PoseStack pose,
                      MultiBufferSource buffers, int light) {
        pose.m_85836_();
        // Rotates by 180 minus the yaw around Axis.f_252436_ before the offset, so the offset is
        // applied in the rotated frame.
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
        // Place the model's block-local (0..1) bounds over the entity's centred collision box.
        pose.m_85837_(-0.5D, 0.0D, -0.5D);
        // Applies a cubic ease-out, 1 − (1 − x)³. An openness of 0.5 becomes 1 − 0.125 = 0.875, so
        // the lid moves fast early and slows near the end.
        float openness = 1.0F - entity.lidOpenness(partialTick);
        openness = 1.0F - openness * openness * openness;
        // Full openness gives −π/2, which tips the lid back 90 degrees, and zero openness leaves
        // it closed.
        lid.f_104203_ = -(openness * (float) Math.PI / 2.0F);
        // The lock copies the lid's angle so that the two swing together.
        lock.f_104203_ = lid.f_104203_;

        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110452_(m_5478_(entity)));
        bottom.m_104301_(pose, consumer, light, OverlayTexture.f_118083_);
        lid.m_104301_(pose, consumer, light, OverlayTexture.f_118083_);
        lock.m_104301_(pose, consumer, light, OverlayTexture.f_118083_);
        // The pop comes before super's render, so super gets the pose without the rotation and
        // offset.
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(FunnyChestEntity entity) {
        return SpiderMatriarchRenderer.texture("funny_chest");
    }
}
