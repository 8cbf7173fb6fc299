// Stand-in for Minecraft 1.20.1's net.minecraft.client.KeyMapping: only what the mod calls.
package net.minecraft.client;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = type.m_84895_(keyCode);
        ALL.put(name, this);
    }

    /** The mapping of that name (the launcher presses mappings by name). */
    public static KeyMapping get(String name) {
        return ALL.get(name);
    }

    public static void m_90854_() {
    }

    /** One press of this mapping, as its key's press counts one click (the launcher presses mappings by name). */
    public void click() {
        clickCount++;
    }

    public boolean m_90857_() {
        return isDown;
    }

    public void m_7249_(boolean down) {
        this.isDown = down;
    }

    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public void m_90848_(InputConstants.Key key) {
        this.key = key;
    }

    public boolean m_90862_() {
        return key.equals(InputConstants.f_84822_);
    }

    public Component m_90863_() {
        return key.getDisplayName();
    }
}
