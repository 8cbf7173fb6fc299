/*
 * Gravity-free throwable carrying a synced web element and an unsynced volley id, both written to
 * and read from the save tag. On the server it expires after 60 ticks; on the client it leaves a
 * trail of element particles. An entity hit first lets a shield stop it, then applies the
 * element's own effects or the provocation rules, then webbing, knockback and cocoon capture for
 * affectable targets. A block hit places the element's web block in the space next to the struck
 * face. It ignores allies of its owner and is discarded after any hit.
 */
package fensator.web;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundHurtAnimationPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import fensator.attack.ShieldProjectileInteraction;
import fensator.brood.SpiderMinionEntity;
import fensator.brood.SpiderProvocation;
import fensator.cocoon.CocoonCapture;
import fensator.faction.QueenAllyUnits;
import fensator.hostility.HumanProvocation;
import fensator.hostility.QueenProvocation;
import fensator.registry.HungryCraftEffects;
import fensator.registry.HungryCraftEntities;
import fensator.sound.LivingEntitySounds;

/** Silk shot of the queen or her spider minions (with element types). */
public class WebShotProjectile extends ThrowableItemProjectile {
    /**
     * Zero gravity is returned here, and both constructors also turn off gravity, so shots fly
     * straight.
     */
    private static final float GRAVITY = 0.0F;
    /**
     * Age limit in ticks, enforced only on the server.
     */
    public static final int MAX_LIFETIME_TICKS = 60;
    private static final double HIT_KNOCKBACK = 0.25;
    private static final int BREAK_PARTICLES = 16;
    private static final double BREAK_PARTICLE_SPREAD = 0.2;
    private static final double BREAK_PARTICLE_SPEED = 0.05;
    private static final int TRAIL_PARTICLES = 2;
    private static final double TRAIL_PARTICLE_SPREAD = 0.1;
    private static final int ELEMENT_IMPACT_PARTICLES = 10;
    private static final double ELEMENT_IMPACT_SPREAD = 0.3;
    private static final double ELEMENT_IMPACT_SPEED = 0.02;

    /**
     * Synced so clients can choose trail particles; holds the element's string id, not the enum
     * itself.
     */
    private static final EntityDataAccessor<String> DATA_ELEMENT =
            SynchedEntityData.m_135353_(WebShotProjectile.class, EntityDataSerializers.f_135030_);
    private static final String TAG_ELEMENT = "WebElement";
    private static final String TAG_VOLLEY_ID = "WebVolleyId";

    /**
     * Stays -1 until setVolleyId is called; handed on to QueenProvocation for player-owned normal
     * shots.
     */
    private int volleyId = -1;

    public WebShotProjectile(EntityType<? extends WebShotProjectile> entityType, Level level) {
        super(entityType, level);
        this.m_20242_(true);
    }

    public WebShotProjectile(Level level, LivingEntity owner) {
        super(HungryCraftEntities.WEB_SHOT.get(), owner, level);
        this.m_20242_(true);
    }

    public WebElement element() {
        // Converts the synced id back through WebElement.byId on every call.
        return WebElement.byId(this.f_19804_.m_135370_(DATA_ELEMENT));
    }

    public void setElement(WebElement element) {
        this.f_19804_.m_135381_(DATA_ELEMENT, element.id());
    }

    public int volleyId() {
        return volleyId;
    }

    public void setVolleyId(int volleyId) {
        this.volleyId = volleyId;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // New shots count as NORMAL until setElement is called.
        this.f_19804_.m_135372_(DATA_ELEMENT, WebElement.NORMAL.id());
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_(TAG_ELEMENT, this.element().id());
        // Saved as held, including -1 when no volley id was set.
        tag.m_128405_(TAG_VOLLEY_ID, this.volleyId);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Loading goes through setElement, so the loaded element is also synced to clients.
        this.setElement(WebElement.byId(tag.m_128461_(TAG_ELEMENT)));
        this.setVolleyId(tag.m_128451_(TAG_VOLLEY_ID));
    }

    @Override
    protected Item m_7881_() {
        return Items.f_41870_;
    }

    @Override
    protected float m_7139_() {
        return GRAVITY;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Server-side expiry once the age reaches 60; clients see the removal from the server.
        if (!this.m_9236_().f_46443_ && this.f_19797_ >= MAX_LIFETIME_TICKS) {
            this.m_146870_();
            return;
        }

        // The trail is drawn only on the client.
        if (this.m_9236_().f_46443_) {
            this.spawnTrailParticles();
        }
    }

    private void spawnTrailParticles() {
        ParticleOptions particles = this.element().particle();
        // Each offset is (r − 0.5) × 0.1 with r in [0, 1), keeping particles within ±0.05 of the
        // shot, each drifting down at 0.01.
        for (int i = 0; i < TRAIL_PARTICLES; i++) {
            this.m_9236_()
                    .m_7106_(
                            particles,
                            this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * TRAIL_PARTICLE_SPREAD,
                            this.m_20186_() + (this.f_19796_.m_188500_() - 0.5) * TRAIL_PARTICLE_SPREAD,
                            this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * TRAIL_PARTICLE_SPREAD,
                            0.0,
                            -0.01,
                            0.0);
        }
    }

    @Override
    protected boolean m_5603_(Entity target) {
        // Shots pass through any entity QueenAllyUnits counts as an ally of the owner.
        return super.m_5603_(target)
                && !QueenAllyUnits.isAllyOf(this.m_19749_(), target);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        if (this.m_9236_() instanceof ServerLevel level) {
            Entity hit = result.m_82443_();
            WebElement element = this.element();
            // A blocking shield ends the hit before any particles, provocation, webbing or
            // capture.
            if (hit instanceof LivingEntity shielded
                    && ShieldProjectileInteraction.blocksProjectile(shielded, this, this.m_19749_())) {
                ShieldProjectileInteraction.playBlockedFeedback(level, shielded);
                this.m_146870_();
                return;
            }
            // Impact particles are sent from the shot's current position.
            this.spawnImpactParticles(level, this.m_20185_(), this.m_20186_(), this.m_20189_());
            // Elemental shots hand their effects to WebElementEffects and skip every provocation
            // call; only normal shots provoke.
            if (element.isElemental()) {
                if (hit instanceof LivingEntity living) {
                    WebElementEffects.applyShotHit(level, this, living);
                }
            } else {
                if (hit instanceof LivingEntity living) {
                    // Minion-owned shots provoke through SpiderProvocation; otherwise a
                    // ServerPlayer behind the shot provokes with this shot's volley id.
                    if (this.m_19749_() instanceof SpiderMinionEntity spider) {
                        SpiderProvocation.provoke(spider, living);
                    } else if (this.queenBehindTheShot() instanceof ServerPlayer queen) {
                        QueenProvocation.provoke(queen, living, QueenProvocation.Cause.WEB_SHOT, this.volleyId);
                    }
                    // HumanProvocation runs for any living owner, on top of the branch above.
                    if (this.m_19749_() instanceof LivingEntity shooter) {
                        HumanProvocation.provoke(living, shooter, HumanProvocation.Cause.WEB_SHOT);
                    }
                }
            }
            if (WebCaptureRules.isWebAffectable(hit)) {
                // The cast depends on isWebAffectable accepting only living entities.
                LivingEntity target = (LivingEntity) hit;
                this.playHitFeedback(level, target);
                // Webbing runs before capture, so tryCapture sees the amplifier applyWebbed has
                // just raised.
                applyWebbed(target);
                if (element.captureAllowed()) {
                    CocoonCapture.tryCapture(level, target, QueenWebRules.currentWebbedAmplifier(target));
                }
            } else {
                // Targets that cannot be webbed get only the generic web impact sound.
                playWebImpactSound(level, this.m_20185_(), this.m_20186_(), this.m_20189_());
            }
        }
        // Discarded on both sides after every entity hit.
        this.m_146870_();
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);
        if (this.m_9236_() instanceof ServerLevel level) {
            // Particles and sound use the exact hit point, not the block centre.
            Vec3 impact = result.m_82450_();
            this.spawnImpactParticles(level, impact.f_82479_, impact.f_82480_, impact.f_82481_);
            playWebImpactSound(level, impact.f_82479_, impact.f_82480_, impact.f_82481_);

            // The web goes into the block next to the struck face, so hitting the top of (0, 64,
            // 0) targets (0, 65, 0), and only if that state can be replaced.
            BlockPos target = result.m_82425_().m_121945_(result.m_82434_());
            BlockState state = level.m_8055_(target);
            if (state.m_247087_()) {
                level.m_46597_(target, this.element().webBlock().m_49966_());
            }
        }
        this.m_146870_();
    }

    /** The shooter if it is a player, or the owner of the shooter if it is a spider minion. */
    @Nullable
    private Player queenBehindTheShot() {
        if (this.m_19749_() instanceof Player queen) {
            return queen;
        }
        if (this.m_19749_() instanceof SpiderMinionEntity spider) {
            return spider.getOwnerPlayer();
        }
        return null;
    }

    private void playHitFeedback(ServerLevel level, LivingEntity target) {
        // Sends the target's hurt animation to clients.
        level.m_7726_()
                .m_8394_(target, new ClientboundHurtAnimationPacket(target));
        playCreatureHitSound(level, target);

        // Knockback is scaled by one minus the target's attribute value, so a value of 1 or more
        // gives no push.
        double resistance = 1.0 - target.m_21133_(Attributes.f_22278_);
        if (resistance <= 0.0) {
            return;
        }

        // Keeps only the horizontal part of the velocity; a squared length below 1e-6 cannot be
        // normalized, so it is skipped.
        Vec3 direction = this.m_20184_().m_82542_(1.0, 0.0, 1.0);
        if (direction.m_82556_() < 1.0E-6) {
            return;
        }

        // Velocity (0.6, −0.2, 0.8) gives direction (0.6, 0, 0.8), which at scale 0.25 pushes
        // (0.15, 0, 0.2) when the attribute is 0.
        Vec3 push = direction.m_82541_().m_82490_(HIT_KNOCKBACK * resistance);
        target.m_5997_(push.f_82479_, 0.0, push.f_82481_);
    }

    private static void playCreatureHitSound(ServerLevel level, LivingEntity target) {
        // Asks LivingEntitySounds for the target's hurt sound under a level damage source and
        // falls back to a fixed sound when it returns null.
        SoundEvent sound = LivingEntitySounds.hurtSound(target, level.m_269111_().m_269264_());
        if (sound == null) {
            sound = SoundEvents.f_11915_;
        }

        // Played at the middle of the target's box height, in the target's own sound category.
        level.m_6263_(
                null,
                target.m_20185_(),
                target.m_20186_() + target.m_20206_() * 0.5,
                target.m_20189_(),
                sound,
                target.m_5720_(),
                1.0F,
                1.0F);
    }

    private static void playWebImpactSound(ServerLevel level, double x, double y, double z) {
        // The same fixed sound at volume 0.6 and pitch 1.2 is used for block hits and for entities
        // that cannot be webbed.
        level.m_6263_(
                null,
                x,
                y,
                z,
                SoundEvents.f_12641_,
                SoundSource.NEUTRAL,
                0.6F,
                1.2F);
    }

    private void spawnImpactParticles(ServerLevel level, double x, double y, double z) {
        // NORMAL shots burst 16 block-break particles at spread 0.2 and speed 0.05; other elements
        // send 10 of their own particle at spread 0.3 and speed 0.02.
        if (this.element() == WebElement.NORMAL) {
            spawnBreakParticles(level, x, y, z);
            return;
        }
        level.m_8767_(
                this.element().particle(),
                x,
                y,
                z,
                ELEMENT_IMPACT_PARTICLES,
                ELEMENT_IMPACT_SPREAD,
                ELEMENT_IMPACT_SPREAD,
                ELEMENT_IMPACT_SPREAD,
                ELEMENT_IMPACT_SPEED);
    }

    private static void spawnBreakParticles(ServerLevel level, double x, double y, double z) {
        level.m_8767_(
                cobwebParticles(),
                x,
                y,
                z,
                BREAK_PARTICLES,
                BREAK_PARTICLE_SPREAD,
                BREAK_PARTICLE_SPREAD,
                BREAK_PARTICLE_SPREAD,
                BREAK_PARTICLE_SPEED);
    }

    public static ParticleOptions cobwebParticles() {
        // Builds a new block particle option from one fixed block's default state on every call.
        return new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50033_.m_49966_());
    }

    public static void applyWebbed(LivingEntity target) {
        // Both the next amplifier and the duration are derived from the amplifier already on the
        // target, so each hit depends on the webbing it already carries.
        int current = QueenWebRules.currentWebbedAmplifier(target);
        int amplifier = QueenWebRules.nextWebbedAmplifier(current);
        int duration = QueenWebRules.webbedDurationTicks(current);
        // Added without the ambient flag, particles or icon.
        target.m_7292_(
                new MobEffectInstance(
                        HungryCraftEffects.WEBBED.get(),
                        duration,
                        amplifier,
                        false,
                        false,
                        false));
    }
}
