/*
 * Draws a drag web entity as a textured square from the block atlas, plus a line to its spider
 * when one is present. The square is drawn inside a push/pop pair with a rotation and a 0.55
 * scale. The line is drawn after the pop, in the entity's unscaled space. The line starts at the
 * web's position interpolated for the frame and ends at the spider's silk origin. It has 17
 * vertices and dips downward by a sine curve that is zero at both ends.
 */
package fensator.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.Vec3;

import fensator.brood.DragWebEntity;
import fensator.brood.HeiChuixiangEntity;

/** Renders a small web patch at the web entity and a sagging silk line to its spider. */
public class DragWebRenderer extends EntityRenderer<DragWebEntity> {

    /**
     * The cobweb sprite is looked up by this id in the InventoryMenu.f_39692_ atlas on every
     * frame.
     */
    private static final ResourceLocation WEB = ResourceLocation.fromNamespaceAndPath("minecraft",
            "block/cobweb");

    public DragWebRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public boolean m_5523_(DragWebEntity entity, Frustum frustum,
                         double camX, double camY, double camZ) {
        // The rope may stretch far while the anchor sits outside the frustum; always render.
        return true;
    }

    @Override
    public void m_7392_(DragWebEntity entity, float yaw, float partialTick, PoseStack pose,
                      MultiBufferSource buffers, int light) {
        TextureAtlasSprite sprite = Minecraft.m_91087_()
                .m_91258_(InventoryMenu.f_39692_).apply(WEB);
        // The push here and the pop further down confine the rotation and the 0.55 scale to the
        // square. Without them, the line's coordinates would also be shrunk to 55%.
        pose.m_85836_();
        pose.m_252781_(f_114476_.m_253208_());
        pose.m_85841_(0.55F, 0.55F, 0.55F);
        VertexConsumer vertices = buffers.m_6299_(
                RenderType.m_110458_(InventoryMenu.f_39692_));
        // The corners run from -0.5 to 0.5, so after the 0.55 scale the square is 0.55 blocks
        // wide. The corners are emitted in a loop: the left edge takes m_118410_ and the right
        // edge m_118409_.
        vertex(vertices, pose.m_85850_(), -0.5F, -0.5F, sprite.m_118410_(), sprite.m_118412_(), light);
        vertex(vertices, pose.m_85850_(), -0.5F, 0.5F, sprite.m_118410_(), sprite.m_118411_(), light);
        vertex(vertices, pose.m_85850_(), 0.5F, 0.5F, sprite.m_118409_(), sprite.m_118411_(), light);
        vertex(vertices, pose.m_85850_(), 0.5F, -0.5F, sprite.m_118409_(), sprite.m_118412_(), light);
        pose.m_85849_();

        HeiChuixiangEntity spider = entity.spider();
        if (spider != null) {
            // Interpolates between the previous position fields and the current position with
            // partialTick, so the line starts at the web's position for this frame.
            Vec3 anchor = new Vec3(
                    Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()),
                    Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()),
                    Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()));
            // The spider's silk origin minus the web anchor, which gives the line's far end
            // relative to the web.
            Vec3 local = spider.silkOrigin(partialTick).m_82546_(anchor);
            VertexConsumer line = buffers.m_6299_(RenderType.m_173247_());
            // One normal, the unit vector of the straight web-to-spider direction, is shared by
            // every vertex.
            Vec3 normal = local.m_82541_();
            for (int step = 0; step <= 16; step++) {
                double amount = step / 16.0D;
                // Step 0 and step 16 give sin 0, so the line meets both ends exactly. Step 8 gives
                // the deepest dip of -0.12. Step 4 gives -0.12 × sin(π/4) ≈ -0.085.
                double droop = -0.12D * Math.sin(Math.PI * amount);
                line.m_252986_(pose.m_85850_().m_252922_(),
                        (float) (local.f_82479_ * amount),
                        (float) (local.f_82480_ * amount + droop),
                        (float) (local.f_82481_ * amount))
                        .m_6122_(255, 255, 255, 255)
                        .m_252939_(pose.m_85850_().m_252943_(),
                                (float) normal.f_82479_, (float) normal.f_82480_,
                                (float) normal.f_82481_)
                        .m_5752_();
            }
        }

        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }

    /**
     * Emits one corner at z = 0 in full opaque white, with a fixed normal of (0, 0, -1) and the
     * light passed in.
     */
    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y,
                               float u, float v, int light) {
        consumer.m_252986_(pose.m_252922_(), x, y, 0.0F)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(pose.m_252943_(), 0.0F, 0.0F, -1.0F)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(DragWebEntity entity) {
        return InventoryMenu.f_39692_;
    }
}
