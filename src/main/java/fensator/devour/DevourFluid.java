/*
 * Emits the regurgitated fluid and the swallow saliva as server-spawned particles. start emits one
 * burst at once and queues a Pending entry; the Forge tick handler calls tick at the end of each
 * server tick, which re-emits for each queued owner and counts its batches down. Both emit and
 * saliva build a horizontal Basis from the look vector, then pick each particle's origin around
 * the mouth and its velocity inside a cone around that direction. followUp queues the batches
 * without the first burst.
 */
package fensator.devour;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

import fensator.FensaTor;
import fensator.registry.HungryCraftParticles;

/**
 * Server driven regurgitated fluid. The bursts are server sent particles,
 * pushed to the clients near the actor, and after the initial burst a few
 * follow up batches are emitted on the following server ticks.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class DevourFluid {

    /** Mouth-level gastric dust: the fluid's body. */
    private static final ParticleOptions FLUID = new DustParticleOptions(new Vector3f(DevourTuning.FLUID_RED, DevourTuning.FLUID_GREEN, DevourTuning.FLUID_BLUE), DevourTuning.FLUID_SCALE);

    /** Batches emitted after the initial burst, one per server tick. */
    private static final int FOLLOW_BATCHES = 3;
    /** Swallowing saliva droplets per burst. */
    private static final int SALIVA_DROPLETS = 70;

    /**
     * Static queue of chains still waiting for follow-up batches. Entries hold the player's UUID
     * and dimension, not the player object, so tick can look the player up again and drop the
     * entry once that player is gone or has changed dimension.
     */
    private static final List<Pending> PENDING = new ArrayList<>();

    /**
     * Immutable, so tick counts a chain down by putting a new record with batchesLeft minus one in
     * the same slot.
     */
    private record Pending(UUID owner, ResourceKey<Level> dimension, Vec3 forward, int batchesLeft) {
    }

    private DevourFluid() {
    }

    /**
     * Kicks off one regurgitation chain: an immediate initial burst plus the
     * {@value FOLLOW_BATCHES} follow up batches.
     */
    public static void start(ServerPlayer owner, Vec3 forward) {
        // The value is the highest client count of any particle in the burst; the log line is
        // skipped when nobody was in range.
        int sent0 = emit(owner, forward);
        if (sent0 > 0) {
            FensaTor.LOGGER.debug(
                    "[REGURG_FX] fluid batch 1/{} sent to {} clients",
                    1 + FOLLOW_BATCHES, sent0);
        }
        // With FOLLOW_BATCHES at 3, the chain has four batches: this one, then three from later
        // tick calls.
        followUp(owner, forward);
    }

    /**
     * Schedules the follow up batches only, without an initial burst.
     */
    public static void followUp(ServerPlayer owner, Vec3 forward) {
        // The forward vector is stored as given, so every follow-up batch keeps the direction of
        // the first burst even if the player turns afterwards.
        PENDING.add(new Pending(owner.m_20148_(), owner.m_9236_().m_46472_(), forward, FOLLOW_BATCHES));
    }

    /**
     * One-shot mouth saliva for a swallow: a tighter cone and slower drops
     * than a vomit burst.
     *
     * @return the highest number of clients any droplet was sent to
     */
    public static int saliva(ServerPlayer beast, Vec3 forward) {
        // Particles can only be sent from a server level; otherwise nothing is spawned and 0
        // clients are reported.
        if (!(beast.m_9236_() instanceof ServerLevel serverLevel)) {
            return 0;
        }
        RandomSource random = serverLevel.m_213780_();
        Basis basis = Basis.of(forward);
        Vec3 mouth = new Vec3(beast.m_20185_(), beast.m_20186_() + DevourTuning.MOUTH_HEIGHT, beast.m_20189_());
        int maxSent = 0;
        for (int i = 0; i < SALIVA_DROPLETS; i++) {
            double dist = range(random, DevourTuning.SALIVA_START_MIN, DevourTuning.SALIVA_START_MAX);
            double side = jitter(random, DevourTuning.SALIVA_SPREAD);
            double vertical = jitter(random, 0.15D);
            Vec3 origin = mouth.m_82549_(basis.forward().m_82490_(dist))
                    .m_82549_(basis.right().m_82490_(side))
                    .m_82520_(0.0D, vertical, 0.0D);
            Vec3 direction = cone(random, basis, DevourTuning.SALIVA_CONE_HALF_ANGLE);
            double speed = range(random, DevourTuning.SALIVA_FORWARD_MIN, DevourTuning.SALIVA_FORWARD_MAX);
            double upDrift = range(random, DevourTuning.SALIVA_UP_MIN, DevourTuning.SALIVA_UP_MAX);
            Vec3 velocity = direction.m_82490_(speed).m_82520_(0.0D, upDrift, 0.0D);
            // A count of 0 makes sendParticles spawn one particle and treat the three offset
            // arguments as its motion, scaled by the last argument; 1.0 keeps the computed
            // velocity as it is.
            int sent = serverLevel.m_8767_(
                    (SimpleParticleType) HungryCraftParticles.GASTRIC_DROPLET.get(),
                    origin.f_82479_, origin.f_82480_, origin.f_82481_,
                    0, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 1.0D);
            // Each droplet goes to the same nearby clients, so the highest count is kept rather
            // than a sum, which would be about 70 times the number of players.
            maxSent = Math.max(maxSent, sent);
        }
        FensaTor.LOGGER.debug(
                "[DEVOUR_FX] saliva {} droplets sent to {} clients",
                SALIVA_DROPLETS, maxSent);
        return maxSent;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so one batch goes out per server tick.
        if (event.phase == TickEvent.Phase.END) {
            tick(event.getServer());
        }
    }

    /** Server tick: emits the queued follow up batches, drops stale entries. */
    public static void tick(MinecraftServer server) {
        if (PENDING.isEmpty() || server == null) {
            return;
        }
        // Walking backwards lets remove(i) run without shifting entries that have not been visited
        // yet.
        for (int i = PENDING.size() - 1; i >= 0; i--) {
            Pending pending = PENDING.get(i);
            ServerPlayer owner = server.m_6846_().m_11259_(pending.owner());
            // The chain is dropped without emitting if the player logged out, was removed, died or
            // is no longer in the dimension recorded when it was queued.
            if (owner == null || owner.m_213877_() || !owner.m_6084_()
                    || !owner.m_9236_().m_46472_().equals(pending.dimension())) {
                PENDING.remove(i);
                continue;
            }
            int sent = emit(owner, pending.forward());
            // A chain queued with 3 emits at 3, 2 and 1, and is removed after the emit at 1, which
            // gives the three follow-up batches.
            if (pending.batchesLeft() <= 1) {
                PENDING.remove(i);
                FensaTor.LOGGER.debug(
                        "[REGURG_FX] fluid batch {}/{} sent to {} clients, vomit done",
                        1 + FOLLOW_BATCHES, 1 + FOLLOW_BATCHES, sent);
            } else {
                PENDING.set(i, new Pending(pending.owner(), pending.dimension(),
                        pending.forward(), pending.batchesLeft() - 1));
            }
        }
    }

    private static int emit(ServerPlayer owner, Vec3 forward) {
        if (!(owner.m_9236_() instanceof ServerLevel serverLevel)) {
            return 0;
        }
        RandomSource random = serverLevel.m_213780_();
        Basis basis = Basis.of(forward);
        Vec3 mouth = new Vec3(owner.m_20185_(), owner.m_20186_() + DevourTuning.MOUTH_HEIGHT, owner.m_20189_());
        int maxSent = 0;

        // 45 fluid particles per batch, each with its own origin, direction and speed.
        for (int i = 0; i < 45; i++) {
            double dist = range(random, DevourTuning.FLUID_START_MIN, DevourTuning.FLUID_START_MAX);
            double side = jitter(random, DevourTuning.FLUID_BIRTH_SPREAD);
            double vertical = jitter(random, DevourTuning.FLUID_BIRTH_HEIGHT);
            Vec3 origin = mouth.m_82549_(basis.forward().m_82490_(dist))
                    .m_82549_(basis.right().m_82490_(side))
                    .m_82520_(0.0D, vertical, 0.0D);
            Vec3 direction = cone(random, basis, DevourTuning.FLUID_CONE_HALF_ANGLE);
            double speed = range(random, DevourTuning.FLUID_FORWARD_MIN, DevourTuning.FLUID_FORWARD_MAX);
            double upDrift = range(random, DevourTuning.FLUID_UP_MIN, DevourTuning.FLUID_UP_MAX);
            Vec3 velocity = direction.m_82490_(speed).m_82520_(0.0D, upDrift, 0.0D);

            int sent = serverLevel.m_8767_(FLUID, origin.f_82479_, origin.f_82480_, origin.f_82481_,
                    0, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 1.0D);
            maxSent = Math.max(maxSent, sent);
        }

        // Point 1.1 blocks ahead of the mouth. The three extra sends below use a count above zero,
        // so their offsets are the spread around the point and the last argument is the particle
        // speed.
        Vec3 spray = mouth.m_82549_(basis.forward().m_82490_(1.1D));
        maxSent = Math.max(maxSent, serverLevel.m_8767_(ParticleTypes.f_123764_,
                spray.f_82479_, spray.f_82480_, spray.f_82481_, 6, 0.5D, 0.35D, 0.5D, 0.35D));
        maxSent = Math.max(maxSent, serverLevel.m_8767_(ParticleTypes.f_123769_,
                spray.f_82479_, spray.f_82480_ - 0.2D, spray.f_82481_, 6, 0.6D, 0.35D, 0.6D, 0.35D));
        maxSent = Math.max(maxSent, serverLevel.m_8767_(ParticleTypes.f_123759_,
                mouth.f_82479_, mouth.f_82480_ - 0.3D, mouth.f_82481_, 3, 0.45D, 0.25D, 0.45D, 0.05D));
        return maxSent;
    }

    /**
     * Uniform-in-area cone direction around the horizontal part of
     * {@code look}, with the half opening angle in degrees.
     */
    public static Vec3 sampleConeDirection(RandomSource random, Vec3 look, double halfAngleDegrees) {
        return cone(random, Basis.of(look), halfAngleDegrees);
    }

    private static Vec3 cone(RandomSource random, Basis basis, double halfAngleDegrees) {
        // Drawing the cosine uniformly between cosMax and 1 spreads directions evenly over the
        // area of the spherical cap. At 60 degrees, cosMax is 0.5, so the forward part falls in
        // [0.5, 1].
        double cosMax = Math.cos(Math.toRadians(halfAngleDegrees));
        double up = cosMax + random.m_188500_() * (1.0D - cosMax);
        // The max guards against a tiny negative value under the root when up rounds to just above
        // 1.
        double side = Math.sqrt(Math.max(0.0D, 1.0D - up * up));
        double angle = random.m_188500_() * Math.PI * 2.0D;
        double sideX = side * Math.cos(angle);
        double sideY = side * Math.sin(angle);

        // The forward part plus the two side parts have unit length in theory; the final normalize
        // removes rounding drift.
        return basis.forward().m_82490_(up)
                .m_82549_(basis.right().m_82490_(sideX))
                .m_82549_(basis.up().m_82490_(sideY))
                .m_82541_();
    }

    private record Basis(Vec3 forward, Vec3 right, Vec3 up) {

        private static Basis of(Vec3 look) {
            // The y part of the look is dropped, so the cone stays around the horizontal facing
            // whatever the pitch.
            Vec3 forward = new Vec3(look.f_82479_, 0.0D, look.f_82481_).m_82541_();
            // Turns forward a quarter turn in the horizontal plane. For forward (1,0,0), right is
            // (0,0,1), and right cross forward gives up (0,1,0).
            Vec3 right = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_).m_82541_();
            Vec3 up = right.m_82537_(forward).m_82541_();
            return new Basis(forward, right, up);
        }
    }

    private static double range(RandomSource random, double min, double max) {
        // Uniform in [min, max).
        return min + random.m_188500_() * (max - min);
    }

    private static double jitter(RandomSource random, double amount) {
        // Uniform in [-amount, amount), centred on zero.
        return (random.m_188500_() * 2.0D - 1.0D) * amount;
    }
}
