// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.Font: only what the mod calls.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** A fixed-width font: every character is 6 pixels wide and a line is 9 pixels high. */
public class Font {
    public int m_92895_(String text) {
        return text == null ? 0 : text.length() * 6;
    }

    public String m_92834_(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / 6);
        return text.length() <= chars ? text : text.substring(0, chars);
    }

    public int m_92852_(Component text) {
        return m_92895_(text.getString());
    }
}
