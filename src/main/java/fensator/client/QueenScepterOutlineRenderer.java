package fensator.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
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
 * Draws two client-only outlines around what the Spider Queen's Staff is aimed at, so the player
 * can see what a click will hit before committing:
 * <ul>
 *   <li>Blue = the entity under the command ray. Refreshed every client tick, no traffic.</li>
 *   <li>Orange = the target of the last attack command the server accepted, until the
 *       confirmation window lapses.</li>
 * </ul>
 * Both read from {@link QueenScepterVisuals}; this class only draws.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class QueenScepterOutlineRenderer {
    /** Blue - the entity under the command ray. */
    private static final float HOVER_RED = 0.55f;
    private static final float HOVER_GREEN = 0.85f;
    private static final float HOVER_BLUE = 1.0f;

    /** Orange - the target of the accepted attack command. */
    private static final float CONFIRM_RED = 1.0f;
    private static final float CONFIRM_GREEN = 0.45f;
    private static final float CONFIRM_BLUE = 0.15f;

    private static final float ALPHA = 1.0f;

    /** Box inflation so the outline sits just outside the model without z-fighting it. */
    private static final double HOVER_INFLATE = 0.06;

    /**
     * Wider than the hover box, so when the hovered and confirmed entity are the same, the two
     * outlines stay apart instead of overlapping.
     */
    private static final double CONFIRM_INFLATE = 0.22;

    private QueenScepterOutlineRenderer() {
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        Entity hovered = QueenScepterVisuals.hoveredTarget(mc.f_91073_);
        Entity confirmed = QueenScepterVisuals.confirmedTarget(mc.f_91073_);
        // Nothing to draw: return before the pose stack or a buffer is touched.
        if (hovered == null && confirmed == null) {
            return;
        }

        Vec3 cam = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        // Shifting by the negated camera position lets the boxes stay in world coordinates while
        // drawing camera-relative.
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);

        VertexConsumer out = mc.m_91269_().m_110104_().m_6299_(RenderType.m_110504_());
        float partial = event.getPartialTick();

        // The confirmed outline is added first, and the hover lines follow in the same batch.
        if (confirmed != null) {
            LevelRenderer.m_109646_(pose, out, boxOf(confirmed, partial, CONFIRM_INFLATE),
                    CONFIRM_RED, CONFIRM_GREEN, CONFIRM_BLUE, ALPHA);
        }
        if (hovered != null) {
            LevelRenderer.m_109646_(pose, out, boxOf(hovered, partial, HOVER_INFLATE),
                    HOVER_RED, HOVER_GREEN, HOVER_BLUE, ALPHA);
        }
        // Flush while the camera-relative pose is still on the stack.
        mc.m_91269_().m_110104_().m_109912_(RenderType.m_110504_());
        pose.m_85849_();
    }

    /** The entity hitbox interpolated to this frame's partial tick, so the box glides with it. */
    private static AABB boxOf(Entity entity, float partial, double inflate) {
        // Offset from the current position to the interpolated one. E.g. moving from 10 to 11 with
        // partial 0.25 shifts the box by 10.25 - 11 = -0.75.
        double dx = Mth.m_14139_(partial, entity.f_19854_, entity.m_20185_()) - entity.m_20185_();
        double dy = Mth.m_14139_(partial, entity.f_19855_, entity.m_20186_()) - entity.m_20186_();
        double dz = Mth.m_14139_(partial, entity.f_19856_, entity.m_20189_()) - entity.m_20189_();
        // Inflation comes after the shift, so it grows the box equally on every side.
        return entity.m_20191_().m_82386_(dx, dy, dz).m_82400_(inflate);
    }
}
