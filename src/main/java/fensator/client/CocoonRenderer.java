package fensator.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import fensator.cocoon.CocoonEntity;

/**
 * Renderer for {@link CocoonEntity}: the silk pod ({@link CocoonModel}) with an impact wobble, the entity's
 * yaw and visual size, and a green tint while it holds a spider egg.
 */
public class CocoonRenderer extends EntityRenderer<CocoonEntity> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "textures/entity/cocoon.png");

    /** Wobble amplitude in degrees on the X axis. */
    private static final float WOBBLE_DEGREES = 8.0f;
    /** Wobble decay length in ticks. */
    private static final float WOBBLE_DURATION = 10.0f;
    /** Tint of a cocoon holding a spider egg. */
    private static final float INCUBATING_RED = 0.7f;
    private static final float INCUBATING_GREEN = 1.0f;
    private static final float INCUBATING_BLUE = 0.7f;

    private final CocoonModel model;

    public CocoonRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new CocoonModel(context.m_174023_(CocoonModel.LAYER_LOCATION));
        this.f_114477_ = 0.4f;
    }

    @Override
    public void m_7392_(CocoonEntity cocoon, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();

        // Impact wobble on the X axis, its amplitude shrinking as the wobble ticks run out.
        float wobble = cocoon.getWobbleTicks() + partialTick;
        if (cocoon.getWobbleTicks() > 0) {
            // The decay is the wobble divided by 10, clamped to 0–1. From 10 ticks up the swing
            // can reach the full 8°; at 5 ticks it peaks at 4°.
            float decay = Mth.m_14036_(wobble / WOBBLE_DURATION, 0.0f, 1.0f);
            float shake = Mth.m_14031_(wobble * 1.8f) * WOBBLE_DEGREES * decay;
            poseStack.m_252781_(Axis.f_252529_.m_252977_(shake));
        }

        // Face the entity's yaw.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f - entityYaw));
        // Per-entity visual size.
        poseStack.m_85841_(cocoon.getVisualWidth(), cocoon.getVisualHeight(), cocoon.getVisualDepth());

        boolean incubating = cocoon.hasSpiderEgg();
        // The tint multiplies the texture: an egg-holding pod keeps full green while red and blue
        // drop to 70%.
        float red = incubating ? INCUBATING_RED : 1.0f;
        float green = incubating ? INCUBATING_GREEN : 1.0f;
        float blue = incubating ? INCUBATING_BLUE : 1.0f;
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(TEXTURE));
        model.m_7695_(poseStack, consumer, packedLight, OverlayTexture.f_118083_, red, green, blue, 1.0f);
        // The pose is popped before the base render, so the base render gets the untransformed
        // pose.
        poseStack.m_85849_();

        super.m_7392_(cocoon, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    protected boolean m_6512_(CocoonEntity cocoon) {
        return cocoon.m_8077_();
    }

    @Override
    public ResourceLocation m_5478_(CocoonEntity cocoon) {
        return TEXTURE;
    }
}
