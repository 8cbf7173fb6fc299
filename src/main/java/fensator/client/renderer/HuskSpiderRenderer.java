/*
 * Renders husk spiders on the stock spider model, pairing a husk body texture with a husk eyes
 * texture handed to the two-argument SpiderMinionEyesLayer. m_6441_ and m_5478_ ignore the entity
 * and return constants, so every husk spider looks the same whatever its state.
 */
package fensator.client.renderer;

import net.minecraft.client.model.SpiderModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

import fensator.brood.HuskSpiderEntity;

public class HuskSpiderRenderer
    extends MobRenderer<HuskSpiderEntity, SpiderModel<HuskSpiderEntity>>
{
    private static final ResourceLocation TEXTURE =
        ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "textures/entity/spider/husk_spider.png");
    private static final ResourceLocation EYES =
        ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "textures/entity/spider/husk_spider_eyes.png");

    /**
     * The 0.8F passed up is the shadow radius, matching the other full-size spider renderers.
     */
    public HuskSpiderRenderer(EntityRendererProvider.Context context)
    {
        super(context, new SpiderModel<>(context.m_174023_(ModelLayers.f_171245_)), 0.8F);
        m_115326_(new SpiderMinionEyesLayer<>(this, EYES));
    }

    @Override
    protected float m_6441_(HuskSpiderEntity entity)
    {
        return 180.0F;
    }

    @Override
    public ResourceLocation m_5478_(HuskSpiderEntity entity)
    {
        return TEXTURE;
    }
}
