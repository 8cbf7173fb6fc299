package fensator.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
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

/**
 * Draws the marker of the last accepted MOVE command. The marker position comes from the
 * server's feedback packet.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class QueenCommandMarkerRenderer {
    /**
     * Resolved under this mod's namespace; the same key is used for both the buffer and the
     * one-time filter change.
     */
    private static final ResourceLocation MARKER_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "textures/misc/queen_command_marker.png");

    /** Edge length of the ground quad, in blocks. */
    public static final float MARKER_SIZE = 1.25f;

    /** Edge length of the billboard sprite before pulsing, in blocks. */
    public static final float BILLBOARD_SIZE = 1.6f;

    /** Height of the billboard's centre above the block, lifted clear of the slab top. */
    private static final float BILLBOARD_HEIGHT = 0.95f;

    /** Gentle size pulse: amplitude and radians-per-game-tick, so the marker reads as alive. */
    private static final float PULSE_AMPLITUDE = 0.09f;
    private static final float PULSE_SPEED = 0.35f;

    /** How far above the block top to draw the quad (well above z-fighting distance). */
    private static final float LIFT = 0.03f;

    /** Full block + sky light so the white quads read in a dim or dark dungeon. */
    private static final int FULL_BRIGHT = 0xF000F0;

    /**
     * Set on the first frame a marker is drawn and never cleared, so the filter call runs at most
     * once per run.
     */
    private static boolean filteringSet;

    private QueenCommandMarkerRenderer() {
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Every stage fires this event; drawing only at this one keeps the marker to a single draw
        // per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        BlockPos pos = QueenScepterVisuals.markerToDraw(mc.f_91073_);
        // No marker, no level, or a level mismatch: return before depth testing is touched, so
        // nothing needs restoring.
        if (pos == null) {
            return;
        }
        softenFiltering(mc);

        Vec3 cam = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        RenderType type = RenderType.m_110500_(MARKER_TEXTURE);
        VertexConsumer out = mc.m_91269_().m_110104_().m_6299_(type);

        // Depth testing is off so terrain and structures never hide the marker.
        // Restored immediately after this batch flushes.
        RenderSystem.disableDepthTest();

        // Ground quad: the landing decal on top of the block.
        pose.m_85836_();
        // Camera-relative block centre: x + 0.5 and z + 0.5, with y raised LIFT above the block
        // position's y, minus the camera position.
        pose.m_85837_(pos.m_123341_() + 0.5 - cam.f_82479_,
                pos.m_123342_() + LIFT - cam.f_82480_,
                pos.m_123343_() + 0.5 - cam.f_82481_);
        Matrix4f groundMat = pose.m_85850_().m_252922_();
        // Both windings are added, so the decal shows from above and from below whatever face
        // culling the render type applies.
        ground(out, groundMat, true);
        ground(out, groundMat, false);
        pose.m_85849_();

        // Reticle sprite: camera-facing, lifted off the slab, gently pulsing - the *live* command
        // location at a glance. Drawn before the batch flush below: pose.last() transforms are only
        // applied to vertices when they are added, not when the draw call executes.
        float pulse = 1f + PULSE_AMPLITUDE * Mth.m_14031_((float) (((mc.f_91073_.m_46467_() + (double) event.getPartialTick()) * PULSE_SPEED) % (Math.PI * 2.0)));
        float size = BILLBOARD_SIZE * pulse;
        pose.m_85836_();
        pose.m_85837_(pos.m_123341_() + 0.5 - cam.f_82479_,
                pos.m_123342_() + LIFT + BILLBOARD_HEIGHT - cam.f_82480_,
                pos.m_123343_() + 0.5 - cam.f_82481_);
        // Rotate after the translate and before the scale, so the unit square turns about its own
        // centre and scales in its own plane.
        pose.m_252781_(event.getCamera().m_253121_());
        pose.m_85841_(size, size, size);
        Matrix4f boardMat = pose.m_85850_().m_252922_();
        facing(out, boardMat);
        facingBackwards(out, boardMat);
        pose.m_85849_();

        // Must flush before depth testing is turned back on. A later flush would draw these
        // vertices with depth testing active, and terrain could hide them.
        mc.m_91269_().m_110104_().m_109912_(type);
        RenderSystem.enableDepthTest();
    }

    /** One horizontal quad over the block, wound to face up or down, full-bright white. */
    private static void ground(VertexConsumer out, Matrix4f mat, boolean visibleFromAbove) {
        // Corners at ±0.625 blocks. UV maps -s..s onto 0..1, e.g. c = -0.625 gives -0.5 + 0.5 = 0.
        float s = MARKER_SIZE / 2f;
        // The second list walks the same corners in the opposite direction, which flips the
        // winding.
        float[][] corners = visibleFromAbove
                ? new float[][] {{-s, -s}, {s, -s}, {s, s}, {-s, s}}
                : new float[][] {{-s, s}, {s, s}, {s, -s}, {-s, -s}};
        for (float[] c : corners) {
            vertex(out, mat, c[0], 0f, c[1], c[0] / MARKER_SIZE + 0.5f, c[1] / MARKER_SIZE + 0.5f,
                    0f, visibleFromAbove ? 1f : -1f, 0f);
        }
    }

    /** Camera-facing quad (the pose is already rotated to the camera): +z face, unit square. */
    private static void facing(VertexConsumer out, Matrix4f mat) {
        float[][] corners = {{-0.5f, 0.5f, 0f, 0f}, {0.5f, 0.5f, 1f, 0f},
                {0.5f, -0.5f, 1f, 1f}, {-0.5f, -0.5f, 0f, 1f}};
        for (float[] c : corners) {
            vertex(out, mat, c[0], c[1], 0f, c[2], c[3], 0f, 0f, 1f);
        }
    }

    /** Same square from the other side, so the reticle reads from behind too. */
    private static void facingBackwards(VertexConsumer out, Matrix4f mat) {
        float[][] corners = {{-0.5f, -0.5f, 0f, 1f}, {0.5f, -0.5f, 1f, 1f},
                {0.5f, 0.5f, 1f, 0f}, {-0.5f, 0.5f, 0f, 0f}};
        for (float[] c : corners) {
            vertex(out, mat, c[0], c[1], 0f, c[2], c[3], 0f, 0f, -1f);
        }
    }

    private static void vertex(VertexConsumer out, Matrix4f mat, float x, float y, float z,
                               float u, float v, float nx, float ny, float nz) {
        // Opaque white leaves the texture untinted, and FULL_BRIGHT makes it ignore the light at
        // the block.
        out.m_252986_(mat, x, y, z).m_6122_(255, 255, 255, 255).m_7421_(u, v)
                .m_85969_(FULL_BRIGHT).m_5752_();
    }

    /** Sets the marker texture's filter once, without blur or mipmaps. */
    private static void softenFiltering(Minecraft mc) {
        if (filteringSet) {
            return;
        }
        // The flag is set before the call, so a call that throws is not retried on later frames.
        filteringSet = true;
        mc.m_91097_().m_118506_(MARKER_TEXTURE).m_117960_(false, false);
    }
}
