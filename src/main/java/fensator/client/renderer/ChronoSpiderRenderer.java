/*
 * Renders chrono spiders on the stock spider model with their own body texture and a matching eyes
 * texture, so both TEXTURE and EYES must exist as assets under the spiderqueen_hungrycraft
 * namespace. m_6441_ returns a constant 180.0F and m_5478_ a constant texture, so nothing drawn
 * here depends on per-entity state.
 */
package fensator.client.renderer;

import net.minecraft.client.model.SpiderModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

import fensator.brood.ChronoSpiderEntity;

public class ChronoSpiderRenderer
    extends MobRenderer<ChronoSpiderEntity, SpiderModel<ChronoSpiderEntity>>
{
    private static final ResourceLocation TEXTURE =
        ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "textures/entity/spider/chrono_spider.png");
    /**
     * Handed to the two-argument eyes layer in place of the default MINION_EYES.
     */
    private static final ResourceLocation EYES =
        ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "textures/entity/spider/chrono_spider_eyes.png");

    public ChronoSpiderRenderer(EntityRendererProvider.Context context)
    {
        super(context, new SpiderModel<>(context.m_174023_(ModelLayers.f_171245_)), 0.8F);
        m_115326_(new SpiderMinionEyesLayer<>(this, EYES));
    }

    @Override
    protected float m_6441_(ChronoSpiderEntity entity)
    {
        return 180.0F;
    }

    @Override
    public ResourceLocation m_5478_(ChronoSpiderEntity entity)
    {
        return TEXTURE;
    }
}
