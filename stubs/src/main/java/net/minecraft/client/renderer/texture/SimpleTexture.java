// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.texture.SimpleTexture: only what the mod calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class SimpleTexture extends AbstractTexture {

    public SimpleTexture(ResourceLocation location) {
    }
}
