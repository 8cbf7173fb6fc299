/*
 * Draws the brood spider with the stock spider model and the shared default minion eyes texture,
 * because the constructor uses the one-argument SpiderMinionEyesLayer. Every entity gets the same
 * body texture, and m_6441_ ignores its argument and returns 180.0F.
 */
package fensator.client.renderer;

import net.minecraft.client.model.SpiderModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

import fensator.brood.BroodSpiderEntity;

public class BroodSpiderRenderer
    extends MobRenderer<BroodSpiderEntity, SpiderModel<BroodSpiderEntity>>
{
    /**
     * Fixed for all brood spiders; m_5478_ returns it whatever the entity's state.
     */
    private static final ResourceLocation TEXTURE =
        ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "textures/entity/spider/brood_spider.png");

    public BroodSpiderRenderer(EntityRendererProvider.Context context)
    {
        super(context, new SpiderModel<>(context.m_174023_(ModelLayers.f_171245_)), 0.8F);
        m_115326_(new SpiderMinionEyesLayer<>(this));
    }

    // Dying spiders roll fully onto their backs, as vanilla spiders do.
    @Override
    protected float m_6441_(BroodSpiderEntity entity)
    {
        return 180.0F;
    }

    @Override
    public ResourceLocation m_5478_(BroodSpiderEntity entity)
    {
        return TEXTURE;
    }
}
