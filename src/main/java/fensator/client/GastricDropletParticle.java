/*
 * A small droplet particle with two providers that differ only in their size range and gravity.
 * Each tick applies drag to all three velocity axes, subtracts gravity from vertical speed and
 * then moves. Once the particle has landed, vertical speed is zeroed, horizontal speed slows
 * further, and the particle fades and shrinks until its alpha reaches 0.05. Otherwise it is
 * removed when its age reaches a random lifetime of 12 to 24.
 */
package fensator.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class GastricDropletParticle extends TextureSheetParticle {
    /**
     * Per-tick velocity multipliers; in the air, ten ticks leave 0.965^10 ≈ 0.70 of the starting
     * speed. After landing, GROUND_DRAG is applied on top of DRAG on each tick.
     */
    public static final double DRAG = 0.965D;
    public static final double GROUND_DRAG = 0.70D;
    public static final float SALIVA_GRAVITY = 0.055F;
    public static final float DRIP_GRAVITY = 0.045F;
    public static final int LIFETIME_MIN = 12;
    public static final int LIFETIME_MAX = 24;

    private final SpriteSet sprites;

    protected GastricDropletParticle(ClientLevel level, double x, double y, double z,
                                      double dx, double dy, double dz,
                                      SpriteSet sprites, float scaleMin, float scaleMax, float gravity) {
        super(level, x, y, z);
        this.sprites = sprites;

        this.f_107215_ = dx;
        this.f_107216_ = dy;
        this.f_107217_ = dz;

        // Scales between scaleMin and scaleMax by a random factor; for saliva, a factor of 0.5
        // gives 1.60, so f_107663_ = 0.16.
        float sizeFactor = scaleMin + this.f_107223_.m_188501_() * (scaleMax - scaleMin);
        this.f_107663_ = 0.10F * sizeFactor;
        this.m_107250_(0.02F, 0.02F);

        this.m_107253_(0.16F, 0.44F, 0.12F);
        // LIFETIME_MAX - LIFETIME_MIN + 1 = 13 is passed as the bound to m_188503_, and 12 is
        // added to its result.
        this.f_107225_ = LIFETIME_MIN + this.f_107223_.m_188503_(LIFETIME_MAX - LIFETIME_MIN + 1);
        this.f_107226_ = gravity;
        this.f_172258_ = 0.92F;
        this.f_107219_ = true;

        this.m_108335_(sprites);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public void m_5989_() {
        this.m_108339_(sprites);
        // Age is compared before it is incremented, so with a lifetime of 12 the particle moves on
        // 12 calls and is removed on the 13th.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }
        this.f_107215_ *= DRAG;
        this.f_107217_ *= DRAG;
        this.f_107216_ *= DRAG;
        // Gravity is subtracted after drag, so the gravity added this tick is not damped until the
        // next tick.
        this.f_107216_ -= this.f_107226_;
        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
        // Runs after the move, so landing on this tick already zeroes vertical speed and starts
        // the fade.
        if (this.f_107218_) {
            this.f_107216_ = 0.0D;
            this.f_107215_ *= GROUND_DRAG;
            this.f_107217_ *= GROUND_DRAG;
            // fade out and shrink once landed
            this.f_107230_ -= 0.150F * (1.0F + this.f_107223_.m_188501_());
            this.f_107663_ *= 0.90F;
            // Alpha drops by 0.15 to 0.30 on each landed tick, so starting from 1.0 it reaches
            // 0.05 after 4 to 7 landed ticks, while size shrinks by 10% on each.
            if (this.f_107230_ <= 0.05F) {
                this.m_107274_();
            }
        }
    }

    @OnlyIn(Dist.CLIENT)
    public static class SalivaProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public SalivaProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double dx, double dy, double dz) {
            return new GastricDropletParticle(level, x, y, z, dx, dy, dz,
                    sprites, 1.40F, 1.80F, SALIVA_GRAVITY);
        }
    }

    @OnlyIn(Dist.CLIENT)
    public static class DripProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public DripProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double dx, double dy, double dz) {
            return new GastricDropletParticle(level, x, y, z, dx, dy, dz,
                    sprites, 1.20F, 1.60F, DRIP_GRAVITY);
        }
    }
}
