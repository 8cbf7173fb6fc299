// Stand-in for Minecraft 1.20.1's net.minecraft.util.GsonHelper: only what the mod calls (member reads with defaults).
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private GsonHelper() {
    }

    private static JsonElement member(JsonObject json, String name, String kind) {
        JsonElement e = json.get(name);
        // A JSON null gives the fallback here, while the game's GsonHelper counts the member as
        // present and throws JsonSyntaxException.
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (!e.isJsonPrimitive() || kind.equals("number") && !e.getAsJsonPrimitive().isNumber()
                ) {
            throw new JsonSyntaxException("Expected " + name + " to be a " + kind + ", was " + e);
        }
        return e;
    }

    public static String m_13851_(JsonObject json, String name, String fallback) {
        JsonElement e = member(json, name, "string");
        return e == null ? fallback : e.getAsString();
    }

    public static boolean m_13855_(JsonObject json, String name, boolean fallback) {
        JsonElement e = member(json, name, "boolean");
        return e == null ? fallback : e.getAsBoolean();
    }

    public static int m_13824_(JsonObject json, String name, int fallback) {
        JsonElement e = member(json, name, "number");
        return e == null ? fallback : e.getAsInt();
    }

    public static float m_13820_(JsonObject json, String name, float fallback) {
        JsonElement e = member(json, name, "number");
        return e == null ? fallback : e.getAsFloat();
    }

    public static double m_144742_(JsonObject json, String name, double fallback) {
        JsonElement e = member(json, name, "number");
        return e == null ? fallback : e.getAsDouble();
    }
}
