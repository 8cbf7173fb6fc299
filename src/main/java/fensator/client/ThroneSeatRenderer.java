package fensator.client;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import fensator.territory.ThroneSeatEntity;

/**
 * Renderer for ThroneSeatEntity. It draws no model of its own and only
 * supplies the throne texture.
 */
public class ThroneSeatRenderer extends EntityRenderer<ThroneSeatEntity> {
    private static final ResourceLocation TEXTURE =
        new ResourceLocation("spiderqueen_hungrycraft", "textures/block/spider_queen_throne.png");

    public ThroneSeatRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Only the texture is supplied; drawing is left to EntityRenderer, which has no throne model.
     */
    @Override
    public ResourceLocation m_5478_(ThroneSeatEntity entity) {
        return TEXTURE;
    }
}
