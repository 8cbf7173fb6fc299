/*
 * Supplies a ChadSteveModel built from the layer location that ChadSteveModel itself publishes, so
 * the model class and this renderer must agree on that one constant. Every entity is drawn with
 * the single TEXTURE and a 0.7F shadow radius.
 */
package fensator.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import fensator.client.model.ChadSteveModel;
import fensator.entity.ChadSteveEntity;

/** Plain renderer for {@link ChadSteveEntity}; adds no extra layers. */
@OnlyIn(Dist.CLIENT)
public class ChadSteveRenderer
    extends MobRenderer<ChadSteveEntity, ChadSteveModel>
{
    private static final ResourceLocation TEXTURE =
        ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "textures/entity/chad_steve.png");

    /**
     * Passed to the MobRenderer constructor as the shadow radius and kept as a named constant,
     * where the spider renderers pass 0.8F inline.
     */
    private static final float SHADOW_RADIUS = 0.7F;

    public ChadSteveRenderer(EntityRendererProvider.Context context)
    {
        super(context, new ChadSteveModel(context.m_174023_(ChadSteveModel.LAYER_LOCATION)), SHADOW_RADIUS);
    }

    @Override
    public ResourceLocation m_5478_(ChadSteveEntity entity)
    {
        return TEXTURE;
    }
}
