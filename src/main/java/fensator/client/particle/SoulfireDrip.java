/*
 * Defines a client particle with an optional horizontal stop, plus the provider that builds it.
 * The provider passes the spawn position, the speeds and the sprite set it was registered with
 * into the private constructor. The constructor writes the speeds into the particle's fields and
 * sets its timing, size and motion values. Each tick, super's update runs first, then the sprite
 * call and the horizontal stop. The size comes from the fields that the tick advances.
 */
package fensator.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

public class SoulfireDrip extends TextureSheetParticle {
    private final SpriteSet sprites;

    private SoulfireDrip(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed,
            SpriteSet sprites) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        this.sprites = sprites;
        this.f_107215_ = xSpeed;
        this.f_107216_ = ySpeed;
        this.f_107217_ = zSpeed;
        // 45 plus the m_188503_(20) result from the level's f_46441_. m_5902_ divides by this
        // value, so it sets the span over which the size shrinks.
        this.f_107225_ = 45 + level.f_46441_.m_188503_(20);
        this.f_107663_ = 0.075F;
        this.f_172258_ = 0.995F;
        this.f_107226_ = 0.06F;
        this.f_107219_ = true;
        m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        m_108339_(this.sprites);
        // Runs after super's tick so that it sees the f_107218_ value the tick produced. When that
        // flag is set, only the fields filled from xSpeed and zSpeed are cleared, and the y motion
        // is left as it is.
        if (this.f_107218_) { this.f_107215_ = 0.0D; this.f_107217_ = 0.0D; }
    }

    @Override
    public float m_5902_(float scaleFactor) {
        // Math.max(1, ...) keeps the divisor at least 1. For example, with f_107225_ = 50 and
        // f_107224_ = 25, fade is 0.5 and the size is 0.075 × 0.75 = 0.05625. The size starts at
        // 0.075 and falls to 0.0375 when the two values are equal.
        float fade = 1.0F - (float)this.f_107224_ / (float)Math.max(1, this.f_107225_);
        return this.f_107663_ * (0.50F + fade * 0.50F);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public TextureSheetParticle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                double xSpeed, double ySpeed, double zSpeed) {
            return new SoulfireDrip(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }
}
