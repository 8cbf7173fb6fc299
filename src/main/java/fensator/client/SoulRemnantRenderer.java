/*
 * Renders a soul remnant as two textured one-by-one quads standing on end and crossed at the
 * entity's centre, lifted to half of m_20206_() and bobbing over time. Each quad is written twice
 * with opposite winding so it shows from both sides, and every vertex carries the same fixed
 * colour, overlay, light and normal values, so only position and UV differ. The pose is pushed
 * before the translation and popped after both quads, so the offset never reaches later renderers.
 */
package fensator.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;

import fensator.soul.SoulRemnantEntity;

/** Procedural sprite: two crossed, bobbing planes, each drawn from both sides at full brightness. */
@OnlyIn(Dist.CLIENT)
public final class SoulRemnantRenderer extends EntityRenderer<SoulRemnantEntity> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "textures/entity/soul_remnant.png");
    private static final RenderType RENDER_TYPE = RenderType.m_234338_(TEXTURE);
    private static final float HALF_PLANE = 0.5F;
    /**
     * The two angles are 90 degrees apart, so the planes cross at right angles, each diagonal to
     * the world axes.
     */
    private static final float PLANE_ANGLE_A = (float) Math.toRadians(45.0);
    private static final float PLANE_ANGLE_B = (float) Math.toRadians(135.0);
    /**
     * Bob amplitude in blocks; at 0.055 radians per tick one full cycle takes about 114 ticks.
     */
    private static final double BOB_HEIGHT = 0.06;
    private static final double BOB_RADIANS_PER_TICK = 0.055;

    public SoulRemnantRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(SoulRemnantEntity entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(
            SoulRemnantEntity entity,
            float entityYaw,
            float partialTick,
            PoseStack pose,
            MultiBufferSource buffers,
            int packedLight) {
        // Adding partialTick keeps the bob phase moving smoothly between ticks.
        double bob = Math.sin((entity.f_19797_ + partialTick) * BOB_RADIANS_PER_TICK) * BOB_HEIGHT;
        pose.m_85836_();
        pose.m_85837_(0.0, entity.m_20206_() * 0.5 + bob, 0.0);
        VertexConsumer consumer = buffers.m_6299_(RENDER_TYPE);
        // Taken after the translation so every vertex includes the lift and bob.
        Matrix4f matrix = pose.m_85850_().m_252922_();
        drawPlane(consumer, matrix, PLANE_ANGLE_A);
        drawPlane(consumer, matrix, PLANE_ANGLE_B);
        pose.m_85849_();
    }

    /**
     * Writes one vertical quad whose horizontal half-extent is derived from angle and whose
     * vertical half-extent is HALF_PLANE. The first four vertices go round in one order and the
     * last four repeat the same corners in reverse, so one copy faces each way. V is 1 at the
     * bottom corners and 0 at the top, so the texture stands upright.
     */
    private static void drawPlane(VertexConsumer consumer, Matrix4f matrix, float angle) {
        float rightX = Mth.m_14089_(angle) * HALF_PLANE;
        float rightZ = Mth.m_14031_(angle) * HALF_PLANE;
        float leftX = -rightX;
        float leftZ = -rightZ;
        vertex(consumer, matrix, leftX, -HALF_PLANE, leftZ, 0.0F, 1.0F);
        vertex(consumer, matrix, rightX, -HALF_PLANE, rightZ, 1.0F, 1.0F);
        vertex(consumer, matrix, rightX, HALF_PLANE, rightZ, 1.0F, 0.0F);
        vertex(consumer, matrix, leftX, HALF_PLANE, leftZ, 0.0F, 0.0F);
        vertex(consumer, matrix, leftX, HALF_PLANE, leftZ, 0.0F, 0.0F);
        vertex(consumer, matrix, rightX, HALF_PLANE, rightZ, 1.0F, 0.0F);
        vertex(consumer, matrix, rightX, -HALF_PLANE, rightZ, 1.0F, 1.0F);
        vertex(consumer, matrix, leftX, -HALF_PLANE, leftZ, 0.0F, 1.0F);
    }

    private static void vertex(
            VertexConsumer consumer,
            Matrix4f matrix,
            float x,
            float y,
            float z,
            float u,
            float v) {
        // Each call fills the full set of attributes for one vertex and ends it with m_5752_().
        consumer.m_252986_(matrix, x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_5601_(0.0F, 1.0F, 0.0F)
                .m_5752_();
    }
}
