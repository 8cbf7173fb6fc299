/*
 * Draws a SpiderHookEntity as one square of the cobweb sprite from the block atlas, turned toward
 * the camera and scaled, then calls the inherited render. The culling check always returns true.
 * The texture method returns the same atlas the render type draws from.
 */
package fensator.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;

import fensator.hook.SpiderHookEntity;

/**
 * Renders a thrown/attached hook as a cobweb-textured sheet turned to face the camera.
 * Always visible so a fast hook is never culled mid-flight.
 */
public class SpiderHookEntityRenderer extends EntityRenderer<SpiderHookEntity> {

    /**
     * This names a sprite inside the block atlas, not a standalone texture file. It is looked up
     * in the atlas on every render.
     */
    private static final ResourceLocation COBWEB_SPRITE = new ResourceLocation("minecraft:block/cobweb");
    /**
     * Scales the sheet, whose corners sit at plus or minus SHEET_HALF, to 0.55 blocks across.
     */
    private static final float WEB_SCALE = 0.55F;
    private static final float SHEET_HALF = 0.5F;
    /**
     * With 255 on every channel, the sprite's own colours and alpha pass through unchanged.
     */
    private static final int SILK_RED = 255;
    private static final int SILK_GREEN = 255;
    private static final int SILK_BLUE = 255;
    private static final int SILK_ALPHA = 255;

    public SpiderHookEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(SpiderHookEntity hook, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        renderWebSheet(poseStack, buffer, packedLight);
        super.m_7392_(hook, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public boolean m_5523_(SpiderHookEntity hook, Frustum frustum, double x, double y, double z) {
        return true;
    }

    private void renderWebSheet(PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        Camera camera = this.f_114476_.f_114358_;
        TextureAtlasSprite sprite = Minecraft.m_91087_()
                .m_91258_(InventoryMenu.f_39692_)
                .apply(COBWEB_SPRITE);
        poseStack.m_85836_();
        // Camera yaw and then pitch turn the sheet to face the viewer before the scale is applied,
        // so the scale acts within the sheet's own plane.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-camera.m_90590_()));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(camera.m_90589_()));
        poseStack.m_85841_(WEB_SCALE, WEB_SCALE, WEB_SCALE);
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(InventoryMenu.f_39692_));
        PoseStack.Pose pose = poseStack.m_85850_();
        // Corners go bottom-left, top-left, top-right, bottom-right. The two left corners share
        // one horizontal sprite coordinate and the two right corners share the other; top and
        // bottom pairs do the same vertically, so the sprite fills the whole square.
        sheetVertex(consumer, pose, -SHEET_HALF, -SHEET_HALF, sprite.m_118410_(), sprite.m_118412_(), packedLight);
        sheetVertex(consumer, pose, -SHEET_HALF, SHEET_HALF, sprite.m_118410_(), sprite.m_118411_(), packedLight);
        sheetVertex(consumer, pose, SHEET_HALF, SHEET_HALF, sprite.m_118409_(), sprite.m_118411_(), packedLight);
        sheetVertex(consumer, pose, SHEET_HALF, -SHEET_HALF, sprite.m_118409_(), sprite.m_118412_(), packedLight);
        poseStack.m_85849_();
    }

    private static void sheetVertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y,
                                    float u, float v, int packedLight) {
        // packedLight is used unchanged, so the web is lit like the hook's surroundings. The
        // normal points along -Z in the camera-facing pose.
        consumer.m_252986_(pose.m_252922_(), x, y, 0.0F)
                .m_6122_(SILK_RED, SILK_GREEN, SILK_BLUE, SILK_ALPHA)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_252939_(pose.m_252943_(), 0.0F, 0.0F, -1.0F)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(SpiderHookEntity hook) {
        return InventoryMenu.f_39692_;
    }
}
