package fensator.brood;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

import fensator.brood.ability.MegaExplosionAbility;
import fensator.brood.ability.SpiderAbility;

/** The Creeper Spider: a minion with a fuse that ends in an explosion. */
public class CreeperSpiderEntity extends SpiderMinionEntity {

    public static final double MAX_HEALTH = 35.0;
    public static final double ATTACK_DAMAGE = 6.0;
    /**
     * MOVE_SPEED is set on top of the base minion attributes built below.
     */
    public static final double MOVE_SPEED = 0.39;

    public static final float COLLISION_WIDTH = 1.4f;
    public static final float COLLISION_HEIGHT = 0.9f;

    /** Fuse length, in ticks, from priming to the blast. */
    public static final int FUSE_TICKS = 30;

    /**
     * The default is 0, meaning unlit, set in m_8097_.
     */
    private static final EntityDataAccessor<Integer> DATA_FUSE =
            SynchedEntityData.m_135353_(CreeperSpiderEntity.class, EntityDataSerializers.f_135028_);

    /** Set once the spider has exploded, so it never explodes again. */
    private boolean blasted;

    public CreeperSpiderEntity(EntityType<? extends CreeperSpiderEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_33815_() {
        return SpiderMinionEntity.createMinionAttributes(MAX_HEALTH, ATTACK_DAMAGE)
                .m_22268_(Attributes.f_22279_, MOVE_SPEED);
    }

    /**
     * Only delegates to super; nothing is added here.
     */
    @Override
    protected void m_8099_() {
        super.m_8099_();
    }

    @Override
    public SpiderAbility getAbility() {
        return MegaExplosionAbility.INSTANCE;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The fuse burns only where f_46443_ is false, the same guard that prime and detonate use.
        if (!m_9236_().f_46443_ && isPrimed()) {
            tickFuse();
        }
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        m_20088_().m_135372_(DATA_FUSE, 0);
    }

    /** Ticks until the blast, {@code <= 0} when unlit. Synced to clients. */
    public int getFuse() {
        return m_20088_().m_135370_(DATA_FUSE);
    }

    public boolean isPrimed() {
        return getFuse() > 0;
    }

    /** Clamped at zero. */
    private void setFuse(int ticks) {
        m_20088_().m_135381_(DATA_FUSE, Math.max(0, ticks));
    }

    /** Lights the fuse. It never restarts a burning fuse and never relights after the blast. */
    public void prime() {
        // A burning fuse is never reset, and a spider that has blasted cannot be relit.
        if (m_9236_().f_46443_ || isPrimed() || blasted) return;
        setFuse(FUSE_TICKS);
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11837_,
                SoundSource.HOSTILE, 1.0F, 0.5F);
    }

    /** Burns the fuse one tick and emits smoke; reaching zero detonates. {@code true} on the tick
     *  that detonates. */
    public boolean tickFuse() {
        int fuse = getFuse();
        if (fuse <= 0) return false;
        // The decrement comes before the check, so with FUSE_TICKS at 30 the 30th call detonates.
        fuse--;
        setFuse(fuse);
        if (!m_9236_().f_46443_ && m_9236_() instanceof ServerLevel serverLevel) {
            // More particles as the fuse burns down.
            int puffs = 1 + (FUSE_TICKS - fuse) / 12;
            for (int index = 0; index < puffs; index++) {
                serverLevel.m_8767_(ParticleTypes.f_123755_,
                        m_20185_() + (f_19796_.m_188500_() - 0.5) * m_20205_(),
                        m_20186_() + m_20206_() * 0.5,
                        m_20189_() + (f_19796_.m_188500_() - 0.5) * m_20205_(),
                        1, 0.0, 0.05, 0.0, 0.01);
            }
        }
        // This returns true exactly once, on the tick that reaches zero.
        if (fuse <= 0) {
            detonate();
            return true;
        }
        return false;
    }

    /** 0..1 along the fuse, given a partial tick. */
    public float fuseProgress(float partialTick) {
        if (!isPrimed()) return 0f;
        // Example: fuse 15 at partial 0.5 gives 1 - 14.5/30 ≈ 0.52. The clamp covers a fuse loaded
        // above FUSE_TICKS.
        return Mth.m_14036_(1f - (getFuse() - partialTick) / FUSE_TICKS, 0f, 1f);
    }

    /** Sets off the big explosion and removes the spider. */
    public void detonate() {
        if (m_9236_().f_46443_ || blasted) return;
        // The flag is set before the blast, so m_6667_ reached after this point skips the small
        // explosion.
        blasted = true;
        CreeperSpiderExplosionUtil.detonateMega(this);
        m_146870_();
    }

    @Override
    public void m_6667_(DamageSource source) {
        // The fuse is cleared first, so later ticks cannot reach detonate.
        setFuse(0);
        if (!m_9236_().f_46443_ && !blasted) {
            blasted = true;
            // Dying without having blown sets off a small explosion.
            CreeperSpiderExplosionUtil.detonateSmall(this);
        }
        super.m_6667_(source);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("CreeperSpiderFuse", getFuse());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // setFuse clamps a negative stored value to 0, which leaves the spider unlit. Values above
        // FUSE_TICKS are kept.
        setFuse(tag.m_128451_("CreeperSpiderFuse"));
    }
}
