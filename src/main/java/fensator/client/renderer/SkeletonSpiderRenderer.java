/*
 * Renders skeleton spiders on the stock spider model with a skeleton body texture and a dedicated
 * eyes texture, both fixed for every entity. The constructor adds the eyes layer right after the
 * super call, passing this renderer as the layer's parent. m_6441_ returns 180.0F for every
 * entity.
 */
package fensator.client.renderer;

import net.minecraft.client.model.SpiderModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

import fensator.brood.SkeletonSpiderEntity;

public class SkeletonSpiderRenderer
    extends MobRenderer<SkeletonSpiderEntity, SpiderModel<SkeletonSpiderEntity>>
{
    private static final ResourceLocation TEXTURE =
        ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "textures/entity/spider/skeleton_spider.png");
    /**
     * Overrides the MINION_EYES default of SpiderMinionEyesLayer.
     */
    private static final ResourceLocation EYES =
        ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "textures/entity/spider/skeleton_spider_eyes.png");

    public SkeletonSpiderRenderer(EntityRendererProvider.Context context)
    {
        super(context, new SpiderModel<>(context.m_174023_(ModelLayers.f_171245_)), 0.8F);
        m_115326_(new SpiderMinionEyesLayer<>(this, EYES));
    }

    @Override
    protected float m_6441_(SkeletonSpiderEntity entity)
    {
        return 180.0F;
    }

    @Override
    public ResourceLocation m_5478_(SkeletonSpiderEntity entity)
    {
        return TEXTURE;
    }
}
