package fensator.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.SpiderModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

import fensator.brood.SpiderMatriarchEntity;

/**
 * Spider model with per-family textures under {@code textures/entity/reinforcements/}.
 * The matriarch is drawn at double size with a matching shadow.
 */
public class SpiderMatriarchRenderer extends MobRenderer<SpiderMatriarchEntity, SpiderModel<SpiderMatriarchEntity>> {
    /**
     * texture() is a static method, so calling it before its declaration is allowed.
     */
    private static final ResourceLocation TEXTURE = texture("spider_matriarch");

    /** One texture per family; {@code name} is the file stem, e.g. {@code "spider_matriarch"}. */
    public static ResourceLocation texture(String name) {
        // Builds e.g. "medicine_spider" into textures/entity/reinforcements/medicine_spider.png.
        // The name must only hold characters a resource path accepts.
        return ResourceLocation.fromNamespaceAndPath(
                "spiderqueen_hungrycraft",
                "textures/entity/reinforcements/" + name + ".png");
    }

    public SpiderMatriarchRenderer(EntityRendererProvider.Context context) {
        // A 1.6F shadow, twice the medicine spider's, to match the doubled model below.
        super(context, new SpiderModel<>(context.m_174023_(ModelLayers.f_171245_)), 1.6F);
        this.m_115326_(new SpiderMinionEyesLayer<>(this,
                texture("spider_matriarch_eyes")));
    }

    @Override
    protected void m_7546_(SpiderMatriarchEntity spider, PoseStack poseStack, float scale) {
        // A uniform 2x scale on the pose; the shadow radius is not scaled by this, hence the 1.6F
        // above.
        poseStack.m_85841_(2.0F, 2.0F, 2.0F);
    }

    @Override
    protected float m_6441_(SpiderMatriarchEntity spider) {
        // Fixed 180 for every entity, the same value the medicine spider renderer returns.
        return 180.0F;
    }

    @Override
    public ResourceLocation m_5478_(SpiderMatriarchEntity spider) {
        return TEXTURE;
    }
}
