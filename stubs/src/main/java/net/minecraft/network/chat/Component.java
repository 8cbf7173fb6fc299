// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.Component: only what the mod calls.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends com.mojang.brigadier.Message {
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(new LiteralContents(text));
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(new TranslatableContents(key, new Object[0]));
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args));
    }

    static MutableComponent m_237119_() {
        return m_237113_("");
    }

    ComponentContents m_214077_();

    Style m_7383_();

    List<Component> siblings();

    default String getString() {
        StringBuilder b = new StringBuilder(m_214077_().text());
        for (Component sibling : siblings()) {
            b.append(sibling.getString());
        }
        return b.toString();
    }

    default MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(m_214077_());
        copy.setStyle(m_7383_());
        for (Component sibling : siblings()) {
            copy.m_7220_(sibling.m_6881_());
        }
        return copy;
    }

    // JSON text form, as the game writes names into NBT.
    final class Serializer {
        private Serializer() {
        }

        public static String m_130703_(Component component) {
            return toJson(component).toString();
        }

        public static MutableComponent m_130701_(String json) {
            if (json == null || json.isEmpty()) {
                return null;
            }
            return fromJson(JsonParser.parseString(json));
        }

        private static JsonElement toJson(Component c) {
            JsonObject o = new JsonObject();
            if (c.m_214077_() instanceof TranslatableContents t) {
                o.addProperty("translate", t.m_237508_());
                if (t.m_237523_().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object arg : t.m_237523_()) {
                        if (arg instanceof Component ac) {
                            with.add(toJson(ac));
                        } else if (arg instanceof Number n) {
                            // Numbers and booleans stay JSON numbers and booleans here; the game
                            // writes any argument that is not a component as a string.
                            with.add(n);
                        } else if (arg instanceof Boolean bool) {
                            with.add(bool);
                        } else {
                            with.add(String.valueOf(arg));
                        }
                    }
                    o.add("with", with);
                }
            } else {
                o.addProperty("text", c.m_214077_().text());
            }
            // Only colour is kept; the game's serializer also writes bold, italic, click and hover
            // events and other style keys.
            if (c.m_7383_().color() != null) {
                o.addProperty("color", c.m_7383_().color().getName());
            }
            if (!c.siblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component s : c.siblings()) {
                    extra.add(toJson(s));
                }
                o.add("extra", extra);
            }
            return o;
        }

        private static MutableComponent fromJson(JsonElement json) {
            if (json.isJsonPrimitive()) {
                return m_237113_(json.getAsString());
            }
            if (json.isJsonArray()) {
                JsonArray array = json.getAsJsonArray();
                // An empty array throws IndexOutOfBoundsException here rather than the game's
                // JsonParseException.
                MutableComponent first = fromJson(array.get(0));
                for (int i = 1; i < array.size(); i++) {
                    first.m_7220_(fromJson(array.get(i)));
                }
                return first;
            }
            JsonObject o = json.getAsJsonObject();
            MutableComponent c;
            if (o.has("translate")) {
                Object[] args = new Object[0];
                if (o.has("with")) {
                    JsonArray with = o.getAsJsonArray("with");
                    args = new Object[with.size()];
                    for (int i = 0; i < args.length; i++) {
                        // A plain text argument comes back as its string, as in the game.
                        MutableComponent arg = fromJson(with.get(i));
                        boolean plain = arg.m_214077_() instanceof LiteralContents && arg.siblings().isEmpty()
                                && arg.m_7383_().equals(Style.EMPTY);
                        args[i] = plain ? arg.getString() : arg;
                    }
                }
                c = m_237110_(o.get("translate").getAsString(), args);
            } else {
                // An object with neither text nor translate becomes empty text here; the game
                // reads other content kinds such as score or keybind, or throws.
                c = m_237113_(o.has("text") ? o.get("text").getAsString() : "");
            }
            if (o.has("color")) {
                ChatFormatting color = ChatFormatting.byName(o.get("color").getAsString());
                if (color != null) {
                    c.m_130940_(color);
                }
            }
            if (o.has("extra")) {
                for (JsonElement e : o.getAsJsonArray("extra")) {
                    c.m_7220_(fromJson(e));
                }
            }
            return c;
        }
    }
}
