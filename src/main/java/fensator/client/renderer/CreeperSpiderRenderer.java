/*
 * Renders creeper spiders on the stock spider model and ties two effects to the entity's fuse: the
 * body swells as fuseProgress rises, and m_6931_ returns a blinking value whose rhythm speeds up
 * in the last stage. Both overrides read fuseProgress with the same partialTick, and both treat a
 * progress of zero or less as no effect.
 */
package fensator.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.SpiderModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

import fensator.brood.CreeperSpiderEntity;

public class CreeperSpiderRenderer
    extends MobRenderer<CreeperSpiderEntity, SpiderModel<CreeperSpiderEntity>>
{
    private static final ResourceLocation TEXTURE =
        ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "textures/entity/spider/creeper_spider.png");
    private static final ResourceLocation EYES =
        ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "textures/entity/spider/spider_minion_eyes.png");

    /**
     * Largest extra scale; at progress 0.5 the body is drawn at 1 + 0.25 * 0.5 = 1.125 times
     * normal size.
     */
    private static final float SWELL_MAX = 0.25F;
    /**
     * Below one third of fuse progress the blink value stays 0.0F.
     */
    private static final float FUSE_CALM_UNTIL = 1.0F / 3.0F;
    /**
     * From two thirds on, the blink switches to the faster cycle of 6 fuse counts.
     */
    private static final float FUSE_FAST_FROM = 2.0F / 3.0F;

    public CreeperSpiderRenderer(EntityRendererProvider.Context context)
    {
        super(context, new SpiderModel<>(context.m_174023_(ModelLayers.f_171245_)), 0.8F);
        m_115326_(new SpiderMinionEyesLayer<>(this, EYES));
    }

    @Override
    protected float m_6441_(CreeperSpiderEntity entity)
    {
        return 180.0F;
    }

    @Override
    public ResourceLocation m_5478_(CreeperSpiderEntity entity)
    {
        return TEXTURE;
    }

    @Override
    public void m_7392_(CreeperSpiderEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight)
    {
        float progress = entity.fuseProgress(partialTick);
        // An unlit fuse takes the plain path, so no scaling calls touch the pose stack.
        if (progress <= 0.0F)
        {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
            return;
        }
        float swell = 1.0F + SWELL_MAX * progress;
        poseStack.m_85836_();
        poseStack.m_85841_(swell, swell, swell);
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        poseStack.m_85849_();
    }

    @Override
    protected float m_6931_(CreeperSpiderEntity entity, float partialTick)
    {
        float progress = entity.fuseProgress(partialTick);
        if (progress <= 0.0F)
        {
            return 0.0F;
        }
        int fuse = entity.getFuse();
        if (progress < FUSE_CALM_UNTIL)
        {
            return 0.0F;
        }
        if (progress < FUSE_FAST_FROM)
        {
            // Middle phase: fuse 25 gives 25 % 20 = 5, under 10, so 0.45F; fuse 35 gives 15 and so
            // 0.0F.
            return (fuse % 20) < 10 ? 0.45F : 0.0F;
        }
        // Late phase: fuse 40 gives 40 % 6 = 4, not under 3, so 0.0F; fuse 42 gives 0 and so 0.8F.
        return (fuse % 6) < 3 ? 0.8F : 0.0F;
    }
}
