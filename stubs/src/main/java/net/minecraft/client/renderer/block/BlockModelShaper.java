// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.block.BlockModelShaper: only what the mod calls.
package net.minecraft.client.renderer.block;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** Each block state's model is one sprite named after the state, with no quads. */
public class BlockModelShaper {
    public BakedModel m_110893_(BlockState state) {
        TextureAtlasSprite sprite = new TextureAtlasSprite(String.valueOf(state));
        return new BakedModel() {
            @Override
            public List<BakedQuad> m_213637_(BlockState blockState, Direction side, RandomSource random) {
                return List.of();
            }

            @Override
            public TextureAtlasSprite m_6160_() {
                return sprite;
            }
        };
    }
}
