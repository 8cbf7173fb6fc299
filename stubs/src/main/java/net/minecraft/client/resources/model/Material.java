// Stand-in for Minecraft 1.20.1's net.minecraft.client.resources.model.Material: only what the mod calls.
package net.minecraft.client.resources.model;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

public class Material {
    private final ResourceLocation atlasLocation;
    private final ResourceLocation texture;

    public Material(ResourceLocation atlasLocation, ResourceLocation texture) {
        this.atlasLocation = atlasLocation;
        this.texture = texture;
    }

    public TextureAtlasSprite m_119204_() {
        return Minecraft.m_91087_().m_91258_(atlasLocation).apply(texture);
    }
}
