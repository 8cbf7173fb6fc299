/*
 * Runs the knight's thrown head as a projectile that flies along a precomputed arc, lands on a
 * block or latches onto a living victim, and is then consumed or expires. launch seeds the flight
 * from KnightHeadBallistics; m_8119_ advances it each tick and calls land on the first collision,
 * or at the planned tick count when settling is requested. consumeHead and removal clear the
 * StaircaseMarks entry that land added. Mode, victim network id and victim-local offset are synced
 * data so the client can follow the victim itself, while the UUIDs and expiry timers are server
 * fields saved to NBT.
 */
package fensator.knight;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

import fensator.config.HungryCraftConfig;

public final class KnightHeadEntity extends Projectile implements IEntityAdditionalSpawnData {
    /**
     * FLYING through CONSUMED are the values held in the synced MODE slot; LIFETIME is how many
     * game ticks a landed head lasts.
     */
    public static final int FLYING = 0, GROUND = 1, ATTACHED = 2, CONSUMED = 3, LIFETIME = 400;
    private static final EntityDataAccessor<Integer> MODE = SynchedEntityData.m_135353_(KnightHeadEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Network id of the attached victim, -1 when there is none; the client resolves the victim
     * through this, the server through targetId.
     */
    private static final EntityDataAccessor<Integer> TARGET = SynchedEntityData.m_135353_(KnightHeadEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Head position relative to the victim, already rotated into the victim's yaw frame.
     */
    private static final EntityDataAccessor<Vector3f> OFFSET = SynchedEntityData.m_135353_(KnightHeadEntity.class, EntityDataSerializers.f_268676_);
    private UUID playerOwner, knightId, targetId;
    /**
     * Absolute game times: expiresAt is set on landing, and flightDeadline is 200 ticks after
     * launch.
     */
    private long expiresAt, flightDeadline;
    private Vec3 aimPoint, impactPoint;
    /**
     * flightAge counts flying ticks and is compared with plannedTicks, the tick count from the
     * ballistic solution, to decide when a settling head stops at its aim point.
     */
    private int flightAge, plannedTicks;
    private boolean settleAtPoint;
    /**
     * Ticked on the server once the head is no longer flying, saved under "Worm", and cleaned up
     * when the head is discarded or killed.
     */
    private final StaircaseWorm worm = new StaircaseWorm();
    public KnightHeadEntity(EntityType<? extends KnightHeadEntity> type, Level level) { super(type, level); m_20331_(true); }
    @Override protected void m_8097_() { f_19804_.m_135372_(MODE, FLYING); f_19804_.m_135372_(TARGET, -1); f_19804_.m_135372_(OFFSET, new Vector3f()); }
    public int mode() { return f_19804_.m_135370_(MODE); }
    public long expiresAt() { return expiresAt; }
    public UUID playerOwner() { return playerOwner; }
    public UUID markedTarget() { return targetId; }
    public Vec3 impactPoint() { return impactPoint; }
    public void launch(HeadlessKnightEntity knight, Vec3 spawn, Vec3 target) { this.launch(knight, spawn, target, false); }
    /**
     * Must run before the first tick: until it does, flightDeadline is 0, so a flying head is
     * discarded on its first server tick.
     */
    public void launch(HeadlessKnightEntity knight, Vec3 spawn, Vec3 target, boolean settle) {
        m_5602_(knight);
        playerOwner = knight.getQueenOwnerUUID();
        knightId = knight.m_20148_();
        m_146884_(spawn);
        aimPoint = target;
        settleAtPoint = settle;
        flightAge = 0;
        // Bite damage scales with the knight's attack attribute relative to 21; for example, a
        // config value of 8 with attack 10.5 gives 8 × 10.5 / 21 = 4.
        worm.damage = (float) (HungryCraftConfig.STAIRCASE_BITE_DAMAGE.get() * knight.m_21133_(Attributes.f_22281_) / 21.0);
        var flight = KnightHeadBallistics.solve(spawn, target);
        plannedTicks = flight.ticks();
        m_20256_(flight.velocity());
        flightDeadline = m_9236_().m_46467_() + 200L;
    }
    /**
     * Only living entities other than the owning knight can be hit, so the head never collides
     * with the knight that threw it.
     */
    @Override protected boolean m_5603_(Entity entity) { return super.m_5603_(entity) && entity instanceof LivingEntity && entity != m_19749_(); }
    private HitResult collision() {
        // probe runs a millionth of a block past the next position along the motion, so a surface
        // lying exactly at the end of this tick's step still registers.
        Vec3 start = m_20182_(), next = start.m_82549_(m_20184_()), probe = next.m_82549_(m_20184_().m_82541_().m_82490_(1.0E-6));
        var block = m_9236_().m_45547_(new ClipContext(start, probe, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 limit = block.m_6662_() == HitResult.Type.MISS ? probe : block.m_82450_();
        // The entity search stops at the block hit point, or at the probe when nothing blocks, so
        // an entity behind a wall is ignored; when both are hit this tick, the entity wins.
        var entity = ProjectileUtil.m_37287_(this, start, limit, m_20191_().m_82369_(m_20184_()).m_82400_(1.0), this::m_5603_, start.m_82557_(limit) + 1.0E-8);
        return entity != null ? entity : block;
    }
    public void land(Vec3 point, LivingEntity victim) {
        // Server only and only from FLYING, so a second call after landing does nothing.
        if (m_9236_().f_46443_ || mode() != FLYING) return;
        worm.startAt = m_9236_().m_46467_() + 10L;
        impactPoint = point;
        // On a victim, the head is pulled 0.12 back along its motion before the velocity is zeroed
        // on the next line; reversing the two would leave a zero vector to normalise.
        m_146884_(victim != null ? point.m_82546_(m_20184_().m_82541_().m_82490_(.12)) : point);
        m_20256_(Vec3.f_82478_);
        expiresAt = m_9236_().m_46467_() + LIFETIME;
        // A victim that is already dead leaves the head on the ground instead of attached.
        if (victim != null && victim.m_6084_()) {
            targetId = victim.m_20148_();
            f_19804_.m_135381_(TARGET, victim.m_19879_());
            // offset kept in the victim's local frame so the head follows its rotation
            Vec3 offset = m_20182_().m_82546_(victim.m_20182_()).m_82524_(victim.m_146908_() * 0.017453292F);
            f_19804_.m_135381_(OFFSET, new Vector3f((float) offset.f_82479_, (float) offset.f_82480_, (float) offset.f_82481_));
            f_19804_.m_135381_(MODE, ATTACHED);
            // A mark is only added when both the player owner and the knight are known, which
            // holds after launch and after loading a head saved with both.
            if (playerOwner != null && knightId != null) StaircaseMarks.add(victim, new StaircaseMarks.Mark(m_20148_(), playerOwner, knightId, expiresAt));
        } else f_19804_.m_135381_(MODE, GROUND);
    }
    private LivingEntity target() {
        // The client looks the victim up by its synced network id; the server looks it up by UUID,
        // so the link survives the victim being reloaded under a new network id.
        Entity entity = m_9236_().f_46443_ ? m_9236_().m_6815_(f_19804_.m_135370_(TARGET)) : targetId != null && m_9236_() instanceof ServerLevel server ? server.m_8791_(targetId) : null;
        return entity instanceof LivingEntity living ? living : null;
    }
    @Override public void m_8119_() {
        super.m_8119_();
        long time = m_9236_().m_46467_();
        if (m_9236_() instanceof ServerLevel server && mode() != FLYING) {
            LivingEntity tracked = target();
            // An attached head is consumed when its victim is dead, or when the victim can't be
            // found even though the head's own block is loaded, so a victim that is merely in an
            // unloaded chunk doesn't consume it.
            if (mode() == ATTACHED && (tracked != null && !tracked.m_6084_() || tracked == null && server.m_46805_(m_20183_()))) consumeHead();
            worm.tick(server, this, knightId, target());
            // A consumed head stays in the world only until the worm finishes.
            if (mode() == CONSUMED && worm.finished()) { m_146870_(); return; }
        }
        // Expiry applies to every landed mode, including a consumed head whose worm is still
        // running.
        if (!m_9236_().f_46443_ && mode() != FLYING && time >= expiresAt) { m_146870_(); return; }
        if (mode() == FLYING) {
            HitResult hit = collision();
            // Collision is tested before moving, and the client never lands on its own; it waits
            // for MODE to change from the server.
            if (!m_9236_().f_46443_ && hit.m_6662_() != HitResult.Type.MISS) {
                land(hit.m_82450_(), hit instanceof EntityHitResult entity && entity.m_82443_() instanceof LivingEntity living ? living : null);
                // On a block, the head is nudged 0.2 out along the hit face's normal so that it
                // rests outside the block.
                if (hit instanceof BlockHitResult block) m_146884_(m_20182_().m_82549_(Vec3.m_82528_(block.m_82434_().m_122436_()).m_82490_(.2)));
                return;
            }
            m_146884_(m_20182_().m_82549_(m_20184_()));
            // Gravity of 0.04 per tick is applied after the move, matching the per-tick step the
            // collision sweep uses.
            m_20256_(m_20184_().m_82520_(0, -.04, 0));
            flightAge++;
            ProjectileUtil.m_37284_(this, .3F);
            if (settleAtPoint && aimPoint != null && flightAge >= plannedTicks) {
                // The server lands through land so that the mode and expiry are set; the client
                // only snaps to the aim point and stops, leaving the mode to sync.
                if (!m_9236_().f_46443_) land(aimPoint, null); else { m_146884_(aimPoint); m_20256_(Vec3.f_82478_); }
            }
            // A head that never hits anything is discarded when its deadline passes or when it
            // falls 32 blocks below the world's minimum height.
            if (!m_9236_().f_46443_ && (time >= flightDeadline || m_20186_() < m_9236_().m_141937_() - 32)) m_146870_();
        } else if (mode() == ATTACHED) {
            LivingEntity living = target();
            if (living != null && living.m_6084_()) {
                // The synced id isn't saved, so after a load it is -1 until this line rewrites it
                // from the entity found by UUID.
                if (!m_9236_().f_46443_ && f_19804_.m_135370_(TARGET) != living.m_19879_()) f_19804_.m_135381_(TARGET, living.m_19879_());
                var local = f_19804_.m_135370_(OFFSET);
                // The offset was stored rotated by the victim's yaw and is applied rotated by
                // minus the current yaw: with an unchanged yaw the two cancel and the head sits
                // where it landed, and after the victim turns 90° the head swings 90° around it.
                Vec3 world = new Vec3(local.x, local.y, local.z).m_82524_(-living.m_146908_() * 0.017453292F);
                m_146884_(living.m_20182_().m_82549_(world));
                m_146922_(living.m_146908_());
            } else if (!m_9236_().f_46443_ && living != null) consumeHead();
        }
    }
    public void consumeHead() {
        // Safe to call repeatedly: it returns on the client and once the mode is CONSUMED.
        if (m_9236_().f_46443_ || mode() == CONSUMED) return;
        var victim = target();
        if (victim != null) StaircaseMarks.remove(victim, m_20148_());
        targetId = null;
        f_19804_.m_135381_(TARGET, -1);
        f_19804_.m_135381_(MODE, CONSUMED);
        // The head is hidden rather than removed, so the worm can keep ticking until m_8119_ sees
        // it finish or the head expires.
        m_6842_(true);
        worm.cancelBite();
    }
    @Override public void m_142687_(RemovalReason reason) {
        // Marks are only dropped for discard or kill; other removal reasons, such as unloading,
        // keep the victim's mark so that it is still there once the head is reloaded.
        if (!m_9236_().f_46443_ && (reason == RemovalReason.DISCARDED || reason == RemovalReason.KILLED)) {
            var victim = target();
            if (victim != null) StaircaseMarks.remove(victim, m_20148_());
        }
        if (reason == RemovalReason.DISCARDED || reason == RemovalReason.KILLED) worm.cleanup(this);
        super.m_142687_(reason);
    }
    @Override protected void m_7380_(CompoundTag tag) {
        // Only MODE and OFFSET are saved from the synced data; TARGET is rebuilt from the saved
        // UUID while the head is attached.
        super.m_7380_(tag); tag.m_128365_("Worm", worm.save()); tag.m_128405_("Mode", mode()); tag.m_128405_("FlightAge", flightAge); tag.m_128405_("PlannedTicks", plannedTicks); tag.m_128379_("SettleAtPoint", settleAtPoint);
        // The aim point is optional; loading checks for AimX to decide whether to rebuild it.
        if (aimPoint != null) { tag.m_128347_("AimX", aimPoint.f_82479_); tag.m_128347_("AimY", aimPoint.f_82480_); tag.m_128347_("AimZ", aimPoint.f_82481_); }
        tag.m_128356_("ExpiresAt", expiresAt); tag.m_128356_("FlightDeadline", flightDeadline);
        if (playerOwner != null) tag.m_128362_("PlayerOwner", playerOwner);
        if (knightId != null) tag.m_128362_("Knight", knightId);
        if (targetId != null) tag.m_128362_("Target", targetId);
        var local = f_19804_.m_135370_(OFFSET);
        tag.m_128350_("OffsetX", local.x); tag.m_128350_("OffsetY", local.y); tag.m_128350_("OffsetZ", local.z);
    }
    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag); worm.load(tag.m_128469_("Worm")); f_19804_.m_135381_(MODE, tag.m_128451_("Mode")); flightAge = tag.m_128451_("FlightAge"); plannedTicks = tag.m_128451_("PlannedTicks"); settleAtPoint = tag.m_128471_("SettleAtPoint");
        if (tag.m_128441_("AimX")) aimPoint = new Vec3(tag.m_128459_("AimX"), tag.m_128459_("AimY"), tag.m_128459_("AimZ"));
        expiresAt = tag.m_128454_("ExpiresAt"); flightDeadline = tag.m_128454_("FlightDeadline"); playerOwner = tag.m_128403_("PlayerOwner") ? tag.m_128342_("PlayerOwner") : null; knightId = tag.m_128403_("Knight") ? tag.m_128342_("Knight") : null; targetId = tag.m_128403_("Target") ? tag.m_128342_("Target") : null; f_19804_.m_135381_(OFFSET, new Vector3f(tag.m_128457_("OffsetX"), tag.m_128457_("OffsetY"), tag.m_128457_("OffsetZ")));
    }
    /**
     * Sent with the spawn packet so the client can run the same flight steps; the field order must
     * match readSpawnData exactly, and a missing aim point is replaced by the current position so
     * the client always reads three coordinates.
     */
    @Override public void writeSpawnData(FriendlyByteBuf buffer) { Vec3 velocity = m_20184_(); buffer.writeDouble(velocity.f_82479_); buffer.writeDouble(velocity.f_82480_); buffer.writeDouble(velocity.f_82481_); buffer.writeInt(flightAge); buffer.writeInt(plannedTicks); buffer.writeBoolean(settleAtPoint); Vec3 aim = aimPoint == null ? m_20182_() : aimPoint; buffer.writeDouble(aim.f_82479_); buffer.writeDouble(aim.f_82480_); buffer.writeDouble(aim.f_82481_); }
    @Override public void readSpawnData(FriendlyByteBuf buffer) { m_20334_(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()); flightAge = buffer.readInt(); plannedTicks = buffer.readInt(); settleAtPoint = buffer.readBoolean(); aimPoint = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()); }
    /**
     * Uses Forge's spawn packet, which carries the writeSpawnData payload to the client.
     */
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
