/*
 * Draws InfestedSteveEntity with an InfestedSteveModel baked from one model layer and a fixed
 * texture. Two extra layers are added on top: armour, built from two further humanoid models, and
 * the held item.
 */
package fensator.client.renderer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;

import fensator.brood.InfestedSteveEntity;
import fensator.client.model.InfestedSteveModel;

/**
 * Infested Steve — Steve's biped humanoid model with armour and held-item layers.
 */
public class InfestedSteveRenderer extends LivingEntityRenderer<InfestedSteveEntity, InfestedSteveModel> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft",
                    "textures/entity/infested_steve.png");

    public InfestedSteveRenderer(EntityRendererProvider.Context context) {
        // 0.5F is passed along with the model to the superclass constructor. The model layer baked
        // here differs from the two armour layers baked below.
        super(context, new InfestedSteveModel(context.m_174023_(ModelLayers.f_171162_)), 0.5F);
        // The raw HumanoidArmorLayer and ItemInHandLayer are cast to the typed RenderLayer so they
        // match this renderer's generic parameters. The armour layer is added before the held-item
        // layer.
        this.m_115326_((RenderLayer<InfestedSteveEntity, InfestedSteveModel>)
                new HumanoidArmorLayer(this,
                        new HumanoidModel(context.m_174023_(ModelLayers.f_171164_)),
                        new HumanoidModel(context.m_174023_(ModelLayers.f_171165_)),
                        context.m_266367_()));
        this.m_115326_((RenderLayer<InfestedSteveEntity, InfestedSteveModel>)
                new ItemInHandLayer(this, context.m_234598_()));
    }

    @Override
    public ResourceLocation m_5478_(InfestedSteveEntity entity) {
        return TEXTURE;
    }
}
