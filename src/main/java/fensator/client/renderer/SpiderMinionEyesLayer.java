/*
 * Gives spider-minion renderers a glowing eye overlay whose texture is chosen per renderer. The
 * RenderType is built once in the constructor and returned by every m_5708_ call, so the texture
 * cannot change after construction.
 */
package fensator.client.renderer;

import net.minecraft.client.model.SpiderModel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;

import fensator.brood.SpiderMinionEntity;

/**
 * Glowing eyes layer for spider-minion mobs, like vanilla's spider eyes layer but with a configurable
 * eye texture.
 */
public class SpiderMinionEyesLayer<T extends SpiderMinionEntity, M extends SpiderModel<T>>
    extends EyesLayer<T, M>
{
    /**
     * Default path used by the one-argument constructor; CreeperSpiderRenderer passes this same
     * path explicitly.
     */
    public static final ResourceLocation MINION_EYES =
        ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "textures/entity/spider/spider_minion_eyes.png");

    private final RenderType eyes;

    public SpiderMinionEyesLayer(RenderLayerParent<T, M> parent)
    {
        // Delegates so both constructors share one initialization path.
        this(parent, MINION_EYES);
    }

    public SpiderMinionEyesLayer(RenderLayerParent<T, M> parent, ResourceLocation eyesTexture)
    {
        super(parent);
        this.eyes = RenderType.m_110488_(eyesTexture);
    }

    @Override
    public RenderType m_5708_()
    {
        return this.eyes;
    }
}
