package fensator.stomach;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

import fensator.registry.HungryCraftBlocks;

/**
 * Server-side handling of the stomach dimension: cell resolution, chunk loading, tick processing,
 * HUD broadcast, cell release, anchor tracking and void rescue.
 *
 * <p>{@link #resolveCellAt} maps a position back to its cell using the same grid as
 * {@link StomachCellGeometry#centerFor}. {@link StomachSavedData} is keyed by owner {@link UUID};
 * chunk tickets are only held while the level is running.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class StomachCellManager {

    public static final ResourceKey<Level> DIMENSION = ResourceKey.m_135785_(Registries.f_256858_,
            new ResourceLocation("spiderqueen_hungrycraft", "stomach"));

    /**
     * Tickets of this type are ordered by the chunk's packed long key.
     */
    private static final TicketType<ChunkPos> CELL_TICKET =
            TicketType.m_9462_("spiderqueen_hungrycraft:stomach_cell", Comparator.comparingLong(ChunkPos::m_45588_));
    private static final int TICKET_DISTANCE = 2;

    private static final int INTEGRITY_INTERVAL_TICKS = 20;
    private static final int PARTICLE_INTERVAL_TICKS = 10;

    private static final double VOID_RESCUE_Y = -20.0;
    private static final int RELEASE_GRACE_TICKS = 60;

    /** Chunks this manager currently holds a ticket for: chunk key -> owning cell index. */
    private static final Map<Long, Integer> LOADED_CELLS = new HashMap<>();
    /** Chunk key -> server tick at which its cell was loaded or last seen not ticking. */
    private static final Map<Long, Long> LOADED_AT = new HashMap<>();

    private static long serverTick;

    /** Active cells queued for restoration after a boot, drained a few per tick. */
    private static final Deque<StomachCell> RESTORE_QUEUE = new ArrayDeque<>();

    /** Cells that gained content since the last pass; they are loaded on the next server tick. */
    private static final Set<StomachCell> PENDING_CONTENT_CELLS = new HashSet<>();

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Cells active when the server stopped are restored gradually by onServerTick, not all at
        // once here.
        RESTORE_QUEUE.clear();
        RESTORE_QUEUE.addAll(StomachSavedData.get(event.getServer()).activeCells());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        LOADED_CELLS.clear();
        LOADED_AT.clear();
        RESTORE_QUEUE.clear();
        PENDING_CONTENT_CELLS.clear();
        serverTick = 0;
    }

    /** Notice content arriving in the stomach dimension and queue its cell for a deferred load. */
    @SubscribeEvent
    public static void onContentJoined(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !level.m_46472_().equals(DIMENSION) || !StomachContents.isContent(event.getEntity())) {
            return;
        }
        Entity entity = event.getEntity();
        // The vertical middle is used, as in occupants and StomachContents.collect, so all three
        // assign an entity to the same cell.
        resolveCellAt(level, new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5,
                entity.m_20189_())).ifPresent(PENDING_CONTENT_CELLS::add);
    }

    private StomachCellManager() {}

    public static ServerLevel stomachLevel(MinecraftServer server) {
        return server == null ? null : server.m_129880_(DIMENSION);
    }

    // --- resolution -------------------------------------------------------------------------

    public static StomachCell cellFor(MinecraftServer server, UUID owner) {
        return StomachSavedData.get(server).cellFor(owner);
    }

    public static Optional<StomachCell> existingCell(MinecraftServer server, UUID owner) {
        return StomachSavedData.get(server).existingCell(owner);
    }

    /** The cell a point inside the stomach level belongs to, or empty outside any reserved slot. */
    public static Optional<StomachCell> resolveCellAt(ServerLevel level, Vec3 position) {
        if (level == null || !level.m_46472_().equals(DIMENSION)) {
            return Optional.empty();
        }
        int index = indexAt(position.f_82479_, position.f_82481_);
        Optional<UUID> owner = StomachSavedData.get(level.m_7654_()).ownerForIndex(index);
        if (owner.isEmpty()) {
            return Optional.empty();
        }
        // A cell is rebuilt from the slot index rather than looked up. The containment test below
        // then rejects points that fall in a reserved slot but outside the cell's own space.
        StomachCell cell = new StomachCell(owner.get(), index, StomachCellGeometry.centerFor(index));
        return cell.contains(position.f_82479_, position.f_82480_, position.f_82481_)
                ? Optional.of(cell) : Optional.empty();
    }

    public static Optional<StomachCell> resolveCell(Entity entity) {
        if (entity.m_9236_() instanceof ServerLevel level) {
            return resolveCellAt(level, entity.m_20182_());
        }
        return Optional.empty();
    }

    /** Must agree with {@link StomachCellGeometry#centerFor}: a 16-wide grid of cells 32 blocks apart. */
    private static int indexAt(double x, double z) {
        // x=40, z=72 gives column round(32/32)=1 and row round(64/32)=2, so index 2*16+1 = 33.
        // Rounding sends every point within 16 blocks of a grid line to that slot.
        int column = (int) Math.round((x - 8.0) / 32.0);
        int row = (int) Math.round((z - 8.0) / 32.0);
        return row * 16 + column;
    }

    // --- lifecycle: build / load / unload --------------------------------------------------

    public static void loadCell(ServerLevel level, StomachCell cell) {
        // Cells marked active are queued for restoration at the next server start.
        StomachSavedData.get(level.m_7654_()).markActive(cell, true);
        ChunkPos pos = cell.chunkPos();
        long key = pos.m_45588_();
        // Add a ticket only the first time a chunk key is seen. unloadCell removes it only if the
        // key was present, which keeps add and remove paired.
        if (!LOADED_CELLS.containsKey(key)) {
            LOADED_CELLS.put(key, cell.index());
            level.m_7726_().m_8387_(CELL_TICKET, pos, TICKET_DISTANCE, pos);
        }
        // Reloading an already loaded cell restarts its release grace period.
        LOADED_AT.put(key, serverTick);
        // Make sure the cell's chunk is loaded before checking and building the shell.
        level.m_6325_(pos.f_45578_, pos.f_45579_);
        ensureBuilt(level, cell);
        ensureCore(level, cell);
    }

    /**
     * Release a cell's chunk ticket and mark it inactive. Cell slot, built shell and contents are
     * left untouched.
     */
    public static void unloadCell(ServerLevel level, StomachCell cell) {
        // Despawn the core; loadCell re-creates it on the next load.
        for (StomachCoreEntity core : level.m_45976_(StomachCoreEntity.class, cellBox(cell))) {
            core.m_146870_();
        }
        ChunkPos pos = cell.chunkPos();
        long key = pos.m_45588_();
        if (LOADED_CELLS.remove(key) != null) {
            level.m_7726_().m_8438_(CELL_TICKET, pos, TICKET_DISTANCE, pos);
        }
        LOADED_AT.remove(key);
        // Marked inactive so the next server start does not restore it.
        StomachSavedData.get(level.m_7654_()).markActive(cell, false);
    }

    public static boolean isLoaded(StomachCell cell) {
        return LOADED_CELLS.containsKey(cell.chunkPos().m_45588_());
    }

    public static int loadedCellCount() {
        return LOADED_CELLS.size();
    }

    /** Build the shell only if it is missing. */
    public static void ensureBuilt(ServerLevel level, StomachCell cell) {
        BlockPos center = cell.center();
        // An intact shell has air at the center, wall above and water below.
        boolean intact = level.m_8055_(center).m_60795_()
                && level.m_8055_(center.m_7918_(0, 6, 0))
                        .m_60713_(HungryCraftBlocks.STOMACH_WALL.get())
                && level.m_8055_(center.m_7918_(0, -4, 0)).m_60819_().m_76152_() == Fluids.f_76193_;
        if (intact) {
            return;
        }
        StomachCellGeometry.build(level, center);
    }

    public static int repairCell(ServerLevel level, StomachCell cell) {
        return StomachCellGeometry.repair(level, cell.center());
    }

    // --- occupants / core ------------------------------------------------------------------

    /** Living entities whose vertical middle lies inside the cell, excluding the core. */
    public static List<LivingEntity> occupants(ServerLevel level, StomachCell cell) {
        List<LivingEntity> found = new ArrayList<>();
        for (LivingEntity entity : level.m_45976_(LivingEntity.class, cellBox(cell))) {
            if (entity instanceof StomachCoreEntity) {
                continue;
            }
            double middle = entity.m_20186_() + entity.m_20206_() * 0.5;
            if (cell.contains(entity.m_20185_(), middle, entity.m_20189_())) {
                found.add(entity);
            }
        }
        return found;
    }

    public static Optional<StomachCoreEntity> coreOf(ServerLevel level, StomachCell cell) {
        for (StomachCoreEntity core : level.m_45976_(StomachCoreEntity.class, cellBox(cell))) {
            if (!core.m_213877_() && core.m_6084_() && core.belongsTo(cell)) {
                return Optional.of(core);
            }
        }
        return Optional.empty();
    }

    /** Ensure exactly one valid core exists for the cell. */
    public static void ensureCore(ServerLevel level, StomachCell cell) {
        StomachCoreEntity valid = null;
        for (StomachCoreEntity core : level.m_45976_(StomachCoreEntity.class, cellBox(cell))) {
            // Only the first live, matching core is kept. Removed, dead, foreign and every later
            // duplicate core is discarded, so at most one survives.
            if (core.m_213877_() || !core.m_6084_() || !core.belongsTo(cell) || valid != null) {
                core.m_146870_();
            } else {
                valid = core;
            }
        }
        if (valid == null) {
            level.m_7967_(StomachCoreEntity.forCell(level, cell));
        } else {
            valid.placeAtCell(cell);
        }
    }

    private static AABB cellBox(StomachCell cell) {
        BlockPos center = cell.center();
        // The box spans 14 blocks on each axis around the middle of the center block. For a center
        // at x=8 it runs from x=1.5 to 15.5.
        double r = 7.0;
        return new AABB(
                center.m_123341_() + 0.5 - r, center.m_123342_() + 0.5 - r, center.m_123343_() + 0.5 - r,
                center.m_123341_() + 0.5 + r, center.m_123342_() + 0.5 + r, center.m_123343_() + 0.5 + r);
    }

    // --- enter / leave ---------------------------------------------------------------------

    /** Enter (or re-enter) {@code owner}'s stomach. */
    public static boolean visit(ServerPlayer actor, UUID owner) {
        MinecraftServer server = actor.m_20194_();
        ServerLevel stomach = stomachLevel(server);
        if (stomach == null) {
            return false;
        }
        StomachCell cell = cellFor(server, owner);
        // Load and build the cell before the move so the player does not arrive in an unloaded or
        // empty chunk.
        loadCell(stomach, cell);
        BlockPos spawn = cell.spawnPos();
        StomachTeleport.movePlayer(actor, stomach, spawn.m_123341_() + 0.5, spawn.m_123342_(),
                spawn.m_123343_() + 0.5, actor.m_146908_(), actor.m_146909_());
        return true;
    }

    /** Leave the stomach via the {@link StomachSavedData} anchor, falling back to the overworld spawn. */
    public static boolean leave(ServerPlayer actor) {
        if (!actor.m_9236_().m_46472_().equals(DIMENSION)) {
            return false;
        }
        MinecraftServer server = actor.m_20194_();
        StomachSavedData.Anchor anchor = StomachSavedData.get(server).anchorOf(actor.m_20148_()).orElse(null);
        // The anchor's dimension may no longer exist on this server. Both that case and no safe
        // spot fall back to the overworld shared spawn.
        ServerLevel dest = anchor == null ? null : server.m_129880_(anchor.dimension());
        BlockPos target = dest == null ? null : StomachTeleport.findSafeSpot(dest, anchor.blockPos(), null);
        if (dest == null || target == null) {
            dest = server.m_129783_();
            target = dest.m_220360_();
        }
        StomachTeleport.movePlayer(actor, dest, target.m_123341_() + 0.5, target.m_123342_(),
                target.m_123343_() + 0.5, actor.m_146908_(), actor.m_146909_());
        return true;
    }

    // --- tick -------------------------------------------------------------------------------

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        // Counted once per server tick, since only the END phase gets here. LOADED_AT and the
        // grace period are measured in this counter.
        serverTick++;
        if (serverTick % INTEGRITY_INTERVAL_TICKS == 0) {
            trackAnchors(server);
            rescueVoid(server);
        }

        // Everything below runs every 10 ticks. Because 20 is a multiple of 10, the 20-tick checks
        // in tickCell match every other pass.
        if (serverTick % PARTICLE_INTERVAL_TICKS != 0) {
            return;
        }

        ServerLevel level = stomachLevel(server);
        if (level == null) {
            // The tracking maps are cleared here without touching any chunk tickets.
            LOADED_CELLS.clear();
            LOADED_AT.clear();
            return;
        }

        StomachSavedData data = StomachSavedData.get(server);

        // 1) Load cells that gained content since the last pass.
        for (StomachCell cell : new ArrayList<>(PENDING_CONTENT_CELLS)) {
            if (!isLoaded(cell)) {
                loadCell(level, cell);
            }
        }
        PENDING_CONTENT_CELLS.clear();

        // 2) Drain a few cells that were active before the boot.
        for (int restored = 0; restored < 2 && !RESTORE_QUEUE.isEmpty(); restored++) {
            StomachCell cell = RESTORE_QUEUE.removeFirst();
            if (!isLoaded(cell)) {
                loadCell(level, cell);
            }
        }

        // 3) Load cells that already hold content.
        List<Entity> loadedContent = new ArrayList<>();
        // Snapshot the entities first: loadCell can spawn a core, which would change the level's
        // entity list mid-iteration.
        level.m_8583_().forEach(loadedContent::add);
        for (Entity entity : loadedContent) {
            if (!StomachContents.isContent(entity)) {
                continue;
            }
            resolveCellAt(level, new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5,
                    entity.m_20189_())).ifPresent(cell -> {
                        if (!isLoaded(cell)) {
                            loadCell(level, cell);
                        }
                    });
        }

        // 4) Tick every cell this manager has loaded.
        for (long key : new ArrayList<>(LOADED_CELLS.keySet())) {
            Integer index = LOADED_CELLS.get(key);
            if (index == null) {
                continue;
            }
            Optional<UUID> owner = data.ownerForIndex(index);
            if (owner.isEmpty()) {
                LOADED_CELLS.remove(key);
                LOADED_AT.remove(key);
                continue;
            }
            tickCell(level, new StomachCell(owner.get(), index, StomachCellGeometry.centerFor(index)));
        }
    }

    public static List<Entity> contents(ServerLevel level, StomachCell cell) {
        return StomachContents.collect(level, cell);
    }

    public static void closeCell(ServerLevel level, StomachCell cell) {
        unloadCell(level, cell);
        StomachHudBroadcast.clear(level.m_7654_(), cell.owner());
    }

    private static void tickCell(ServerLevel level, StomachCell cell) {
        long key = cell.chunkPos().m_45588_();
        // Until the chunk and center are ticking, LOADED_AT keeps moving forward. The grace period
        // therefore counts only ticking time.
        if (!level.m_143319_(key) || !level.m_143340_(cell.center())) {
            // Not ticking yet: restart the grace period.
            LOADED_AT.put(key, serverTick);
            return;
        }

        StomachHudBroadcast.send(level, cell);

        // An empty cell returns here, so repair and the core check run only while something is
        // inside.
        if (StomachContents.isEmpty(level, cell)) {
            // Release only after more than 60 ticks since load or since last not ticking. Checks
            // fall every 10 ticks, so a cell loaded at tick 100 is released at 170. A missing
            // entry counts as just loaded.
            if (serverTick - LOADED_AT.getOrDefault(key, serverTick) > RELEASE_GRACE_TICKS) {
                unloadCell(level, cell);
            }
            return;
        }

        if (serverTick % INTEGRITY_INTERVAL_TICKS == 0) {
            repairCell(level, cell);
        }
        if (serverTick % PARTICLE_INTERVAL_TICKS == 0) {
            StomachParticles.ambient(level, cell);
        }
        if (serverTick % INTEGRITY_INTERVAL_TICKS == 0) {
            ensureCore(level, cell);
        }
    }

    /**
     * Anchors are recorded only outside the stomach, so they hold the last position before
     * entering. They are refreshed every 20 ticks and can lag by that much.
     */
    private static void trackAnchors(MinecraftServer server) {
        StomachSavedData data = StomachSavedData.get(server);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (!player.m_9236_().m_46472_().equals(DIMENSION)) {
                data.updateAnchor(player.m_20148_(), player.m_9236_().m_46472_(),
                        player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        player.m_146908_(), player.m_146909_());
            }
        }
    }

    /** Living entities that fell below the stomach level outside any cell go to the overworld spawn. */
    private static void rescueVoid(MinecraftServer server) {
        ServerLevel stomach = stomachLevel(server);
        if (stomach == null) {
            return;
        }
        List<LivingEntity> falling = new ArrayList<>();
        for (Entity entity : stomach.m_8583_()) {
            // Collect the matches first; moving an entity to another level while iterating would
            // change this level's entity list.
            if (entity instanceof LivingEntity living && living.m_20186_() < VOID_RESCUE_Y && resolveCell(living).isEmpty()) {
                falling.add(living);
            }
        }
        for (LivingEntity living : falling) {
            ServerLevel overworld = server.m_129783_();
            BlockPos home = overworld.m_220360_();
            StomachTeleport.move(living, overworld, home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5, living.m_146908_());
        }
    }
}
