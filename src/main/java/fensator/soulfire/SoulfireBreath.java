package fensator.soulfire;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import fensator.FensaTor;
import fensator.compat.iceandfire.IceAndFireSupport;
import fensator.soulfire.burning.SoulfireBurning;

/**
 * The soulfire dragon's breath.
 *
 * How the breath looks is handed to {@link SoulfireBreathVisual}. What stays
 * here is the jet ({@link #jet}) with its reach, and the damage and ignition,
 * which run only on the server against that cone.
 */
public final class SoulfireBreath {

    /** Breath ticks between damage passes. */
    public static final int DAMAGE_INTERVAL = 5;
    /** Breath ticks between breath sounds. */
    public static final int SOUND_INTERVAL = 8;

    // --- Particle knobs ---

    public static final int FLAMES_PER_TICK = 9;
    public static final int SMOKE_PER_TICK = 3;
    public static final double PARTICLE_SPEED = 0.28;

    public static final double DAMAGE_PER_STAGE = 0.5;

    public static final float BASE_DAMAGE = 1.0f;

    public static final int BURN_SECONDS = 5;

    /** The cone's radius at the muzzle and at full range. */
    private static final double CONE_RADIUS_AT_MUZZLE = 0.18;
    private static final double CONE_RADIUS_AT_RANGE = 2.4;
    /** Each stage past the fourth opens the cone a little wider. */
    private static final double CONE_RADIUS_PER_STAGE = 0.12;

    /** Extra margin around the box searched for victims. */
    private static final double HEAD_ROOM = 3.0;
    /**
     * How far the breath's origin is pulled back towards the chest from a
     * block standing between chest and mouth.
     */
    private static final double MUZZLE_CLEARANCE = 0.35;

    /** Logs every accepted breath hit when the system property is set. */
    private static final boolean DEBUG = Boolean.getBoolean("spiderqueen.soulfire.breathDebug");

    private SoulfireBreath() {
    }

    /** One tick of breath aimed at a point. */
    public static void tick(SoulfireDragonEntity dragon, Vec3 target) {
        // Off the server, without support, or once the dragon is dead, the call changes nothing,
        // so the breath tick counter does not advance either.
        if (!IceAndFireSupport.present() || !(dragon.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (dragon.m_21224_()) {
            return;
        }

        // A null jet also skips the counter advance, which pauses the sound and damage cadence.
        Jet jet = jet(dragon, target);
        if (jet == null) {
            return; // the target sits on the breath's origin
        }
        // This runs even when a wall stands at the mouth; only the flames and damage need reach
        // above 0.1.
        dragon.pumpBreath(target);
        if (jet.reach > 0.1) {
            spawnFlames(level, dragon, jet);
        }

        // Both cadences read the counter before it advances: the first breath tick sounds and
        // burns, then sound comes every 8 ticks and damage every 5, together at 0, 40, 80 and so
        // on.
        if (dragon.breathTicks() % SOUND_INTERVAL == 0) {
            level.m_6263_(null, dragon.m_20185_(), dragon.m_20186_(), dragon.m_20189_(),
                    SoundEvents.f_11705_, SoundSource.HOSTILE, 1.2f, 0.6f);
        }
        if (jet.reach > 0.1 && dragon.breathTicks() % DAMAGE_INTERVAL == 0) {
            burn(level, dragon, jet);
        }
        dragon.advanceBreathTicks();
    }

    public static final class Jet {
        /** Where the breath starts, in the world. */
        public final Vec3 origin;
        /** Unit direction of the breath. */
        public final Vec3 aim;
        /** Unit perpendiculars spanning the cone's cross-section. */
        public final Vec3 side;
        public final Vec3 up;
        /** Blocks to travel before the first solid block stops it. */
        public final double reach;
        /** The cone's radius at 24 blocks, stage widening included. */
        public final double radiusAtRange;

        private Jet(Vec3 origin, Vec3 aim, double reach, double radiusAtRange) {
            this.origin = origin;
            this.aim = aim;
            this.reach = reach;
            this.radiusAtRange = radiusAtRange;
            // For a near-vertical aim, a cross product with world up would be close to zero and
            // could not be normalised, so the x axis serves as the reference instead. side and up
            // come out unit length and perpendicular to the aim and to each other.
            Vec3 reference = Math.abs(aim.f_82480_) > 0.9
                    ? new Vec3(1, 0, 0)
                    : new Vec3(0, 1, 0);
            this.side = aim.m_82537_(reference).m_82541_();
            this.up = aim.m_82537_(side).m_82541_();
        }

        /** Cone radius at a distance along the bearing. */
        public double radiusAt(double along) {
            // With radiusAtRange 2.4, at 12 blocks: 0.18 + 2.22 × 0.5 = 1.29. Beyond 24 blocks the
            // radius stays at the full value.
            double fraction = Mth.m_14008_(along / 24.0, 0.0, 1.0);
            return CONE_RADIUS_AT_MUZZLE + (radiusAtRange - CONE_RADIUS_AT_MUZZLE) * fraction;
        }
    }

    /**
     * Where the breath goes. Null off the server or when the target sits on
     * the breath's origin.
     */
    @Nullable
    public static Jet jet(SoulfireDragonEntity dragon, Vec3 target) {
        if (!(dragon.m_9236_() instanceof ServerLevel level)) {
            return null;
        }
        Vec3 muzzle = dragon.getMuzzlePosition();
        // The chest is taken at 55% of the dragon's height above its feet.
        Vec3 chest = dragon.m_20182_().m_82520_(0.0, dragon.m_20206_() * 0.55, 0.0);
        Vec3 origin = muzzle;
        // A block between chest and mouth: start the breath just short of it,
        // but never further from the chest than the mouth is.
        HitResult blocked = level.m_45547_(new ClipContext(
                chest, muzzle, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, dragon));
        // Normalising a zero chest-to-mouth vector is avoided when the two points coincide.
        if (blocked.m_6662_() == HitResult.Type.BLOCK && muzzle.m_82554_(chest) > 0.001) {
            Vec3 towardsMouth = muzzle.m_82546_(chest).m_82541_();
            origin = blocked.m_82450_().m_82546_(towardsMouth.m_82490_(MUZZLE_CLEARANCE));
            if (origin.m_82554_(chest) > chest.m_82554_(muzzle)) {
                origin = chest;
            }
        }
        Vec3 run = target.m_82546_(origin);
        // A target within 0.001 blocks of the origin has no usable direction.
        if (run.m_82556_() < 1.0e-6) {
            return null;
        }
        Vec3 aim = run.m_82541_();
        Vec3 limit = origin.m_82549_(aim.m_82490_(24.0));
        HitResult wall = level.m_45547_(new ClipContext(
                origin, limit, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, dragon));
        // Reach stops 0.08 short of the wall's surface and never goes below zero; with no hit it
        // is the full 24.
        double reach = wall.m_6662_() == HitResult.Type.BLOCK
                ? Math.max(0.0, origin.m_82554_(wall.m_82450_()) - 0.08)
                : 24.0;
        // The cone widens only past stage 4: a stage 6 dragon gets 2.4 + 0.12 × 2 = 2.64.
        double radiusAtRange = CONE_RADIUS_AT_RANGE
                + CONE_RADIUS_PER_STAGE * Math.max(0, dragon.getStage() - 4);
        return new Jet(origin, aim, reach, radiusAtRange);
    }

    /** Hands the visible breath to {@link SoulfireBreathVisual}. */
    private static void spawnFlames(ServerLevel level, SoulfireDragonEntity dragon, Jet jet) {
        SoulfireBreathVisual.send(level, dragon, jet);
    }

    /**
     * Damages and ignites every huntable creature inside the cone that no
     * block covers from the breath's origin.
     */
    private static void burn(ServerLevel level, SoulfireDragonEntity dragon, Jet jet) {
        // A minimum length of 0.1 keeps the box from collapsing to a point when the breath is
        // pressed against a wall. The box is grown by 3 plus the cone radius at the tip.
        Vec3 tip = jet.origin.m_82549_(jet.aim.m_82490_(Math.max(jet.reach, 0.1)));
        AABB region = new AABB(jet.origin, tip).m_82400_(HEAD_ROOM + jet.radiusAt(jet.reach));
        for (LivingEntity victim : level.m_45976_(LivingEntity.class, region)) {
            if (!SoulfireTargeting.isHuntable(dragon, victim)) {
                continue;
            }
            // Inside the cone: measured along the bearing, distance from the
            // axis against the radius at that depth.
            Vec3 toVictim = victim.m_20191_().m_82399_().m_82546_(jet.origin);
            double along = toVictim.m_82526_(jet.aim);
            if (along < 0.0 || along > jet.reach + 0.5) {
                continue;
            }
            Vec3 onAxis = jet.aim.m_82490_(along);
            double sideways = toVictim.m_82546_(onAxis).m_82553_();
            // Half the victim's width is added, so a wide body whose edge touches the cone still
            // counts.
            if (sideways > jet.radiusAt(along) + victim.m_20205_() * 0.5) {
                continue;
            }
            // A wall between is a wall the breath stops at.
            HitResult covered = level.m_45547_(new ClipContext(
                    jet.origin, victim.m_20191_().m_82399_(),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, dragon));
            if (covered.m_6662_() == HitResult.Type.BLOCK) {
                continue;
            }
            // The registered hurt path, and only on acceptance: a victim that
            // just renewed its invulnerability must not burn either.
            boolean accepted = victim.m_6469_(level.m_269111_().m_269333_(dragon), dragon.getBreathDamage());
            if (accepted) {
                // 5 seconds at 20 ticks each is 100 ticks of burning.
                SoulfireBurning.apply(victim, BURN_SECONDS * 20, dragon);
                if (DEBUG) {
                    FensaTor.LOGGER.info(
                            "[Soulfire8B] BREATH_HIT dragon={} victim={} rememberedAttacker={} health={} along={} sideways={} radius={} reach={}",
                            dragon.m_20148_(), victim.m_20148_(),
                            victim.m_21188_() == dragon,
                            Float.valueOf(victim.m_21223_()),
                            Double.valueOf(Math.round(along * 100.0) / 100.0),
                            Double.valueOf(Math.round(sideways * 100.0) / 100.0),
                            Double.valueOf(Math.round(jet.radiusAt(along) * 100.0) / 100.0),
                            Double.valueOf(Math.round(jet.reach * 100.0) / 100.0));
                }
            }
        }
    }
}
