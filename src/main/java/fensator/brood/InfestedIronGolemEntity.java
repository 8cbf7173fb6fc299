/*
 * Iron golem variant that serves as a queen-owned, commandable minion. Owner UUID and rank live in
 * synced entity data, while orders are delegated to an RtsUnitCore and growth to an RtsVeterancy.
 * Its inherited goals are replaced by one melee goal gated on combat suppression plus the shared
 * RTS goals, and its target setter also checks suppression and owner protection. Rallying raises a
 * flag that suppresses combat until the owner is near, and the other order setters clear it. On
 * death it releases brood offspring once, and an allowed player can pick it up into a carrier
 * item.
 */
package fensator.brood;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import fensator.brood.rts.RtsGoals;
import fensator.brood.rts.RtsUnitCore;
import fensator.brood.rts.RtsVeterancy;
import fensator.faction.QueenOwnedEntity;
import fensator.faction.QueenOwnerProtection;

public class InfestedIronGolemEntity extends IronGolem implements CommandableMinion, QueenOwnedEntity
{
    /**
     * Empty when unowned. Because this is synced data, clients see the same owner.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.m_135353_(InfestedIronGolemEntity.class, EntityDataSerializers.f_135041_);
    /**
     * Holds the ordinal of the veterancy rank, rewritten from veterancy on every server update.
     */
    private static final EntityDataAccessor<Integer> RANK = SynchedEntityData.m_135353_(InfestedIronGolemEntity.class, EntityDataSerializers.f_135028_);
    private final RtsUnitCore core = new RtsUnitCore(this);
    private final RtsVeterancy veterancy = new RtsVeterancy();
    /**
     * Set once offspring have spawned, so a repeated death call cannot spawn a second brood. It is
     * saved so that a reload keeps it.
     */
    private boolean broodReleased;
    /**
     * True from rally() until the owner is within three blocks or gone, or until another order is
     * given.
     */
    private boolean rallying;

    /** Re-joins the queen by rallying. */
    @Override
    public void followQueen() { rally(); }

    /**
     * Suppresses attacks while rallying back to the queen or carrying out a
     * temporary move command; rallying ends once the queen is within three blocks or gone.
     */
    @Override
    public boolean isCombatSuppressed() { var owner = getOwnerPlayer(); if(rallying && (owner==null || m_20280_(owner)<=9)) rallying=false; return rallying || isMovingToPost(); }

    public InfestedIronGolemEntity(EntityType<? extends InfestedIronGolemEntity> type, Level level) { super(type, level); m_21530_(); }

    /**
     * Registers the defaults: no owner and rank id 0.
     */
    @Override protected void m_8097_() { super.m_8097_(); f_19804_.m_135372_(OWNER, Optional.empty()); f_19804_.m_135372_(RANK, 0); }

    @Override protected void m_8099_()
    {
        super.m_8099_();
        // Removes every goal installed by the base call above, so only the goals added below drive
        // the entity.
        this.f_21345_.m_262460_(g -> true);
        // A clean command layer: the brood AI provides movement and engagement.
        this.f_21345_.m_25352_(4, new MeleeAttackGoal(this, 1.0, true)
        {
            // Both the start check and the continue check consult suppression, so a rally or move
            // order stops a fight already under way, not just new ones.
            @Override public boolean m_8036_() { return !isCombatSuppressed() && super.m_8036_(); }
            @Override public boolean m_8045_() { return !isCombatSuppressed() && super.m_8045_(); }
        });
        // Installs the shared order goals, passing this entity as both the mob and the minion.
        RtsGoals.install(this, this, 1.0);
    }

    @Nullable @Override public UUID getQueenOwnerUUID() { return f_19804_.m_135370_(OWNER).orElse(null); }
    public void setOwnerUUID(@Nullable UUID uuid) { f_19804_.m_135381_(OWNER, Optional.ofNullable(uuid)); }
    /**
     * Returns false for a null player, and also when no owner is set, since equals against a null
     * UUID is false.
     */
    @Override public boolean isOwnedBy(@Nullable Player player) { return player != null && player.m_20148_().equals(getQueenOwnerUUID()); }
    @Override public SpiderRank getRank() { return SpiderRank.byId(f_19804_.m_135370_(RANK)); }

    @Override public void m_6710_(@Nullable LivingEntity target)
    {
        // Clearing the target with null is always allowed. Any other target is accepted only when
        // combat is not suppressed and owner protection permits it; otherwise the current target
        // is left unchanged.
        if(target == null || (!isCombatSuppressed() && QueenOwnerProtection.mayAttack(this, target))) super.m_6710_(target);
    }

    /**
     * Returns true for every entity type.
     */
    @Override public boolean m_6549_(EntityType<?> type) { return true; }

    public void addKillExperience(int amount)
    {
        // Continues only on the server, for a positive amount, while alive, and when adding
        // experience reports a change. For example, an amount of 0 returns at once.
        if(m_9236_().f_46443_ || amount <= 0 || !m_6084_() || !veterancy.addExperience(amount)) return;
        // After a change, veterancy is applied, the synced rank is updated, and health is reset to
        // the current maximum.
        veterancy.apply(this); f_19804_.m_135381_(RANK, veterancy.rank().ordinal()); m_21153_(m_21233_());
    }

    @Override public void m_8107_()
    {
        super.m_8107_();
        if(!m_9236_().f_46443_)
        {
            // Copies the rank into synced data on every server update so that clients see
            // promotions.
            veterancy.tick(this); f_19804_.m_135381_(RANK, veterancy.rank().ordinal());
            // drop a target that has died
            if(m_5448_() != null && !m_5448_().m_6084_()) m_6710_(null);
            // Ranks with regeneration heal REGENERATION_AMOUNT whenever the tick count is a
            // multiple of REGENERATION_INTERVAL_TICKS.
            if(m_6084_() && getRank().hasRegeneration() && f_19797_ % SpiderRank.REGENERATION_INTERVAL_TICKS == 0) m_5634_(SpiderRank.REGENERATION_AMOUNT);
        }
    }

    /**
     * Switches to follow, drops any temporary command, clears targets and current movement, and
     * then marks rallying so the melee goal stays off until the owner is reached.
     */
    @Override public void rally() { core.setMode(SpiderOrderMode.FOLLOW); core.clearTemporaryCommand(); m_6710_(null); m_6703_(null); m_21573_().m_26573_(); rallying=true; }

    @Override public void m_6667_(DamageSource source)
    {
        // The killer is captured before the base death handling runs, preferring the forced target
        // over the current target, and is then handed to the offspring.
        LivingEntity killer = getForcedTarget() != null ? getForcedTarget() : m_5448_();
        super.m_6667_(source);
        // Spawns three offspring at this position with the golem's owner and rank, only on a
        // server level and only once.
        if(f_20890_ && !broodReleased && m_9236_() instanceof ServerLevel level)
        { broodReleased = true; BroodOffspring.spawn(level, m_20182_(), getQueenOwnerUUID(), getRank(), 3, killer); }
    }

    @Override public InteractionResult m_6071_(Player player, InteractionHand hand)
    {
        // Pickup needs the main hand, an empty held stack, and either ownership or the checked
        // player ability flag. Any other interaction falls through to the base golem.
        if(hand == InteractionHand.MAIN_HAND && player.m_21120_(hand).m_41619_() && (isOwnedBy(player) || player.m_150110_().f_35937_))
        {
            if(!m_9236_().f_46443_)
            {
                // The carrier item is built from the entity before the entity is removed. If the
                // inventory cannot take it, it is dropped for the player.
                ItemStack carrier = SpiderCarrierItem.of(this);
                m_146870_();
                if(!player.m_150109_().m_36054_(carrier)) player.m_36176_(carrier, false);
            }
            // Returns a result that differs between the client side and the server side.
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        return super.m_6071_(player, hand);
    }

    @Override public void m_7380_(CompoundTag tag)
    {
        // Writes QueenOwner only when an owner is set, so loading an unowned golem clears the
        // owner.
        super.m_7380_(tag); if(getQueenOwnerUUID() != null) tag.m_128362_("QueenOwner", getQueenOwnerUUID());
        core.save(tag); veterancy.save(tag); tag.m_128379_("BroodReleased", broodReleased);
    }

    @Override public void m_7378_(CompoundTag tag)
    {
        super.m_7378_(tag); setOwnerUUID(tag.m_128403_("QueenOwner") ? tag.m_128342_("QueenOwner") : null);
        // Veterancy is applied before Health is set again below, so the restored health is applied
        // once the rank state is in place.
        core.load(tag); veterancy.load(tag); veterancy.apply(this); f_19804_.m_135381_(RANK, veterancy.rank().ordinal()); broodReleased = tag.m_128471_("BroodReleased");
        if(tag.m_128441_("Health")) m_21153_(tag.m_128457_("Health"));
    }

    @Override public SpiderOrderMode getOrderMode() { return core.mode(); }
    /**
     * Every order setter that starts a new order clears rallying, so any new order ends a rally.
     */
    @Override public void setOrderMode(SpiderOrderMode mode) { rallying=false; core.setMode(mode); }
    @Override @Nullable public BlockPos getOrderAnchor() { return core.anchor(); }
    public void setOrderAnchor(@Nullable BlockPos anchor) { core.setAnchor(anchor); }
    @Override @Nullable public LivingEntity getForcedTarget() { return core.forcedTarget(); }
    @Override public void setForcedTarget(@Nullable LivingEntity target) { rallying=false; core.setForcedTarget(target); }
    @Override public void setMoveTo(BlockPos point, int commandId) { rallying=false; core.setMoveTo(point, commandId); }
    /**
     * Any temporary command in the core counts as moving to a post, and that is what suppresses
     * combat in isCombatSuppressed.
     */
    @Override public boolean isMovingToPost() { return core.hasTemporaryCommand(); }
    @Override public void finishMoveToPost() { core.finishErrand(); }
    @Override public void holdAt(BlockPos point) { rallying=false; core.holdAt(point); }
    @Override public void freeAttackHere() { rallying=false; core.freeAttackHere(); }
    @Override public boolean leaveFreeAttack() { return core.leaveFreeAttack(); }
    @Override public void clearTemporaryCommand() { core.clearTemporaryCommand(); }
    @Override public SpiderOrderMode cycleOrder() { return core.cycleOrder(); }
}
