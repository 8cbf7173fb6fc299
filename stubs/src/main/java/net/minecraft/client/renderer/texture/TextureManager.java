// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.texture.TextureManager: only what the mod calls.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

/** Textures by location, made on first use; no image is read. */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    public AbstractTexture m_118506_(ResourceLocation location) {
        return byPath.computeIfAbsent(location, SimpleTexture::new);
    }

    public Function<ResourceLocation, TextureAtlasSprite> atlas(ResourceLocation location) {
        TextureAtlas atlas = (TextureAtlas) byPath.computeIfAbsent(location, key -> new TextureAtlas());
        return atlas::getSprite;
    }
}
