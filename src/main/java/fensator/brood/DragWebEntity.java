/*
 * A silk tether projectile that flies from a spider to one living target and then drags that
 * target against the spider's side. After launch sets the owner, target UUID, synced ids, position
 * and velocity, each server tick rechecks the spider and target, homes the web until it touches
 * the target's box, then attaches and pulls. Every stop condition, whether success, timeout,
 * stall, block hit, distance or armor, goes through finish. finish settles the target's velocity,
 * tells the spider to drop its tether record and discards the web. Clients only read the synced
 * spider and target ids and the attached flag.
 */
package fensator.brood;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.network.NetworkHooks;

import fensator.beast.QueenBeastPhysics;
import fensator.entity.ChadSteveEntity;

/**
 * A temporary silk safety rope. It is not an arrow and cannot kill anything. Once it attaches,
 * the target is reeled against its spider's hitbox, collides normally, and the tether is
 * gone.
 */
public class DragWebEntity extends Projectile {
    /**
     * Launch speed in blocks per tick; it also caps the homing speed while the web is in flight.
     */
    public static final double SPEED = 3.2;
    /**
     * Entity ids synced so the client can resolve the spider and target; -1 until launch sets
     * them.
     */
    private static final EntityDataAccessor<Integer> SPIDER =
            SynchedEntityData.m_135353_(DragWebEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> TARGET =
            SynchedEntityData.m_135353_(DragWebEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Synced flag that switches the tick from homing flight to pulling.
     */
    private static final EntityDataAccessor<Boolean> ATTACHED =
            SynchedEntityData.m_135353_(DragWebEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Server-side target identity, looked up by UUID in preference to the synced id; it stays null
     * until launch.
     */
    private UUID targetUuid;
    /**
     * Counts attached ticks; the pull is abandoned after 200 of them, 10 seconds at 20 ticks per
     * second.
     */
    private int pullTicks;
    /**
     * Consecutive attached ticks without real progress toward the destination; more than 30 ends
     * the pull.
     */
    private int stalled;
    /**
     * Closest pull distance seen so far; starting at the largest double makes the first measured
     * distance count as progress.
     */
    private double bestDistance = Double.MAX_VALUE;

    public DragWebEntity(EntityType<? extends DragWebEntity> type, Level level) {
        super(type, level);
        // Gravity is turned off, so the web follows only the velocity set by launch and by the
        // homing step.
        m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(SPIDER, -1);
        f_19804_.m_135372_(TARGET, -1);
        f_19804_.m_135372_(ATTACHED, false);
    }

    /**
     * Must be called before the web is added to the level, otherwise the tick finds no spider or
     * target and finishes it at once.
     */
    public void launch(HeiChuixiangEntity spider, LivingEntity target) {
        m_5602_(spider);
        targetUuid = target.m_20148_();
        f_19804_.m_135381_(SPIDER, spider.m_19879_());
        f_19804_.m_135381_(TARGET, target.m_19879_());
        m_146884_(spider.silkOrigin(1F));
        // Aims at the centre of the target's bounding box from the spider's silk origin, at full
        // SPEED.
        m_20256_(target.m_20191_().m_82399_().m_82546_(m_20182_())
                .m_82541_().m_82490_(SPEED));
    }

    @Nullable
    public HeiChuixiangEntity spider() {
        // The owner reference exists only on the server, so the client resolves the spider through
        // the synced id instead.
        Entity entity = m_9236_().f_46443_
                ? m_9236_().m_6815_(f_19804_.m_135370_(SPIDER))
                : m_19749_();
        return entity instanceof HeiChuixiangEntity spider ? spider : null;
    }

    @Nullable
    public LivingEntity dragTarget() {
        // If the UUID is absent, for example on a client, this falls back to the synced entity id.
        Entity entity = m_9236_() instanceof ServerLevel server && targetUuid != null
                ? server.m_8791_(targetUuid)
                : m_9236_().m_6815_(f_19804_.m_135370_(TARGET));
        return entity instanceof LivingEntity living ? living : null;
    }

    public boolean attached() {
        return f_19804_.m_135370_(ATTACHED);
    }

    /**
     * Targets that pass this test are never attached or pulled, and finish leaves their velocity
     * untouched.
     */
    public static boolean absoluteArmor(LivingEntity target) {
        return target instanceof ChadSteveEntity
                || QueenBeastPhysics.blocksExternalImpulse(target);
    }

    /**
     * Safe to call more than once per tick path, because it only reads state before discarding the
     * web.
     */
    public void finish() {
        LivingEntity target = dragTarget();
        if (attached() && target != null && !absoluteArmor(target)) {
            // Drops horizontal momentum and any upward speed so the target does not keep flying
            // after release; falling speed is kept.
            target.m_20334_(0, Math.min(0, target.m_20184_().f_82480_), 0);
            target.f_19864_ = true;
        }
        HeiChuixiangEntity spider = spider();
        // Clears the spider's record by this web's UUID, so the spider can start a new tether.
        if (spider != null) spider.clearDragTether(m_20148_());
        m_146870_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Clients only render; all flight, attachment and pulling run on the server.
        if (m_9236_().f_46443_) return;
        HeiChuixiangEntity spider = spider();
        LivingEntity target = dragTarget();
        // One tether per spider: a web that is no longer the spider's current tether ends itself.
        // The range check compares squared distance, 6400, to avoid a square root.
        if (spider == null || !spider.m_6084_() || spider.m_213877_()
                || spider.dragTether() != this
                || !SpiderMinionTargeting.isAttackable(spider, target)
                || m_20280_(spider) > 80.0 * 80.0) {
            finish();
            return;
        }

        if (!attached()) {
            // An unattached web that has not reached its target within 60 ticks is removed.
            if (f_19797_ > 60) {
                finish();
                return;
            }
            Vec3 aim = target.m_20191_().m_82399_();
            // The speed is clamped to the remaining distance, so a web 1.5 blocks from the aim
            // point moves 1.5 and does not overshoot.
            m_20256_(aim.m_82546_(m_20182_()).m_82541_()
                    .m_82490_(Math.min(SPEED, m_20182_().m_82554_(aim))));
            // Only the target itself, or a part entity whose parent is the target, counts as an
            // entity hit; other entities in the path are ignored.
            HitResult hitResult = ProjectileUtil.m_278158_(this,
                    entity -> entity == target || entity instanceof PartEntity<?> part
                            && part.getParent() == target);
            if (hitResult.m_6662_() == HitResult.Type.BLOCK) {
                // No chain punches through the world.
                finish();
                return;
            }
            // Also treated as a hit when the web's position already lies within the target's box
            // grown by 0.1, which covers a web sitting inside or next to it.
            boolean connected = hitResult instanceof EntityHitResult
                    || target.m_20191_().m_82400_(0.1).m_82390_(m_20182_());
            if (!connected) {
                // The web is moved by hand along its velocity for this tick.
                m_146884_(m_20182_().m_82549_(m_20184_()));
                return;
            }
            if (absoluteArmor(target)) {
                finish();
                return;
            }
            // On attachment the web stops moving and the target is taken off any mount, so the
            // pull acts on the target's own body.
            f_19804_.m_135381_(ATTACHED, true);
            m_20256_(Vec3.f_82478_);
            target.m_8127_();
        }

        // This runs on every attached tick, including the tick of attachment, so a target that
        // gains armor mid-pull is released.
        if (absoluteArmor(target) || ++pullTicks > 20 * 10) {
            finish();
            return;
        }
        Vec3 center = target.m_20191_().m_82399_();
        // Clips the segment from the silk origin to the target's centre against its box to find
        // the entry point; if the origin is inside the box there is no hit and the centre is used.
        Vec3 surface = target.m_20191_().m_82371_(spider.silkOrigin(1F), center).orElse(center);
        // Places the web 0.06 blocks out from that surface point toward the spider, so it appears
        // to hang on the target's side.
        m_146884_(surface.m_82549_(spider.silkOrigin(1F).m_82546_(center).m_82541_().m_82490_(0.06)));
        Vec3 facing = new Vec3(target.m_20185_() - spider.m_20185_(), 0,
                target.m_20189_() - spider.m_20189_());
        // When the spider and target are nearly stacked, with squared horizontal length under
        // 0.001, the spider's head yaw supplies the direction.
        facing = facing.m_82556_() < 1.0E-3
                ? Vec3.m_82498_(0, spider.m_6080_())
                : facing.m_82541_();
        double horizontalReach = (spider.m_20205_() + target.m_20205_()) * 0.5;
        // Dividing by the larger axis component stretches diagonal reach so square boxes meet.
        // Example: widths 1.4 and 0.6 give 1.0; a diagonal facing of (0.707, 0.707) gives 1/0.707
        // + 0.35 ≈ 1.76.
        double verticalReach = horizontalReach / Math.max(Math.abs(facing.f_82479_),
                Math.abs(facing.f_82481_)) + 0.35;
        Vec3 destination = spider.m_20182_().m_82549_(facing.m_82490_(verticalReach));
        Vec3 delta = destination.m_82546_(target.m_20182_());
        double distance = delta.m_82553_();
        // Within 0.45 blocks of the destination the target is stopped dead and the pull ends
        // successfully.
        if (distance < 0.45) {
            target.m_20256_(Vec3.f_82478_);
            target.f_19864_ = true;
            finish();
            return;
        }
        // Progress must beat the best distance by more than 0.08 blocks; smaller gains, such as
        // jitter against a wall, count toward the stall limit.
        if (distance < bestDistance - 0.08) {
            bestDistance = distance;
            stalled = 0;
        } else if (++stalled > 30) {
            finish();
            return;
        }
        // While hanging on the rope, a mob's own pathing is stopped; the rope is authoritative.
        if (target instanceof Mob mob) {
            mob.m_21573_().m_26573_();
        }
        // Speed scales with distance and is clamped: 10 blocks gives 1.2, 20 gives 1.8, and 2
        // gives 0.45, which then cannot exceed the distance itself.
        double speed = Math.min(1.8, Math.max(0.45, distance * 0.12));
        Vec3 velocity = delta.m_82541_().m_82490_(Math.min(speed, distance));
        // A grounded target more than a block away gets at least 0.24 upward speed, so it lifts
        // off instead of scraping along the ground.
        if (target.m_20096_() && distance > 1.0) {
            velocity = new Vec3(velocity.f_82479_, Math.max(0.24, velocity.f_82480_), velocity.f_82481_);
        }
        // Players receive the velocity and are moved by their own client, while other entities are
        // moved here on the server.
        if (target instanceof Player player) {
            player.m_20256_(velocity);
        } else {
            target.m_6478_(MoverType.SELF, velocity);
            // After moving, a non-player keeps no leftover horizontal momentum, so the motion
            // comes only from this tick's pull.
            target.m_20334_(0, Math.min(0, target.m_20184_().f_82480_), 0);
        }
        target.f_19864_ = true;
        target.f_19812_ = true;
        // Resetting fall distance each tick keeps the drag from building up fall damage.
        target.f_19789_ = 0;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
