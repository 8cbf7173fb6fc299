/*
 * Renders human combatants with a biped model, an armour layer and a held-item layer, and one
 * texture per skin variant. Textures are looked up in a table built once when the class loads, and
 * indexed by the entity's skin variant on each frame.
 */
package fensator.client.renderer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;

import fensator.client.model.HumanCombatantModel;
import fensator.entity.HumanCombatantEntity;

/**
 * Human combatants: Steve's biped model with armour and held-item layers, and one texture per
 * skin variant.
 */
public class HumanCombatantRenderer extends MobRenderer<HumanCombatantEntity, HumanCombatantModel> {

    /**
     * One slot per skin variant, sized by the entity's SKIN_VARIANTS count.
     */
    private static final ResourceLocation[] TEXTURES = new ResourceLocation[HumanCombatantEntity.SKIN_VARIANTS];

    static {
        // Variant 2, for example, maps to textures/entity/human/human_2.png in the mod's
        // namespace.
        for (int variant = 0; variant < TEXTURES.length; variant++) {
            TEXTURES[variant] = ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft",
                    "textures/entity/human/human_" + variant + ".png");
        }
    }

    public HumanCombatantRenderer(EntityRendererProvider.Context context) {
        // The model is baked from the context's model layer, and the shadow radius is 0.5F.
        super(context, new HumanCombatantModel(context.m_174023_(ModelLayers.f_171162_)), 0.5F);
        // The armour layer gets its own two humanoid models, separate from the body model. It is
        // cast because it is built with raw types.
        this.m_115326_((RenderLayer<HumanCombatantEntity, HumanCombatantModel>)
                new HumanoidArmorLayer(this,
                        new HumanoidModel(context.m_174023_(ModelLayers.f_171164_)),
                        new HumanoidModel(context.m_174023_(ModelLayers.f_171165_)),
                        context.m_266367_()));
        // Added after the armour layer, so held items are drawn after the armour.
        this.m_115326_((RenderLayer<HumanCombatantEntity, HumanCombatantModel>)
                new ItemInHandLayer(this, context.m_234598_()));
    }

    /**
     * An index outside the table would throw, so this relies on the entity's range.
     */
    @Override
    public ResourceLocation m_5478_(HumanCombatantEntity entity) {
        // skinVariant is kept within 0 to SKIN_VARIANTS - 1 by the entity.
        return TEXTURES[entity.skinVariant()];
    }
}
