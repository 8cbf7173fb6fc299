/*
 * Draws horses through UndeadHorseRenderer, using the model layer passed below. It returns the
 * vanilla skeleton horse texture for every horse.
 */
package fensator.client.renderer;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.UndeadHorseRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class SoulfireSteedRenderer extends UndeadHorseRenderer {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("minecraft", "textures/entity/horse/horse_skeleton.png");

    public SoulfireSteedRenderer(EntityRendererProvider.Context context) {
        super(context, ModelLayers.f_171237_);
    }

    @Override
    public ResourceLocation m_5478_(AbstractHorse horse) {
        // The same texture comes back for every AbstractHorse, whatever kind of horse is passed
        // in.
        return TEXTURE;
    }
}
