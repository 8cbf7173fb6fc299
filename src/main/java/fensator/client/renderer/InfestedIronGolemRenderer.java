/*
 * Draws the iron golem through the inherited IronGolemRenderer, swapping in a different texture
 * and adding an eyes overlay. Both textures come from SpiderMatriarchRenderer.texture, so they
 * resolve under textures/entity/reinforcements/.
 */
package fensator.client.renderer;

import net.minecraft.client.model.IronGolemModel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.IronGolemRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.IronGolem;

/** Iron golem in the infested palette (see {@code SpiderMatriarchRenderer.texture()}). */
public class InfestedIronGolemRenderer extends IronGolemRenderer {

    public InfestedIronGolemRenderer(EntityRendererProvider.Context context) {
        super(context);
        // This anonymous EyesLayer is added after the superclass constructor has set up its own
        // layers. Its render type is built from a separate eyes texture, not the body texture.
        this.m_115326_(new EyesLayer<IronGolem, IronGolemModel<IronGolem>>(this) {
            @Override
            public RenderType m_5708_() {
                return RenderType.m_110488_(SpiderMatriarchRenderer.texture("infested_iron_golem_eyes"));
            }
        });
    }

    @Override
    public ResourceLocation m_5478_(IronGolem entity) {
        return SpiderMatriarchRenderer.texture("infested_iron_golem");
    }
}
