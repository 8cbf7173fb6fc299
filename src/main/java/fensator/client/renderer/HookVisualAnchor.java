/*
 * Draws a line from a hook rod held in hand to the hook entity owned by the holding player, in two
 * stages. At the AFTER_SKY stage, world copies the current pose and projection matrices into
 * static fields and sets ready. capture uses those fields later, when it is called with a rendered
 * stack. It finds the player holding that exact stack and that player's hook, and moves the hook's
 * position into the item's render space. It then emits a 16-segment line from a fixed point on the
 * item. capture does nothing until world has run at least once.
 */
package fensator.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

import fensator.hook.HookOrigin;
import fensator.hook.SpiderHookEntity;

/**
 * Draws a line from a held hook rod to its owner's hook entity.
 *
 * <p>The view and projection matrices are captured after the sky is rendered; when the rod is
 * rendered in hand, the hook position is brought into the item's render space and a line is
 * drawn from the held item to it.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT)
public final class HookVisualAnchor {

    /**
     * These matrices are overwritten in place at each AFTER_SKY stage. capture reads them in that
     * state.
     */
    private static final Matrix4f VIEW = new Matrix4f();
    private static final Matrix4f PROJECTION = new Matrix4f();
    /**
     * Starts false, and this class only ever sets it to true.
     */
    private static boolean ready;

    private HookVisualAnchor() {
    }

    @SubscribeEvent
    public static void world(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            VIEW.set(event.getPoseStack().m_85850_().m_252922_());
            PROJECTION.set(event.getProjectionMatrix());
            ready = true;
        }
    }

    public static void capture(ItemStack stack, ItemDisplayContext context, PoseStack poses,
            MultiBufferSource buffers) {
        // Only hook rods are handled, and only when drawn in a context where m_269069_ is true or
        // in one of the two third-person hand contexts.
        if (!ready || !HookOrigin.isHookRod(stack)
                || !(context.m_269069_()
                || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND)) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        for (AbstractClientPlayer player : mc.f_91073_.m_6907_()) {
            // Compares by reference, so only the very ItemStack object being rendered matches, not
            // an equal copy.
            if (player.m_21205_() != stack && player.m_21206_() != stack) {
                continue;
            }
            // Searches the holder's bounding box grown by 160 blocks on every side and takes the
            // first hook whose owning player is this holder.
            SpiderHookEntity hook = mc.f_91073_.m_45976_(SpiderHookEntity.class,
                    player.m_20191_().m_82400_(160.0D)).stream()
                    .filter(h -> h.getOwningPlayer() == player)
                    .findFirst()
                    .orElse(null);
            if (hook == null) {
                // Ends the whole call, so no other player is checked after a holder without a
                // hook.
                return;
            }
            float partialTick = mc.m_91296_();
            Vec3 camera = mc.f_91063_.m_109153_().m_90583_();
            // Interpolated with this frame's partial tick and made relative to the camera, which
            // puts it in the space that VIEW transforms.
            Vec3 target = hook.m_20318_(partialTick).m_82546_(camera);
            // With w = 1, the point is multiplied as a position by the captured view matrix.
            Vector4f viewTarget = VIEW.transform(
                    new Vector4f((float) target.f_82479_, (float) target.f_82480_,
                            (float) target.f_82481_, 1.0F));
            if (context.m_269069_()) {
                // For contexts where m_269069_ is true, this projects with the captured level
                // projection and then unprojects with the inverse of the projection active during
                // item rendering. Dividing by w then turns the result back into a position.
                PROJECTION.transform(viewTarget);
                new Matrix4f(RenderSystem.getProjectionMatrix()).invert().transform(viewTarget);
                viewTarget.div(viewTarget.w);
            }

            // Start at a fixed point on the held item's model.
            Vector3f start = poses.m_85850_().m_252922_().transformPosition(
                    0.796875F, 0.796875F, 0.5F, new Vector3f());
            // Both ends are already in final render space, since start went through the current
            // pose, so the vertices use an identity pose.
            PoseStack.Pose identity = new PoseStack().m_85850_();
            RenderType lineType = RenderType.m_110504_();
            VertexConsumer consumer = buffers.m_6299_(lineType);
            // Splits the straight line into 16 segments with two vertices each. For i = 3, the
            // segment runs from t = 0.1875 to t = 0.25.
            for (int i = 0; i < 16; i++) {
                float t0 = i / 16.0F;
                float t1 = (i + 1) / 16.0F;
                Vector3f from = new Vector3f(start).lerp(
                        new Vector3f(viewTarget.x, viewTarget.y, viewTarget.z), t0);
                Vector3f to = new Vector3f(start).lerp(
                        new Vector3f(viewTarget.x, viewTarget.y, viewTarget.z), t1);
                Vector3f normal = new Vector3f(to).sub(from).normalize();
                consumer.m_252986_(identity.m_252922_(), from.x, from.y, from.z)
                        .m_6122_(255, 255, 255, 255)
                        .m_252939_(identity.m_252943_(), normal.x, normal.y, normal.z)
                        .m_5752_();
                consumer.m_252986_(identity.m_252922_(), to.x, to.y, to.z)
                        .m_6122_(255, 255, 255, 255)
                        .m_252939_(identity.m_252943_(), normal.x, normal.y, normal.z)
                        .m_5752_();
            }
            // When buffers is a MultiBufferSource.BufferSource, lineType is passed to m_109912_
            // right after the vertices are added.
            if (buffers instanceof MultiBufferSource.BufferSource source) {
                source.m_109912_(lineType);
            }
            // Only the first player holding the stack is drawn.
            return;
        }
    }
}
