/*
 * Draws a KnightHeadEntity by turning the HeadlessKnightModel's detached head about one axis from
 * the entity's yaw, adding a spin in mode 0. It then calls the inherited render and uses
 * HeadlessKnightRenderer's texture.
 */
package fensator.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import fensator.client.model.HeadlessKnightModel;
import fensator.knight.KnightHeadEntity;

/**
 * Draws the knight's detached head, turned to the entity's yaw and tumbling while in mode 0.
 * In mode 3 it draws nothing.
 */
public final class KnightHeadRenderer extends EntityRenderer<KnightHeadEntity> {
    private final HeadlessKnightModel head = new HeadlessKnightModel();

    public KnightHeadRenderer(EntityRendererProvider.Context context) { super(context); f_114477_ = 0.15F; }

    @Override
    public ResourceLocation m_5478_(KnightHeadEntity entity) { return HeadlessKnightRenderer.TEXTURE; }

    @Override
    public void m_7392_(KnightHeadEntity entity, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        // Mode 3 returns before any drawing, so the inherited render call at the end is skipped
        // too.
        if (entity.mode() == 3) return;
        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - entity.m_146908_()));
        // The spin is (f_19797_ + partial) * 15 degrees, so 24 units of f_19797_ make one full
        // turn. Adding partial keeps the motion smooth between ticks.
        if (entity.mode() == 0) pose.m_252781_(Axis.f_252529_.m_252977_((entity.f_19797_ + partial) * 15.0F));
        head.renderDetachedHead(pose, buffers.m_6299_(RenderType.m_110458_(m_5478_(entity))), light);
        pose.m_85849_();
        super.m_7392_(entity, yaw, partial, pose, buffers, light);
    }
}
