/*
 * Spawns count imp spiders around a point, each with an owner, a veterancy record built for the
 * rank, a hold position, the patrol order and optionally a forced target.
 */
package fensator.brood;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import fensator.registry.HungryCraftEntities;

public final class BroodOffspring {
    private BroodOffspring() {}

    public static void spawn(ServerLevel level, Vec3 at, @Nullable UUID owner,
                             SpiderRank rank, int count, @Nullable LivingEntity target) {
        // A count of zero or less spawns nothing. Angles are spread evenly: for count 4 they are
        // 0, π/2, π and 3π/2.
        for (int i = 0; i < count; i++) {
            ImpSpiderEntity imp = HungryCraftEntities.IMP_SPIDER.get().m_20615_(level);
            if (imp == null)
                continue;
            double angle = Math.PI * 2.0 * i / count;
            Vec3 landing = at;
            // 找到第一个无碰撞且脚下为实心方块的落点即停止
            search:
            for (double radius : new double[] { 1.15, 1.8, 0.6 })
                for (int dy : new int[] { 0, 1, -1, -2 }) {
                    Vec3 candidate = at.m_82520_(Math.cos(angle) * radius,
                        dy, Math.sin(angle) * radius);
                    imp.m_146884_(candidate);
                    if (level.m_45786_(imp)
                            && level.m_8055_(BlockPos.m_274446_(candidate).m_7495_())
                            .m_60804_(level, BlockPos.m_274446_(candidate).m_7495_())) {
                        landing = candidate;
                        break search;
                    }
                }
            imp.m_7678_(landing.f_82479_, landing.f_82480_, landing.f_82481_, 0.0F, 0.0F);
            imp.setOwnerUUID(owner);
            // Wraps the data under "SpiderVeterancy" for readVeterancyTag, with base health 10 and
            // kill experience taken from experienceFor for the rank.
            CompoundTag record = new CompoundTag();
            CompoundTag data = new CompoundTag();
            data.m_128405_("BaseHealth", 10);
            data.m_128405_("KillExperience", SpiderVeterancyData.experienceFor(rank, 10));
            data.m_128359_("Rank", rank.id());
            record.m_128365_("SpiderVeterancy", data);
            imp.readVeterancyTag(record);
            // Health is set from m_21233_ only after the veterancy tag has been read.
            imp.m_21153_(imp.m_21233_());
            imp.holdAt(imp.m_20183_());
            imp.setOrderMode(SpiderOrderMode.PATROL);
            // The target is applied only if it is alive and in the same level.
            if (target != null && target.m_6084_() && target.m_9236_() == level) {
                imp.setForcedTarget(target);
                imp.m_6710_(target);
            }
            // Added to the level last, after owner, veterancy, orders and target are set.
            level.m_7967_(imp);
        }
    }
}
