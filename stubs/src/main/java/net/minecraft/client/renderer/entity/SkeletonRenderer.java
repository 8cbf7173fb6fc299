// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.entity.SkeletonRenderer: only what the mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.AbstractSkeleton;

public class SkeletonRenderer extends MobRenderer<AbstractSkeleton, HumanoidModel<AbstractSkeleton>> {
    private static final ModelLayerLocation SKELETON_LAYER =
            new ModelLayerLocation(new ResourceLocation("minecraft", "skeleton"), "main");
    private static final ResourceLocation SKELETON_LOCATION = new ResourceLocation("textures/entity/skeleton/skeleton.png");

    public SkeletonRenderer(EntityRendererProvider.Context context) {
        // A plain humanoid model with no armour or held-item layers is used, unlike the game's
        // skeleton renderer.
        super(context, new HumanoidModel<>(context.m_174023_(SKELETON_LAYER)), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(AbstractSkeleton entity) {
        return SKELETON_LOCATION;
    }
}
