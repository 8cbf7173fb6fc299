package fensator.brood.ability;

import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import fensator.brood.ChronoSpiderEntity;
import fensator.brood.SpiderMinionEntity;
import fensator.brood.goal.SpiderFollowOwnerGoal;

/**
 * Active: teleports a chrono spider to the point the queen is looking at.
 *
 * <p>The aim point is not trusted as a landing spot: it is used if it is safe and the
 * spider fits there, otherwise safe spots around it are sampled. If none fits, the
 * jump fails and the owner is told so.</p>
 */
public final class ChronoShiftAbility implements SpiderAbility {

    public static final ChronoShiftAbility INSTANCE = new ChronoShiftAbility();

    public static final String ID = "chrono_shift";

    public static final int COOLDOWN_TICKS = 120;

    /** Order id handed to {@link SpiderMinionEntity#setMoveTo} with every jump; counts down from -1. */
    private static final AtomicInteger NEXT_SHIFT_ID = new AtomicInteger(-1);

    /** Safe spots sampled around the aim point before giving up on the jump. */
    private static final int DESTINATION_ATTEMPTS = 12;

    private static final int TELEPORT_PARTICLES = 40;
    private static final double PARTICLE_SPREAD = 0.5;

    private ChronoShiftAbility() {}

    @Override
    public String id() {
        return ID;
    }

    @Override
    public Component displayName() {
        return Component.m_237115_("ability.spiderqueen_hungrycraft.chrono_shift");
    }

    @Override
    public SpiderAbilityTarget targetRequirement() {
        return SpiderAbilityTarget.POSITION;
    }

    @Override
    public int cooldownTicks() {
        return COOLDOWN_TICKS;
    }

    @Override
    public boolean canActivate(SpiderMinionEntity spider, SpiderAbilityContext context) {
        return spider instanceof ChronoSpiderEntity && context.hasPosition();
    }

    @Override
    public boolean activate(SpiderMinionEntity spider, SpiderAbilityContext context) {
        // Needs a server level for the particles and collision checks; anywhere else it returns
        // false without moving the spider.
        if (!(spider instanceof ChronoSpiderEntity) || !(spider.m_9236_() instanceof ServerLevel level)
                || !context.hasPosition()) {
            return false;
        }

        // Null means neither the aim point nor any sampled spot passed accepts().
        BlockPos destination = destination(level, spider, context.targetPosition());
        if (destination == null) {
            tellFailure(spider, "message.spiderqueen_hungrycraft.chrono_shift_failed");
            return false;
        }

        // Captured before the teleport so the first effects play where the spider left.
        Vec3 origin = spider.m_20182_();
        // Centred on the block horizontally, with y at its base. For example, block (3, 64, -2)
        // gives (3.5, 64, -1.5).
        double x = destination.m_123341_() + 0.5;
        double y = destination.m_123342_();
        double z = destination.m_123343_() + 0.5;

        // Effects at both ends of the jump.
        jumpEffects(level, origin.f_82479_, origin.f_82480_ + spider.m_20206_() * 0.5, origin.f_82481_);

        // Drop the current path before teleporting.
        spider.m_21573_().m_26573_();
        // The path was dropped just before this, so the spider does not carry the old path over to
        // its new position.
        spider.m_6021_(x, y, z);

        jumpEffects(level, x, y + spider.m_20206_() * 0.5, z);

        // Hold the spider at the landing spot as a move order.
        spider.setMoveTo(destination, NEXT_SHIFT_ID.getAndDecrement());
        return true;
    }

    /**
     * Called for both ends of the jump; the y passed in is already raised to mid-body.
     */
    private static void jumpEffects(ServerLevel level, double x, double y, double z) {
        level.m_8767_(ParticleTypes.f_123760_, x, y, z, TELEPORT_PARTICLES,
                PARTICLE_SPREAD, PARTICLE_SPREAD, PARTICLE_SPREAD, 0.05);
        level.m_6263_(null, x, y, z, SoundEvents.f_11852_, SoundSource.HOSTILE, 1.0F, 1.0F);
    }

    /**
     * Silent when the owner is not a ServerPlayer or its f_8906_ is null; the caller still returns
     * false.
     */
    private static void tellFailure(SpiderMinionEntity spider, String translationKey) {
        Player owner = spider.getOwnerPlayer();
        if (owner instanceof ServerPlayer queen && queen.f_8906_ != null) {
            queen.m_5661_(Component.m_237115_(translationKey), true);
        }
    }

    /**
     * The block above the aimed block if the spider can stand there, otherwise a safe
     * spot found near the aim point, or {@code null} if none is accepted.
     */
    @Nullable
    private static BlockPos destination(ServerLevel level, SpiderMinionEntity spider, Vec3 aimed) {
        // Tried first: the block above the one containing the aim point.
        BlockPos aimedStand = BlockPos.m_274446_(aimed).m_7494_();
        if (accepts(level, spider, aimedStand)) return aimedStand;

        // Each attempt calls findSafeSpot with the same centre, so repeated tries only help when
        // its result varies between calls.
        for (int attempt = 0; attempt < DESTINATION_ATTEMPTS; attempt++) {
            BlockPos candidate = SpiderFollowOwnerGoal.findSafeSpot(level, BlockPos.m_274446_(aimed));
            // Candidates go through accepts(), which adds the load and collision tests for this
            // spider's own box.
            if (candidate != null && accepts(level, spider, candidate)) return candidate;
        }
        return null;
    }

    /**
     * A spot is accepted when it is safe, loaded, and the spider's bounding box fits there
     * without collisions.
     */
    private static boolean accepts(ServerLevel level, SpiderMinionEntity spider, BlockPos feet) {
        // The cheaper checks come first, so the collision test only runs for safe, loaded spots.
        return SpiderFollowOwnerGoal.isSafeSpot(level, feet)
                && level.m_46749_(feet)
                && level.m_45756_(spider, bodyAt(spider, feet));
    }

    /**
     * The spider's bounding box moved so its feet stand centred on {@code feet}.
     */
    private static AABB bodyAt(SpiderMinionEntity spider, BlockPos feet) {
        // Shifts the current box by (target feet - current position), which keeps any box size
        // intact. For example, a spider at (10, 64, 10) moved to feet (20, 70, 5) shifts by (10.5,
        // 6, -4.5).
        Vec3 destination = new Vec3(feet.m_123341_() + 0.5, feet.m_123342_(), feet.m_123343_() + 0.5);
        return spider.m_20191_().m_82383_(destination.m_82546_(spider.m_20182_()));
    }
}
