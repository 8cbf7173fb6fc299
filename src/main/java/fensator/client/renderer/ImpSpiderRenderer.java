/*
 * Renders imp spiders at half the stock spider model's size, with the default minion eyes and a
 * single body texture. MODEL_SCALE is public, so code elsewhere can read the same factor.
 */
package fensator.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.SpiderModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

import fensator.brood.ImpSpiderEntity;

public class ImpSpiderRenderer
    extends MobRenderer<ImpSpiderEntity, SpiderModel<ImpSpiderEntity>>
{
    private static final ResourceLocation TEXTURE =
        ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "textures/entity/spider/imp_spider.png");

    // Uses the standard spider model, drawn at half size.
    public static final float MODEL_SCALE = 0.5F;

    public ImpSpiderRenderer(EntityRendererProvider.Context context)
    {
        // Shadow radius 0.4F is half the 0.8F used by the full-size spider renderers, in step with
        // a MODEL_SCALE of 0.5F.
        super(context, new SpiderModel<>(context.m_174023_(ModelLayers.f_171245_)), 0.4F);
        m_115326_(new SpiderMinionEyesLayer<>(this));
    }

    @Override
    protected void m_7546_(ImpSpiderEntity entity, PoseStack pose, float partialTick)
    {
        // The same factor goes on all three axes, so proportions are kept; at 0.5F each dimension
        // is halved.
        pose.m_85841_(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
    }

    // Dying spiders roll fully onto their backs, as vanilla spiders do.
    @Override
    protected float m_6441_(ImpSpiderEntity entity)
    {
        return 180.0F;
    }

    @Override
    public ResourceLocation m_5478_(ImpSpiderEntity entity)
    {
        return TEXTURE;
    }
}
