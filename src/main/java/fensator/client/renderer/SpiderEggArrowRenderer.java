/*
 * Draws the spider egg arrow projectile through ArrowRenderer and only swaps in a custom texture,
 * returned for every arrow.
 */
package fensator.client.renderer;

import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import fensator.brood.SpiderEggArrow;

public class SpiderEggArrowRenderer
    extends ArrowRenderer<SpiderEggArrow>
{
    /**
     * Public, so other code can refer to the same texture path instead of repeating it.
     */
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "spiderqueen_hungrycraft", "textures/entity/projectiles/spider_egg_arrow.png");

    public SpiderEggArrowRenderer(EntityRendererProvider.Context context)
    {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(SpiderEggArrow entity)
    {
        return TEXTURE;
    }
}
