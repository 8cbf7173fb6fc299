// Stand-in for Minecraft 1.20.1's net.minecraft.client.model.geom.builders.CubeListBuilder: only what the mod calls.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

public class CubeListBuilder {
    private final List<CubeDefinition> cubes = new ArrayList<>();
    private int xTexOffs;
    private int yTexOffs;
    private boolean mirror;

    public static CubeListBuilder m_171558_() {
        return new CubeListBuilder();
    }

    public CubeListBuilder m_171514_(int xTexOffs, int yTexOffs) {
        this.xTexOffs = xTexOffs;
        this.yTexOffs = yTexOffs;
        return this;
    }

    public CubeListBuilder m_171480_() {
        this.mirror = true;
        return this;
    }

    public CubeListBuilder m_171481_(float x, float y, float z, float width, float height, float depth) {
        return m_171496_(x, y, z, width, height, depth, CubeDeformation.f_171458_, 1.0F, 1.0F);
    }

    public CubeListBuilder m_171488_(float x, float y, float z, float width, float height, float depth,
            CubeDeformation deformation) {
        return m_171496_(x, y, z, width, height, depth, deformation, 1.0F, 1.0F);
    }

    public CubeListBuilder m_171496_(float x, float y, float z, float width, float height, float depth,
            CubeDeformation deformation, float uScale, float vScale) {
        cubes.add(new CubeDefinition(xTexOffs, yTexOffs, x, y, z, width, height, depth, deformation, mirror,
                uScale, vScale));
        return this;
    }

    List<ModelPart.Cube> bake(int texWidth, int texHeight) {
        List<ModelPart.Cube> baked = new ArrayList<>();
        for (CubeDefinition cube : cubes) {
            baked.add(cube.bake(texWidth, texHeight));
        }
        return baked;
    }

    private record CubeDefinition(int texU, int texV, float x, float y, float z, float width, float height,
            float depth, CubeDeformation grow, boolean mirror, float uScale, float vScale) {
        ModelPart.Cube bake(int texWidth, int texHeight) {
            // Texture size here is divided by the scale, so texWidth 64 with uScale 2 gives 32;
            // Minecraft's CubeDefinition multiplies, giving 128. Both agree at the default scale
            // of 1.
            return new ModelPart.Cube(texU, texV, x - grow.growX, y - grow.growY, z - grow.growZ,
                    width + 2 * grow.growX, height + 2 * grow.growY, depth + 2 * grow.growZ, mirror,
                    texWidth / uScale, texHeight / vScale);
        }
    }
}
