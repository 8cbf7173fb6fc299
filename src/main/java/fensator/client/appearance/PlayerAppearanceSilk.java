package fensator.client.appearance;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT)
public final class PlayerAppearanceSilk {
	/**
	 * view is the tail midpoint after the caller's pose transform; alpha is the caller's value.
	 */
	private record Anchor(Vector3f view, float alpha) {}

	private static final Map<UUID, Anchor> anchors = new HashMap<>();
	private static boolean collecting;

	private PlayerAppearanceSilk() {
	}

	public static void capture(AbstractClientPlayer player, SpiderQueenLowerModel model, PoseStack poses, float alpha) {
		// Calls outside the collecting window are ignored, as are players for whom either player
		// check fails.
		if (!collecting || !player.m_21255_() || player.m_20145_()) return;
		// A scratch stack is used so that the caller's pose stack is never pushed or changed; only
		// its top matrix is copied.
		PoseStack scratch = new PoseStack();
		scratch.m_85850_().m_252922_().set(poses.m_85850_().m_252922_());
		model.m_142109_().m_104299_(scratch);
		ModelPart abdomen = model.m_142109_().m_171324_("abdomen");
		abdomen.m_104299_(scratch);
		Vector3f sum = new Vector3f();
		for (String name : new String[]{"tail_right", "tail_left"}) {
			// Each tail is pushed and popped, so both tails start from the abdomen transform and
			// not from each other's.
			scratch.m_85836_();
			abdomen.m_171324_(name).m_104299_(scratch);
			// Takes a point a short distance along each tail's local Z axis.
			sum.add(scratch.m_85850_().m_252922_().transformPosition(0.0F, 0.0F, 0.05625F, new Vector3f()));
			scratch.m_85849_();
		}
		// The sum of the two tail points, halved, gives their midpoint. A later capture for the
		// same UUID in the same frame replaces the earlier one.
		anchors.put(player.m_20148_(), new Anchor(sum.mul(0.5F), alpha));
	}

	@SubscribeEvent
	public static void world(RenderLevelStageEvent event) {
		if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) {
			anchors.clear();
			collecting = true;
			return;
		}
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
		collecting = false;
		if (anchors.isEmpty()) return;
		Minecraft mc = Minecraft.m_91087_();
		MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
		VertexConsumer vertices = buffers.m_6299_(RenderType.m_110504_());
		PoseStack.Pose pose = event.getPoseStack().m_85850_();
		// The inverse is applied to the anchor, and the vertex call applies the pose again, so the
		// start vertex lands back on the captured point. The +48 on Y then applies before the
		// pose, which makes the line run straight up whatever the camera rotation.
		Matrix4f inverseView = new Matrix4f(pose.m_252922_()).invert();
		for (Anchor anchor : anchors.values()) {
			PlayerAppearanceRenderHooks.silkDraws++;
			Vector3f start = inverseView.transformPosition(new Vector3f(anchor.view()));
			// Colour is pale blue-white, and alpha is scaled to a 0 to 255 range; for example,
			// alpha 0.5 gives 127.
			vertices.m_252986_(pose.m_252922_(), start.x, start.y, start.z)
					.m_6122_(240, 240, 255, (int) (255.0F * anchor.alpha())).m_252939_(pose.m_252943_(), 0.0F, 1.0F, 0.0F).m_5752_();
			vertices.m_252986_(pose.m_252922_(), start.x, start.y + 48.0F, start.z)
					.m_6122_(240, 240, 255, (int) (255.0F * anchor.alpha())).m_252939_(pose.m_252943_(), 0.0F, 1.0F, 0.0F).m_5752_();
		}
		// The batched lines are submitted before the anchors are cleared.
		buffers.m_109912_(RenderType.m_110504_());
		anchors.clear();
	}
}
