/*
 * Draws MedicineSpiderEntity on the vanilla SpiderModel, with 0.8F passed to the superclass. Its
 * textures come from SpiderMatriarchRenderer.texture under textures/entity/reinforcements/.
 */
package fensator.client.renderer;

import net.minecraft.client.model.SpiderModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

import fensator.brood.MedicineSpiderEntity;

/**
 * Medicine spiders share the vanilla spider model; their look comes from their own texture and
 * glowing eyes layer.
 */
public class MedicineSpiderRenderer extends MobRenderer<MedicineSpiderEntity, SpiderModel<MedicineSpiderEntity>> {

    public MedicineSpiderRenderer(EntityRendererProvider.Context context) {
        super(context, new SpiderModel<>(context.m_174023_(ModelLayers.f_171245_)), 0.8F);
        // The eyes layer is a SpiderMinionEyesLayer given its own texture, medicine_spider_eyes,
        // separate from the body texture.
        this.m_115326_(new SpiderMinionEyesLayer<>(this,
                SpiderMatriarchRenderer.texture("medicine_spider_eyes")));
    }

    @Override
    protected float m_6441_(MedicineSpiderEntity entity) {
        // Returns 180.0F for every entity, the same value that SpiderMatriarchRenderer's override
        // returns.
        return 180.0F;
    }

    @Override
    public ResourceLocation m_5478_(MedicineSpiderEntity entity) {
        return SpiderMatriarchRenderer.texture("medicine_spider");
    }
}
