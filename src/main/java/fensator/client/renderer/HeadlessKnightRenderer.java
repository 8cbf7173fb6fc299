/*
 * Renders the headless knight with its own model and a 0.40 shadow. It adds an inline layer that
 * draws a muzzle flash for a short window after each shot. Each frame, the layer asks the knight
 * how long ago it last fired. It draws two flash passes that fade linearly with that age, one with
 * a scaled-down fade value and one with the full value.
 */
package fensator.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;

import fensator.client.model.HeadlessKnightModel;
import fensator.knight.HeadlessKnightEntity;

public final class HeadlessKnightRenderer
        extends MobRenderer<HeadlessKnightEntity, HeadlessKnightModel> {

    public static final ResourceLocation TEXTURE =
            new ResourceLocation("spiderqueen_hungrycraft",
                    "textures/entity/headless_knight.png");
    private static final RenderType FLASH = RenderType.m_110436_(
            new ResourceLocation("spiderqueen_hungrycraft",
                    "textures/entity/knight_muzzle_flash.png"), 0.0F, 0.0F);

    public HeadlessKnightRenderer(EntityRendererProvider.Context context) {
        super(context, new HeadlessKnightModel(), 0.40F);
        m_115326_(new RenderLayer<>(this) {
            @Override
            public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light,
                                HeadlessKnightEntity knight, float limbSwing,
                                float limbSwingAmount, float partialTick, float ageInTicks,
                                float yaw, float pitch) {
                float age = knight.lastShotAge(partialTick);
                // Nothing is drawn when m_20145_ returns true, or when the age falls outside the
                // range 0 to 2. A negative age or NaN fails the check as well.
                if (knight.m_20145_() || !(age >= 0.0F && age < 2.0F)) {
                    return;
                }
                // Age 0 gives a fade of 1, age 1 gives 0.65, and age 1.9 gives about 0.335, so the
                // flash never reaches zero before it stops.
                float fade = 1.0F - age * 0.35F;
                // Two passes use the same FLASH render type: the first with 0.20 × fade and 1.25,
                // the second with the full fade and 1.0.
                m_117386_().renderMuzzleFlash(
                        buffers.m_6299_(FLASH), 0.20F * fade, 1.25F);
                m_117386_().renderMuzzleFlash(
                        buffers.m_6299_(FLASH), fade, 1.0F);
            }
        });
    }

    @Override
    public ResourceLocation m_5478_(HeadlessKnightEntity entity) {
        return TEXTURE;
    }
}
