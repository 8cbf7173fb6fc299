/*
 * Draws a lit spider mine as a textured cube and builds each vertex by hand. The sprite comes from
 * the delayed mine block's baked model and is looked up on every frame. The cube uses a render
 * type bound to the block atlas. cube lays out six faces with one shared UV order, and quad writes
 * each corner's position, colour, UV, overlay, light and normal.
 */
package fensator.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

import fensator.brood.PrimedSpiderMineEntity;
import fensator.registry.HungryCraftBlocks;

/**
 * Draws a lit spider mine as a full block, textured with the sprite of the delayed spider mine's
 * block model, standing on the entity's position.
 */
public class PrimedSpiderMineRenderer extends EntityRenderer<PrimedSpiderMineEntity> {
    /** The block spans -0.5 to 0.5 around the entity in x and z, and 0 to 1 in y. */
    private static final float MIN = -0.5F;
    /**
     * The half-width of the block, shared by the x and z bounds.
     */
    private static final float MAX = 0.5F;
    /**
     * The block's height above the entity's feet.
     */
    private static final float TOP = 1.0F;

    public PrimedSpiderMineRenderer(EntityRendererProvider.Context context) {
        super(context);
        // 0.5F matches the block's half-width.
        this.f_114477_ = 0.5F;
    }

    @Override
    public void m_7392_(PrimedSpiderMineEntity entity, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        // The block's default state selects the model, so the sprite does not depend on any state
        // of the entity.
        BlockState mine = HungryCraftBlocks.DELAYED_SPIDER_MINE.get().m_49966_();
        TextureAtlasSprite sprite = Minecraft.m_91087_().m_91304_().m_119430_().m_110893_(mine).m_6160_();
        // The buffer samples the block atlas. This is why the sprite's atlas UVs work here and why
        // the texture location returned below is the atlas.
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(TextureAtlas.f_118259_));
        // The cube is drawn in the current pose space, so its base sits at the entity's position.
        // The base renderer's drawing runs afterwards.
        cube(consumer, poseStack.m_85850_().m_252922_(), sprite, packedLight, OverlayTexture.f_118083_);
        super.m_7392_(entity, yaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(PrimedSpiderMineEntity entity) {
        // The atlas is returned because the sprite's coordinates are positions inside it.
        return TextureAtlas.f_118259_;
    }

    /** Emits the six faces of the block; every face stretches the whole sprite. */
    private static void cube(VertexConsumer buffer, Matrix4f pose, TextureAtlasSprite sprite, int light, int overlay) {
        // These four values bound the sprite's rectangle inside the atlas, not 0 to 1.
        float u0 = sprite.m_118409_();
        float u1 = sprite.m_118410_();
        float v0 = sprite.m_118411_();
        float v1 = sprite.m_118412_();
        // Corners get (u0,v1), (u0,v0), (u1,v0), (u1,v1) in turn. Each face below lists its
        // corners so that the whole sprite stretches across it.
        float[] uvs = new float[]{u0, v1, u0, v0, u1, v0, u1, v1};

        // The top face, at y = TOP, with its normal pointing up.
        quad(buffer, pose, new float[]{
                MIN, TOP, MIN, MIN, TOP, MAX, MAX, TOP, MAX, MAX, TOP, MIN
        }, uvs, 0.0F, 1.0F, 0.0F, light, overlay);
        // The bottom face, at y = 0, with its normal pointing down.
        quad(buffer, pose, new float[]{
                MIN, 0.0F, MIN, MAX, 0.0F, MIN, MAX, 0.0F, MAX, MIN, 0.0F, MAX
        }, uvs, 0.0F, -1.0F, 0.0F, light, overlay);
        // The face at z = MIN, with its normal along -z.
        quad(buffer, pose, new float[]{
                MIN, 0.0F, MIN, MIN, TOP, MIN, MAX, TOP, MIN, MAX, 0.0F, MIN
        }, uvs, 0.0F, 0.0F, -1.0F, light, overlay);
        // The face at z = MAX, with its normal along +z.
        quad(buffer, pose, new float[]{
                MAX, 0.0F, MAX, MAX, TOP, MAX, MIN, TOP, MAX, MIN, 0.0F, MAX
        }, uvs, 0.0F, 0.0F, 1.0F, light, overlay);
        // The face at x = MIN, with its normal along -x.
        quad(buffer, pose, new float[]{
                MIN, 0.0F, MAX, MIN, TOP, MAX, MIN, TOP, MIN, MIN, 0.0F, MIN
        }, uvs, -1.0F, 0.0F, 0.0F, light, overlay);
        // The face at x = MAX, with its normal along +x.
        quad(buffer, pose, new float[]{
                MAX, 0.0F, MIN, MAX, TOP, MIN, MAX, TOP, MAX, MAX, 0.0F, MAX
        }, uvs, 1.0F, 0.0F, 0.0F, light, overlay);
    }

    /**
     * vertices holds x,y,z for four corners and uvs holds u,v for the same corners, in the same
     * order.
     */
    private static void quad(VertexConsumer buffer, Matrix4f pose, float[] vertices, float[] uvs,
                             float normalX, float normalY, float normalZ, int light, int overlay) {
        // Corner i reads its position from vertices[i*3..i*3+2] and its UV from uvs[i*2..i*2+1].
        // For example, i = 2 takes vertices 6 to 8 and uvs 4 and 5.
        for (int i = 0; i < 4; ++i) {
            // The colour is opaque white, so the sprite shows unchanged. Each corner's chain ends
            // by finishing the vertex.
            buffer.m_252986_(pose, vertices[i * 3], vertices[i * 3 + 1], vertices[i * 3 + 2])
                    .m_85950_(1.0F, 1.0F, 1.0F, 1.0F)
                    .m_7421_(uvs[i * 2], uvs[i * 2 + 1])
                    .m_86008_(overlay)
                    .m_85969_(light)
                    .m_5601_(normalX, normalY, normalZ)
                    .m_5752_();
        }
    }
}
