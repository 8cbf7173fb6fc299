// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.Level: only what the mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));

    private static final Biome PLAINS =
            BuiltInRegistries.registry(Registries.f_256952_).register(new ResourceLocation("plains"), new Biome());

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final GameRules gameRules = new GameRules();
    private final DamageSources damageSources = new DamageSources(RegistryAccess.SHARED);
    private long gameTime;
    private long dayTime;
    private Difficulty difficulty = Difficulty.NORMAL;
    private final WorldBorder worldBorder = new WorldBorder();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.dimensionType = new DimensionType(dimension == f_46429_, dimension == f_46428_);
        this.f_46443_ = isClientSide;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public DimensionType m_6042_() {
        return dimensionType;
    }

    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    @Override
    public RandomSource m_213780_() {
        return f_46441_;
    }

    @Override
    @Nullable
    public MinecraftServer m_7654_() {
        return null;
    }

    public GameRules m_46469_() {
        return gameRules;
    }

    public DamageSources m_269111_() {
        return damageSources;
    }

    public long m_46467_() {
        return gameTime;
    }

    public long m_46468_() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /**
     * Day is read from the time of day alone: a day time of 30000 gives 6000, which is day, and
     * only 12542 to 23460 count as night. Minecraft instead uses sky darkening and never calls a
     * fixed-time dimension day.
     */
    public boolean m_46461_() {
        long time = m_46468_() % 24000L;
        return time < 12542L || time > 23460L;
    }

    public Difficulty m_46791_() {
        return difficulty;
    }

    /**
     * Only the difficulty is used; Minecraft also weighs day time, chunk inhabited time and moon
     * brightness.
     */
    public DifficultyInstance m_6436_(BlockPos pos) {
        return new DifficultyInstance(m_46791_());
    }

    protected void advanceTime() {
        gameTime++;
        if (m_46469_().m_46207_(GameRules.RULE_DAYLIGHT)) {
            setDayTime(m_46468_() + 1);
        }
    }

    // ---- blocks ----

    private static long key(BlockPos pos) {
        return pos.m_121878_();
    }

    public boolean m_151570_(BlockPos pos) {
        return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_();
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(key(pos));
        // Positions outside the build height fall through to the generated state too, where
        // Minecraft gives void air.
        return state == null ? generatedState(pos.m_123342_()) : state;
    }

    protected BlockState generatedState(int y) {
        return Blocks.f_50016_.m_49966_();
    }

    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    /**
     * recursionLeft is ignored; Minecraft hands it on to bound the depth of neighbour shape
     * updates.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        return m_7731_(pos, state, flags);
    }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (m_151570_(pos)) {
            return false;
        }
        BlockPos at = pos.m_7949_();
        BlockState old = m_8055_(at);
        if (old == state) {
            return false;
        }
        if (state == generatedState(at.m_123342_())) {
            blocks.remove(key(at));
        } else {
            blocks.put(key(at), state);
        }
        boolean sameBlock = old.m_60713_(state.m_60734_());
        if (!f_46443_) {
            old.onRemove(this, at, state, false);
        }
        if (!sameBlock && old.m_155947_()) {
            m_46747_(at);
        }
        if (state.m_155947_()) {
            BlockEntity existing = blockEntities.get(key(at));
            if (existing != null && existing.getType().isValid(state)) {
                existing.setBlockState(state);
            } else {
                BlockEntity created = ((EntityBlock) state.m_60734_()).m_142194_(at, state);
                if (created != null) {
                    m_151523_(created);
                }
            }
        }
        if (!f_46443_) {
            state.onPlace(this, at, old, false);
        }
        if ((flags & 1) != 0) {
            m_46672_(at, old.m_60734_());
        }
        if ((flags & 16) == 0) {
            for (Direction direction : Direction.values()) {
                BlockPos neighbor = at.m_121945_(direction);
                BlockState neighborState = m_8055_(neighbor);
                BlockState updated = neighborState.updateShape(direction.m_122424_(), state, this, neighbor, at);
                if (updated != neighborState) {
                    m_7731_(neighbor, updated, flags & ~1);
                }
            }
        }
        return true;
    }

    @Override
    public boolean m_7471_(BlockPos pos, boolean isMoving) {
        return m_7731_(pos, m_6425_(pos).m_76188_(), 3 | (isMoving ? 64 : 0));
    }

    /**
     * recursionLeft is ignored, and no destroy level event or game event is raised, unlike
     * Minecraft.
     */
    public boolean m_7740_(BlockPos pos, boolean drop, @Nullable Entity entity, int recursionLeft) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) {
            return false;
        }
        if (drop) {
            Block.m_49881_(state, this, pos, m_7702_(pos), entity, net.minecraft.world.item.ItemStack.f_41583_);
        }
        return m_7731_(pos, m_6425_(pos).m_76188_(), 3);
    }

    public void m_46672_(BlockPos pos, Block block) {
        if (f_46443_) {
            return;
        }
        // Neighbours are told in Direction.values() order (down, up, north, south, west, east),
        // not in Minecraft's order of west, east, down, up, north, south.
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.m_121945_(direction);
            m_8055_(neighbor).neighborChanged(this, neighbor, block, pos, false);
        }
    }

    /**
     * Nothing is sent to clients here, unlike Minecraft's server level, which marks the block for
     * sending.
     */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void m_46796_(int type, BlockPos pos, int data) {
    }

    public int getSignal(BlockPos pos, Direction direction) {
        BlockState state = m_8055_(pos);
        int signal = state.getSignal(this, pos, direction);
        if (state.isRedstoneConductor(this, pos)) {
            for (Direction side : Direction.values()) {
                BlockPos source = pos.m_121945_(side);
                signal = Math.max(signal, m_8055_(source).getDirectSignal(this, source, side));
            }
        }
        return signal;
    }

    public boolean m_276867_(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            if (getSignal(pos.m_121945_(direction), direction) > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            BlockState state = blocks.get(BlockPos.asLong(x, y, z));
            if (state == null) {
                state = generatedState(y);
            }
            if (type.isOpaque(state)) {
                return y + 1;
            }
        }
        return m_141937_();
    }

    public boolean m_45527_(BlockPos pos) {
        return pos.m_123342_() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.m_123341_(), pos.m_123343_());
    }

    public int m_46803_(BlockPos pos) {
        // Light is not propagated. Sky light is 15 by day, 4 by night and 0 under a
        // motion-blocking block, and block light is only what the block at pos itself emits, where
        // Minecraft uses its light engine.
        int sky = m_45527_(pos) ? (m_46461_() ? 15 : 4) : 0;
        return Math.max(sky, m_8055_(pos).getLightEmission());
    }

    public WorldBorder m_6857_() {
        return worldBorder;
    }

    public boolean m_7966_(Player player, BlockPos pos) {
        return true;
    }

    public RegistryAccess m_9598_() {
        return RegistryAccess.SHARED;
    }

    public Holder<Biome> m_204166_(BlockPos pos) {
        // Every position is plains here; Minecraft reads the biome stored for the position.
        return BuiltInRegistries.registry(Registries.f_256952_).holderOf(PLAINS);
    }

    public Iterable<VoxelShape> m_186434_(@Nullable Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        CollisionContext context = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
        int minX = (int) Math.floor(box.f_82288_) - 1;
        int minY = (int) Math.floor(box.f_82289_) - 1;
        int minZ = (int) Math.floor(box.f_82290_) - 1;
        int maxX = (int) Math.floor(box.f_82291_) + 1;
        int maxY = (int) Math.floor(box.f_82292_) + 1;
        int maxZ = (int) Math.floor(box.f_82293_) + 1;
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = m_8055_(pos);
                    if (state.m_60795_()) {
                        continue;
                    }
                    VoxelShape shape = state.getCollisionShape(this, pos, context);
                    for (AABB part : shape.toAabbs()) {
                        if (part.m_82386_(x, y, z).m_82381_(box)) {
                            shapes.add(shape.m_83216_(x, y, z));
                            break;
                        }
                    }
                }
            }
        }
        return shapes;
    }

    public boolean m_45756_(@Nullable Entity entity, AABB box) {
        // Only block collisions are checked; Minecraft also counts hard-colliding entities and the
        // world border.
        return !m_186434_(entity, box).iterator().hasNext();
    }

    public boolean m_45786_(Entity entity) {
        return m_45756_(entity, entity.m_20191_());
    }

    public boolean m_45772_(AABB box) {
        return m_45756_(null, box);
    }

    public boolean m_46855_(AABB box) {
        int minX = (int) Math.floor(box.f_82288_);
        int minY = (int) Math.floor(box.f_82289_);
        int minZ = (int) Math.floor(box.f_82290_);
        int maxX = (int) Math.ceil(box.f_82291_);
        int maxY = (int) Math.ceil(box.f_82292_);
        int maxZ = (int) Math.ceil(box.f_82293_);
        for (int x = minX; x < maxX; x++) {
            for (int y = minY; y < maxY; y++) {
                for (int z = minZ; z < maxZ; z++) {
                    if (!m_8055_(new BlockPos(x, y, z)).m_60819_().m_76178_()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // ---- block entities ----

    @Override
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        // A position without a stored block entity gives null here; Minecraft's level creates one
        // at once when the block state has one.
        return blockEntities.get(key(pos));
    }

    public void m_151523_(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.m_58899_();
        if (!m_8055_(pos).m_155947_()) {
            return;
        }
        blockEntity.m_142339_(this);
        blockEntity.clearRemoved();
        BlockEntity previous = blockEntities.put(key(pos), blockEntity);
        if (previous != null && previous != blockEntity) {
            previous.setRemoved();
        }
    }

    public void m_46747_(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(key(pos));
        if (removed != null) {
            removed.setRemoved();
        }
    }

    public void blockEntityChanged(BlockPos pos) {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlockEntities() {
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) {
            if (blockEntity.isRemoved()) {
                continue;
            }
            BlockPos pos = blockEntity.m_58899_();
            BlockState state = m_8055_(pos);
            if (!(state.m_60734_() instanceof EntityBlock entityBlock)) {
                continue;
            }
            BlockEntityTicker ticker = entityBlock.m_142354_(this, state, blockEntity.getType());
            if (ticker != null) {
                ticker.tick(this, pos, state, blockEntity);
            }
        }
    }

    // ---- entities ----

    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_() || entities.containsKey(entity.m_19879_())) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, false))) {
            return false;
        }
        entities.put(entity.m_19879_(), entity);
        entitiesByUuid.put(entity.m_20148_(), entity);
        entity.onAddedToWorld();
        return true;
    }

    // Takes the entity out of this level at once (it is not marked removed: the launcher takes a test's fake players out).
    public void removeEntityNow(Entity entity) {
        if (entities.remove(entity.m_19879_()) != null) {
            entitiesByUuid.remove(entity.m_20148_());
            MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
            entity.onRemovedFromWorld();
        }
    }

    protected void purgeRemovedEntities() {
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (entity.m_213877_() || entity.m_9236_() != this) {
                removeEntityNow(entity);
            }
        }
    }

    protected void tickEntities() {
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (entity.m_213877_() || entity.m_9236_() != this || entity.m_20159_()) {
                continue;
            }
            entity.f_19797_++;
            entity.m_8119_();
            touchBlocks(entity);
            tickPassengers(entity);
        }
        purgeRemovedEntities();
    }

    private void touchBlocks(Entity entity) {
        if (entity.m_213877_() || entity.m_9236_() != this) {
            return;
        }
        AABB box = entity.m_20191_();
        int minX = (int) Math.floor(box.f_82288_ + 1.0E-7D);
        int minY = (int) Math.floor(box.f_82289_ + 1.0E-7D);
        int minZ = (int) Math.floor(box.f_82290_ + 1.0E-7D);
        int maxX = (int) Math.floor(box.f_82291_ - 1.0E-7D);
        int maxY = (int) Math.floor(box.f_82292_ - 1.0E-7D);
        int maxZ = (int) Math.floor(box.f_82293_ - 1.0E-7D);
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = m_8055_(pos);
                    if (!state.m_60795_()) {
                        state.entityInside(this, pos, entity);
                        if (entity.m_213877_()) {
                            return;
                        }
                    }
                }
            }
        }
    }

    private void tickPassengers(Entity vehicle) {
        for (Entity passenger : new ArrayList<>(vehicle.m_20197_())) {
            if (passenger.m_213877_() || passenger.m_20202_() != vehicle) {
                continue;
            }
            passenger.f_19797_++;
            passenger.rideTick();
            touchBlocks(passenger);
            tickPassengers(passenger);
        }
    }

    public Iterable<Entity> allEntities() {
        List<Entity> live = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (live(entity)) {
                live.add(entity);
            }
        }
        return live;
    }

    @Nullable
    public Entity m_6815_(int id) {
        Entity entity = entities.get(id);
        return entity == null || !live(entity) ? null : entity;
    }

    @Nullable
    public Entity m_143317_(int id) {
        Entity entity = m_6815_(id);
        if (entity != null) {
            return entity;
        }
        for (Entity owner : entities.values()) {
            if (live(owner) && owner.isMultipartEntity()) {
                for (PartEntity<?> part : owner.getParts()) {
                    if (part.m_19879_() == id) {
                        return part;
                    }
                }
            }
        }
        return null;
    }

    @Nullable
    protected Entity entityByUuid(UUID uuid) {
        Entity entity = entitiesByUuid.get(uuid);
        return entity == null || !live(entity) ? null : entity;
    }

    // An entity that left for another level stays listed here until the next tick purges it, but is no longer here.
    private boolean live(Entity entity) {
        return !entity.m_213877_() && entity.m_9236_() == this;
    }

    public abstract List<? extends Player> m_6907_();

    @Nullable
    public Player m_46003_(UUID uuid) {
        for (Player player : m_6907_()) {
            if (player.m_20148_().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : withParts()) {
            if (type.isInstance(entity) && entity.m_20191_().m_82381_(box)) {
                T cast = type.cast(entity);
                if (predicate.test(cast)) {
                    found.add(cast);
                }
            }
        }
        return found;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, entity -> !entity.m_5833_());
    }

    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : withParts()) {
            if (entity != except && entity.m_20191_().m_82381_(box) && predicate.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    // The entities of this level followed by the parts of its multipart entities, as Forge's entity queries see them.
    private List<Entity> withParts() {
        List<Entity> all = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (live(entity)) {
                all.add(entity);
                if (entity.isMultipartEntity()) {
                    all.addAll(List.of(entity.getParts()));
                }
            }
        }
        return all;
    }

    public List<Entity> m_45933_(@Nullable Entity except, AABB box) {
        return m_6249_(except, box, entity -> !entity.m_5833_());
    }

    // ---- effects, sounds, particles ----

    public void m_6263_(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
    }

    /**
     * Sounds are dropped here; Minecraft's server level sends them to nearby players.
     */
    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume,
            float pitch) {
    }

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void m_7605_(Entity entity, byte event) {
    }

    /**
     * Game events reach no listeners in this stub, unlike Minecraft's server level.
     */
    public void m_142346_(@Nullable Entity entity, GameEvent event, BlockPos pos) {
    }

    public void m_220400_(@Nullable Entity entity, GameEvent event, Vec3 pos) {
    }

    // ---- explosions ----

    public Explosion m_254849_(@Nullable Entity source, double x, double y, double z, float radius,
            ExplosionInteraction interaction) {
        return m_255391_(source, x, y, z, radius, false, interaction);
    }

    public Explosion m_255391_(@Nullable Entity source, double x, double y, double z, float radius, boolean fire,
            ExplosionInteraction interaction) {
        return m_254951_(source, null, null, new Vec3(x, y, z), radius, fire, interaction);
    }

    public Explosion m_254951_(@Nullable Entity source, @Nullable DamageSource damageSource,
            @Nullable ExplosionDamageCalculator calculator, Vec3 at, float radius, boolean fire,
            ExplosionInteraction interaction) {
        Explosion.BlockInteraction blockInteraction = switch (interaction) {
            case NONE -> Explosion.BlockInteraction.KEEP;
            case BLOCK, TNT -> Explosion.BlockInteraction.DESTROY_WITH_DECAY;
            case MOB -> m_46469_().m_46207_(GameRules.RULE_MOBGRIEFING) ? Explosion.BlockInteraction.DESTROY_WITH_DECAY
                    : Explosion.BlockInteraction.KEEP;
        };
        Explosion explosion = new Explosion(this, source, damageSource, calculator, at.f_82479_, at.f_82480_,
                at.f_82481_, radius, fire, blockInteraction);
        explosion.explode();
        explosion.finalizeExplosion(true);
        return explosion;
    }

    public enum ExplosionInteraction {
        NONE,
        BLOCK,
        MOB,
        TNT
    }
}
