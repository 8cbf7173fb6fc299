// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.client.model.util.TabulaModelHandlerHelper: reads a Tabula (.tbl) file from the class path.
package com.github.alexthe666.iceandfire.client.model.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.github.alexthe666.citadel.client.model.AdvancedModelBox;
import com.github.alexthe666.citadel.client.model.TabulaModel;
import com.github.alexthe666.citadel.client.model.TabulaModelRenderUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class TabulaModelHandlerHelper {
    private TabulaModelHandlerHelper() {
    }

    /** A .tbl file is a zip holding model.json; each cube gives a bone with its pivot, rotation in degrees, box and children. */
    public static TabulaModel loadTabulaModel(String path) throws IOException {
        InputStream stream = TabulaModelHandlerHelper.class.getResourceAsStream(path);
        if (stream == null) {
            throw new IOException("Tabula model not found: " + path);
        }
        try (ZipInputStream zip = new ZipInputStream(stream)) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (entry.getName().equals("model.json")) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(zip, StandardCharsets.UTF_8))
                            .getAsJsonObject();
                    List<AdvancedModelBox> bones = new ArrayList<>();
                    if (json.has("cubes")) {
                        for (JsonElement cube : json.getAsJsonArray("cubes")) {
                            readCube(cube.getAsJsonObject(), null, bones);
                        }
                    }
                    return new TabulaModel(bones, null);
                }
            }
        }
        throw new IOException("No model.json in " + path);
    }

    /**
     * Texture offsets in the file are not read here, while Citadel sets them on each box it
     * builds.
     */
    private static void readCube(JsonObject cube, AdvancedModelBox parent, List<AdvancedModelBox> bones) {
        AdvancedModelBox bone = new AdvancedModelBox(cube.get("name").getAsString());
        float[] position = floats(cube, "position");
        float[] rotation = floats(cube, "rotation");
        float[] offset = floats(cube, "offset");
        float[] dimensions = floats(cube, "dimensions");
        bone.setRotationPoint(position[0], position[1], position[2]);
        bone.rotateAngleX = (float) Math.toRadians(rotation[0]);
        bone.rotateAngleY = (float) Math.toRadians(rotation[1]);
        bone.rotateAngleZ = (float) Math.toRadians(rotation[2]);
        bone.cubeList.add(new TabulaModelRenderUtils.ModelBox(offset[0], offset[1], offset[2],
                dimensions[0], dimensions[1], dimensions[2]));
        bone.updateDefaultPose();
        if (parent != null) {
            parent.addChild(bone);
        }
        bones.add(bone);
        if (cube.has("children")) {
            for (JsonElement child : cube.getAsJsonArray("children")) {
                readCube(child.getAsJsonObject(), bone, bones);
            }
        }
    }

    private static float[] floats(JsonObject cube, String key) {
        float[] result = new float[3];
        if (cube.has(key)) {
            JsonArray array = cube.getAsJsonArray(key);
            for (int i = 0; i < Math.min(3, array.size()); i++) {
                result[i] = array.get(i).getAsFloat();
            }
        }
        return result;
    }
}
