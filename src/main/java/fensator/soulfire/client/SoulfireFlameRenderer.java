/*
 * Draws camera-facing flame quads over a burning living entity with the vanilla soul fire sprites,
 * or the ordinary fire sprites if those are unavailable. render fetches the camera yaw and sprites
 * once, then calls renderStack twice: a tall stack over the body and a wide, low stack at the
 * feet. renderStack scales by the entity's width, turns the plane toward the camera and emits
 * stacked quads that rise, narrow and move forward until the entity's height is covered or the
 * level cap is hit; flameVertex writes each corner. Each stack pushes and pops the pose, so the
 * caller's transform is left unchanged.
 */
package fensator.soulfire.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 朝向镜头画两层灵魂火:一层罩住身体,一层又宽又矮、贴近脚下。
 */
@OnlyIn(Dist.CLIENT)
public final class SoulfireFlameRenderer {

    /** 原版灵魂火的两帧贴图。 */
    private static final ResourceLocation SOUL_FIRE_0 = ResourceLocation.withDefaultNamespace("block/soul_fire_0");
    private static final ResourceLocation SOUL_FIRE_1 = ResourceLocation.withDefaultNamespace("block/soul_fire_1");

    /** 罩住身体的一层:宽度相对实体宽度的比例、每层高度与最多层数。 */
    private static final float BODY_WIDTH_FACTOR = 1.4F;
    private static final float BODY_QUAD_HEIGHT = 1.4F;
    private static final int BODY_MAX_LEVELS = 64;

    /** 脚下的一层:更宽、更矮,只有两层。 */
    private static final float FEET_WIDTH_FACTOR = 1.9F;
    private static final float FEET_QUAD_HEIGHT = 0.75F;
    private static final int FEET_MAX_LEVELS = 2;

    /** 每层上移的高度占本层高度的比例。 */
    private static final float LEVEL_STEP = 0.32142857F;

    /** 脚下一层的起始深度偏移。 */
    private static final float FEET_DEPTH_OFFSET = 0.02F;

    private SoulfireFlameRenderer() {
    }

    public static void render(LivingEntity entity, PoseStack pose, MultiBufferSource buffers) {
        // The yaw is read once and shared by both stacks so they face the camera the same way.
        float cameraYaw = Minecraft.m_91087_().f_91063_.m_109153_().m_90590_();

        TextureAtlasSprite soul0 = soulSprite(SOUL_FIRE_0);
        TextureAtlasSprite soul1 = soulSprite(SOUL_FIRE_1);
        // If either sprite is missing both are replaced, keeping the two frames a matched pair.
        if (soul0 == null || soul1 == null) {
            // 图集里取不到灵魂火贴图时,退回原版普通火的两帧。
            soul0 = ModelBakery.f_119219_.m_119204_();
            soul1 = ModelBakery.f_119220_.m_119204_();
        }
        renderStack(pose, buffers, entity, cameraYaw, soul0, soul1,
                BODY_WIDTH_FACTOR, BODY_QUAD_HEIGHT, BODY_MAX_LEVELS, 0.0F);
        renderStack(pose, buffers, entity, cameraYaw, soul0, soul1,
                FEET_WIDTH_FACTOR, FEET_QUAD_HEIGHT, FEET_MAX_LEVELS, FEET_DEPTH_OFFSET);
    }

    private static void renderStack(PoseStack pose, MultiBufferSource buffers, Entity entity, float cameraYaw,
                                    TextureAtlasSprite sprite0, TextureAtlasSprite sprite1, float widthFactor,
                                    float quadHeight, int maxLevels, float depthOffset) {
        // Example: width 0.6 times 1.4 gives scale 0.84 for the body stack; a zero width skips
        // drawing and also avoids dividing by zero below.
        float scale = entity.m_20205_() * widthFactor;
        if (scale <= 0) {
            return;
        }
        pose.m_85836_();
        pose.m_85841_(scale, scale, scale);

        // Height is in scaled units: 1.8 / 0.84 is about 2.14. Each level consumes 1.4 *
        // LEVEL_STEP = 0.45, so the body loop draws five quads (2.14, 1.69, 1.24, 0.79, 0.34
        // remain before each) and stops when it goes negative.
        float height = entity.m_20206_() / scale;
        float halfSize = 0.5F;
        float yOffset = 0;
        float zOffset = depthOffset;
        pose.m_252781_(Axis.f_252436_.m_252977_(-cameraYaw));
        // The cast truncates, so with height 2.14 the plane sits at z = -0.3 + 2 * 0.02 = -0.26 in
        // scaled units.
        pose.m_252880_(0.0F, 0.0F, -0.3F + (int) height * 0.02F);

        VertexConsumer consumer = buffers.m_6299_(Sheets.m_110790_());
        PoseStack.Pose last = pose.m_85850_();
        for (int level = 0; level < maxLevels && height > 0.0F; level++) {
            // Frames alternate per level; the swap below mirrors the sprite horizontally on levels
            // 0 and 1, 4 and 5, and so on, but not on 2 and 3.
            TextureAtlasSprite sprite = level % 2 == 0 ? sprite0 : sprite1;
            float u0 = sprite.m_118409_();
            float v0 = sprite.m_118411_();
            float u1 = sprite.m_118410_();
            float v1 = sprite.m_118412_();
            if ((level / 2) % 2 == 0) {
                float swap = u1;
                u1 = u0;
                u0 = swap;
            }

            // Corners go bottom-right, bottom-left, top-left, top-right; the quad starts one
            // scaled unit wide and narrows by 10% per level.
            flameVertex(last, consumer, halfSize, yOffset, zOffset, u1, v1);
            flameVertex(last, consumer, -halfSize, yOffset, zOffset, u0, v1);
            flameVertex(last, consumer, -halfSize, quadHeight + yOffset, zOffset, u0, v0);
            flameVertex(last, consumer, halfSize, quadHeight + yOffset, zOffset, u1, v0);

            // Each level rises only about a third of its quad height, so neighbouring quads
            // overlap by the rest.
            height -= quadHeight * LEVEL_STEP;
            yOffset += quadHeight * LEVEL_STEP;
            halfSize *= 0.9F;
            // 每层向前推一点,避免同一平面上的 z-fight。
            zOffset += 0.03F;
        }
        // Matches the push above; the early return for zero scale happens before the push, so
        // nothing is left unbalanced.
        pose.m_85849_();
    }

    /** 写一个全亮、法线朝上的火焰顶点。 */
    private static void flameVertex(PoseStack.Pose pose, VertexConsumer consumer,
                                    float x, float y, float z, float u, float v) {
        consumer.m_252986_(pose.m_252922_(), x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_7122_(0, 10)
                .m_85969_(240)
                .m_252939_(pose.m_252943_(), 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    /** 从方块图集取 sprite;取不到时返回 null。 */
    @Nullable
    private static TextureAtlasSprite soulSprite(ResourceLocation location) {
        try {
            // Any runtime exception from the atlas lookup becomes null, so render falls back to
            // ordinary fire instead of failing the frame.
            return Minecraft.m_91087_().m_91258_(TextureAtlas.f_118259_).apply(location);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
