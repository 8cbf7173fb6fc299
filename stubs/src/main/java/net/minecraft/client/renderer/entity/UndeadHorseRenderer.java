// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.entity.UndeadHorseRenderer: only what the mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HorseModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.horse.AbstractHorse;

public class UndeadHorseRenderer extends MobRenderer<AbstractHorse, HorseModel<AbstractHorse>> {
    private static final ResourceLocation SKELETON_HORSE = new ResourceLocation("textures/entity/horse/horse_skeleton.png");

    public UndeadHorseRenderer(EntityRendererProvider.Context context, ModelLayerLocation layer) {
        super(context, new HorseModel<>(context.m_174023_(layer)), 0.75F);
    }

    /**
     * Gives the skeleton horse texture for every horse, where the game's renderer picks it by
     * entity type.
     */
    @Override
    public ResourceLocation m_5478_(AbstractHorse entity) {
        return SKELETON_HORSE;
    }
}
