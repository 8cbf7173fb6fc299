/*
 * Brings the units on a queen's follow roster to her after a long move. relocate opens a Journey
 * that copies the roster into a pending map and makes one pass with advance. For each unit, that
 * pass finds the entity in its recorded dimension, holding and loading the recorded chunk with a
 * ticket if needed, and moveToQueen then carries the unit and its queen-owned riding chain to a
 * spot chosen by placement. Unfinished journeys stay in the static JOURNEYS map, one per queen,
 * and tickRecoveries retries them each server tick until nothing is pending or the countdown ends.
 * Closing a journey releases its chunk tickets, and starting a new one for the same queen closes
 * the old one first.
 */
package fensator.brood;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;

import fensator.FensaTor;
import fensator.brood.goal.SpiderFollowOwnerGoal;
import fensator.faction.QueenOwnerProtection;
import fensator.knight.HeadlessKnightEntity;
import fensator.knight.KnightRoster;
import fensator.player.FollowRoster;
import fensator.player.QueenData;
import fensator.player.QueenDataCapability;

/**
 * 女王远距离移动后回收追随名单中的单位。来源 chunk 只作为运行期 ticket 加载，不与追随名单一起持久化。
 */
public final class BroodEscort {
    // 跨维度或移动距离达到 64 格才视为长途移动。
    public static final double LONG_RELOCATION_THRESHOLD = 64.0;
    /**
     * Squared so checks can compare against squared distances without a square root: 64 squared is
     * 4096.
     */
    private static final double LONG_RELOCATION_THRESHOLD_2 =
        LONG_RELOCATION_THRESHOLD * LONG_RELOCATION_THRESHOLD;

    /**
     * Keyed by queen UUID. Being static, it outlives any one journey and is emptied by
     * clearRecoveries when the server stops.
     */
    private static final Map<UUID, Journey> JOURNEYS = new HashMap<>();
    /**
     * tickRecoveries decrements this before testing it, so after the first pass a journey gets at
     * most 99 further advance passes.
     */
    private static final int RECOVERY_TICKS = 100;
    /** Holds a source chunk until its Recovery is closed. */
    private static final TicketType<ChunkPos> RECOVERY_TICKET =
        TicketType.m_9462_("brood_escort", Comparator.comparingLong(ChunkPos::m_45588_));

    private BroodEscort() {}

    /**
     * A null previous dimension counts as a long move. Within one dimension, a 50 block move gives
     * 2500, below 4096, and is not long, while exactly 64 blocks is.
     */
    public static boolean isLongRelocation(@Nullable ResourceKey<Level> previousDimension, double x, double y, double z,
                                            ServerPlayer queen) {
        return previousDimension == null || !previousDimension.equals(queen.m_9236_().m_46472_())
            || queen.m_20275_(x, y, z) >= LONG_RELOCATION_THRESHOLD_2;
    }

    public static int relocate(ServerPlayer queen) {
        return relocate(queen, queen.m_284548_());
    }

    /**
     * Any earlier journey for this queen is closed before the roster check, so its tickets are
     * released even when this call then returns 0.
     */
    public static int relocate(ServerPlayer queen, @Nullable ServerLevel destination) {
        if (destination == null || queen.m_20194_() == null) return 0;
        Journey previous = JOURNEYS.remove(queen.m_20148_());
        if (previous != null) previous.close();
        FollowRoster roster = QueenDataCapability.get(queen).map(QueenData::followRoster).orElse(null);
        if (roster == null || roster.size() == 0) return 0;
        Journey journey = new Journey(queen, destination, roster);
        // Only this first pass reports a count to the caller; tickRecoveries ignores the counts of
        // later passes.
        int moved = journey.advance();
        // 尚未搬运成功的条目留在 pending 中，由 tickRecoveries 继续尝试；全部完成后立即释放 ticket。
        if (journey.pending.isEmpty()) journey.close();
        else JOURNEYS.put(queen.m_20148_(), journey);
        return moved;
    }

    /** 每个服务端 tick 继续推进未完成的回收；女王已被移除或超时则释放 ticket 并放弃。 */
    public static void tickRecoveries(MinecraftServer server) {
        Iterator<Journey> iterator = JOURNEYS.values().iterator();
        while (iterator.hasNext()) {
            Journey journey = iterator.next();
            // 只推进属于当前服务器的回收。
            if (journey.queen.m_20194_() != server) continue;
            // ticks is decremented before advance, so a journey starting at 100 closes on its
            // 100th call. A queen for which m_9232_ is true ends the journey at once.
            if (journey.queen.m_9232_() || --journey.ticks <= 0) {
                journey.close();
                iterator.remove();
                continue;
            }
            journey.advance();
            if (journey.pending.isEmpty()) {
                journey.close();
                iterator.remove();
            }
        }
    }

    public static void clearRecoveries() {
        JOURNEYS.values().forEach(Journey::close);
        JOURNEYS.clear();
    }

    /**
     * Keyed by dimension and chunk so that followers sharing a source chunk share one ticket
     * within a journey.
     */
    private record RecoveryKey(ResourceKey<Level> dimension, ChunkPos chunk) {}
    private record Recovery(ServerLevel level, ChunkPos chunk) {
        /**
         * The ticket is added when the record is built and removed in close with the same type,
         * level 2 and chunk, which must match for the removal to apply.
         */
        Recovery {
            level.m_7726_().m_8387_(RECOVERY_TICKET, chunk, 2, chunk);
        }
        void close() { level.m_7726_().m_8438_(RECOVERY_TICKET, chunk, 2, chunk); }
    }

    private static final class Journey {
        final ServerPlayer queen;
        final ServerLevel destination;
        final FollowRoster roster;
        /**
         * Insertion-ordered copy of the roster keyed by spider UUID. Entries leave it when moved,
         * dropped from the roster, or unresolvable.
         */
        final Map<UUID, FollowRoster.Entry> pending = new LinkedHashMap<>();
        final Map<RecoveryKey, Recovery> recoveries = new HashMap<>();
        int ticks = RECOVERY_TICKS;

        Journey(ServerPlayer queen, ServerLevel destination, FollowRoster roster) {
            this.queen = queen;
            this.destination = destination;
            this.roster = roster;
            // Entries with duplicate spider UUIDs collapse to the last one.
            for (FollowRoster.Entry entry : roster.entries()) pending.put(entry.spider(), entry);
        }

        int advance() {
            int moved = 0;
            for (Iterator<FollowRoster.Entry> iterator = pending.values().iterator(); iterator.hasNext();) {
                FollowRoster.Entry entry = iterator.next();
                // Entries removed from the roster since the journey started are dropped, not
                // moved.
                if (!roster.contains(entry.spider())) { iterator.remove(); continue; }
                ResourceKey<Level> key = FollowRoster.dimensionKey(entry.dimension());
                ServerLevel source = key == null ? null : queen.m_20194_().m_129880_(key);
                // An unknown dimension key or missing level makes the entry unrecoverable, so it
                // is dropped instead of retried.
                if (source == null) { iterator.remove(); continue; }
                Entity entity = source.m_8791_(entry.spider());
                // A missing entity triggers a ticket and a chunk load, then one more lookup. The
                // ticket keeps the chunk held for later passes.
                if (entity == null) {
                    ChunkPos chunk = entry.chunkPos();
                    recoveries.computeIfAbsent(new RecoveryKey(source.m_46472_(), chunk),
                        ignored -> new Recovery(source, chunk));
                    source.m_6325_(chunk.f_45578_, chunk.f_45579_);
                    entity = source.m_8791_(entry.spider());
                }
                // Still not found: the entry stays pending for the next tick.
                if (entity == null) continue;
                // A unit that no longer follows this queen is removed from the roster itself, not
                // only from the journey.
                if (!EscortUnits.follows(entity, queen)) {
                    roster.remove(entry.spider());
                    iterator.remove();
                    continue;
                }
                // A failed move, for example when no placement is found, keeps the entry pending
                // so a later pass retries it.
                if (BroodEscort.moveToQueen(entity, queen, destination)) {
                    Entity arrived = destination.m_8791_(entry.spider());
                    // Looked up again in the destination because the dimension path yields a new
                    // instance; tracking uses the arrived one.
                    if (arrived != null) EscortUnits.track(arrived, queen);
                    moved++;
                    iterator.remove();
                }
            }
            return moved;
        }

        /**
         * Releases every ticket this journey added; pending entries are left untouched.
         */
        void close() {
            recoveries.values().forEach(Recovery::close);
            recoveries.clear();
        }
    }

    /** 把单位连同其所在的骑乘链一起搬到女王附近；成功返回 true。 */
    private static boolean moveToQueen(Entity unit, ServerPlayer queen, ServerLevel destination) {
        // 向上找到仍属于女王的最外层载具，整条骑乘链一起搬运。
        Entity root = unit;
        // Climbing stops at the first vehicle not owned by the queen, and that vehicle is left out
        // of the group.
        while (root.m_20202_() != null
                && queen.m_20148_().equals(QueenOwnerProtection.ownerOf(root.m_20202_()))) {
            root = root.m_20202_();
        }
        List<Entity> group = new ArrayList<>();
        // collect puts each vehicle before its passengers, so root is the first element of group.
        collect(root, group);
        // 骑乘链中有玩家或不属于女王的实体时整体放弃。
        if (group.stream().anyMatch(entity -> entity instanceof Player
                || !queen.m_20148_().equals(QueenOwnerProtection.ownerOf(entity)))) return false;
        Vec3 spot = placement(root, group, queen, destination);
        if (spot == null) {
            FensaTor.LOGGER.debug("No escort placement for {} near {} in {}",
                unit.m_6095_(), queen.m_20182_(), destination.m_46472_());
            return false;
        }
        // Riding links and offsets from the root are recorded by UUID before anything moves,
        // because changeDimension returns new instances.
        Map<UUID, UUID> vehicles = new HashMap<>();
        Map<UUID, Vec3> offsets = new HashMap<>();
        Vec3 origin = root.m_20182_();
        for (Entity entity : group) {
            if (entity.m_20202_() != null) vehicles.put(entity.m_20148_(), entity.m_20202_().m_20148_());
            offsets.put(entity.m_20148_(), entity.m_20182_().m_82546_(origin));
            EscortUnits.prepare(entity);
        }
        // Same level: each member moves to spot plus its own offset, keeping the stack's shape.
        if (root.m_9236_() == destination) {
            for (Entity entity : group)
                entity.m_6021_(spot.f_82479_ + offsets.get(entity.m_20148_()).f_82479_,
                    spot.f_82480_ + offsets.get(entity.m_20148_()).f_82480_,
                    spot.f_82481_ + offsets.get(entity.m_20148_()).f_82481_);
        } else {
            // Dismounts in reverse collect order, so passengers are detached before their
            // vehicles.
            for (int i = group.size() - 1; i >= 0; i--) group.get(i).m_8127_();
            Map<UUID, Entity> arrived = new HashMap<>();
            for (Entity entity : group) {
                Vec3 position = spot.m_82549_(offsets.get(entity.m_20148_()));
                // The teleporter calls reposition with false, then sets the result to the
                // precomputed position, keeping the yaw passed in and the entity's own m_146909_
                // value.
                Entity changed = entity.changeDimension(destination, new ITeleporter() {
                    @Override
                    public Entity placeEntity(Entity old, ServerLevel from, ServerLevel to, float yaw,
                                               Function<Boolean, Entity> reposition) {
                        Entity moved = reposition.apply(false);
                        if (moved != null) moved.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, yaw, moved.m_146909_());
                        return moved;
                    }
                });
                if (changed != null) arrived.put(changed.m_20148_(), changed);
            }
            // Riding links are restored only where both rider and vehicle arrived.
            for (Map.Entry<UUID, UUID> pair : vehicles.entrySet()) {
                Entity rider = arrived.get(pair.getKey());
                Entity vehicle = arrived.get(pair.getValue());
                if (rider != null && vehicle != null) rider.m_7998_(vehicle, true);
            }
            // Success depends only on the unit itself arriving; otherwise its roster entry stays
            // pending.
            if (!arrived.containsKey(unit.m_20148_())) return false;
        }
        // Each member found in the destination has its motion zeroed and f_19789_ reset. Knights
        // are also re-registered with the destination server's KnightRoster and their chunk
        // tickets refreshed.
        for (Entity old : group) {
            Entity entity = destination.m_8791_(old.m_20148_());
            if (entity == null) continue;
            entity.m_20256_(Vec3.f_82478_);
            entity.f_19789_ = 0.0F;
            if (entity instanceof HeadlessKnightEntity knight) {
                KnightRoster.get(destination.m_7654_()).track(knight);
                knight.updateChunkTickets();
            }
        }
        return true;
    }

    /**
     * Pre-order walk: the entity first, then each passenger's subtree.
     */
    private static void collect(Entity entity, List<Entity> into) {
        into.add(entity);
        for (Entity passenger : entity.m_20197_()) collect(passenger, into);
    }

    // 在女王周围随机寻找脚下有碰撞体积、无碰撞且无液体的落点；找不到时返回 null。
    @Nullable
    private static Vec3 placement(Entity root, List<Entity> group, ServerPlayer queen, ServerLevel level) {
        // width is the widest member, while height sums every member because the riding stack is
        // treated as one column.
        double width = group.stream().mapToDouble(Entity::m_20205_).max().orElse(root.m_20205_());
        double height = group.stream().mapToDouble(Entity::m_20206_).sum();
        // Half the group's diagonal plus half the queen's width, plus one block, never below 3.
        // For width 3 and queen width 0.6: (4.24 + 0.6) / 2 + 1 ≈ 3.42.
        double minimum = Math.max(3.0, (width * Math.sqrt(2.0) + queen.m_20205_()) * 0.5 + 1.0);
        if (root instanceof SpiderMinionEntity spider) {
            // Spider roots also keep at least SpiderFollowOwnerGoal.stopDistance from the queen.
            minimum = Math.max(minimum, SpiderFollowOwnerGoal.stopDistance(spider));
        }
        for (int attempt = 0; attempt < 64; attempt++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            // The radius falls in the range from minimum up to, but not including, minimum plus 4.
            double radius = minimum + level.f_46441_.m_188500_() * 4.0;
            int x = (int) Math.floor(queen.m_20185_() + Math.cos(angle) * radius);
            int z = (int) Math.floor(queen.m_20189_() + Math.sin(angle) * radius);
            // Scans 29 heights, from 4 above the queen's block down to 24 below, top first, so the
            // highest valid spot in a column wins. Across 64 attempts that is at most 1856
            // candidates.
            for (int offset = 4; offset >= -24; offset--) {
                BlockPos pos = new BlockPos(x, (int) Math.floor(queen.m_20186_()) + offset, z);
                // Skips positions outside m_6857_, below m_141937_, or whose stacked height would
                // reach m_151558_.
                if (!level.m_6857_().m_61937_(pos) || pos.m_123342_() < level.m_141937_()
                        || pos.m_123342_() + height >= level.m_151558_()) continue;
                // 确保候选位置所在 chunk 已加载
                level.m_46745_(pos);
                if (level.m_8055_(pos.m_7495_()).m_60812_(level, pos.m_7495_()).m_83281_()) continue;
                // The box is a width-sized square centred on the block's centre, rising height
                // blocks from the block's floor.
                AABB box = new AABB(x + 0.5 - width / 2.0, pos.m_123342_(), z + 0.5 - width / 2.0,
                    x + 0.5 + width / 2.0, pos.m_123342_() + height, z + 0.5 + width / 2.0);
                if (level.m_45756_(root, box) && !level.m_46855_(box)) return Vec3.m_82539_(pos);
            }
        }
        return null;
    }

}
