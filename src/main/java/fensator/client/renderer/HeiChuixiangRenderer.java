/*
 * Renders Hei Chuixiang with the base spider model from ModelLayers.f_171245_ and a 1.60 shadow.
 * It applies a scale of 2 on every axis in m_7546_, returns a fixed 180 from m_6441_, and takes
 * its texture by name from SpiderMatriarchRenderer.
 */
package fensator.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.SpiderModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

import fensator.brood.HeiChuixiangEntity;

/** Renders Hei Chuixiang with the spider model at twice the normal size. */
public class HeiChuixiangRenderer
        extends MobRenderer<HeiChuixiangEntity, SpiderModel<HeiChuixiangEntity>> {

    public HeiChuixiangRenderer(EntityRendererProvider.Context context) {
        super(context, new SpiderModel<>(
                context.m_174023_(ModelLayers.f_171245_)), 1.60F);
    }

    @Override
    protected void m_7546_(HeiChuixiangEntity spider, PoseStack pose, float partialTick) {
        // The scale is uniform, so the model keeps its proportions.
        pose.m_85841_(2.0F, 2.0F, 2.0F);
    }

    @Override
    protected float m_6441_(HeiChuixiangEntity entity) {
        // The value is the same for every entity and frame, whatever the entity's state.
        return 180.0F;
    }

    @Override
    public ResourceLocation m_5478_(HeiChuixiangEntity entity) {
        return SpiderMatriarchRenderer.texture("hei_chuixiang");
    }
}
