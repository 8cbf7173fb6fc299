/*
 * A spider minion whose ability drags a target with a DragWebEntity tether. The tether is tracked
 * twice: by UUID for lookups in the ServerLevel, and by entity id in synced data for clients;
 * dragTether returns it only while it exists and is alive. While a tether is live, a priority 1
 * goal holds the spider still and turns its head to the dragged target, and each new order (move,
 * forced target, rally or a repeat ability use) first ends the drag through cancelDrag. Each
 * server tick resets both references once the tether is gone.
 */
package fensator.brood;

import java.util.EnumSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import fensator.brood.ability.DragAbility;
import fensator.brood.ability.SpiderAbility;
import fensator.brood.ability.SpiderAbilityContext;

public class HeiChuixiangEntity extends SpiderMinionEntity {
   /**
    * -1 means no tether; any value of 0 or more is taken as the tether's entity id.
    */
   private static final EntityDataAccessor<Integer> TETHER = SynchedEntityData
         .m_135353_(HeiChuixiangEntity.class, EntityDataSerializers.f_135028_);
   private UUID tetherUuid;

   public HeiChuixiangEntity(EntityType<? extends HeiChuixiangEntity> type, Level level) { super(type, level); }

   public static AttributeSupplier.Builder m_33815_() {
      // Base minion stats plus 7 armor and a movement speed of 0.34.
      return createMinionAttributes(50.0D, 10.0D).m_22268_(Attributes.f_22284_, 7.0D)
            .m_22268_(Attributes.f_22279_, 0.34D);
   }

   @Override
   protected void m_8097_() { super.m_8097_(); this.f_19804_.m_135372_(TETHER, -1); }

   @Override
   protected void m_8099_() {
      super.m_8099_();
      // Priority 1 with the MOVE, LOOK and JUMP flags takes those controls from lower-priority
      // goals while the drag lasts.
      this.f_21345_.m_25352_(1, new Goal() {
         { this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP)); }
         // No separate continue check is overridden, so the goal also stops as soon as the tether
         // is gone or combat is suppressed.
         @Override public boolean m_8036_() { return HeiChuixiangEntity.this.hasDragTether() && !HeiChuixiangEntity.this.isCombatSuppressed(); }
         @Override public boolean m_183429_() { return true; }
         @Override public void m_8037_() {
            // Every tick navigation stops and jumping is turned off so the spider stays anchored,
            // then it looks at the dragged target if the hook reports one.
            HeiChuixiangEntity.this.m_21573_().m_26573_(); HeiChuixiangEntity.this.m_6862_(false);
            DragWebEntity hook = HeiChuixiangEntity.this.dragTether();
            LivingEntity target = hook == null ? null : hook.dragTarget();
            if(target != null) HeiChuixiangEntity.this.m_21563_().m_24960_(target, 30.0F, 30.0F);
         }
      });
   }

   @Override public SpiderAbility getAbility() { return DragAbility.INSTANCE; }

   @Override public boolean m_7327_(Entity target) {
      boolean hit = super.m_7327_(target);
      // Only on a successful hit, a living target receives three status effects for 100 ticks at
      // amplifier 0, with this spider as their source.
      if(hit && target instanceof LivingEntity living) for(MobEffect effect : new MobEffect[]{MobEffects.f_19614_, MobEffects.f_19597_, MobEffects.f_19613_})
         living.m_147207_(new MobEffectInstance(effect, 100, 0), this);
      return hit;
   }

   /**
    * Both references are set together so server and client lookups find the same tether.
    */
   public void setDragTether(DragWebEntity tether) { this.tetherUuid = tether.m_20148_(); this.f_19804_.m_135381_(TETHER, tether.m_19879_()); }
   public @Nullable DragWebEntity dragTether() {
      // The server uses the UUID when it has one; clients, or a server without a stored UUID, fall
      // back to the synced entity id.
      Entity found = this.m_9236_() instanceof ServerLevel server && this.tetherUuid != null
            ? server.m_8791_(this.tetherUuid) : this.m_9236_().m_6815_(this.f_19804_.m_135370_(TETHER));
      return found instanceof DragWebEntity hook && hook.m_6084_() ? hook : null;
   }
   public boolean hasDragTether() { return this.dragTether() != null; }
   /**
    * Clears only when the given id matches the current tether, so an older tether ending cannot
    * wipe a newer one.
    */
   public void clearDragTether(UUID id) { if(id.equals(this.tetherUuid)) { this.tetherUuid = null; this.f_19804_.m_135381_(TETHER, -1); } }
   /**
    * The references are not cleared here; the tick check resets them once dragTether stops finding
    * a live tether.
    */
   public void cancelDrag() { DragWebEntity tether = this.dragTether(); if(tether != null) tether.finish(); }
   @Override public boolean tryActivateAbility(SpiderAbilityContext context) {
      // On the server, using the ability while already dragging releases the drag and reports
      // success instead of starting a new one.
      if(!this.m_9236_().f_46443_ && this.hasDragTether()) { this.cancelDrag(); return true; }
      return super.tryActivateAbility(context);
   }
   /**
    * Each new order ends an active drag before the parent class handles it.
    */
   @Override public void setMoveTo(BlockPos pos, int id) { this.cancelDrag(); super.setMoveTo(pos, id); }
   @Override public void setForcedTarget(@Nullable LivingEntity target) { this.cancelDrag(); super.setForcedTarget(target); }
   @Override public void rally() { this.cancelDrag(); super.rally(); }

   /** Point in front of the raised chest where the silk leaves, following head pitch and yaw. */
   public Vec3 silkOrigin(float partialTick) {
      // Position is interpolated between the previous and current tick so the silk follows the
      // spider smoothly between ticks.
      Vec3 base = new Vec3(Mth.m_14139_(partialTick, this.f_19854_, this.m_20185_()), Mth.m_14139_(partialTick, this.f_19855_, this.m_20186_()), Mth.m_14139_(partialTick, this.f_19856_, this.m_20189_()));
      float bodyYaw = Mth.m_14189_(partialTick, this.f_20884_, this.f_20883_);
      Vec3 alongBody = Vec3.m_82498_(0.0F, bodyYaw);
      float yaw = Mth.m_14189_(partialTick, this.f_20886_, this.m_6080_());
      float pitch = Mth.m_14179_(partialTick, this.f_19860_, this.m_146909_());
      // The origin is 1.125 blocks up, 0.375 forward along the interpolated body yaw, then one
      // block along the look direction built from the interpolated head pitch and yaw.
      return base.m_82520_(0.0D, 1.125D, 0.0D).m_82549_(alongBody.m_82490_(0.375D)).m_82549_(Vec3.m_82498_(pitch, yaw).m_82490_(1.0D));
   }

   @Override
   public void m_8119_() {
      super.m_8119_();
      // On the server, a synced id of 0 or more with no live tether means the tether has ended, so
      // both references are reset and clients stop seeing it.
      if(!this.m_9236_().f_46443_ && this.f_19804_.m_135370_(TETHER) >= 0 && this.dragTether() == null) { this.tetherUuid = null; this.f_19804_.m_135381_(TETHER, -1); }
   }
}
