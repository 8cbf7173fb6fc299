// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.entity.ThrownTridentRenderer: only what the mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.projectile.ThrownTrident;

public class ThrownTridentRenderer extends EntityRenderer<ThrownTrident> {
    private static final ResourceLocation TRIDENT_LOCATION = new ResourceLocation("textures/entity/trident.png");

    /**
     * No trident model is built and nothing is drawn here.
     */
    public ThrownTridentRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(ThrownTrident entity) {
        return TRIDENT_LOCATION;
    }
}
