// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.entity.IronGolemRenderer: only what the mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.IronGolemModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.IronGolem;

public class IronGolemRenderer extends MobRenderer<IronGolem, IronGolemModel<IronGolem>> {
    private static final ModelLayerLocation IRON_GOLEM_LAYER =
            new ModelLayerLocation(new ResourceLocation("minecraft", "iron_golem"), "main");
    private static final ResourceLocation GOLEM_LOCATION = new ResourceLocation("textures/entity/iron_golem/iron_golem.png");

    public IronGolemRenderer(EntityRendererProvider.Context context) {
        // No layers are added here, though the game's golem renderer adds its crack and flower
        // layers.
        super(context, new IronGolemModel<>(context.m_174023_(IRON_GOLEM_LAYER)), 0.7F);
    }

    @Override
    public ResourceLocation m_5478_(IronGolem entity) {
        return GOLEM_LOCATION;
    }
}
