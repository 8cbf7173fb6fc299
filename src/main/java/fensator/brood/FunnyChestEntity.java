/*
 * Runs a timed hatching chest owned by a queen. On the server each living tick advances a synced
 * age, plays a sound when the lid starts opening, hatches at age 40 and discards the chest at 80.
 * initialize copies owner, mother, rank and the mother's live target from the spawning minion, and
 * hatch later resolves those UUIDs in the level and passes them to BroodOffspring.spawn. The
 * hatched flag stops a second brood whether hatching is reached by age or by death, and all of
 * this state is saved to and restored from NBT so a reloaded chest resumes its countdown.
 */
package fensator.brood;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

import fensator.faction.QueenOwnedEntity;

/**
 * A chest left by a spider minion. It opens after a short time, hatches a brood
 * of offspring for the mother's queen and then disappears.
 */
public class FunnyChestEntity extends PathfinderMob implements QueenOwnedEntity {
   /**
    * Age is synced data so clients can animate the lid through lidOpenness while only the server
    * increments it.
    */
   private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.m_135353_(FunnyChestEntity.class,
         EntityDataSerializers.f_135028_);
   private UUID owner;
   private UUID mother;
   private UUID target;
   private SpiderRank rank = SpiderRank.NORMAL;
   private boolean hatched;

   public FunnyChestEntity(final EntityType<? extends FunnyChestEntity> type, final Level level) {
      super(type, level);
      // Marks the chest persistent so it is not despawned before the timer finishes.
      this.m_21530_();
   }

   public static AttributeSupplier.Builder createAttributes() {
      // 15 health, zero movement speed so it stays put, and knockback resistance of 1.
      return Mob.m_21552_().m_22268_(Attributes.f_22276_, 15.0D)
            .m_22268_(Attributes.f_22279_, 0.0D)
            .m_22268_(Attributes.f_22278_, 1.0D);
   }

   /**
    * No goals are registered, so the chest never acts on its own.
    */
   @Override
   protected void m_8099_() {}

   @Override
   protected void m_8097_() {
      super.m_8097_();
      this.f_19804_.m_135372_(AGE, 0);
   }

   public void initialize(final SpiderMinionEntity parent) {
      this.owner = parent.getQueenOwnerUUID();
      this.mother = parent.m_20148_();
      this.rank = parent.getRank();
      final LivingEntity victim = parent.m_5448_();
      // Only a living target is remembered; a dead or absent one stores null and the brood later
      // hatches without a victim.
      this.target = victim == null || !victim.m_6084_() ? null : victim.m_20148_();
   }

   @Override
   public @Nullable UUID getQueenOwnerUUID() {
      return this.owner;
   }

   public int age() {
      return this.f_19804_.m_135370_(AGE);
   }

   public boolean hasHatched() {
      return this.hatched;
   }

   /**
    * Closed below age 20 and fully open from 30: at age 25 with partialTick 0 the value is (25 -
    * 20) / 10 = 0.5, clamped to the range 0 to 1.
    */
   public float lidOpenness(final float partialTick) {
      return Mth.m_14036_((this.age() + partialTick - 20.0F) / 10.0F, 0.0F, 1.0F);
   }

   @Override
   public void m_8119_() {
      super.m_8119_();
      // Clients and dead chests skip the timer, so age advances only on the server while alive and
      // reaches clients through synced data.
      if (!(this.m_9236_() instanceof ServerLevel) || !this.m_6084_()) return;
      this.f_19804_.m_135381_(AGE, this.age() + 1);
      // Exact equality plays the sound once, on the tick age reaches 20, the same point where
      // lidOpenness starts rising.
      if (this.age() == 20) {
         this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11749_, SoundSource.NEUTRAL, 0.5F, 0.9F);
      }
      // Hatching and removal use separate thresholds, leaving 40 ticks between the brood appearing
      // and the chest being discarded.
      if (this.age() >= 40 && !this.hatched) this.hatch();
      if (this.age() >= 80) this.m_146870_();
   }

   private void hatch() {
      if (this.hatched || !(this.m_9236_() instanceof ServerLevel level)) return;
      this.hatched = true;
      LivingEntity victim = null;
      final Entity parent = this.mother == null ? null : level.m_8791_(this.mother);
      final Entity original = this.target == null ? null : level.m_8791_(this.target);
      // A victim is passed only when the mother still resolves to a living SpiderMatriarch with a
      // live current target and the remembered target is also alive; the victim is the remembered
      // target, not the matriarch's current one, and any other mother gives null.
      if (parent instanceof SpiderMatriarchEntity matriarch
            && matriarch.m_6084_()
            && matriarch.m_5448_() != null
            && matriarch.m_5448_().m_6084_()
            && original instanceof LivingEntity living
            && living.m_6084_()) {
         victim = living;
      }
      // The count is fixed at four, using the stored rank and owner as they are, even when the
      // owner is null.
      BroodOffspring.spawn(level, this.m_20182_(), this.owner, this.rank, 4, victim);
   }

   @Override
   public void m_6667_(final DamageSource source) {
      super.m_6667_(source);
      // Once the death flag is set on the server, a killed chest hatches at once instead of
      // waiting for age 40, and the hatched flag prevents a repeat.
      if (this.f_20890_ && !this.m_9236_().f_46443_) {
         this.hatch();
         this.m_146870_();
      }
   }

   @Override
   public void m_7380_(final CompoundTag tag) {
      super.m_7380_(tag);
      if (this.owner != null) tag.m_128362_("QueenOwner", this.owner);
      if (this.mother != null) tag.m_128362_("Mother", this.mother);
      if (this.target != null) tag.m_128362_("HatchTarget", this.target);
      tag.m_128359_("HatchRank", this.rank.id());
      tag.m_128379_("Hatched", this.hatched);
      // ChestAge restores the synced age on load, so the open sound, hatch and discard thresholds
      // carry on from the saved tick.
      tag.m_128405_("ChestAge", this.age());
   }

   @Override
   public void m_7378_(final CompoundTag tag) {
      super.m_7378_(tag);
      // Missing keys restore null, matching the write side, which omits null UUIDs.
      this.owner = tag.m_128403_("QueenOwner") ? tag.m_128342_("QueenOwner") : null;
      this.mother = tag.m_128403_("Mother") ? tag.m_128342_("Mother") : null;
      this.target = tag.m_128403_("HatchTarget") ? tag.m_128342_("HatchTarget") : null;
      this.rank = SpiderRank.byName(tag.m_128461_("HatchRank"));
      this.hatched = tag.m_128471_("Hatched");
      this.f_19804_.m_135381_(AGE, tag.m_128451_("ChestAge"));
   }
}
