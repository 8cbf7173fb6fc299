// Stand-in for Minecraft 1.20.1's net.minecraft.core.particles.DustParticleOptions: only what the mod calls.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = color;
        // The scale is stored as given, where Minecraft clamps it to between 0.01 and 4.0.
        this.scale = scale;
    }

    @Override
    public ParticleType<DustParticleOptions> getType() {
        return ParticleTypes.DUST;
    }

    public Vector3f color() {
        return color;
    }

    public float scale() {
        return scale;
    }
}
