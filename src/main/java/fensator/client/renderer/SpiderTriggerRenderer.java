/*
 * Draws a block entity as a thin plate that borrows the look of the block state it is disguised
 * as, and draws nothing when no disguise is set. The render override looks up a sprite and a tint
 * colour from the disguise's model. It then hands them to plate, which builds the plate's faces.
 * quad writes the four vertices of each face into a buffer for the block texture atlas.
 */
package fensator.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

import fensator.brood.SpiderTriggerBlockEntity;

public class SpiderTriggerRenderer implements BlockEntityRenderer<SpiderTriggerBlockEntity> {
    /**
     * The plate is inset one sixteenth from each horizontal edge, spanning 0.0625 to 0.9375 (14/16
     * wide), and TOP makes it one sixteenth tall.
     */
    private static final float MIN = 0.0625F;
    private static final float MAX = 0.9375F;
    private static final float TOP = 0.0625F;

    public SpiderTriggerRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    @Override
    public void m_6922_(SpiderTriggerBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        BlockState disguise = blockEntity.getDisguise();
        // Without a disguise the block entity has no plate at all.
        if (disguise == null) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        BakedModel model = minecraft.m_91304_().m_119430_().m_110893_(disguise);
        // Upward-facing quads are asked for with a fixed seed of 42, so the same quad and sprite
        // are picked on every frame.
        List<BakedQuad> quads = model.m_213637_(disguise, Direction.UP, RandomSource.m_216335_(42L));
        // Models with no upward quads fall back to the model's own sprite instead of failing on an
        // empty list.
        TextureAtlasSprite sprite = quads.isEmpty() ? model.m_6160_() : quads.get(0).m_173410_();
        int color = minecraft.m_91298_().m_92577_(disguise, blockEntity.m_58904_(), blockEntity.m_58899_(), 1);
        float red = 1.0F;
        float green = 1.0F;
        float blue = 1.0F;
        // The colour is packed as 0xRRGGBB, and -1 leaves the plate white. For example, 0x80FF40
        // gives red 128/255≈0.50, green 1.0 and blue 64/255≈0.25.
        if (color != -1) {
            red = ((color >> 16) & 255) / 255.0F;
            green = ((color >> 8) & 255) / 255.0F;
            blue = (color & 255) / 255.0F;
        }

        VertexConsumer buffer = bufferSource.m_6299_(RenderType.m_110458_(TextureAtlas.f_118259_));
        // The pose stack's current matrix already holds the block's position, so the plate's 0–1
        // coordinates land on that block.
        plate(buffer, poseStack.m_85850_().m_252922_(), sprite, red, green, blue, packedLight, packedOverlay);
    }

    /**
     * Emits a top face and four side faces, each mapped to the whole sprite. No bottom face is
     * emitted.
     */
    private static void plate(VertexConsumer buffer, Matrix4f pose, TextureAtlasSprite sprite,
                              float red, float green, float blue, int light, int overlay) {
        float u0 = sprite.m_118409_();
        float u1 = sprite.m_118410_();
        float v0 = sprite.m_118411_();
        float v1 = sprite.m_118412_();

        // Top face at height TOP with normal +Y. Its first vertex gets (u0, v1), so the sprite
        // covers the face corner to corner.
        quad(buffer, pose, new float[]{
                MIN, TOP, MIN, MIN, TOP, MAX, MAX, TOP, MAX, MAX, TOP, MIN
        }, new float[]{u0, v1, u0, v0, u1, v0, u1, v1}, 0.0F, 1.0F, 0.0F, red, green, blue, light, overlay);
        // North side (normal −Z) runs from y 0 up to TOP. The following three quads repeat this
        // for south, west and east.
        quad(buffer, pose, new float[]{
                MIN, 0.0F, MIN, MIN, TOP, MIN, MAX, TOP, MIN, MAX, 0.0F, MIN
        }, new float[]{u0, v1, u0, v0, u1, v0, u1, v1}, 0.0F, 0.0F, -1.0F, red, green, blue, light, overlay);
        quad(buffer, pose, new float[]{
                MAX, 0.0F, MAX, MAX, TOP, MAX, MIN, TOP, MAX, MIN, 0.0F, MAX
        }, new float[]{u0, v1, u0, v0, u1, v0, u1, v1}, 0.0F, 0.0F, 1.0F, red, green, blue, light, overlay);
        quad(buffer, pose, new float[]{
                MIN, 0.0F, MAX, MIN, TOP, MAX, MIN, TOP, MIN, MIN, 0.0F, MIN
        }, new float[]{u0, v1, u0, v0, u1, v0, u1, v1}, -1.0F, 0.0F, 0.0F, red, green, blue, light, overlay);
        quad(buffer, pose, new float[]{
                MAX, 0.0F, MIN, MAX, TOP, MIN, MAX, TOP, MAX, MAX, 0.0F, MAX
        }, new float[]{u0, v1, u0, v0, u1, v0, u1, v1}, 1.0F, 0.0F, 0.0F, red, green, blue, light, overlay);
    }

    /**
     * Reads exactly four vertices, taking xyz triples from vertices and uv pairs from uvs. The
     * arrays must hold at least 12 and 8 floats. Each vertex gets the same colour at alpha 1.0,
     * plus the same light, overlay and face normal.
     */
    private static void quad(VertexConsumer buffer, Matrix4f pose, float[] vertices, float[] uvs,
                             float normalX, float normalY, float normalZ,
                             float red, float green, float blue, int light, int overlay) {
        for (int i = 0; i < 4; ++i) {
            buffer.m_252986_(pose, vertices[i * 3], vertices[i * 3 + 1], vertices[i * 3 + 2])
                    .m_85950_(red, green, blue, 1.0F)
                    .m_7421_(uvs[i * 2], uvs[i * 2 + 1])
                    .m_86008_(overlay)
                    .m_85969_(light)
                    .m_5601_(normalX, normalY, normalZ)
                    .m_5752_();
        }
    }
}
