// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.projectile.AbstractArrow: only what the mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    public Pickup f_36705_ = Pickup.DISALLOWED;
    public int f_36706_;
    protected boolean inGround;
    private double baseDamage = 2.0;
    private boolean critArrow;
    private int life;

    public AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    public AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level) {
        this(type, level);
        m_6034_(x, y, z);
    }

    public AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        this(type, shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_(), level);
        m_5602_(shooter);
        if (shooter instanceof Player) {
            f_36705_ = Pickup.ALLOWED;
        }
    }

    public void m_36781_(double damage) {
        this.baseDamage = damage;
    }

    public double m_36789_() {
        return baseDamage;
    }

    public void m_36762_(boolean crit) {
        this.critArrow = crit;
    }

    public boolean m_36792_() {
        return critArrow;
    }

    /**
     * The shooter argument is ignored, so its power, punch and flame enchantments have no effect;
     * the game applies them on top of this base damage.
     */
    public void m_36745_(LivingEntity shooter, float power) {
        m_36781_(power * 2.0F + m_9236_().m_46791_().m_19028_() * 0.11 + (m_217043_().m_188500_() - m_217043_().m_188500_()) * 0.57425);
    }

    protected abstract ItemStack m_7941_();

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_36706_ > 0) {
            f_36706_--;
        }
        if (inGround) {
            if (++life >= 1200) {
                m_146870_();
            }
            return;
        }
        HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
        if (!m_213877_()) {
            hitAndPost(hit);
        }
        // As the game's: an arrow that a hit discarded still makes this tick's move.
        if (inGround) {
            return;
        }
        Vec3 motion = m_20184_();
        m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
        m_37283_();
        float drag = m_20069_() ? 0.6F : 0.99F;
        m_20256_(motion.m_82490_(drag));
        if (!m_20068_()) {
            Vec3 slowed = m_20184_();
            m_20334_(slowed.f_82479_, slowed.f_82480_ - 0.05, slowed.f_82481_);
        }
    }

    /**
     * The game also handles piercing, knockback, setting the target on fire and dropping a slow
     * bounced arrow; here a hit only deals damage or bounces.
     */
    @Override
    protected void m_5790_(EntityHitResult result) {
        Entity target = result.m_82443_();
        double speed = m_20184_().m_82553_();
        int damage = Mth.m_14165_(Mth.m_14008_(speed * baseDamage, 0.0, Integer.MAX_VALUE));
        if (critArrow) {
            damage += m_217043_().m_188503_(damage / 2 + 2);
        }
        Entity owner = m_19749_();
        DamageSource source = m_269291_().m_269418_(this, owner == null ? this : owner);
        if (owner instanceof LivingEntity living) {
            living.m_21335_(target);
        }
        if (target.m_6469_(source, damage)) {
            if (target instanceof LivingEntity living) {
                doPostHurtEffects(living);
            }
            m_146870_();
        } else {
            m_20256_(m_20184_().m_82490_(-0.1));
            m_146922_(m_146908_() + 180.0F);
            f_19859_ += 180.0F;
        }
    }

    protected void doPostHurtEffects(LivingEntity target) {
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);
        Vec3 at = result.m_82450_();
        m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        m_20256_(Vec3.f_82478_);
        inGround = true;
        f_36706_ = 7;
        critArrow = false;
    }

    @Override
    public void m_6123_(Player player) {
        if (m_9236_().f_46443_ || !inGround || f_36706_ > 0) {
            return;
        }
        if (f_36705_ == Pickup.ALLOWED && player.m_150109_().m_36054_(m_7941_())
                || f_36705_ == Pickup.CREATIVE_ONLY && player.m_150110_().f_35937_) {
            m_146870_();
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128347_("damage", baseDamage);
        tag.m_128379_("crit", critArrow);
        tag.m_128379_("inGround", inGround);
        tag.m_128405_("pickup", f_36705_.ordinal());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("damage")) {
            baseDamage = tag.m_128459_("damage");
        }
        critArrow = tag.m_128471_("crit");
        inGround = tag.m_128471_("inGround");
        f_36705_ = Pickup.values()[Mth.m_14045_(tag.m_128451_("pickup"), 0, 2)];
    }

    public enum Pickup {
        DISALLOWED, ALLOWED, CREATIVE_ONLY
    }
}
