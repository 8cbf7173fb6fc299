package fensator.ability;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import fensator.faction.QueenColonyRelations;
import fensator.progression.QueenSkills;
import fensator.soulfire.burning.SoulfireBurning;

/**
 * "Purgatory Flame": a blast of flame and soulfire.
 *
 * <p>On detonation every living entity within {@link #RADIUS} is hit for
 * {@link #DAMAGE} and set ablaze with soulfire for {@link #BURN_TICKS}, sparing
 * the queen herself and anything of her own colony
 * ({@link QueenColonyRelations#isSameColony}).
 */
public final class PurgatoryFlame {

    /** Blast radius, in blocks. */
    public static final double RADIUS = 2.75D;
    /** Burst damage, in half-hearts. */
    public static final float DAMAGE = 8.0F;
    /** How long the blast sets its victims alight — five seconds. */
    public static final int BURN_TICKS = 100;

    /** Flame burst. */
    private static final int FLAME_PARTICLES = 180;
    private static final double FLAME_SPREAD = 1.4D;
    private static final double FLAME_SPEED = 0.18D;
    /** Soulfire burst. */
    private static final int SOUL_PARTICLES = 60;
    private static final double SOUL_SPREAD = 1.0D;
    private static final double SOUL_SPEED = 0.12D;

    private PurgatoryFlame() {
    }

    /** Whether {@code queen} has learned the flame. */
    public static boolean knows(@Nullable Player queen) {
        // A null queen never knows the skill, which makes every later use of queen non-null.
        return queen != null && QueenSkills.has(queen, QueenSkills.PURGATORY_FLAME);
    }

    /** Detonate a Purgatory Flame at {@code at}; does nothing unless {@code queen} knows the skill. */
    public static void explode(ServerLevel level, Vec3 at, @Nullable Player queen) {
        if (!knows(queen)) {
            return;
        }

        level.m_8767_(ParticleTypes.f_123745_, at.f_82479_, at.f_82480_ + 0.5D, at.f_82481_,
                FLAME_PARTICLES, FLAME_SPREAD, FLAME_SPREAD * 0.8D, FLAME_SPREAD, FLAME_SPEED);
        level.m_8767_(ParticleTypes.f_123746_, at.f_82479_, at.f_82480_ + 0.5D, at.f_82481_,
                SOUL_PARTICLES, SOUL_SPREAD, SOUL_SPREAD * 0.7D, SOUL_SPREAD, SOUL_SPEED);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_11913_, SoundSource.PLAYERS, 0.7F, 1.25F);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_12404_, SoundSource.PLAYERS, 1.0F, 0.75F);

        // Everything alive in reach except the queen and her own colony.
        AABB reach = new AABB(at, at).m_82400_(RADIUS);
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, reach,
                e -> e.m_6084_() && e != queen && !QueenColonyRelations.isSameColony(queen, e))) {
            victim.m_6469_(level.m_269111_().m_269425_(), DAMAGE);
            // The queen is passed along with the burn, so the soulfire is tied to her.
            SoulfireBurning.apply(victim, BURN_TICKS, queen);
        }
    }
}
