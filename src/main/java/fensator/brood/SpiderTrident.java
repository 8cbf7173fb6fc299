package fensator.brood;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import fensator.faction.QueenColonyRelations;

/**
 * Spider-exclusive tridents.
 *
 * <p>The normal form deals fixed damage; the giant form hits harder, is drawn larger and
 * calls down lightning where it lands.</p>
 */
public class SpiderTrident extends ThrownTrident {
    /** The two trident forms. */
    public enum Mode {
        /**
         * NORMAL deals 6 damage at normal size with no lightning. GIANT deals 20, is drawn 3 times
         * larger and calls lightning.
         */
        NORMAL(6.0D, 1.0D, false),
        GIANT(20.0D, 3.0D, true);

        private final double damage;
        private final double scale;
        private final boolean lightning;

        Mode(double damage, double scale, boolean lightning) {
            this.damage = damage;
            this.scale = scale;
            this.lightning = lightning;
        }

        public double damage() {
            return damage;
        }

        public double scale() {
            return scale;
        }

        public boolean lightning() {
            return lightning;
        }
    }

    private final Mode mode;
    /** Set by the first entity hit: like a trident, it hits no entity after that. */
    private boolean dealtDamage;

    public SpiderTrident(EntityType<? extends SpiderTrident> entityType, Level level, Mode mode) {
        super(entityType, level);
        this.mode = mode;
    }

    public SpiderTrident(Level level, LivingEntity shooter, Mode mode) {
        super(level, shooter, new ItemStack(Items.f_42713_));
        this.mode = mode;
    }

    public Mode mode() {
        return mode;
    }

    /** Never hits entities friendly to the queen's side, nor any entity after its first hit. */
    @Override
    protected boolean m_5603_(Entity target) {
        // The base check must pass first. Queen-side allies are then excluded even if the base
        // check would allow the hit.
        return !dealtDamage && super.m_5603_(target) && !isQueenAlly(target);
    }

    private boolean isQueenAlly(@Nullable Entity target) {
        return QueenColonyRelations.isQueenSideFriendly(m_19749_(), target);
    }

    /**
     * An empty body means pickup never happens.
     */
    @Override
    public void m_6123_(Player player) {
        // Players cannot pick these tridents up.
    }

    /**
     * Divides the mode's damage by the current speed, so a reader that scales base damage by speed
     * (as the stomach's arrow routing does) gets the mode's fixed damage.
     */
    @Override
    public double m_36789_() {
        double speed = this.m_20184_().m_82553_();
        // For example, at speed 2.0 NORMAL returns 3.0. Below 0.0001 the raw damage is returned so
        // there is no division by a near-zero speed.
        return speed < 0.0001D ? mode.damage() : mode.damage() / speed;
    }

    /** Deals the mode's damage: the trident's own hit deals a fixed 8 whatever the base damage. */
    @Override
    protected void m_5790_(EntityHitResult result) {
        Vec3 hit = result.m_82450_();
        Entity owner = m_19749_();
        dealtDamage = true;
        result.m_82443_().m_6469_(m_269291_().m_269418_(this, owner == null ? this : owner), (float) mode.damage());
        // Then it bounces back off the target, as a trident does.
        m_20256_(m_20184_().m_82542_(-0.01D, -0.1D, -0.01D));
        strike(hit);
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);
        strike(result.m_82450_());
    }

    private void strike(Vec3 hit) {
        // Only GIANT tridents call lightning, and only on the server.
        if (!mode.lightning() || !(this.m_9236_() instanceof ServerLevel level)) return;
        LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
        // Creating the entity can return null. In that case the strike is skipped without any
        // sound.
        if (bolt == null) return;
        bolt.m_6027_(hit.f_82479_, hit.f_82480_, hit.f_82481_);
        // The bolt is visual only, so the bolt itself deals no damage and sets no fire.
        bolt.m_20874_(true);
        level.m_7967_(bolt);
        // The thunder is played at the hit point at volume 4 so it carries far.
        level.m_6263_(null, hit.f_82479_, hit.f_82480_, hit.f_82481_,
                SoundEvents.f_12521_, SoundSource.WEATHER, 4.0F, 1.0F);
    }
}
