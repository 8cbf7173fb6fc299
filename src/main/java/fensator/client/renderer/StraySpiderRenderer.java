/*
 * Renders the stray spider mob with the spider model and a 0.8 shadow radius. It uses its own body
 * texture plus a second texture that is handed to a SpiderMinionEyesLayer.
 */
package fensator.client.renderer;

import net.minecraft.client.model.SpiderModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

import fensator.brood.StraySpiderEntity;

public class StraySpiderRenderer extends MobRenderer<StraySpiderEntity, SpiderModel<StraySpiderEntity>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "spiderqueen_hungrycraft", "textures/entity/spider/stray_spider.png");
    private static final ResourceLocation EYES = ResourceLocation.fromNamespaceAndPath(
            "spiderqueen_hungrycraft", "textures/entity/spider/stray_spider_eyes.png");

    public StraySpiderRenderer(EntityRendererProvider.Context context) {
        super(context, new SpiderModel<>(context.m_174023_(ModelLayers.f_171245_)), 0.8F);
        // The layer is given only EYES; the body texture comes from the texture override below.
        this.m_115326_(new SpiderMinionEyesLayer<>(this, EYES));
    }

    @Override
    protected float m_6441_(StraySpiderEntity entity) {
        // Returns a constant 180 for any stray spider, whatever its state.
        return 180.0F;
    }

    @Override
    public ResourceLocation m_5478_(StraySpiderEntity entity) {
        // Every stray spider shares one texture, with no per-entity variation.
        return TEXTURE;
    }
}
