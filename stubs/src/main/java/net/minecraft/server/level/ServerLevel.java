// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerLevel: only what the mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.ticks.LevelTicks;

public class ServerLevel extends Level implements WorldGenLevel {
    private static final int PLAYER_CHUNK_RADIUS = 8;

    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final ServerChunkCache chunkSource;
    private final ServerLevelData levelData = new ServerLevelData();
    private final LevelTicks<Block> blockTicks = new LevelTicks<>();
    private final Set<Long> forcedChunks = new HashSet<>();
    private final StructureManager structureManager = new StructureManager();
    private final PoiManager poiManager = new PoiManager();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ChunkGenerator generator) {
        super(dimension, false);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this, generator);
    }

    @Override
    protected BlockState generatedState(int y) {
        return chunkSource.m_8481_().stateAt(y - m_141937_());
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public GameRules m_46469_() {
        return server.m_129900_();
    }

    @Override
    public Difficulty m_46791_() {
        return server.m_129910_().getDifficulty();
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        return players;
    }

    public void m_8834_(ServerPlayer player) {
        if (!players.contains(player)) {
            players.add(player);
        }
        m_7967_(player);
    }

    // A player added like any other entity (a fake player, say) is one of the level's players too, as in the game.
    @Override
    public boolean m_7967_(Entity entity) {
        if (!super.m_7967_(entity)) {
            return false;
        }
        if (entity instanceof ServerPlayer player && !players.contains(player)) {
            players.add(player);
        }
        return true;
    }

    @Override
    public void removeEntityNow(Entity entity) {
        super.removeEntityNow(entity);
        players.remove(entity);
    }

    @Nullable
    public Entity m_8791_(UUID uuid) {
        return entityByUuid(uuid);
    }

    public Iterable<Entity> m_8583_() {
        return allEntities();
    }

    public StructureManager m_215010_() {
        return structureManager;
    }

    public PoiManager m_8904_() {
        return poiManager;
    }

    public RecipeManager m_7465_() {
        return server.getRecipeManager();
    }

    @Nullable
    public Raid m_8832_(BlockPos pos) {
        // Always null because the stub keeps no raids, while the game returns the raid at that
        // position if there is one.
        return null;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    public ServerLevelData m_6106_() {
        return levelData;
    }

    public BlockPos m_220360_() {
        return new BlockPos(levelData.m_6789_(), levelData.m_6527_(), levelData.m_6526_());
    }

    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        levelData.setSpawn(pos, angle);
    }

    @Override
    public long m_46468_() {
        return levelData.getDayTime();
    }

    @Override
    public void setDayTime(long dayTime) {
        levelData.m_6247_(dayTime);
    }

    public void m_8615_(long dayTime) {
        setDayTime(dayTime);
    }

    public boolean m_8602_(int x, int z, boolean forced) {
        long key = ChunkPos.m_45589_(x, z);
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    public LevelChunk m_6325_(int x, int z) {
        // A new chunk object on each call, where the game hands back the loaded chunk, so two
        // calls never give the same object here.
        return new LevelChunk(this, new ChunkPos(x, z));
    }

    public LevelChunk m_46745_(BlockPos pos) {
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    public boolean m_143319_(long chunk) {
        ChunkPos pos = new ChunkPos(chunk);
        if (forcedChunks.contains(chunk) || chunkSource.isEntityTicking(pos.f_45578_, pos.f_45579_)) {
            return true;
        }
        for (ServerPlayer player : players) {
            BlockPos at = player.m_20183_();
            if (Math.abs((at.m_123341_() >> 4) - pos.f_45578_) <= PLAYER_CHUNK_RADIUS
                    && Math.abs((at.m_123343_() >> 4) - pos.f_45579_) <= PLAYER_CHUNK_RADIUS) {
                return true;
            }
        }
        return false;
    }

    public boolean m_143340_(BlockPos pos) {
        return m_143319_(ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
    }

    @Override
    public void m_186460_(BlockPos pos, Block block, int delay) {
        blockTicks.schedule(pos, block, m_46467_() + delay);
    }

    public LevelTicks<Block> m_183326_() {
        return blockTicks;
    }

    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx,
            double dy, double dz, double speed) {
        // Sends no particles and returns 0, while the game returns how many players it sent them
        // to.
        return 0;
    }

    public void tick(BooleanSupplier haveTime) {
        advanceTime();
        blockTicks.tick(m_46467_(), 65536, (pos, block) -> {
            BlockState state = m_8055_(pos);
            if (state.m_60713_(block)) {
                state.randomTick(this, pos, f_46441_);
            }
        });
        tickBlockEntities();
        tickEntities();
    }
}
