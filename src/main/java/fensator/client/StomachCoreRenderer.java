/*
 * Supplies a renderer for StomachCoreEntity that draws nothing.
 */
package fensator.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import fensator.stomach.StomachCoreEntity;

/** Renders nothing; the core has no visible model. */
public class StomachCoreRenderer extends EntityRenderer<StomachCoreEntity> {
	public StomachCoreRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	/**
	 * The empty body submits no geometry, so the entity stays invisible whatever its pose or
	 * light.
	 */
	@Override
	public void m_7392_(StomachCoreEntity entity, float entityYaw, float partialTick,
			PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
	}

	/**
	 * Returns null because the empty render method uses no texture.
	 */
	@Override
	public ResourceLocation m_5478_(StomachCoreEntity entity) {
		return null;
	}
}
