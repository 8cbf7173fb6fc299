package fensator.soulfire.skill;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.horse.SkeletonHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * A summoned skeleton horse tied to the player who called it. Once its owner
 * is no longer riding it, or it is in water, it vanishes in a burst of
 * particles.
 */
public class SoulfireSteed extends SkeletonHorse {

    /**
     * NBT key holding the owner's UUID, so a reloaded steed keeps its owner.
     */
    private static final String TAG_OWNER = "SteedOwner";
    /** Ticks after spawning before the rider check starts. */
    private static final int SADDLE_GRACE_TICKS = 10;

    private static final int VANISH_PARTICLES = 70;
    private static final double VANISH_SPREAD = 0.5;
    private static final int TRAIL_INTERVAL_TICKS = 4;
    private static final int TRAIL_PARTICLES = 2;
    private static final double TRAIL_SPREAD = 0.35;

    @Nullable
    private UUID owner;

    public SoulfireSteed(EntityType<? extends SoulfireSteed> entityType, Level level) {
        super(entityType, level);
        this.m_30923_(false);
        this.m_21530_();
    }

    /** Called right after spawning: ties me to the casting player. */
    public void prepareFor(Player player) {
        this.owner = player.m_20148_();
        this.m_30651_(true);
        this.m_30586_(player.m_20148_());
        this.m_21530_();
        this.f_30520_.m_6836_(0, new ItemStack(Items.f_42450_));
        this.m_146922_(player.m_146908_());
        this.m_5616_(player.m_146908_());
        this.m_5618_(player.m_146908_());
    }

    /** True when this steed was summoned by the given player. */
    public boolean isSummonedFor(@Nullable Entity entity) {
        // Returns false for non-players and whenever owner is null. A steed without an owner
        // therefore vanishes once the grace period has passed.
        return entity instanceof Player player
                && this.owner != null
                && this.owner.equals(player.m_20148_());
    }

    @Nullable
    public UUID owner() {
        return this.owner;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Only this branch draws trail particles, and it returns early. The grace, rider and water
        // checks run only when f_46443_ is false.
        if (this.m_9236_().f_46443_) {
            spawnTrailParticles();
            return;
        }

        // Give the freshly summoned steed a moment to be mounted.
        if (this.f_19797_ <= SADDLE_GRACE_TICKS) {
            return;
        }

        // Vanish once the owner is no longer the one riding it.
        if (!isSummonedFor(this.m_146895_())) {
            vanish();
            return;
        }

        // Vanish as soon as it is in water.
        if (this.m_20069_() || this.m_20071_()) {
            vanish();
        }
    }

    /** Plays the vanishing particle burst and removes the steed. */
    public void vanish() {
        if (this.m_9236_() instanceof ServerLevel level) {
            // The burst sits at 60% of the height, with 70 particles of one type and 35 of the
            // other.
            double y = this.m_20206_() * 0.6;
            level.m_8767_(ParticleTypes.f_123745_, this.m_20185_(),
                    this.m_20186_() + y, this.m_20189_(),
                    VANISH_PARTICLES, VANISH_SPREAD, VANISH_SPREAD, VANISH_SPREAD, 0.02);
            level.m_8767_(ParticleTypes.f_123746_, this.m_20185_(),
                    this.m_20186_() + y, this.m_20189_(),
                    VANISH_PARTICLES / 2, VANISH_SPREAD, VANISH_SPREAD, VANISH_SPREAD, 0.01);
        }
        // Removal happens even when the level is not a ServerLevel; only the particles are skipped
        // then.
        this.m_146870_();
    }

    private void spawnTrailParticles() {
        // Particles appear on every 4th value of f_19797_, 2 at a time.
        if (this.f_19797_ % TRAIL_INTERVAL_TICKS != 0) {
            return;
        }
        for (int i = 0; i < TRAIL_PARTICLES; i++) {
            // The offset is (value - 0.5) * 0.7, so a value of 0.0 gives -0.35 and 1.0 gives
            // +0.35.
            double x = this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * TRAIL_SPREAD * 2.0;
            double z = this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * TRAIL_SPREAD * 2.0;
            double y = this.m_20186_() + this.f_19796_.m_188500_() * this.m_20206_() * 0.5;
            this.m_9236_().m_7106_(ParticleTypes.f_123745_, x, y, z, 0.0, 0.005, 0.0);
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The tag is written only when an owner is set. On load, a missing tag leaves owner
        // unchanged.
        if (this.owner != null) {
            tag.m_128362_(TAG_OWNER, this.owner);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_(TAG_OWNER)) {
            this.owner = tag.m_128342_(TAG_OWNER);
        }
    }
}
