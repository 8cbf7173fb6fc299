/*
 * Queen-owned skeleton minion that keeps its order state in a shared RtsUnitCore and its kill
 * experience and rank in an RtsVeterancy. The owner UUID and rank ordinal are also mirrored into
 * synced entity data, and the getters read that synced copy. Each server tick runs veterancy and
 * rank sync, drops dead targets, and checks the contract deadline before regeneration and helmet
 * sparks. Kills feed addKillExperience, which promotes when veterancy reports true. Saving writes
 * the owner, core, veterancy, deadline and squad; loading restores them, reapplies veterancy and
 * resyncs the rank.
 */
package fensator.contract;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

import fensator.ability.PurgatoryFlame;
import fensator.brood.CommandableMinion;
import fensator.brood.MinionKillCredit;
import fensator.brood.SpiderArrow;
import fensator.brood.SpiderOrderMode;
import fensator.brood.SpiderRank;
import fensator.brood.SpiderVeterancyData;
import fensator.brood.goal.SpiderFollowOwnerGoal;
import fensator.brood.rts.RtsGoals;
import fensator.brood.rts.RtsUnitCore;
import fensator.brood.rts.RtsVeterancy;
import fensator.faction.QueenOwnedEntity;
import fensator.faction.QueenOwnerProtection;
import fensator.loadout.HumanLoadout;
import fensator.loadout.HumanLoadoutManager;
import fensator.loadout.HumanTier;

/**
 * Queen-owned skeleton that takes the same orders as the brood, shares its order core and earns veterancy.
 */
public class ContractSkeletonEntity extends Skeleton implements QueenOwnedEntity, CommandableMinion {

    /**
     * Sparks fire on ticks whose tick count is a multiple of 12, and only while a helmet is worn.
     */
    private static final int SPARK_INTERVAL_TICKS = 12;

    /**
     * Synced copy of the owner. An empty Optional means no owner, and getQueenOwnerUUID then falls
     * back to ownerUuid.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER =
            SynchedEntityData.m_135353_(ContractSkeletonEntity.class, EntityDataSerializers.f_135041_);
    /**
     * Rank stored as a SpiderRank ordinal and decoded with SpiderRank.byId. syncRankData keeps it
     * equal to the veterancy's rank.
     */
    private static final EntityDataAccessor<Integer> DATA_RANK =
            SynchedEntityData.m_135353_(ContractSkeletonEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Set together with DATA_OWNER by setQueenOwner, which loading also goes through.
     */
    @Nullable private UUID ownerUuid;
    /**
     * Holds all order state: mode, anchor, forced target and temporary commands. The
     * CommandableMinion methods below only delegate to it, and it saves and loads its own tag
     * keys.
     */
    private final RtsUnitCore core = new RtsUnitCore(this);
    /**
     * Source of truth for kill experience and rank; DATA_RANK only mirrors it.
     */
    private final RtsVeterancy veterancy = new RtsVeterancy();

    /** World time (ticks) at which the contract runs out; 0 means no deadline. */
    private long expiresAt;
    /**
     * Squad id, with 0 meaning no squad; it is only written to NBT when nonzero.
     */
    private long squadId;

    public ContractSkeletonEntity(EntityType<? extends ContractSkeletonEntity> type, Level level) {
        super(type, level);
        this.m_21530_();
    }

    @Override
    public int m_213860_() {
        return 0;
    }

    public boolean m_6149_() {
        return false;
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;                          // no despawn
    }

    @Override
    protected boolean m_8028_() {
        return false;                          // not removed in peaceful
    }

    @Override
    protected void m_8097_() {
        // super runs first so the parent's synced fields exist before DATA_OWNER starts empty and
        // DATA_RANK starts at SpiderRank.DEFAULT.
        super.m_8097_();
        this.m_20088_().m_135372_(DATA_OWNER, Optional.empty());
        this.m_20088_().m_135372_(DATA_RANK, SpiderRank.DEFAULT.ordinal());
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // Installs the shared RTS goal set, passing this skeleton for both the mob and the minion
        // arguments.
        RtsGoals.install(this, this, 1.0D);
    }

    // --- QueenOwnedEntity -------------------------------------------------

    @Override
    public @Nullable UUID getQueenOwnerUUID() {
        // The synced value wins; ownerUuid is only consulted when DATA_OWNER is empty.
        return this.m_20088_().m_135370_(DATA_OWNER).orElse(ownerUuid);
    }

    public void setQueenOwner(@Nullable UUID owner) {
        this.ownerUuid = owner;
        Optional<UUID> synced = Optional.ofNullable(owner);
        // Writes to the synced data only on change, so repeated calls with the same owner do not
        // rewrite an identical value.
        if (!this.m_20088_().m_135370_(DATA_OWNER).equals(synced)) {
            this.m_20088_().m_135381_(DATA_OWNER, synced);
        }
    }

    @Override
    public boolean isOwnedBy(@Nullable Player player) {
        // False for a null player or an unowned skeleton; otherwise the owner UUID is compared
        // with the player's UUID.
        return player != null && this.getQueenOwnerUUID() != null
                && this.getQueenOwnerUUID().equals(player.m_20148_());
    }

    /** Skeletons can't be picked up. */
    @Override
    public boolean isCarryable() {
        return false;
    }

    // --- Contract deadline ------------------------------------------------

    /** The world time (ticks) at which this contract burns out, and the squad it was summoned with. */
    public void setContractDeadline(long expiresAt, long squadId) {
        this.expiresAt = expiresAt;
        this.squadId = squadId;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    /** 0 when not part of a summoned squad. */
    public long getSquadId() {
        return squadId;
    }

    /** Particles and sound on expiry, then the skeleton is removed. */
    private void expireContract() {
        // Particles and sound are only produced on a server level, but the removal below runs on
        // either side.
        if (this.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123745_, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.6,
                    this.m_20189_(), 24, 0.35, 0.55, 0.35, 0.02);
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12404_, SoundSource.NEUTRAL, 0.7f, 1.3f);
        }
        this.m_146870_();
    }

    // --- CommandableMinion — delegating to the shared core (same as Brood) ------------

    @Override public SpiderOrderMode getOrderMode() {
        return core.mode();
    }

    @Override public void setOrderMode(SpiderOrderMode mode) {
        core.setMode(mode);
    }

    @Override public @Nullable BlockPos getOrderAnchor() {
        return core.anchor();
    }

    public void setOrderAnchor(@Nullable BlockPos anchor) {
        core.setAnchor(anchor);
    }

    @Override public @Nullable LivingEntity getForcedTarget() {
        return core.forcedTarget();
    }

    @Override public void setForcedTarget(@Nullable LivingEntity target) {
        core.setForcedTarget(target);
    }

    @Override
    public void setMoveTo(BlockPos point, int commandId) {
        core.setMoveTo(point, commandId);
    }

    @Override
    public boolean isMovingToPost() {
        return core.hasTemporaryCommand();
    }

    @Override
    public void finishMoveToPost() {
        core.finishErrand();
    }

    @Override
    public void holdAt(BlockPos point) {
        core.holdAt(point);
    }

    @Override
    public void freeAttackHere() {
        core.freeAttackHere();
    }

    @Override
    public boolean leaveFreeAttack() {
        return core.leaveFreeAttack();
    }

    @Override
    public void clearTemporaryCommand() {
        core.clearTemporaryCommand();
    }

    @Override public SpiderOrderMode cycleOrder() {
        return core.cycleOrder();
    }

    /** Recall onto the queen: follow mode, cancel the errand, drop the target, teleport near her. */
    public void rally() {
        // The order is reset before the queen lookup, so even the early return leaves the skeleton
        // in follow mode with no errand and no target.
        this.setOrderMode(SpiderOrderMode.FOLLOW);
        this.clearTemporaryCommand();
        this.setAttackTarget(null);
        Player queen = this.getOwnerPlayer();
        if (queen == null || !(this.m_9236_() instanceof ServerLevel level)) return;
        // Up to 10 tries; the loop stops at the first spot that is non-null and accepted by the
        // teleport call. If all ten fail, the skeleton stays where it is, still following.
        for (int attempt = 0; attempt < 10; attempt++) {
            BlockPos spot = SpiderFollowOwnerGoal.findSafeSpot(level, queen.m_20183_());
            // The teleport aims at the block centre, x + 0.5 and z + 0.5, standing on the spot's
            // y.
            if (spot != null && this.m_20984_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5, true)) {
                this.m_21573_().m_26573_();
                return;
            }
        }
    }

    @Override
    public void m_6710_(@Nullable LivingEntity target) {
        // Clearing with null always goes through. A real target is only passed to super when
        // QueenOwnerProtection allows it; otherwise the call is ignored and the current target
        // stays.
        if (target == null || QueenOwnerProtection.mayAttack(this, target)) {
            super.m_6710_(target);
        }
    }

    // --- gear: base spawn loadout, then the queen's expertise ------------

    /** The four armor slots filled from the rolled loadout. */
    private static final EquipmentSlot[] GEAR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    /** After the vanilla spawn setup, gear is rolled from a low-tier human loadout. */
    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // The vanilla setup runs first, and the rolled loadout is then applied over what it
        // equipped.
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, data, tag);
        equipLikeALowReadinessHuman();
        return result;
    }
    
    private void equipLikeALowReadinessHuman() {
        // LOW tier roll, using this mob's own random source.
        HumanLoadout loadout = HumanLoadoutManager.roll(HumanTier.LOW, this.m_217043_());

        for (EquipmentSlot slot : GEAR_SLOTS) {
            ItemStack piece = loadout.armor().get(slot);
            // Null or empty armor pieces are skipped, so that slot keeps whatever the vanilla
            // setup put there.
            if (piece != null && !piece.m_41619_()) {
                this.m_8061_(slot, piece);
            }
        }
        
        // A bow is preferred, and the melee weapon is used only when the bow stack is empty. For
        // example, an empty bow with a sword gives the sword, and when both are empty the main
        // hand gets ItemStack.f_41583_.
        ItemStack weapon = loadout.bow().m_41619_() ? loadout.meleeWeapon() : loadout.bow();
        this.m_8061_(EquipmentSlot.MAINHAND, weapon.m_41619_() ? ItemStack.f_41583_ : weapon);

        // Every EquipmentSlot gets 0.0, hands included, not only the four armor slots.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            this.m_21409_(slot, 0.0f);
        }
    }

    /** Main-hand weapon for the iron loadout. */
    public enum Weapon { SWORD, AXE, BOW }

    /** Picks a weapon uniformly from the given random source. */
    public static Weapon randomWeapon(net.minecraft.util.RandomSource random) {
        // Uniform pick: the array length (3) is passed to the random source, and the result
        // indexes SWORD, AXE or BOW.
        Weapon[] all = Weapon.values();
        return all[random.m_188503_(all.length)];
    }

    /**
     * Overwrites all four armor slots and the main hand unconditionally, so it replaces a loadout
     * rolled at spawn. The spawn egg calls it right after hatching.
     */
    public void equipIronLoadout(Weapon weapon) {
        this.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42468_));
        this.m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42469_));
        this.m_8061_(EquipmentSlot.LEGS, new ItemStack(Items.f_42470_));
        this.m_8061_(EquipmentSlot.FEET, new ItemStack(Items.f_42471_));
        // An exhaustive switch over Weapon with no default, so a new constant won't compile until
        // it gets a case here.
        ItemStack main = switch (weapon) {
            case SWORD -> new ItemStack(Items.f_42383_);
            case AXE -> new ItemStack(Items.f_42386_);
            case BOW -> new ItemStack(Items.f_42411_);
        };
        this.m_8061_(EquipmentSlot.MAINHAND, main);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            this.m_21409_(slot, 0.0f);   // gear is never dropped
        }
    }

    /** Any helmet keeps it from burning in sunlight. */
    @Override
    protected boolean m_21527_() {
        // Any non-empty head slot returns false before super is asked; with an empty head slot the
        // vanilla rule decides.
        if (!this.m_6844_(EquipmentSlot.HEAD).m_41619_()) return false;
        return super.m_21527_();
    }

    // --- purgatory flame ---------------------------------------------------

    @Override
    public void m_6667_(DamageSource source) {
        // Server only: the burst uses the current position and the owner player, which may be
        // null, and happens before super's death handling.
        if (!this.m_9236_().m_5776_() && this.m_9236_() instanceof ServerLevel level) {
            PurgatoryFlame.explode(level, this.m_20182_(), this.getOwnerPlayer());
        }
        super.m_6667_(source);
    }

    /** Server-side upkeep: veterancy, target cleanup, contract expiry, rank regeneration and helmet sparks. */
    @Override
    public void m_8107_() {
        super.m_8107_();
        // Everything below runs only on the server.
        if (this.m_9236_().m_5776_()) return;
        // veterancy.tick runs first, then syncRankData pushes any rank change into DATA_RANK so
        // that getRank below reads the current rank.
        veterancy.tick(this);
        syncRankData();

        if (this.m_5448_() != null && !this.m_5448_().m_6084_()) {
            this.m_6710_(null);        // a dead target isn't worth the aggro slot
        }
        if (this.m_5448_() == null && this.m_6117_()) {
            this.m_5810_();            // an idle unit doesn't hold a half-charged shot
        }

        // An expiresAt of 0 disables the deadline. For example, with expiresAt 24000 the skeleton
        // expires on the first tick where world time is 24000 or later, and the return skips
        // regeneration and sparks for that tick.
        if (expiresAt > 0L && this.m_9236_().m_46467_() >= expiresAt) {
            expireContract();
            return;
        }

        // Ranks with regeneration heal 1.0 on every 20th tick, and only while m_6084_ holds.
        if (this.getRank().hasRegeneration() && this.m_6084_() && this.f_19797_ % 20 == 0) {
            this.m_5634_(1.0f);
        }

        // Sparks need both the 12-tick cadence and a non-empty head slot. They appear at 0.85 of
        // the entity's height.
        if (this.f_19797_ % SPARK_INTERVAL_TICKS == 0 && !this.m_6844_(EquipmentSlot.HEAD).m_41619_()) {
            if (this.m_9236_() instanceof ServerLevel level) {
                Vec3 ward = this.m_20182_().m_82520_(0, this.m_20206_() * 0.85, 0);
                level.m_8767_(ParticleTypes.f_123745_, ward.f_82479_, ward.f_82480_, ward.f_82481_,
                        2, 0.18, 0.12, 0.18, 0.005);
            }
        }
    }

    // --- nbt ----------------------------------------------------------------

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The owner is only written when present; on load a missing ContractOwner tag becomes no
        // owner.
        if (this.getQueenOwnerUUID() != null) {
            tag.m_128362_("ContractOwner", this.getQueenOwnerUUID());
        }
        // core and veterancy write their own keys into the same tag, which load hands back to them
        // in the same way.
        core.save(tag);
        veterancy.save(tag);
        // Zero values are not written, since 0 already means no deadline and no squad.
        if (expiresAt > 0L) tag.m_128356_("ContractExpiresAt", expiresAt);
        if (squadId != 0L) tag.m_128356_("ContractSquad", squadId);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Goes through setQueenOwner so that both the field and DATA_OWNER are restored.
        this.setQueenOwner(tag.m_128403_("ContractOwner") ? tag.m_128342_("ContractOwner") : null);
        core.load(tag);
        veterancy.load(tag);
        // apply puts the loaded rank's stats into effect, and syncRankData then brings DATA_RANK
        // in line without waiting for the next tick.
        veterancy.apply(this);
        syncRankData();
        expiresAt = tag.m_128454_("ContractExpiresAt");
        squadId = tag.m_128454_("ContractSquad");
    }

    // --- ranged attack -------------------------------------------------------

    /** Vanilla pickup rules, minus one excluded item. */
    @Override
    public boolean m_7252_(ItemStack stack) {
        // Vanilla rules still apply, and Items.f_42436_ is additionally always refused.
        return super.m_7252_(stack) && !stack.m_150930_(Items.f_42436_);
    }

    /** Fires a SpiderArrow that can't be picked up. */
    @Override
    public void m_6504_(LivingEntity target, float power) {
        // The arrow is created with this skeleton as its shooter, and pickup is disallowed so it
        // can't be collected.
        SpiderArrow arrow = new SpiderArrow(this.m_9236_(), this);
        arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
        arrow.m_36745_(this, power);

        // dx and dz are measured from the skeleton, but dy is measured from the arrow's own
        // starting height.
        Vec3 aim = aimPoint(target);
        double dx = aim.f_82479_ - this.m_20185_();
        double dy = aim.f_82480_ - arrow.m_20186_();
        double dz = aim.f_82481_ - this.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Adds 20% of the horizontal distance to dy to arc the shot. For example, a target 10
        // blocks away with dy 0 is aimed 2 blocks higher. The speed is 1.6 and the spread comes
        // from arrowInaccuracy.
        arrow.m_6686_(dx, dy + horizontal * 0.2, dz, 1.6F, arrowInaccuracy());

        this.m_5496_(SoundEvents.f_12382_, 1.0F, 1.0F / (this.m_217043_().m_188501_() * 0.4F + 0.9F));
        this.m_9236_().m_7967_(arrow);
    }

    /** Where an arrow should be pointed.  Centre mass by default; gap-seekers override. */
    protected Vec3 aimPoint(LivingEntity target) {
        return new Vec3(target.m_20185_(), target.m_20227_(0.5), target.m_20189_());
    }

    /** Aim tightens with the world's difficulty. */
    protected float arrowInaccuracy() {
        // Subtracts 4 per difficulty step: an m_19028_ value of 0 gives 14, 1 gives 10, and 3
        // gives 2.
        return 14 - this.m_9236_().m_46791_().m_19028_() * 4;
    }

    /** Who is answerable for this death, if a contract skeleton struck the killing blow. */
    public static @Nullable ContractSkeletonEntity killerOf(DamageSource source) {
        // Null when MinionKillCredit names no killer or the killer is some other kind of entity.
        return MinionKillCredit.killerOf(source) instanceof ContractSkeletonEntity contract ? contract : null;
    }

    // --- veterancy -------------------------------------------------------

    @Override
    public SpiderRank getRank() {
        // Read from the synced ordinal, so it works on both sides.
        return SpiderRank.byId(this.m_20088_().m_135370_(DATA_RANK));
    }

    /** Current rank's base HP before any accumulated kill-XP HP bonus. */
    public int getBaseHealth() {
        return veterancy.baseHealth(this);
    }

    /** XP this skeleton has earned from kills so far. */
    public int getKillExperience() {
        return veterancy.killExperience();
    }

    public void addKillExperience(int amount) {
        // Ignored on the client, for amounts of 0 or less, and whenever addExperience returns
        // false. promote runs only when it returns true.
        if (this.m_9236_().m_5776_() || amount <= 0 || !veterancy.addExperience(amount)) return;
        promote();
    }

    private void promote() {
        // Skipped when m_21224_ or f_20890_ holds, so a dying skeleton gets no stats, heal or
        // effects.
        if (this.m_21224_() || this.f_20890_) return;

        // The rank is synced and veterancy applied before health is set from m_21233_, so that
        // value already reflects the new rank.
        syncRankData();
        veterancy.apply(this);
        this.m_21153_(this.m_21233_());
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12423_, SoundSource.NEUTRAL, 0.9f, 1.4f);

        if (this.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123745_, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.7,
                    this.m_20189_(), 12, 0.4, 0.5, 0.4, 0.02);
        }
    }

    private void syncRankData() {
        // Only writes when the ordinal differs, so the per-tick call does not rewrite an unchanged
        // value.
        int rankId = veterancy.rank().ordinal();
        if (this.m_20088_().m_135370_(DATA_RANK) != rankId) {
            this.m_20088_().m_135381_(DATA_RANK, rankId);
        }
    }

    public static int experienceFrom(LivingEntity victim) {
        // Uses the same SpiderVeterancyData valuation as the spiders, so both award experience for
        // a victim the same way.
        return SpiderVeterancyData.experienceFrom(victim);
    }
}
