// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.ComponentContents: the text of one component.
package net.minecraft.network.chat;

public interface ComponentContents {
    String text();
}
