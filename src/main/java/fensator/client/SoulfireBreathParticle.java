/*
 * Particle for soulfire breath that takes its starting velocity from the spawn call and whose
 * size, block light and fading are all driven by the ratio of f_107224_ to f_107225_. It shrinks,
 * brightens toward full block light, ramps f_107230_ down over its last four steps, and calls
 * m_107274_ once a move comes back shorter than requested. Provider builds one per spawn request
 * with the sprite set it was given.
 */
package fensator.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

public final class SoulfireBreathParticle extends TextureSheetParticle {
    private SoulfireBreathParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double vx,
            double vy,
            double vz,
            SpriteSet sprites) {
        super(level, x, y, z);
        f_107215_ = vx;
        f_107216_ = vy;
        f_107217_ = vz;
        f_107225_ = 16;
        f_172258_ = 0.96F;
        f_107226_ = 0F;
        f_107219_ = true;
        // Base size between 0.10 and 0.135, varied per particle by the random source.
        f_107663_ = 0.10F + f_107223_.m_188501_() * 0.035F;
        m_107250_(0.025F, 0.025F);
        m_108335_(sprites);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public float m_5902_(float ticks) {
        // p goes from 0 toward 1 over the particle's life.
        float p = (f_107224_ + ticks) / f_107225_;
        // The size factor falls from 1 to 0.5: at p = 0.5 it is 0.875.
        return f_107663_ * (1F - p * p * 0.5F);
    }

    @Override
    public int m_6355_(float ticks) {
        int light = super.m_6355_(ticks);
        // The block component sits in the low byte of the packed value.
        int block = light & 0xFF;
        // Block light brightens toward full as the particle ages
        block = Math.min(
                240,
                block
                        + (int) (Math.min(1F, (f_107224_ + ticks) / f_107225_) * 240F));
        // Keeps all bits above the low 16 and replaces the low 16 with the raised block value.
        // Example: block 32 at p = 0.5 gives 32 + 120 = 152.
        return (light & ~0xFFFF) | block;
    }

    @Override
    public void m_5989_() {
        // The base step runs first, so the value set below wins.
        super.m_5989_();
        if (f_107224_ > f_107225_ - 4) {
            // With f_107225_ at 16, f_107224_ of 13, 14 and 15 gives 0.75, 0.5 and 0.25.
            f_107230_ = (f_107225_ - f_107224_) / 4F;
        }
    }

    @Override
    public void m_6257_(double x, double y, double z) {
        // Position before the move, to compare with what the base move really did.
        double ox = f_107212_;
        double oy = f_107213_;
        double oz = f_107214_;
        super.m_6257_(x, y, z);
        // Stop once a collision shortened the requested move
        if (Math.abs(f_107212_ - ox - x) > 1.0e-5
                || Math.abs(f_107213_ - oy - y) > 1.0e-5
                || Math.abs(f_107214_ - oz - z) > 1.0e-5) {
            m_107274_();
        }
    }

    /**
     * Builds one particle per spawn request, all sharing the sprite set passed in here.
     */
    public static final class Provider
            implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(
                SimpleParticleType type,
                ClientLevel level,
                double x,
                double y,
                double z,
                double vx,
                double vy,
                double vz) {
            return new SoulfireBreathParticle(
                    level, x, y, z, vx, vy, vz, sprites);
        }
    }
}
