package fensator.brood;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.registry.HungryCraftEntities;

/**
 * výbuch pavúčej míny: vypustí kruh malých pavúkov okolo stredu
 * a vybuchne ako TNT; pavúkov ochráni krátka doba milosti.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class SpiderMineExplosion
{
    /** sila výbuchu, rovnaká ako pri TNT */
    public static final float POWER = 4.0F;

    /** ako dlho sú novo vypustení pavúci chránení pred výbuchom */
    public static final int EXPLOSION_GRACE_TICKS = 10;

    /** polomer kruhu, na ktorom sa pavúci objavia */
    private static final double SPAWN_RADIUS = 1.2;

    private SpiderMineExplosion() {}

    /** odpáli mínu na {@code pos}; pri {@code byScepter} dostane kráľovná správu. */
    public static void detonate(ServerLevel level, BlockPos pos, boolean byScepter, @Nullable ServerPlayer queen)
    {
        // Anything other than a mine block is ignored, so a second call on the same spot does
        // nothing.
        if(!(level.m_8055_(pos).m_60734_() instanceof SpiderMineBlock))
        {
            return;
        }
        // The owner is read before removal, because removing the block also drops its block
        // entity.
        UUID owner = level.m_7702_(pos) instanceof SpiderMineBlockEntity mine ? mine.getOwner() : null;
        level.m_7471_(pos, false);
        // The blast is centred in the block. For example, pos (10, 64, -3) gives (10.5, 64.5,
        // -2.5).
        blast(level, new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5), owner, byScepter, null);

        if(byScepter && queen != null && queen.f_8906_ != null)
        {
            // The 8 in the message equals the fixed ring size in spawnRing; change both together.
            // Players without a network connection get no message.
            queen.m_5661_(Component.m_237110_(
                    "message.spiderqueen_hungrycraft.spider_mine_detonated",
                    new Object[] {8}), true);
        }
    }

    /** vypustí pavúkov okolo stredu a spôsobí výbuch; pri {@code byScepter} ich vyberie vlastníkovi míny. */
    public static void blast(ServerLevel level, Vec3 centre, @Nullable UUID owner, boolean byScepter,
                             @Nullable Entity source)
    {
        List<ImpSpiderEntity> spawned = spawnRing(level, centre, owner);
        // Grace must come before the explosion, so that onExplosionDetonate already spares these
        // spiders.
        for(ImpSpiderEntity spider : spawned)
        {
            spider.grantExplosionGrace(EXPLOSION_GRACE_TICKS);
        }
        level.m_255391_(source, centre.f_82479_, centre.f_82480_, centre.f_82481_, POWER, false,
                Level.ExplosionInteraction.TNT);
        if(byScepter)
        {
            handOver(level, owner, spawned);
        }
    }

    private static List<ImpSpiderEntity> spawnRing(ServerLevel level, Vec3 centre, @Nullable UUID owner)
    {
        List<ImpSpiderEntity> spawned = new ArrayList<>(8);
        // Eight spiders stand 45 degrees apart. For example, index 2 has angle pi/2, which gives
        // an offset of 0 in x and +1.2 in z.
        for(int index = 0; index < 8; ++index)
        {
            double angle = Math.PI / 4 * index;
            double x = centre.f_82479_ + Math.cos(angle) * SPAWN_RADIUS;
            double z = centre.f_82481_ + Math.sin(angle) * SPAWN_RADIUS;
            // The search starts half a block above the centre; a centre y of 64.5 gives 65.0.
            double y = floorY(level, x, centre.f_82480_ + 0.5, z);

            ImpSpiderEntity spider = HungryCraftEntities.IMP_SPIDER.get().m_20615_(level);
            // A failed creation leaves its slot empty, so the ring can hold fewer than 8 spiders.
            if(spider == null)
            {
                continue;
            }
            spider.setOwnerUUID(owner);
            spider.m_7678_(x, y, z, level.f_46441_.m_188501_() * 360.0F, 0.0F);
            level.m_7967_(spider);
            spawned.add(spider);
        }
        return spawned;
    }

    /** vyberie nových pavúkov hráčovi, ktorý mínu položil, ak je online. */
    private static void handOver(ServerLevel level, @Nullable UUID owner, List<ImpSpiderEntity> spawned)
    {
        // With no owner, no spawned spiders or no server, nothing is selected.
        if(owner == null || spawned.isEmpty() || level.m_7654_() == null)
        {
            return;
        }
        ServerPlayer placer = level.m_7654_().m_6846_().m_11259_(owner);
        if(placer == null)
        {
            return; // the placer is offline, there is nobody to select for
        }
        List<UUID> ids = new ArrayList<>(spawned.size());
        for(ImpSpiderEntity spider : spawned)
        {
            ids.add(spider.m_20148_());
        }
        BroodSelection.selectSpawned(placer, ids);
    }

    /**
     * Nájde voľné miesto na pevnej podlahe blízko {@code y}.
     *
     * <p>Ak také nie je, vráti {@code y} orezané na výšku sveta.
     */
    private static double floorY(ServerLevel level, double x, double y, double z)
    {
        BlockPos start = BlockPos.m_274561_(x, y, z);
        // The scan runs from 2 above to 4 below, top first, so the highest fitting spot wins.
        for(int step = 2; step >= -4; --step)
        {
            BlockPos candidate = start.m_7918_(0, step, 0);
            // A spot fits when it has two free blocks for the spider and a solid block below.
            if(isFree(level, candidate) && isFree(level, candidate.m_7494_()) && !isFree(level, candidate.m_7495_()))
            {
                return candidate.m_123342_();
            }
        }
        // The fallback keeps y between the minimum build height and one below the maximum.
        return Mth.m_14008_(y, level.m_141937_(), level.m_151558_() - 1);
    }

    private static boolean isFree(ServerLevel level, BlockPos pos)
    {
        // A block counts as free when its collision shape is empty.
        return level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }

    /** výbuchy nezasiahnu pavúkov, ktorí sú práve chránení. */
    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event)
    {
        // Protected minions are taken out of every explosion, not only mine blasts.
        event.getAffectedEntities()
                .removeIf(entity -> entity instanceof SpiderMinionEntity spider && spider.isSparedByExplosions());
    }
}
