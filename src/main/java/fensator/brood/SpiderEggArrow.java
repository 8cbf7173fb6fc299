package fensator.brood;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import fensator.registry.HungryCraftEntities;

/**
 * A flying egg.
 *
 * <p><b>The egg does not survive the flight.</b> The moment it touches anything, three
 * young spiders appear around the point of impact. They are not told to attack everything
 * they see, but to patrol around that point; a spider hit directly becomes their forced
 * target.
 */
public class SpiderEggArrow extends Arrow {

    /** Spiders per impact. */
    public static final int SPAWNED_SPIDERS = 3;
    /** Distance of the spawn ring from the point of impact. */
    private static final double SPAWN_RADIUS = 1.4;

    public SpiderEggArrow(EntityType<? extends SpiderEggArrow> type, Level level) {
        super(type, level);
    }

    /**
     * The arrow starts at the shooter's position, with the height lowered by 0.1.
     */
    public SpiderEggArrow(Level level, LivingEntity shooter) {
        super(HungryCraftEntities.SPIDER_EGG_ARROW.get(), level);
        this.m_5602_(shooter);
        this.m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1D, shooter.m_20189_());
    }

    /**
     * Positional constructor. No shooter is passed in or stored here.
     */
    public SpiderEggArrow(Level level, double x, double y, double z) {
        super(HungryCraftEntities.SPIDER_EGG_ARROW.get(), level);
        this.m_6034_(x, y, z);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        // The burst is centred on the arrow's own position. Any LivingEntity that is hit becomes
        // the victim, not only a spider.
        this.burst(this.m_20182_(),
                result.m_82443_() instanceof LivingEntity living ? living : null);
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);
        // A block hit bursts at the exact hit location and never carries a victim, so the young
        // only patrol.
        this.burst(result.m_82450_(), null);
    }

    // ---- Reaction ----

    private void burst(Vec3 where, @Nullable LivingEntity victim) {
        // Young are only added on a ServerLevel. Anywhere else the egg is removed with no young,
        // particles or sound.
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            this.m_146870_();
            return;
        }

        // Only a player shooter passes its UUID on. Any other shooter, or none, leaves every
        // spider with a null owner.
        UUID owner = this.m_19749_() instanceof Player player ? player.m_20148_() : null;
        flash(level, where);

        for (int i = 0; i < SPAWNED_SPIDERS; i++) {
            spawn(level, where, i, owner, victim);
        }

        // The egg is removed after the loop, even when some spiders failed to build.
        this.m_146870_();
    }

    private static void flash(ServerLevel level, Vec3 where) {
        level.m_8767_(ParticleTypes.f_123812_, where.f_82479_, where.f_82480_, where.f_82481_,
                1, 0D, 0D, 0D, 0D);
        level.m_8767_(ParticleTypes.f_123813_, where.f_82479_, where.f_82480_, where.f_82481_,
                8, 0.7D, 0.7D, 0.7D, 0D);
        level.m_6263_(null, where.f_82479_, where.f_82480_, where.f_82481_,
                SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0F, 1.2F);
    }

    private static void spawn(ServerLevel level, Vec3 around, int index, @Nullable UUID owner,
                              @Nullable LivingEntity victim) {
        // Spread evenly around the point of impact so the young do not stand on top of one
        // another; the jitter keeps the ring from looking machined.
        double angle = (Math.PI * 2.0D / SPAWNED_SPIDERS) * index
                + level.f_46441_.m_188500_() * 0.5D;
        // Without jitter, index 1 gives 2π/3 ≈ 2.094 rad, an offset of about (−0.70, +1.21) at
        // radius 1.4.
        double x = around.f_82479_ + Math.cos(angle) * SPAWN_RADIUS;
        double z = around.f_82481_ + Math.sin(angle) * SPAWN_RADIUS;
        // Each spider gets its own floor height, so the three may stand at different levels.
        double y = floorY(level, x, around.f_82480_, z);

        ImpSpiderEntity spider = HungryCraftEntities.IMP_SPIDER.get().m_20615_(level);
        // A null build skips only this spider. The loop in burst still tries the remaining ones.
        if (spider == null) {
            return;
        }
        // The owner is set before the spider is added to the level.
        spider.setOwnerUUID(owner);
        spider.m_7678_(x, y, z, level.f_46441_.m_188501_() * 360F, 0F);
        level.m_7967_(spider);

        // A patrol around the landing point instead of following the owner.
        spider.holdAt(BlockPos.m_274561_(x, y, z));
        spider.setOrderMode(SpiderOrderMode.PATROL);
        if (victim != null) {
            // The same victim is forced on all three young.
            spider.setForcedTarget(victim);
        }
    }

    /** Settles the young onto a walkable block instead of halfway into one. */
    private static double floorY(ServerLevel level, double x, double y, double z) {
        BlockPos base = BlockPos.m_274561_(x, y, z);
        // Scans top-down from two above to four below the impact block, so the highest standable
        // spot wins. That is at most 7 spots with three isFree checks each.
        for (int drop = 2; drop >= -4; drop--) {
            BlockPos spot = base.m_7918_(0, drop, 0);
            if (isFree(level, spot) && isFree(level, spot.m_7494_()) && !isFree(level, spot.m_7495_())) {
                // Returns the integer Y of the free block, so the spider's feet rest at its
                // bottom.
                return spot.m_123342_();
            }
        }
        // Nothing standable nearby: keep the impact height, clamped to the world.
        return Mth.m_14008_(y, level.m_141937_(),
                level.m_151558_() - 1);
    }

    private static boolean isFree(ServerLevel level, BlockPos pos) {
        return level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }
}
