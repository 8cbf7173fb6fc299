// Stand-in for Minecraft 1.20.1's net.minecraft.client.particle.TextureSheetParticle: only what the mod calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends SingleQuadParticle {

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed,
            double zSpeed) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    /**
     * Stores nothing, whereas the game keeps the sprite to texture the quad.
     */
    public void setSprite(TextureAtlasSprite sprite) {
    }

    public void m_108335_(SpriteSet sprites) {
        setSprite(sprites.get(f_107223_));
    }

    public void m_108339_(SpriteSet sprites) {
        if (!removed) {
            setSprite(sprites.get(f_107224_, f_107225_));
        }
    }
}
