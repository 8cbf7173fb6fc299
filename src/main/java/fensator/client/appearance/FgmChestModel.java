/*
 * Loads a chest shape from JSON and draws it stretched in depth to match a depth supplied at draw
 * time. read parses a positive baseline depth and, for the left and right sides, lists of
 * four-vertex faces with one normal each, into immutable lists. render scales every vertex's z by
 * the ratio of the requested depth to that baseline and writes the chosen side's faces into a
 * vertex consumer. Each vertex written also bumps two counters in PlayerAppearanceRenderHooks.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FgmChestModel {
    private final float baselineDepth;
    private final Map<String, List<Face>> sides;

    public record Vertex(float x, float y, float z, float u, float v) {}

    public record Face(float nx, float ny, float nz, List<Vertex> vertices) {}

    private FgmChestModel(float baselineDepth, Map<String, List<Face>> sides) {
        this.baselineDepth = baselineDepth;
        this.sides = sides;
    }

    public static FgmChestModel read(Reader reader) {
        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
        float depth = root.get("baselineDepth").getAsFloat();
        // Rejects NaN, infinities, zero and negatives, since render divides by this value to get
        // its scale.
        if (!Float.isFinite(depth) || depth <= 0.0F) {
            throw new IllegalArgumentException("Invalid FGM baseline depth");
        }
        Map<String, List<Face>> sides = new HashMap<>();
        for (String side : List.of("left", "right")) {
            List<Face> faces = new ArrayList<>();
            // Only "left" and "right" are read; any other key under sides is ignored.
            for (JsonElement json : root.getAsJsonObject("sides").getAsJsonArray(side)) {
                JsonObject face = json.getAsJsonObject();
                JsonArray normal = face.getAsJsonArray("normal");
                List<Vertex> vertices = new ArrayList<>();
                for (JsonElement vertexJson : face.getAsJsonArray("vertices")) {
                    // Each vertex is an array of x, y, z, u, v in that order.
                    JsonArray value = vertexJson.getAsJsonArray();
                    vertices.add(new Vertex(value.get(0).getAsFloat(), value.get(1).getAsFloat(),
                            value.get(2).getAsFloat(), value.get(3).getAsFloat(), value.get(4).getAsFloat()));
                }
                // A face with any vertex count other than four fails the whole load.
                if (vertices.size() != 4) {
                    throw new IllegalArgumentException("FGM face must have four vertices");
                }
                faces.add(new Face(normal.get(0).getAsFloat(), normal.get(1).getAsFloat(),
                        normal.get(2).getAsFloat(), List.copyOf(vertices)));
            }
            sides.put(side, List.copyOf(faces));
        }
        return new FgmChestModel(depth, Map.copyOf(sides));
    }

    public void render(boolean left, float depth, PoseStack pose, VertexConsumer buffer, int packedLight,
            int packedOverlay, float alpha) {
        // Example: baseline 4 and depth 2 give scale 0.5, so a vertex at z 3 is placed at 3 × 0.5
        // / 16 = 0.09375.
        float scale = depth / baselineDepth;
        // A zero, negative or near-zero depth draws nothing.
        if (scale <= 0.0001F) {
            return;
        }
        var last = pose.m_85850_();
        for (Face face : sides.get(left ? "left" : "right")) {
            // Squashing z by scale tilts normals the other way, so the normal's z is divided by
            // scale and the result renormalized; e.g. normal (0.6, 0, 0.8) at scale 0.5 becomes
            // (0.6, 0, 1.6), length about 1.709, giving about (0.351, 0, 0.936).
            float z = face.nz() / scale;
            float length = (float) Math.sqrt(face.nx() * face.nx() + face.ny() * face.ny() + z * z);
            for (Vertex vertex : face.vertices()) {
                // Positions are stored in pixel units and divided by 16 here; the colour is white
                // with the caller's alpha.
                buffer.m_252986_(last.m_252922_(), vertex.x() / 16.0F, vertex.y() / 16.0F,
                                vertex.z() * scale / 16.0F)
                        .m_85950_(1.0F, 1.0F, 1.0F, alpha)
                        .m_7421_(vertex.u(), vertex.v())
                        .m_86008_(packedOverlay)
                        .m_85969_(packedLight)
                        .m_252939_(last.m_252943_(), face.nx() / length, face.ny() / length, z / length)
                        .m_5752_();
                PlayerAppearanceRenderHooks.genderUvVertices++;
                PlayerAppearanceRenderHooks.customFgmVertices++;
            }
        }
    }
}
