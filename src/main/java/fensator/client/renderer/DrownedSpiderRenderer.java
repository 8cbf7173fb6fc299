/*
 * Renders drowned spiders on the stock spider model with their own body and eyes textures and a
 * 0.8F shadow. It has the same structure as the other spider renderers here and differs only in
 * the two texture paths, so a change to that shared pattern has to be repeated in each such class.
 */
package fensator.client.renderer;

import net.minecraft.client.model.SpiderModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

import fensator.brood.DrownedSpiderEntity;

public class DrownedSpiderRenderer
    extends MobRenderer<DrownedSpiderEntity, SpiderModel<DrownedSpiderEntity>>
{
    private static final ResourceLocation TEXTURE =
        ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "textures/entity/spider/drowned_spider.png");
    /**
     * Replaces the default MINION_EYES in the eyes layer built by the constructor.
     */
    private static final ResourceLocation EYES =
        ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "textures/entity/spider/drowned_spider_eyes.png");

    public DrownedSpiderRenderer(EntityRendererProvider.Context context)
    {
        super(context, new SpiderModel<>(context.m_174023_(ModelLayers.f_171245_)), 0.8F);
        m_115326_(new SpiderMinionEyesLayer<>(this, EYES));
    }

    @Override
    protected float m_6441_(DrownedSpiderEntity entity)
    {
        return 180.0F;
    }

    @Override
    public ResourceLocation m_5478_(DrownedSpiderEntity entity)
    {
        return TEXTURE;
    }
}
