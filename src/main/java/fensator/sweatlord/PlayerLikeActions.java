package fensator.sweatlord;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.ThrownEgg;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ToolActions;

import fensator.entity.SweatlordSteveEntity;

/**
 * The things the mob does that a player does: melee with criticals, item use, the shield, thrown
 * projectiles and water buckets.
 *
 * <p>These run on the server and spawn real projectiles and change real blocks.
 */
public final class PlayerLikeActions {

    /** Launch speed of the bow profile. */
    public static final float ARROW_SPEED = (float) MovingTargetBallistics.ProjectileProfile.BOW.launchSpeed();

    /** Spread for solved shots: none, the solver already aims. */
    public static final float SOLVED_INACCURACY = 0.0f;

    /** How far a bucket reaches, four and a half blocks, same as a player. */
    public static final double BUCKET_REACH = 4.5;

    /** A bow drawn this long throws at full power, as it does for the player. */
    public static final int BOW_DRAW_TICKS = 20;

    /** Vanilla's critical multiplier. */
    public static final float CRIT_MULTIPLIER = 1.5f;

    private PlayerLikeActions() {
    }

    /**
     * Could this hit be a critical right now? Falling, not on the ground, not climbing, not in
     * water, not blind and not riding.
     */
    public static boolean isCritWindow(SweatlordSteveEntity mob) {
        return mob.m_20184_().f_82480_ < 0.0
                && !mob.m_20096_()
                && !mob.m_6147_()
                && !mob.m_20069_()
                && !mob.m_21023_(MobEffects.f_19610_)
                && !mob.m_20159_();
    }

    /**
     * Whether the target is within the mob's attack reach plus half of both widths, and in line of
     * sight.
     */
    public static boolean canMelee(SweatlordSteveEntity mob, LivingEntity target) {
        // Half of each width is added, so two 0.6-wide bodies gain 0.6 blocks of reach.
        double reach = mob.attackReach() + (target.m_20205_() + mob.m_20205_()) * 0.5;
        return mob.m_20270_(target) <= reach && mob.m_142582_(target);
    }

    /**
     * The hit itself: attack damage attribute plus the held weapon's bonus, times
     * {@link #CRIT_MULTIPLIER} in a crit window. A landed hit knocks back; the arm swings either way.
     */
    public static boolean meleeAttack(SweatlordSteveEntity mob, LivingEntity target) {
        float damage = (float) mob.m_21133_(Attributes.f_22281_)
                + mob.heldWeaponDamageBonus();
        boolean crit = isCritWindow(mob);
        if (crit) {
            // A 6-damage hit in a crit window becomes 9.
            damage *= CRIT_MULTIPLIER;
        }
        // A refused hit gets no knockback, no crit record and no crit particles.
        boolean hurt = target.m_6469_(mob.m_269291_().m_269333_(mob), damage);
        if (hurt) {
            // Knock back away from the mob, along its facing
            float yaw = mob.m_146908_() * 0.017453292F;
            target.m_147240_(0.4, Math.sin(yaw), -Math.cos(yaw));
            mob.m_21335_(target);
            mob.recordCrit(crit);
            if (crit) {
                playCritFeedback(mob, target);
            }
        }
        mob.swingMainHand();
        return hurt;
    }

    /** Crit particles around the target, server-side. */
    public static void playCritFeedback(SweatlordSteveEntity mob, LivingEntity target) {
        if (mob.m_9236_() instanceof ServerLevel server) {
            // These are sent from the server level so clients see them: 8 particles at mid-height,
            // spread 0.25 per axis.
            server.m_8767_(ParticleTypes.f_123797_,
                    target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
                    8, 0.25, 0.25, 0.25, 0.05);
        }
    }

    /** Start using whatever is in the main hand; false if already using something or it did not start. */
    public static boolean startUsingMainHand(SweatlordSteveEntity mob) {
        if (mob.m_6117_()) {
            return false;
        }
        mob.m_6672_(InteractionHand.MAIN_HAND);
        // The state is read back, so a start that the held item refuses reports false.
        return mob.m_6117_();
    }

    /** Start using whatever is in the offhand; false if already using something or it did not start. */
    public static boolean startUsingOffhand(SweatlordSteveEntity mob) {
        if (mob.m_6117_()) {
            return false;
        }
        mob.m_6672_(InteractionHand.OFF_HAND);
        return mob.m_6117_();
    }

    /**
     * Raise the shield from the offhand, putting one there first if it is missing.
     */
    public static boolean raiseShield(SweatlordSteveEntity mob) {
        if (!mob.m_21206_().m_150930_(Items.f_42740_)) {
            // This replaces whatever the offhand held.
            mob.m_8061_(EquipmentSlot.OFFHAND, VirtualLoadout.stackOf(Items.f_42740_));
        }
        // The shield restarts only when it is not already the item in use, so a raised shield
        // keeps its use time. Any other use is stopped first.
        if (!mob.m_6117_() || !mob.m_21211_().m_150930_(Items.f_42740_)) {
            stopUsing(mob);
            mob.m_6672_(InteractionHand.OFF_HAND);
        }
        return mob.m_6117_();
    }

    public static void stopUsing(SweatlordSteveEntity mob) {
        if (mob.m_6117_()) {
            mob.m_5810_();
        }
    }

    /** Look at a point and turn body and head toward it. */
    public static void faceTowards(SweatlordSteveEntity mob, Vec3 point) {
        // The mob looks 0.4 above the point, turning at most 30 degrees of yaw and pitch per tick.
        mob.m_21563_().m_24950_(point.f_82479_, point.f_82480_ + 0.4, point.f_82481_, 30.0f, 30.0f);
        double dx = point.f_82479_ - mob.m_20185_();
        double dz = point.f_82481_ - mob.m_20189_();
        // Yaw 0 faces +Z. A point due +Z gives atan2 = 90, so yaw 0. A point due +X gives yaw -90.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx))) - 90.0f;
        // Entity, head and body yaw are set together so the body turns at once.
        mob.m_146922_(yaw);
        mob.m_5616_(yaw);
        mob.m_5618_(yaw);
    }

    /** Stand still, e.g. in order to aim. */
    public static void brake(SweatlordSteveEntity mob) {
        mob.m_21573_().m_26573_();
    }

    // -----------------------------------------------------------------------------------
    // Throwing
    // -----------------------------------------------------------------------------------

    /** Fires a critical arrow with the solved velocity and attaches in-flight guidance. */
    public static Arrow shootArrow(SweatlordSteveEntity mob, LivingEntity target) {
        Vec3 velocity = solvedVelocity(mob, target, MovingTargetBallistics.ProjectileProfile.BOW);
        Arrow arrow = new Arrow(mob.m_9236_(), mob);
        // The speed is the solved velocity's own length, which can be below ARROW_SPEED. With zero
        // inaccuracy the arrow leaves on that velocity.
        arrow.m_6686_(velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, (float) velocity.m_82553_(), SOLVED_INACCURACY);
        arrow.m_36762_(true);
        mob.m_9236_().m_7967_(arrow);
        // Guidance is attached after spawning. On a client level attach does nothing.
        MovingTargetBallistics.attach(mob, arrow, target, MovingTargetBallistics.ProjectileProfile.BOW);
        return arrow;
    }

    /**
     * The velocity that carries {@code profile}'s projectile into the target's moving box, or, when
     * there is no solution, a straight aim at the target's middle at launch speed (along the mob's
     * view when the target's middle is at its eye).
     */
    private static Vec3 solvedVelocity(SweatlordSteveEntity mob, LivingEntity target, MovingTargetBallistics.ProjectileProfile profile) {
        Vec3 from = ProjectileBallistics.eyeOf(mob);
        AABB box = target.m_20191_();
        Vec3 aim = MovingTargetBallistics.solveAim(from, box.m_82399_(), target.m_20184_(), box, profile);
        if (aim != null) {
            return aim;
        }
        Vec3 crude = ProjectileBallistics.aimPointOf(target).m_82546_(from);
        // The fallback ignores gravity and drag. A zero offset cannot be normalised, so the view
        // vector is used instead.
        return crude.m_82556_() < 1.0e-6 ? mob.m_20252_(1.0F).m_82490_(profile.launchSpeed()) : crude.m_82541_().m_82490_(profile.launchSpeed());
    }

    /** Throws an egg with the solved velocity and attaches in-flight guidance. */
    public static ThrownEgg throwEgg(SweatlordSteveEntity mob, LivingEntity target) {
        Vec3 velocity = solvedVelocity(mob, target, MovingTargetBallistics.ProjectileProfile.EGG);
        ThrownEgg egg = new ThrownEgg(mob.m_9236_(), mob);
        egg.m_37446_(new ItemStack(Items.f_42521_));
        egg.m_6686_(velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, (float) velocity.m_82553_(), SOLVED_INACCURACY);
        mob.m_9236_().m_7967_(egg);
        MovingTargetBallistics.attach(mob, egg, target, MovingTargetBallistics.ProjectileProfile.EGG);
        return egg;
    }

    /** Throws a trident with the solved velocity and attaches in-flight guidance. */
    public static ThrownTrident throwTrident(SweatlordSteveEntity mob, LivingEntity target) {
        Vec3 velocity = solvedVelocity(mob, target, MovingTargetBallistics.ProjectileProfile.TRIDENT);
        // This is a fresh trident stack. Nothing is taken from the mob's equipment.
        ThrownTrident trident = new ThrownTrident(mob.m_9236_(), mob, new ItemStack(Items.f_42713_));
        trident.m_6686_(velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, (float) velocity.m_82553_(), SOLVED_INACCURACY);
        mob.m_9236_().m_7967_(trident);
        MovingTargetBallistics.attach(mob, trident, target, MovingTargetBallistics.ProjectileProfile.TRIDENT);
        return trident;
    }

    /** Throws an ender pearl with the given velocity. */
    public static ThrownEnderpearl throwPearl(SweatlordSteveEntity mob, Vec3 velocity) {
        ThrownEnderpearl pearl = new ThrownEnderpearl(mob.m_9236_(), mob);
        // The velocity is used as given, with no solve, no spread and no guidance.
        pearl.m_20256_(velocity);
        mob.m_9236_().m_7967_(pearl);
        return pearl;
    }

    // -----------------------------------------------------------------------------------
    // Pails.
    // -----------------------------------------------------------------------------------

    /** Whether water could be placed at {@code pos}: loaded, within bucket reach and replaceable. */
    public static boolean canPlaceWater(Level level, BlockPos pos, Vec3 from) {
        if (!canWaterExist(level)) {
            return false;
        }
        // canWaterExist has already required a ServerLevel.
        ServerLevel server = (ServerLevel) level;
        if (!server.m_46749_(pos) || !server.m_46805_(pos)) {
            return false;
        }
        // Reach is measured to the block centre: at most 4.5 blocks from the given point.
        if (from.m_82554_(Vec3.m_82512_(pos)) > BUCKET_REACH) {
            return false;
        }
        return server.m_8055_(pos).m_247087_();
    }

    /** Whether the body is using an item that can block like a shield. */
    public static boolean holdsShieldInUse(LivingEntity body) {
        // This asks the item for SHIELD_BLOCK, so any item claiming that action counts, not only
        // the shield.
        return body.m_6117_() && body.m_21211_().canPerformAction(ToolActions.SHIELD_BLOCK);
    }

    /** Water can be placed on server levels that are not ultra-warm. */
    public static boolean canWaterExist(Level level) {
        // Ultra-warm levels are excluded, as with water buckets there.
        return level instanceof ServerLevel server && !server.m_6042_().f_63857_();
    }

    /** Places a water source and reports whether it is there. */
    public static boolean placeWaterAt(Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel server) || !server.m_46749_(pos)) {
            return false;
        }
        // The default water state is a source. The read-back reports false if the set did not
        // take.
        server.m_46597_(pos, Blocks.f_49990_.m_49966_());
        return server.m_8055_(pos).m_60713_(Blocks.f_49990_);
    }

    /**
     * Takes a water source within bucket reach, because flowing water cannot go back into a bucket.
     */
    public static boolean pickUpWaterAt(Level level, BlockPos pos, Vec3 eye) {
        if (!(level instanceof ServerLevel server) || !server.m_46749_(pos)) {
            return false;
        }
        if (eye.m_82554_(Vec3.m_82512_(pos)) > BUCKET_REACH) {
            return false;
        }
        BlockState state = server.m_8055_(pos);
        if (!state.m_60713_(Blocks.f_49990_) || !state.m_60819_().m_76170_()) {
            return false;
        }
        server.m_46597_(pos, Blocks.f_50016_.m_49966_());
        return server.m_8055_(pos).m_60795_();
    }
}
