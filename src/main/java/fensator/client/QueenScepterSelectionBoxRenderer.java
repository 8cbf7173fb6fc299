/*
 * Draws line-box overlays in the after-particles level render stage. The drag box from
 * BroodSelectionBoxClient is drawn white at partial alpha, and while highlighting is active, each
 * entity the level iterates whose id is reported as highlighted gets a slightly inflated green
 * box. The pose stack is shifted by the negative camera position so that world-space boxes land in
 * camera-relative coordinates. Both kinds of box go into one line-type buffer, which is flushed
 * before the pose is popped.
 */
package fensator.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Renders the scepter box select: a white wireframe over the box being dragged, and a green
 * wireframe around every entity currently reported as highlighted. Boxes are drawn as lines in
 * world space, relative to the camera.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class QueenScepterSelectionBoxRenderer {
    /**
     * The drag box is white at 0.65 alpha, so it stays see-through over the terrain it spans.
     */
    private static final float DRAG_RED = 1.0F;
    private static final float DRAG_GREEN = 1.0F;
    private static final float DRAG_BLUE = 1.0F;
    private static final float DRAG_ALPHA = 0.65F;
    /**
     * Highlighted entities get an opaque pale green, so they stand apart from the translucent drag
     * box.
     */
    private static final float SELECT_RED = 0.40F;
    private static final float SELECT_GREEN = 1.00F;
    private static final float SELECT_BLUE = 0.50F;
    private static final float SELECT_ALPHA = 1.0F;
    /** Selection boxes are grown slightly beyond the entity bounds. */
    private static final double SELECT_INFLATE = 0.12D;

    private QueenScepterSelectionBoxRenderer() {}

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once per stage, so filtering to a single stage draws the boxes once per
        // frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        AABB drag = BroodSelectionBoxClient.dragBox();
        boolean highlight = BroodSelectionBoxClient.highlightActive();
        // Returns before any pose push or buffer access when there is no world or nothing to draw,
        // so there is no unmatched push to undo.
        if (level == null || (drag == null && !highlight)) {
            return;
        }
        Vec3 camera = event.getCamera().m_90583_();
        PoseStack poseStack = event.getPoseStack();
        poseStack.m_85836_();
        // Subtracting the camera position turns absolute AABB coordinates into camera-relative
        // ones; this push must be matched by the pop at the end.
        poseStack.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        VertexConsumer consumer = minecraft.m_91269_().m_110104_().m_6299_(RenderType.m_110504_());
        if (drag != null) {
            LevelRenderer.m_109646_(poseStack, consumer, drag, DRAG_RED, DRAG_GREEN, DRAG_BLUE, DRAG_ALPHA);
        }
        if (highlight) {
            float partialTick = event.getPartialTick();
            // Every entity is scanned and filtered by id, so the cost grows with the number of
            // entities, not the number of highlighted ones.
            for (Entity entity : level.m_104735_()) {
                if (BroodSelectionBoxClient.isHighlighted(entity.m_19879_())) {
                    LevelRenderer.m_109646_(poseStack, consumer, boxOf(entity, partialTick), SELECT_RED, SELECT_GREEN, SELECT_BLUE, SELECT_ALPHA);
                }
            }
        }
        // Draw the batched lines now.
        minecraft.m_91269_().m_110104_().m_109912_(RenderType.m_110504_());
        // Popping after the flush removes the camera translation, so later render stages using
        // this event's pose stack are not offset.
        poseStack.m_85849_();
    }

    /** Entity box at its interpolated render position. */
    private static AABB boxOf(Entity entity, float partialTick) {
        // Each delta is the interpolated coordinate minus the current one. With a previous x of
        // 10, a current x of 11 and a partial tick of 0.25, the lerp gives 10.25 and dx is -0.75,
        // which moves the current box back to where the entity is drawn this frame. The box is
        // then grown by 0.12 on every side.
        double dx = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()) - entity.m_20185_();
        double dy = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()) - entity.m_20186_();
        double dz = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()) - entity.m_20189_();
        return entity.m_20191_().m_82386_(dx, dy, dz).m_82400_(SELECT_INFLATE);
    }
}
