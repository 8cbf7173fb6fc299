/*
 * A minion that drops its inherited melee and leap goals in favour of a ranged attack goal, and
 * fires an arrow or a web shot depending on a synced ammo value. The ammo is kept as an ordinal in
 * synced entity data, starts at defaultAmmo() and steps through ammoModes() in cycleAmmo. Both the
 * full entity tag and the carried-gear tag store it by name under the same key. The protected
 * methods for interval, range, ammo modes, default ammo and arrow preparation are the points a
 * subclass can override.
 */
package fensator.brood;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.level.Level;

import fensator.brood.ability.AmmoSwitchAbility;
import fensator.brood.ability.SpiderAbility;
import fensator.brood.goal.SpiderRangedAttackGoal;
import fensator.web.WebElement;
import fensator.web.WebShotProjectile;

public class SkeletonSpiderEntity extends SpiderMinionEntity implements RangedAttackMob {

    public static final double MAX_HEALTH = 20.0D;
    public static final double ATTACK_DAMAGE = 5.0D;
    public static final double FOLLOW_RANGE = 20.0D;

    public static final int ATTACK_INTERVAL_TICKS = 30;
    public static final float ATTACK_RANGE = 20.0F;

    public static final float ARROW_SPEED = 1.6F;
    public static final float WEB_SPEED = 2.2F;

    /**
     * Cycle order for cycleAmmo: ARROW, then WEB.
     */
    private static final SpiderAmmo[] AMMO_MODES = {SpiderAmmo.ARROW, SpiderAmmo.WEB};

    public static final float ARROW_INACCURACY = 1.5F;
    public static final float WEB_INACCURACY = 0.5F;

    public static final float COLLISION_WIDTH = 1.4F;
    public static final float COLLISION_HEIGHT = 0.9F;

    private static final String KEY_AMMO = "SpiderAmmo";

    /**
     * Holds the ammo as an enum ordinal; getAmmo maps it back through SpiderAmmo.byId.
     */
    private static final EntityDataAccessor<Integer> DATA_AMMO =
            SynchedEntityData.m_135353_(SkeletonSpiderEntity.class,
                    EntityDataSerializers.f_135028_);

    public SkeletonSpiderEntity(EntityType<? extends SkeletonSpiderEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Built from {@link SpiderMinionEntity#createMinionAttributes} with an added follow range.
     */
    public static AttributeSupplier.Builder m_33815_() {
        // The follow range of 20 equals ATTACK_RANGE, so targets can be tracked as far as the
        // ranged goal can shoot.
        return createMinionAttributes(MAX_HEALTH, ATTACK_DAMAGE)
                .m_22268_(Attributes.f_22277_, FOLLOW_RANGE);
    }

    @Override
    public SpiderAbility getAbility() {
        return AmmoSwitchAbility.INSTANCE;
    }

    @Override
    protected PathNavigation m_6037_(Level level) {
        return new SpiderClimbNavigation(this, level);
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // Melee and leap goals are removed after the parent registers them, leaving the ranged
        // goal added at priority 2 as the attack.
        this.f_21345_.m_262460_(g -> g instanceof MeleeAttackGoal);
        this.f_21345_.m_262460_(g -> g instanceof LeapAtTargetGoal);
        // Interval and range are read once here, so later changes to those methods' results do not
        // reach the goal already built.
        this.f_21345_.m_25352_(2, new SpiderRangedAttackGoal(
                this, 1.0D, attackIntervalTicks(), attackRange()));
    }

    protected int attackIntervalTicks() {
        return ATTACK_INTERVAL_TICKS;
    }

    protected float attackRange() {
        return ATTACK_RANGE;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // The initial synced value is the ordinal of defaultAmmo(), so an entity that never loads
        // a tag starts with that ammo.
        this.m_20088_().m_135372_(DATA_AMMO, defaultAmmo().ordinal());
    }

    public SpiderAmmo getAmmo() {
        return SpiderAmmo.byId(this.m_20088_().m_135370_(DATA_AMMO));
    }

    public void setAmmo(SpiderAmmo ammo) {
        this.m_20088_().m_135381_(DATA_AMMO, ammo.ordinal());
    }

    public SpiderAmmo cycleAmmo() {
        // SpiderAmmo.next picks the successor from this class's mode list; the result is stored
        // and also returned to the caller.
        SpiderAmmo next = SpiderAmmo.next(getAmmo(), ammoModes());
        setAmmo(next);
        return next;
    }

    protected SpiderAmmo[] ammoModes() {
        return AMMO_MODES;
    }

    protected SpiderAmmo defaultAmmo() {
        return SpiderAmmo.DEFAULT;
    }

    /**
     * Called on each new arrow before it is aimed and launched; it does nothing in this class.
     */
    protected void prepareArrow(SpiderArrow arrow) {
    }

    @Override
    public void writeCarriedGear(CompoundTag tag) {
        tag.m_128359_(KEY_AMMO, getAmmo().name());
    }

    @Override
    public void readCarriedGear(CompoundTag tag) {
        // A tag without the key leaves the current ammo unchanged.
        if (tag.m_128441_(KEY_AMMO)) {
            setAmmo(SpiderAmmo.byName(tag.m_128461_(KEY_AMMO)));
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_(KEY_AMMO, getAmmo().name());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_(KEY_AMMO)) {
            setAmmo(SpiderAmmo.byName(tag.m_128461_(KEY_AMMO)));
        }
    }

    @Override
    public void m_6504_(LivingEntity target, float distanceFactor) {
        // Only WEB fires a web shot; every other ammo value fires an arrow.
        if (getAmmo() == SpiderAmmo.WEB) {
            fireWebShot(target);
        } else {
            fireArrow(target);
        }
    }

    private void fireArrow(LivingEntity target) {
        SpiderArrow arrow = new SpiderArrow(this.m_9236_(), this);
        prepareArrow(arrow);
        double dx = target.m_20185_() - this.m_20185_();
        // Aims at one third of the target's height, measured from the arrow's own starting height.
        double dy = target.m_20227_(1.0D / 3.0D) - arrow.m_20186_();
        double dz = target.m_20189_() - this.m_20189_();
        double horiz = Math.sqrt(dx * dx + dz * dz);
        // The value passed to m_36781_ is attack damage divided by ARROW_SPEED: 5 / 1.6 = 3.125 at
        // this class's damage.
        arrow.m_36781_(m_21133_(Attributes.f_22281_) / ARROW_SPEED);
        // Adding 0.2 times the horizontal distance raises the aim to arc the shot; at 10 blocks
        // away that lifts it by 2.
        arrow.m_6686_(dx, dy + horiz * 0.2D, dz, ARROW_SPEED, ARROW_INACCURACY);
        // If the random float lies in 0 to 1, the pitch ranges from 1/1.3 ≈ 0.77 up to 1/0.9 ≈
        // 1.11.
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11687_, SoundSource.HOSTILE,
                0.8F, 1.0F / (this.m_217043_().m_188501_() * 0.4F + 0.9F));
        this.m_9236_().m_7967_(arrow);
    }

    private void fireWebShot(LivingEntity target) {
        // The web shot uses the NORMAL element and volley id -1 and starts 0.1 below the value
        // from m_20188_.
        WebShotProjectile shot = new WebShotProjectile(this.m_9236_(), this);
        shot.setElement(WebElement.NORMAL);
        shot.setVolleyId(-1);
        shot.m_6034_(this.m_20185_(), this.m_20188_() - 0.1D, this.m_20189_());
        double dx = target.m_20185_() - shot.m_20185_();
        double dy = target.m_20227_(1.0D / 3.0D) - shot.m_20186_();
        double dz = target.m_20189_() - shot.m_20189_();
        // There is no arc term here; the web flies at 2.2 with inaccuracy 0.5, faster and tighter
        // than the arrow's 1.6 and 1.5.
        shot.m_6686_(dx, dy, dz, WEB_SPEED, WEB_INACCURACY);
        this.m_9236_().m_7967_(shot);
    }
}
