/*
 * Draws spider arrows with the arrow geometry that ArrowRenderer provides, and supplies only the
 * texture location.
 */
package fensator.client.renderer;

import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import fensator.brood.SpiderArrow;

/**
 * ArrowRenderer supplies the arrow geometry; this class only swaps in the spider arrow texture.
 */
public class SpiderArrowRenderer
    extends ArrowRenderer<SpiderArrow>
{
    /**
     * The mod's own arrow texture, returned for every spider arrow.
     */
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "spiderqueen_hungrycraft", "textures/entity/projectiles/spider_arrow.png");

    public SpiderArrowRenderer(EntityRendererProvider.Context context)
    {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(SpiderArrow entity)
    {
        // The same texture for every arrow, whatever its state.
        return TEXTURE;
    }
}
