/*
 * Reads a list of quads from JSON and draws them. The root needs a "faces" array, and each face
 * needs a "normal" array [nx, ny, nz] and a "vertices" array of [x, y, z, u, v] arrays. Positions
 * are in sixteenths of a block, and each face's normal is shared by its four vertices.
 */
package fensator.client.appearance;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/** Immutable quad model for the base chest. */
public final class PlayerBaseChestModel {
	/**
	 * UV values are passed to the buffer unchanged, so the JSON must already hold texture-space
	 * coordinates.
	 */
	private record Vertex(float x, float y, float z, float u, float v) {
	}

	private record Face(float nx, float ny, float nz, List<Vertex> vertices) {
	}

	private final List<Face> faces;

	private PlayerBaseChestModel(List<Face> faces) {
		// The copy makes the face list unmodifiable after construction.
		this.faces = List.copyOf(faces);
	}

	public static PlayerBaseChestModel read(Reader reader) {
		JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
		List<Face> faces = new ArrayList<>();
		for (JsonElement element : root.getAsJsonArray("faces")) {
			JsonObject f = element.getAsJsonObject();
			JsonArray n = f.getAsJsonArray("normal");
			List<Vertex> vertices = new ArrayList<>();
			for (JsonElement value : f.getAsJsonArray("vertices")) {
				JsonArray v = value.getAsJsonArray();
				vertices.add(new Vertex(v.get(0).getAsFloat(), v.get(1).getAsFloat(), v.get(2).getAsFloat(),
						v.get(3).getAsFloat(), v.get(4).getAsFloat()));
			}
			// Each face must have exactly four vertices because the faces are emitted as quads.
			// Any other count throws, and the whole model is rejected.
			if (vertices.size() != 4) throw new IllegalArgumentException("Chest face must have four vertices");
			faces.add(new Face(n.get(0).getAsFloat(), n.get(1).getAsFloat(), n.get(2).getAsFloat(), List.copyOf(vertices)));
		}
		return new PlayerBaseChestModel(faces);
	}

	public void render(PoseStack poses, VertexConsumer buffer, int light, int overlay, float alpha) {
		PoseStack.Pose pose = poses.m_85850_();
		for (Face face : this.faces) for (Vertex v : face.vertices()) {
			// Dividing by 16 converts units to blocks; for example, x = 8 becomes 0.5. Colour is
			// white with the caller's alpha, and both counters rise once per vertex, so a two-face
			// model adds 8 to each.
			buffer.m_252986_(pose.m_252922_(), v.x() / 16.0F, v.y() / 16.0F, v.z() / 16.0F)
					.m_85950_(1.0F, 1.0F, 1.0F, alpha).m_7421_(v.u(), v.v()).m_86008_(overlay)
					.m_85969_(light).m_252939_(pose.m_252943_(), face.nx(), face.ny(), face.nz()).m_5752_();
			PlayerAppearanceRenderHooks.fixedChestUvVertices++;
			PlayerAppearanceRenderHooks.baseCustomChestVertices++;
		}
	}
}
