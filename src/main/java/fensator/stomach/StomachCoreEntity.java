/*
 * Keeps a motionless living body anchored under one stomach cell, identified by owner UUID and
 * cell index, and runs that cell's recurring effects from its server tick. Placement, loading and
 * every server tick call anchor, and the tick and the overridden hooks taking an entity, a vector
 * or coordinates all reset motion to the same fixed vector, so the body stays put. Each server
 * tick advances four independent counters: armor refresh, a full heal, a digestive pulse that
 * hurts unpardoned occupants, and a taunt that points attack-capable mobs at the core. A core
 * whose cell index is still negative calls m_146870_ on its next server tick instead of running
 * any of these.
 */
package fensator.stomach;

import java.util.Collections;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import fensator.registry.HungryCraftEntities;

/**
 * The server-side body of one live stomach cell.
 *
 * <p>A core is a fixed, motionless {@link LivingEntity} anchored below its cell center. It keeps its
 * health topped up, periodically digests the occupants of its cell and taunts guests that can attack
 * on their own into targeting it.</p>
 */
public class StomachCoreEntity extends LivingEntity {
    /**
     * Tag keys shared by m_7380_ and m_7378_; both sides must use the same strings or saved cores
     * load unplaced.
     */
    private static final String KEY_OWNER = "StomachOwner";
    private static final String KEY_CELL_INDEX = "StomachCellIndex";

    /** Damage types ignored when the source has neither a causing nor a direct entity. */
    private static final Set<ResourceKey<DamageType>> ENVIRONMENT_DAMAGE = Set.of(
            DamageTypes.f_268631_,
            DamageTypes.f_268468_,
            DamageTypes.f_268546_,
            DamageTypes.f_268434_,
            DamageTypes.f_268612_,
            DamageTypes.f_268613_,
            DamageTypes.f_268722_,
            DamageTypes.f_268441_,
            DamageTypes.f_268585_,
            DamageTypes.f_268671_,
            DamageTypes.f_268576_,
            DamageTypes.f_268444_,
            DamageTypes.f_268724_
    );

    /** Owner of the stomach cell this core belongs to. */
    @Nullable
    private UUID owner;
    /**
     * Negative means unplaced: anchor does nothing, cell() is empty and the server tick calls
     * m_146870_.
     */
    private int cellIndex = -1;

    /**
     * Each counter holds server ticks since its action last fired; none is written to the tag, so
     * all restart at 0 after loading.
     */
    private int regenTicker;
    private int armorTicker;
    private int pulseTicker;
    private int tauntTicker;

    public StomachCoreEntity(EntityType<? extends StomachCoreEntity> entityType, Level level) {
        super(entityType, level);
        m_20242_(true); //fixed body - no gravity
        // Starts at the same constant that createAttributes and the m_21133_ override report as
        // max health.
        m_21153_(StomachConstants.CORE_MAX_HEALTH);
        m_20256_(Vec3.f_82478_);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.m_21183_()
                .m_22268_(Attributes.f_22276_, StomachConstants.CORE_MAX_HEALTH)
                .m_22268_(Attributes.f_22278_, StomachConstants.CORE_KNOCKBACK_RESISTANCE)
                .m_22268_(Attributes.f_22284_, 0.0D)
                .m_22268_(Attributes.f_22285_, 0.0D);
    }

    /** Creates, but does not spawn, a core already anchored to its exact cell. */
    public static StomachCoreEntity forCell(ServerLevel level, StomachCell cell) {
        // The caller must still add the returned core to the level.
        StomachCoreEntity core = new StomachCoreEntity(HungryCraftEntities.STOMACH_CORE.get(), level);
        core.placeAtCell(cell);
        return core;
    }

    /**
     * The Attributes.f_22276_ query always answers the constant, so attribute modifiers cannot
     * change what this reports.
     */
    @Override
    public double m_21133_(Attribute attribute) {
        return attribute == Attributes.f_22276_
                ? StomachConstants.CORE_MAX_HEALTH : super.m_21133_(attribute);
    }

    /**
     * False while unplaced because owner is null; compares owner and index only, since the center
     * is derived from the index.
     */
    public boolean belongsTo(StomachCell cell) {
        return owner != null
                && owner.equals(cell.owner())
                && cellIndex == cell.index();
    }

    @Nullable
    public UUID ownerUUID() {
        return owner;
    }

    public int cellIndex() {
        return cellIndex;
    }

    /**
     * Builds a new StomachCell on every call, with the center recomputed from the index; empty
     * when either field is unset.
     */
    public Optional<StomachCell> cell() {
        if (owner == null || cellIndex < 0) {
            return Optional.empty();
        }
        return Optional.of(new StomachCell(owner, cellIndex, StomachCellGeometry.centerFor(cellIndex)));
    }

    /**
     * Owner and index must be set before anchor, because anchor reads cellIndex to find the
     * position.
     */
    public void placeAtCell(StomachCell cell) {
        owner = cell.owner();
        cellIndex = cell.index();
        anchor();
        StomachCoreArmorPolicy.refresh(this);
    }

    /**
     * Centers the body on the cell's center block horizontally and five blocks below it; for a
     * center at (100, 64, -20) the target is (100.5, 59, -19.5).
     */
    private void anchor() {
        if (cellIndex < 0) {
            return;
        }

        BlockPos center = StomachCellGeometry.centerFor(cellIndex);
        double x = center.m_123341_() + 0.5D;
        double z = center.m_123343_() + 0.5D;
        double y = center.m_123342_() - 5;
        // Moves only when some coordinate differs, so a core already in place is not repositioned
        // every tick.
        if (m_20185_() != x || m_20186_() != y || m_20189_() != z) {
            m_6034_(x, y, z);
        }
        m_20256_(Vec3.f_82478_);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return EntityDimensions.m_20398_(StomachConstants.CORE_WIDTH, StomachConstants.CORE_HEIGHT);
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_5829_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6063_() {
        return false;
    }

    /**
     * This and the next three overrides ignore their arguments and only reset motion.
     */
    @Override
    public void m_7334_(Entity entity) {
        m_20256_(Vec3.f_82478_);
    }

    @Override
    public void m_5997_(double x, double y, double z) {
        m_20256_(Vec3.f_82478_);
    }

    @Override
    public void m_7023_(Vec3 movement) {
        m_20256_(Vec3.f_82478_);
    }

    @Override
    public void m_8107_() {
        m_20256_(Vec3.f_82478_);
    }

    /**
     * The pardon check runs before anything else, so a pardoned attacker changes nothing; f_19802_
     * is cleared before every other hit reaches the parent.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (StomachPardon.blocksHit(this, source)) {
            return false;
        }
        f_19802_ = 0;
        return super.m_6469_(source, amount);
    }

    /** Ignores environmental damage that has no causing or direct entity. */
    @Override
    public boolean m_6673_(DamageSource source) {
        // The parent's answer wins first; any source carrying an entity is never ignored here, so
        // only entity-less sources whose type is in ENVIRONMENT_DAMAGE are ignored.
        if (super.m_6673_(source)) {
            return true;
        }
        if (source.m_7639_() != null || source.m_7640_() != null) {
            return false;
        }
        return ENVIRONMENT_DAMAGE.stream().anyMatch(source::m_276093_);
    }

    /**
     * Motion is reset on both sides of the parent tick so it starts and ends with the fixed
     * vector.
     */
    @Override
    public void m_8119_() {
        m_20256_(Vec3.f_82478_);
        super.m_8119_();
        m_20256_(Vec3.f_82478_);

        // Only the server side of a core not yet flagged by m_213877_ anchors and runs the cell
        // effects.
        if (m_9236_().f_46443_ || m_213877_()) {
            return;
        }

        // Anchor runs first and is a no-op for a negative index, which the next check then
        // handles.
        anchor();
        if (cellIndex < 0) {
            m_146870_();
            return;
        }
        serverTick((ServerLevel) m_9236_());
    }

    /**
     * Each counter is pre-incremented and fires on reaching its limit: with an interval of 20 it
     * fires on the 20th call and every 20th after. Because m_8119_ already handled a negative
     * index, an empty cell here means the owner is null.
     */
    private void serverTick(ServerLevel level) {
        Optional<StomachCell> cell = cell();
        if (cell.isEmpty()) {
            return;
        }

        if (++armorTicker >= 20) {
            armorTicker = 0;
            StomachCoreArmorPolicy.refresh(this);
        }

        if (++regenTicker >= StomachConstants.CORE_REGEN_INTERVAL_TICKS) {
            regenTicker = 0;
            // Heals straight to the value of m_21233_ rather than by a fixed amount.
            m_21153_(m_21233_());
        }

        if (++pulseTicker >= StomachConstants.DIGESTIVE_PULSE_INTERVAL_TICKS) {
            pulseTicker = 0;
            digestivePulse(level, cell.get());
        }

        if (++tauntTicker >= StomachConstants.CORE_TAUNT_INTERVAL_TICKS) {
            tauntTicker = 0;
            taunt(level, cell.get());
        }
    }

    /**
     * One damage source, built from the level's damage sources with this core as its entity, is
     * reused for every occupant in the pulse.
     */
    private void digestivePulse(ServerLevel level, StomachCell cell) {
        DamageSource source = level.m_269111_().m_269333_(this);
        int digested = 0;
        for (LivingEntity target : StomachCellManager.occupants(level, cell)) {
            if (target == this
                    || !target.m_6084_()
                    || target.m_213877_()
                    || target.m_5833_()
                    || StomachPardon.isPardoned(target, cell)) {
                continue;
            }

            // Feedback plays only for hits the target accepted, so blocked or ignored hits stay
            // silent.
            boolean hurt = target.m_6469_(source, StomachConstants.DIGESTIVE_PULSE_DAMAGE);
            if (hurt) {
                StomachDigestionFx.feedback(level, target);
                digested++;
            }
        }

    }

    /**
     * A mob qualifies only when it passes every check below, including being pardon-free and
     * attack-capable by bringsOwnAttack.
     */
    private void taunt(ServerLevel level, StomachCell cell) {
        for (LivingEntity entity : StomachCellManager.occupants(level, cell)) {
            if (entity instanceof Mob mob
                    && entity != this
                    && mob.m_6084_()
                    && !mob.m_213877_()
                    && !mob.m_21525_()
                    && !StomachPardon.isPardoned(mob, cell)
                    && mob.m_6779_(this)
                    && bringsOwnAttack(mob)) {
                //Never override another living target.
                LivingEntity current = mob.m_5448_();
                // With current null or this core the target is set or kept on the core; a
                // different current target that passes m_6084_ is left alone.
                if (current == null || current == this || !current.m_6084_()) {
                    mob.m_6710_(this);
                }
            }
        }
    }

    /**
     * Because && binds tighter than ||, a RangedAttackMob always qualifies; any other mob needs
     * the f_22281_ attribute present and above 0, so a mob with it at 0.0 does not.
     * StomachCoreTargetGoal uses the same test.
     */
    static boolean bringsOwnAttack(Mob mob) {
        return mob instanceof RangedAttackMob
                || mob.m_21204_().m_22171_(Attributes.f_22281_)
                && mob.m_21133_(Attributes.f_22281_) > 0.0D;
    }

    //Silent body: no hurt or death sound.
    @Nullable
    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return null;
    }

    @Nullable
    @Override
    protected SoundEvent m_5592_() {
        return null;
    }

    /**
     * The owner is written only when set, while the index is always written, so an unplaced core
     * saves -1.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (owner != null) {
            tag.m_128362_(KEY_OWNER, owner);
        }
        tag.m_128405_(KEY_CELL_INDEX, cellIndex);
    }

    /**
     * Missing keys fall back to null and -1, the unplaced state that the next server tick ends;
     * otherwise the core is re-anchored and its armor refreshed as in placeAtCell.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        owner = tag.m_128403_(KEY_OWNER) ? tag.m_128342_(KEY_OWNER) : null;
        cellIndex = tag.m_128441_(KEY_CELL_INDEX)
                ? tag.m_128451_(KEY_CELL_INDEX) : -1;
        anchor();
        StomachCoreArmorPolicy.refresh(this);
    }

    /**
     * Equipment queries return empty results and m_8061_ keeps nothing, so the core never carries
     * items.
     */
    @Override
    public Iterable<ItemStack> m_6168_() {
        return Collections.emptyList();
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return ItemStack.f_41583_;
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        //The core holds no equipment.
    }

    @Override
    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }
}
