/*
 * Defines a spark particle and its provider, and registers the providers for both soulfire
 * particle types. The nested ClientSetup class listens on the mod event bus, only on the client.
 * When the provider-registration event fires, it pairs each particle type from
 * HungryCraftParticles with a provider constructor. The event supplies the sprite set, and each
 * provider hands that set to every particle it creates. Compared with the drip particle, this one
 * has a shorter span, a larger base size and a steeper shrink.
 */
package fensator.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.registry.HungryCraftParticles;

/** Small, short-lived soulfire sparks that drift upwards and shrink as they age. */
public class SoulfireMote extends TextureSheetParticle {
    private final SpriteSet sprites;

    private SoulfireMote(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed,
            double zSpeed, SpriteSet sprites) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        this.sprites = sprites;
        this.f_107215_ = xSpeed;
        this.f_107216_ = ySpeed;
        this.f_107217_ = zSpeed;
        // The span is 7 plus the m_188503_(4) result, and m_5902_ uses it as its divisor. This
        // makes the span much shorter than the drip particle's base of 45.
        this.f_107225_ = 7 + level.f_46441_.m_188503_(4);
        this.f_107663_ = 0.10F;
        this.f_172258_ = 0.80F;
        this.f_107226_ = -0.015F;
        this.f_107219_ = false;
        m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // Repeats the constructor's m_108339_ call with the same sprite set after every super
        // tick.
        m_108339_(this.sprites);
    }

    @Override
    public float m_5902_(float scaleFactor) {
        // Math.max(1, ...) prevents division by zero. With f_107225_ = 8 and f_107224_ = 4, fade
        // is 0.5 and the size is 0.10 × (0.45 + 0.275) = 0.0725. The size goes from 0.10 at the
        // start to 0.045 when the two values are equal.
        float fade = 1.0F - (float)this.f_107224_ / (float)Math.max(1, this.f_107225_);
        return this.f_107663_ * (0.45F + fade * 0.55F);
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
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                double xSpeed, double ySpeed, double zSpeed) {
            // Each particle keeps the provider's sprite set, because the constructor and every
            // tick pass it to m_108339_.
            return new SoulfireMote(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }

    @Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT,
            bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class ClientSetup {
        private ClientSetup() {
        }

        @SubscribeEvent
        public static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
            // Provider::new receives the SpriteSet that the event creates for each type. Both
            // HungryCraftParticles entries are resolved with get() at the moment the event fires.
            event.registerSpriteSet(HungryCraftParticles.SOULFIRE_MOTE.get(), Provider::new);
            event.registerSpriteSet(HungryCraftParticles.SOULFIRE_DRIP.get(), SoulfireDrip.Provider::new);
        }
    }
}
