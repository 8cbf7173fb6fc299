package fensator.sweatlord.skill;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import fensator.entity.SweatlordSteveEntity;
import fensator.sweatlord.CombatContext;
import fensator.sweatlord.PlayerLikeActions;
import fensator.sweatlord.SweatlordCombatState;
import fensator.sweatlord.SweatlordSkill;

/**
 * Water bucket skills for emergencies: catching a long fall and putting out fire.
 */
public final class WaterBucketClutch {
    /** Only a fall that would actually hurt earns wet ground; the rest sort itself out. */
    public static final float MIN_FALL_DAMAGE = 4.0F;

    /** How many blocks below the feet are searched for the floor. */
    private static final int FLOOR_SCAN_DEPTH = 24;

    private WaterBucketClutch() {}

    /**
     * The shape of every bucket use: face the planned spot and place water there, then, where
     * the skill wants it, take the source back within a few ticks.
     */
    private abstract static class AbstractWaterClutchSkill extends SweatlordSkill {
        /** Ticks spent trying to pick the source back up. */
        private static final int MAX_RECOVERY_TICKS = 12;

        private int age;
        private int recoveryTicks;
        private boolean placed;
        private boolean recovered;
        @Nullable private BlockPos waterSpot;

        @Nullable
        protected abstract BlockPos plan(SweatlordSteveEntity mob);

        /** Still burning, still in the air: whether the window that opened is the same window. */
        protected abstract boolean emergencyStillThere(SweatlordSteveEntity mob);

        protected abstract int maxTicks();

        /**
         * Whether the skill keeps running after the emergency to take the source back.
         */
        protected boolean chasesTheSourceAfterwards() {
            return true;
        }

        @Override public final SweatlordCombatState state() { return SweatlordCombatState.EMERGENCY; }
        @Override public boolean holdsBody(SweatlordSteveEntity mob) { return true; }
        @Override public boolean mayTakeOver(SweatlordSkill running) { return true; }

        @Override
        public void start(SweatlordSteveEntity mob, CombatContext ctx) {
            age = 0;
            recoveryTicks = 0;
            placed = false;
            recovered = false;
            waterSpot = null;
            mob.loadout().equipWaterBucket();
            mob.brain().log(name() + ": bucket out");
        }

        @Override
        public void tick(SweatlordSteveEntity mob, CombatContext ctx) {
            age++;
            if (placed) {
                tickRecovery(mob);
                return;
            }
            BlockPos spot = plan(mob);
            if (spot == null) {
                return;
            }
            this.waterSpot = spot;
            // Look at the spot before placing.
            mob.m_21563_().m_24950_(spot.m_123341_() + 0.5, spot.m_123342_() + 0.5, spot.m_123343_() + 0.5, 30.0F, 30.0F);
            if (!PlayerLikeActions.placeWaterAt(mob.m_9236_(), spot)) {
                return;
            }
            placed = true;
            mob.loadout().equipEmptyBucket();
            mob.brain().log(name() + ": water placed at " + spot);
        }

        /** Once the emergency is over, try to take the source back. */
        private void tickRecovery(SweatlordSteveEntity mob) {
            // Recovery attempts count only after the emergency ends, so ticks still in the air or
            // burning do not use them up.
            if (!recovered && waterSpot != null && !emergencyStillThere(mob)) {
                recoveryTicks++;
                if (PlayerLikeActions.pickUpWaterAt(mob.m_9236_(), waterSpot, mob.m_146892_())) {
                    recovered = true;
                    mob.brain().log(name() + ": the source was taken back");
                }
            }
        }

        @Override
        public boolean shouldContinue(SweatlordSteveEntity mob, CombatContext ctx) {
            // maxTicks() caps the whole run, recovery included, whatever the other state says.
            if (age >= maxTicks()) {
                return false;
            }
            // Before placement the run ends as soon as the emergency does, with no water placed.
            if (!placed) {
                return emergencyStillThere(mob);
            }
            // After placement it lingers for at most MAX_RECOVERY_TICKS counted attempts, unless
            // the subclass opts out of taking the source back.
            if (!recovered && recoveryTicks < MAX_RECOVERY_TICKS && chasesTheSourceAfterwards()) {
                return true;
            }
            return emergencyStillThere(mob);
        }

        @Override
        public void stop(SweatlordSteveEntity mob) {
            // age is not reset here; start() resets it.
            beginCooldown();
            this.waterSpot = null;
            this.placed = false;
            this.recovered = false;
            this.recoveryTicks = 0;
            mob.loadout().equipCombatGrip();
        }
    }

    /**
     * Catch a long fall on wet ground.
     *
     * <ul>
     *   <li>{@link #canStart} Falling, not in water, and the landing really hurts; the dimension
     *       will take water at all; the landing block can be replaced by it.</li>
     *   <li>{@link #start} Bucket out.</li>
     *   <li>{@link #tick} While {@code <= 2} ticks remain: place on the landing block if it may hold
     *       water, otherwise on the block below the feet. After landing, the source is picked up
     *       again.</li>
     *   <li>{@link #shouldContinue} Until the body is on the ground and the source was taken back
     *       or a short window has passed.</li>
     *   <li>{@link #stop} Cooldown and the combat grip.</li>
     * </ul>
     */
    public static final class MlgClutchSkill extends AbstractWaterClutchSkill {
        /** Upper bound on how long the skill runs. */
        private static final int MAX_TICKS = 60;
        /** Water goes down once the landing is this many ticks away. */
        private static final int PLACE_AT_TICKS = 2;
        private static final double LIVING_GRAVITY = 0.08;
        private static final double LIVING_DRAG = 0.98;

        @Override public String name() { return "mlg_water_clutch"; }
        @Override public int priority() { return 110; }
        @Override public int cooldownTicks() { return 40; }
        @Override protected int maxTicks() { return MAX_TICKS; }

        @Override
        public boolean canStart(SweatlordSteveEntity mob, CombatContext ctx) {
            // Only a downward speed faster than 0.1 blocks per tick counts as a fall worth the
            // bucket.
            if (mob.m_20096_() || mob.m_20069_() || mob.m_20184_().f_82480_ >= -0.1) {
                return false;
            }
            if (predictedFallDamage(mob) < MIN_FALL_DAMAGE) {
                return false;
            }
            if (!PlayerLikeActions.canWaterExist(mob.m_9236_())) {
                return false;
            }
            BlockPos spot = landingSpot(mob);
            // The landing block must pass the m_247087_ check, or there is nowhere to put the
            // water.
            return spot != null && mob.m_9236_().m_8055_(spot).m_247087_();
        }

        @Override
        protected boolean emergencyStillThere(SweatlordSteveEntity mob) {
            return !mob.m_20096_();
        }

        @Nullable
        @Override
        protected BlockPos plan(SweatlordSteveEntity mob) {
            // Nothing is placed until the predicted landing is PLACE_AT_TICKS (2) or fewer ticks
            // away.
            if (ticksToLand(mob) > PLACE_AT_TICKS) {
                return null;
            }
            // Prefer the landing block, otherwise the block below the feet. Both must pass the
            // same placement check from the eyes.
            Vec3 eye = mob.m_146892_();
            BlockPos landing = landingSpot(mob);
            if (landing != null && PlayerLikeActions.canPlaceWater(mob.m_9236_(), landing, eye)) {
                return landing;
            }
            BlockPos below = mob.m_20183_().m_7495_();
            return PlayerLikeActions.canPlaceWater(mob.m_9236_(), below, eye) ? below : null;
        }

        /** Ticks until the bot is back on the ground, gravity's own way. */
        private static int ticksToLand(SweatlordSteveEntity mob) {
            BlockPos floor = landingFloor(mob);
            if (floor == null) {
                return Integer.MAX_VALUE;
            }
            // LivingEntity ground contact: the feet end up one block above the supporting floor.
            double top = floor.m_123342_() + 1.0;
            double y = mob.m_20186_();
            double motion = mob.m_20184_().f_82480_;
            // Falling at -0.5, tick 1 gives (-0.5 - 0.08) * 0.98 = -0.568 and tick 2 gives -0.635,
            // so the bucket goes down once the feet are within about 1.2 blocks of the top.
            for (int tick = 1; tick <= MAX_TICKS; tick++) {
                motion = (motion - LIVING_GRAVITY) * LIVING_DRAG;
                y += motion;
                if (y <= top) {
                    return tick;
                }
            }
            // A landing more than MAX_TICKS away counts as never, so plan() returns null.
            return Integer.MAX_VALUE;
        }

        /** The block right above the floor, where the feet will land. */
        @Nullable
        private static BlockPos landingSpot(SweatlordSteveEntity mob) {
            BlockPos floor = landingFloor(mob);
            return floor == null ? null : floor.m_7494_();
        }

        @Nullable
        private static BlockPos landingFloor(SweatlordSteveEntity mob) {
            BlockPos base = mob.m_20183_();
            // Starts one below the feet and stops at FLOOR_SCAN_DEPTH (24); with no hit in range
            // there is no landing, no predicted damage and no clutch.
            for (int dy = 1; dy <= FLOOR_SCAN_DEPTH; dy++) {
                BlockPos below = base.m_6625_(dy);
                BlockState state = mob.m_9236_().m_8055_(below);
                if (!state.m_60812_(mob.m_9236_(), below).m_83281_()) {
                    return below;
                }
            }
            return null;
        }

        /** The engine's own arithmetic, evaluated before the fall is allowed to land. */
        private static float predictedFallDamage(SweatlordSteveEntity mob) {
            BlockPos floor = landingFloor(mob);
            if (floor == null) {
                return 0.0F;
            }
            double drop = mob.m_20186_() - (floor.m_123342_() + 1.0);
            // With f_19789_ at 2.0 and a drop of 5.5 the total is 7.5, giving ceil(4.5) = 5, which
            // passes MIN_FALL_DAMAGE; a total of 6.9 gives 4, which also passes.
            float fall = mob.f_19789_ + (float) Math.max(0.0, drop);
            return Math.max(0.0F, (float) Math.ceil(fall - 3.0F));
        }
    }

    /**
     * Put out fire by placing water in the block the bot stands in.
     */
    public static final class ExtinguishFireSkill extends AbstractWaterClutchSkill {
        private static final int MAX_TICKS = 40;

        @Override public String name() { return "water_extinguish"; }
        @Override public int priority() { return 100; }
        @Override public int cooldownTicks() { return 20; }
        @Override protected int maxTicks() { return MAX_TICKS; }
        /**
         * Fire leaves the water where it is: once placed, the run lasts only while the emergency
         * does.
         */
        @Override protected boolean chasesTheSourceAfterwards() { return false; }

        @Override
        public boolean canStart(SweatlordSteveEntity mob, CombatContext ctx) {
            // Also requires a placeable spot right away, so a bucket is never drawn where water
            // cannot go.
            return mob.m_6060_() && !mob.m_20069_() && plan(mob) != null;
        }

        @Override
        protected boolean emergencyStillThere(SweatlordSteveEntity mob) {
            return mob.m_6060_();
        }

        @Nullable
        @Override
        protected BlockPos plan(SweatlordSteveEntity mob) {
            BlockPos spot = mob.m_20183_();
            return PlayerLikeActions.canPlaceWater(mob.m_9236_(), spot, mob.m_146892_()) ? spot : null;
        }
    }
}
