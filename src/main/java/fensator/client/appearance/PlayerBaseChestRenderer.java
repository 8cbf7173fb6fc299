/*
 * Loads one PlayerBaseChestModel per appearance id from client resources and caches it. clear
 * empties the cache, and the reload listener calls it, so models are read again after a reload.
 * render places the model in the given body part's space within a push/pop pair.
 */
package fensator.client.appearance;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;

/** Reloadable client resources for the upper chest, cached per appearance. */
public final class PlayerBaseChestRenderer {
	private PlayerBaseChestRenderer() {
	}

	private static final Map<Integer, PlayerBaseChestModel> MODELS = new HashMap<>();

	public static void clear() {
		MODELS.clear();
	}

	private static PlayerBaseChestModel model(int appearance) {
		// Every id except 3 loads the classic file, but each id is cached under its own key. If
		// reading fails, IOException becomes IllegalStateException and nothing is cached, so the
		// next call tries again.
		return MODELS.computeIfAbsent(appearance, id -> {
			ResourceLocation path = ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft",
					"appearance/base_" + (id == 3 ? "newbie" : "classic") + "_chest.json");
			try (BufferedReader reader = Minecraft.m_91087_().m_91098_().m_215597_(path)) {
				return PlayerBaseChestModel.read(reader);
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read base chest " + path, e);
			}
		});
	}

	public static void render(int appearance, ModelPart body, PoseStack poses, VertexConsumer buffer, int light, int overlay, float alpha) {
		// The pop sits in finally, so the pose stack stays balanced even when loading the model
		// throws.
		poses.m_85836_();
		try {
			body.m_104299_(poses);
			model(appearance).render(poses, buffer, light, overlay, alpha);
		} finally {
			poses.m_85849_();
		}
	}
}
