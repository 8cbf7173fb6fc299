package fensator.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Outlines the territory-core range box held by {@link TerritoryCoreRangeClient}.
 *
 * <p>Drawn at {@link RenderLevelStageEvent.Stage#AFTER_PARTICLES}, against the level the client is
 * actually in.</p>
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class TerritoryCoreRangeRenderer {

    // A soft cyan, fully opaque.
    private static final float RED = 0.45F;
    private static final float GREEN = 0.85F;
    private static final float BLUE = 1.0F;
    private static final float ALPHA = 1.0F;

    private TerritoryCoreRangeRenderer() {
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once per stage, so drawing only at this stage draws the outline once per
        // frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        AABB box = TerritoryCoreRangeClient.visibleBox(minecraft.f_91073_);
        if (box == null) {
            return;
        }
        Vec3 camera = event.getCamera().m_90583_();
        PoseStack poseStack = event.getPoseStack();
        // This push must pair with the pop at the end, or the camera translation would leak into
        // later rendering.
        poseStack.m_85836_();
        // The box is in world coordinates. Shifting by minus the camera position places it
        // relative to the camera.
        poseStack.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        VertexConsumer consumer = minecraft.m_91269_().m_110104_().m_6299_(RenderType.m_110504_());
        // Depth testing is switched off until the outline is drawn, so it is not hidden by terrain.
        RenderSystem.disableDepthTest();
        LevelRenderer.m_109646_(poseStack, consumer, box, RED, GREEN, BLUE, ALPHA);
        minecraft.m_91269_().m_110104_().m_109912_(RenderType.m_110504_());
        RenderSystem.enableDepthTest();
        poseStack.m_85849_();
    }

}
