/*
 * Draws a pulsing marker above every block position returned by MineCommandIndicator.minesToMark,
 * once per frame at the after-particles stage. Each mark is a textured square placed relative to
 * the camera, turned by the camera's rotation and emitted twice with opposite winding. Depth
 * testing is switched off around the batch so the marks are not hidden behind terrain. The
 * texture's filter is changed once, on the first frame that has something to draw.
 */
package fensator.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public final class MineCommandIndicatorRenderer {

    private static final ResourceLocation MARK_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "spiderqueen_hungrycraft", "textures/misc/mine_marker.png");
    /**
     * The render type is built once from the marker texture, and every mark is added to this same
     * buffer so the whole set is drawn in one batch.
     */
    private static final RenderType MARK_TYPE = RenderType.m_110500_(MARK_TEXTURE);

    private static final float MARK_SIZE = 0.6F;
    /**
     * Blocks above the mine's block position where the centre of the mark sits.
     */
    private static final float MARK_HEIGHT = 1.3F;
    private static final float PULSE_AMPLITUDE = 0.09F;
    /**
     * The angle advances by 0.45 radians per game tick, so one pulse lasts about 2π / 0.45 ≈ 14
     * ticks.
     */
    private static final float PULSE_SPEED = 0.45F;

    /**
     * Packed light with block and sky light both at 240 (0xF0), so the mark is not darkened by the
     * surrounding light.
     */
    private static final int FULL_BRIGHT = 0xF000F0;
    /**
     * Static, so the filter change runs once per client session rather than once per frame.
     */
    private static boolean filteringSet = false;

    private MineCommandIndicatorRenderer() {
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires for several stages, and only this one is used.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        List<BlockPos> mines = MineCommandIndicator.minesToMark(minecraft.f_91073_);
        // When there are no mines, the method leaves before touching the texture, the depth state
        // or the buffer.
        if (mines.isEmpty()) {
            return;
        }
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            return;
        }

        softenFiltering(minecraft);

        Vec3 cameraPos = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        VertexConsumer consumer = minecraft.m_91269_().m_110104_().m_6299_(MARK_TYPE);

        // This must pair with the re-enable at the end. Every path that disables depth testing
        // reaches that re-enable.
        RenderSystem.disableDepthTest();

        // Game time plus partial tick gives smooth motion between ticks. Wrapping at 2π keeps the
        // float argument small as the game time grows. Pulse stays between 0.91 and 1.09, so the
        // size stays between 0.546 and 0.654.
        float pulse = 1.0F + PULSE_AMPLITUDE * Mth.m_14031_(
                (float) (((level.m_46467_() + (double) event.getPartialTick()) * PULSE_SPEED) % (Math.PI * 2.0)));
        float size = MARK_SIZE * pulse;

        for (BlockPos mine : mines) {
            pose.m_85836_();
            // The mark is centred on the block in x and z. For a mine at (10, 64, 10) it sits at
            // (10.5, 65.3, 10.5), minus the camera position, because the pose works in
            // camera-relative space.
            pose.m_85837_(mine.m_123341_() + 0.5 - cameraPos.f_82479_, mine.m_123342_() + MARK_HEIGHT - cameraPos.f_82480_,
                    mine.m_123343_() + 0.5 - cameraPos.f_82481_);
            pose.m_252781_(event.getCamera().m_253121_());
            // Scaling after the rotation makes the unit quad from the corner helpers exactly size
            // blocks wide.
            pose.m_85841_(size, size, size);

            Matrix4f matrix = pose.m_85850_().m_252922_();
            // Both quads share the same matrix. The second lists its corners in reverse order so
            // one of them faces the viewer whichever side is seen.
            facing(consumer, matrix);
            facingBackwards(consumer, matrix);

            pose.m_85849_();
        }

        // The batch is drawn here, while depth testing is still off. Restoring depth testing
        // before this call would let terrain hide the marks.
        minecraft.m_91269_().m_110104_().m_109912_(MARK_TYPE);

        RenderSystem.enableDepthTest();
    }

    private static void facing(VertexConsumer consumer, Matrix4f matrix) {
        // Each row is x, y, u, v. The corners go top-left, top-right, bottom-right, bottom-left on
        // a unit square centred on the origin.
        float[][] corners = {
                {-0.5F, 0.5F, 0.0F, 0.0F},
                {0.5F, 0.5F, 1.0F, 0.0F},
                {0.5F, -0.5F, 1.0F, 1.0F},
                {-0.5F, -0.5F, 0.0F, 1.0F}
        };
        for (float[] corner : corners) {
            vertex(consumer, matrix, corner[0], corner[1], corner[2], corner[3]);
        }
    }

    private static void facingBackwards(VertexConsumer consumer, Matrix4f matrix) {
        // These are the same four corners with the same UVs, listed in the reverse order.
        float[][] corners = {
                {-0.5F, -0.5F, 0.0F, 1.0F},
                {0.5F, -0.5F, 1.0F, 1.0F},
                {0.5F, 0.5F, 1.0F, 0.0F},
                {-0.5F, 0.5F, 0.0F, 0.0F}
        };
        for (float[] corner : corners) {
            vertex(consumer, matrix, corner[0], corner[1], corner[2], corner[3]);
        }
    }

    /**
     * Every vertex uses z = 0, an opaque white colour and FULL_BRIGHT light, so only the texture
     * and the position vary.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f matrix, float x, float y, float u, float v) {
        consumer.m_252986_(matrix, x, y, 0.0F)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_85969_(FULL_BRIGHT)
                .m_5752_();
    }

    private static void softenFiltering(Minecraft minecraft) {
        if (filteringSet) {
            return;
        }
        filteringSet = true;
        // The flag is set before this call, so the call is not repeated even if it throws.
        minecraft.m_91097_().m_118506_(MARK_TEXTURE).m_117960_(false, false);
    }
}
