/*
 * Draws SoulfireDragonEntity through MobRenderer, using a SoulfireDragonModel baked from its own
 * layer and a fixed texture. Each render call is counted in a static counter that renderedFrames()
 * reads.
 */
package fensator.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import fensator.client.model.SoulfireDragonModel;
import fensator.soulfire.SoulfireDragonEntity;

@OnlyIn(Dist.CLIENT)
public class SoulfireDragonRenderer extends MobRenderer<SoulfireDragonEntity, SoulfireDragonModel> {
    public static final ResourceLocation TEXTURE = new ResourceLocation("spiderqueen_hungrycraft", "textures/entity/soulfire_dragon.png");
    /**
     * The field is static, so one count is shared by every renderer instance and every dragon; two
     * dragons drawn in one frame add two.
     */
    private static int renderedFrames;

    public SoulfireDragonRenderer(EntityRendererProvider.Context context) {
        super(context, new SoulfireDragonModel(context.m_174023_(SoulfireDragonModel.LAYER_LOCATION)), 0.9F);
    }

    @Override
    public ResourceLocation m_5478_(SoulfireDragonEntity dragon) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(SoulfireDragonEntity dragon, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        super.m_7392_(dragon, entityYaw, partialTicks, poseStack, buffer, packedLight);
        // The count goes up only after the inherited render returns, so a call that throws is not
        // counted.
        renderedFrames++;
    }

    /** Number of times a dragon has been rendered. */
    public static int renderedFrames() { return renderedFrames; }
}
