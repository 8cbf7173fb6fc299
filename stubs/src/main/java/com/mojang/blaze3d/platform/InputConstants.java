// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.platform.InputConstants: only what the mod calls.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.network.chat.Component;

public class InputConstants {
    public static final Key f_84822_ = Type.KEYSYM.m_84895_(-1);

    public static Key m_84827_(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.m_84895_(scanCode) : Type.KEYSYM.m_84895_(keyCode);
    }

    /** No keyboard is attached to the stand-in: no key is ever held at the device. */
    public static boolean m_84830_(long window, int key) {
        return false;
    }

    public enum Type {
        KEYSYM("key.keyboard"),
        SCANCODE("scancode"),
        MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> map = new HashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        public Key m_84895_(int value) {
            return map.computeIfAbsent(value, code -> new Key(prefix + "." + suffix(code), this, code));
        }

        private String suffix(int code) {
            if (code == -1) {
                return "unknown";
            }
            // Only letters and digits get a name here. Minecraft also gives names to keys such as
            // key.keyboard.space, key.keyboard.enter and the function keys, which this stub names
            // by their numeric code instead.
            if (this == KEYSYM && (code >= 'A' && code <= 'Z' || code >= '0' && code <= '9')) {
                return String.valueOf((char) Character.toLowerCase(code));
            }
            if (this == MOUSE && code <= 2) {
                return code == 0 ? "left" : code == 1 ? "right" : "middle";
            }
            return String.valueOf(this == MOUSE ? code + 1 : code);
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public int m_84873_() {
            return value;
        }

        public Component getDisplayName() {
            return Component.m_237115_(name);
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Key key && type == key.type && value == key.value;
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, value);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
