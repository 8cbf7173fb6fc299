/*
 * Adds a render layer to horse renderers that draws a second horse model over contract war horses
 * wearing barding. Each frame, the layer first checks the entity's type and its barding flag. It
 * then copies the parent model's properties into its own model and runs the same two posing calls
 * with the frame's animation inputs. Finally it draws that model into a buffer for the iron horse
 * armour texture.
 */
package fensator.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HorseModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import fensator.contract.ContractWarHorse;

/**
 * Draws iron barding over a contract war horse that is wearing it.
 */
@OnlyIn(Dist.CLIENT)
public class BardedHorseLayer
        extends RenderLayer<AbstractHorse, HorseModel<AbstractHorse>> {

    /**
     * The path has no namespace, so it resolves under "minecraft", which points at the base game's
     * iron horse armour texture.
     */
    private static final ResourceLocation IRON_BARDING =
            new ResourceLocation("textures/entity/horse/armor/horse_armor_iron.png");

    /**
     * A separate model instance built from the layer fetched out of the EntityModelSet. It is
     * posed again in every m_6494_ call, so it keeps no pose between frames.
     */
    private final HorseModel<AbstractHorse> model;

    public BardedHorseLayer(
            RenderLayerParent<AbstractHorse, HorseModel<AbstractHorse>> renderer,
            EntityModelSet modelSet) {
        super(renderer);
        this.model = new HorseModel<>(modelSet.m_171103_(ModelLayers.f_171187_));
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                        AbstractHorse horse, float limbSwing, float limbSwingAmount,
                        float partialTick, float ageInTicks, float netHeadYaw,
                        float headPitch) {
        // A horse of any other type, or a war horse whose isWearingBarding is false, gets no extra
        // geometry.
        if (!(horse instanceof ContractWarHorse warHorse) || !warHorse.isWearingBarding()) {
            return;
        }

        // Copy the parent model's properties, then pose the barding model with the same
        // animation inputs so it follows the horse.
        m_117386_().m_102624_(model);
        // m_6839_ takes partialTick and runs before m_6973_, in the same order as the inputs the
        // parent model receives.
        model.m_6839_(horse, limbSwing, limbSwingAmount, partialTick);
        model.m_6973_(horse, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

        VertexConsumer vertexConsumer = buffer.m_6299_(
                RenderType.m_110458_(IRON_BARDING));
        // All four colour factors are 1.0, so the texture is drawn with no tint and full alpha.
        model.m_7695_(poseStack, vertexConsumer, packedLight, OverlayTexture.f_118083_,
                1.0F, 1.0F, 1.0F, 1.0F);
    }
}
