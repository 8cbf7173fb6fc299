// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.Entity: only what the mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.CapabilityProvider;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.fluids.FluidType;

public abstract class Entity extends CapabilityProvider<Entity> {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private RemovalReason removalReason;
    public final SynchedEntityData f_19804_;
    public final RandomSource f_19796_ = RandomSource.create();
    public int f_19797_;
    public float f_19789_;
    public boolean f_19794_;
    public int f_19802_;
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    public float f_19859_;
    public float f_19860_;
    public boolean f_19862_;
    public boolean f_19864_;
    public boolean f_19812_;
    public boolean f_19811_;
    private Vec3 position = Vec3.f_82478_;
    private BlockPos blockPosition = BlockPos.f_121853_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private AABB bb;
    private EntityDimensions dimensions;
    private float eyeHeight;
    private Pose pose = Pose.STANDING;
    private boolean onGround;
    private int remainingFireTicks;
    private int airSupply = 300;
    private boolean invisible;
    private boolean invulnerable;
    private boolean noGravity;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private boolean glowing;
    private Component customName;
    private boolean customNameVisible;
    private final Set<String> tags = new HashSet<>();
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private CompoundTag persistentData;
    private boolean addedToWorld;
    private java.util.Collection<ItemEntity> capturedDrops;

    public Entity(EntityType<?> type, Level level) {
        super(Entity.class);
        this.type = type;
        this.level = level;
        this.dimensions = type.m_20680_();
        // Base flags such as invisible, sprinting, glowing, air and pose live in plain fields
        // here; the game defines them as synced entity data.
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.m_6034_(0.0, 0.0, 0.0);
        this.eyeHeight = m_6431_(Pose.STANDING, dimensions);
        // No EntityConstructing event is posted here, though Forge's entity constructor posts one.
        this.gatherCapabilities();
    }

    // ----- synced data, save and load -----

    protected void m_8097_() {
    }

    public SynchedEntityData m_20088_() {
        return f_19804_;
    }

    public void m_7350_(EntityDataAccessor<?> accessor) {
    }

    protected void m_7378_(CompoundTag tag) {
    }

    protected void m_7380_(CompoundTag tag) {
    }

    /**
     * Unlike the game, this writes no Silent, PortalCooldown, TicksFrozen or HasVisualFire
     * entries.
     */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128365_("Pos", doubles(position.f_82479_, position.f_82480_, position.f_82481_));
        tag.m_128365_("Motion", doubles(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.m_128566_(yRot));
        rotation.add(FloatTag.m_128566_(xRot));
        tag.m_128365_("Rotation", rotation);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128405_("Fire", remainingFireTicks);
        tag.m_128405_("Air", airSupply);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128362_("UUID", uuid);
        if (customName != null) {
            // The name is stored as plain text, so its styling is lost; the game stores it as JSON
            // component text.
            tag.m_128359_("CustomName", customName.getString());
        }
        if (customNameVisible) {
            tag.m_128379_("CustomNameVisible", true);
        }
        if (noGravity) {
            tag.m_128379_("NoGravity", true);
        }
        if (glowing) {
            tag.m_128379_("Glowing", true);
        }
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String name : tags) {
                list.add(StringTag.m_129297_(name));
            }
            tag.m_128365_("Tags", list);
        }
        if (persistentData != null) {
            tag.m_128365_("ForgeData", persistentData.m_6426_());
        }
        tag.m_128365_("ForgeCaps", serializeCaps());
        m_7380_(tag);
        if (!passengers.isEmpty()) {
            ListTag list = new ListTag();
            for (Entity passenger : passengers) {
                CompoundTag passengerTag = new CompoundTag();
                if (passenger.saveAsPassenger(passengerTag)) {
                    list.add(passengerTag);
                }
            }
            if (!list.isEmpty()) {
                tag.m_128365_("Passengers", list);
            }
        }
        return tag;
    }

    public boolean saveAsPassenger(CompoundTag tag) {
        if (removalReason != null && !removalReason.save) {
            return false;
        }
        tag.m_128359_("id", EntityType.m_20613_(type).toString());
        m_20240_(tag);
        return true;
    }

    public void m_20258_(CompoundTag tag) {
        if (tag.m_128441_("Pos")) {
            ListTag pos = tag.m_128437_("Pos", 6);
            m_6034_(pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2));
            f_19854_ = position.f_82479_;
            f_19855_ = position.f_82480_;
            f_19856_ = position.f_82481_;
        }
        if (tag.m_128441_("Motion")) {
            ListTag motion = tag.m_128437_("Motion", 6);
            // Motion is kept as stored; the game sets any component above 10 in size to zero, and
            // also clamps the loaded position.
            deltaMovement = new Vec3(motion.m_128772_(0), motion.m_128772_(1), motion.m_128772_(2));
        }
        if (tag.m_128441_("Rotation")) {
            ListTag rotation = tag.m_128437_("Rotation", 5);
            m_146922_(rotation.m_128775_(0));
            m_146926_(rotation.m_128775_(1));
            f_19859_ = yRot;
            f_19860_ = xRot;
        }
        f_19789_ = tag.m_128457_("FallDistance");
        remainingFireTicks = tag.m_128451_("Fire");
        if (tag.m_128441_("Air")) {
            airSupply = tag.m_128451_("Air");
        }
        onGround = tag.m_128471_("OnGround");
        invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128403_("UUID")) {
            uuid = tag.m_128342_("UUID");
        }
        customName = tag.m_128441_("CustomName") ? Component.m_237113_(tag.m_128461_("CustomName")) : null;
        customNameVisible = tag.m_128471_("CustomNameVisible");
        noGravity = tag.m_128471_("NoGravity");
        glowing = tag.m_128471_("Glowing");
        tags.clear();
        if (tag.m_128441_("Tags")) {
            ListTag list = tag.m_128437_("Tags", 8);
            for (int i = 0; i < list.size(); i++) {
                tags.add(list.m_128778_(i));
            }
        }
        if (tag.m_128441_("ForgeData")) {
            persistentData = tag.m_128469_("ForgeData").m_6426_();
        }
        if (tag.m_128441_("ForgeCaps")) {
            deserializeCaps(tag.m_128469_("ForgeCaps"));
        }
        m_7378_(tag);
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double value : values) {
            list.add(DoubleTag.m_128500_(value));
        }
        return list;
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    // ----- identity -----

    public EntityType<?> m_6095_() {
        return type;
    }

    public Level m_9236_() {
        return level;
    }

    public MinecraftServer m_20194_() {
        return level.m_7654_();
    }

    public RandomSource m_217043_() {
        return f_19796_;
    }

    public int m_19879_() {
        return id;
    }

    public void m_20234_(int id) {
        this.id = id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public String m_20149_() {
        return uuid.toString();
    }

    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    public boolean m_7306_(Entity entity) {
        return this == entity;
    }

    public Component m_7755_() {
        return customName != null ? customName : getTypeName();
    }

    protected Component getTypeName() {
        return type.m_20676_();
    }

    /**
     * Returns the bare name; the game formats it for the entity's team and adds a hover event and
     * insertion text.
     */
    public Component m_5446_() {
        return m_7755_();
    }

    public Component m_7770_() {
        return customName;
    }

    public void m_6593_(Component name) {
        this.customName = name;
    }

    public boolean m_8077_() {
        return customName != null;
    }

    public void m_20340_(boolean visible) {
        this.customNameVisible = visible;
    }

    public boolean m_20151_() {
        return customNameVisible;
    }

    public Set<String> m_19880_() {
        return tags;
    }

    /**
     * No limit here; the game refuses a new tag once 1024 are held.
     */
    public boolean m_20049_(String tag) {
        return tags.add(tag);
    }

    /**
     * The permission level is fixed at 2 and no rotation is passed, where the game uses the
     * entity's own permission level and rotation.
     */
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(level.m_7654_(), this, position,
                level instanceof ServerLevel server ? server : null, 2, m_7755_().getString(), m_5446_());
    }

    /**
     * Plays nothing here; the game plays the sound at the entity unless it is silent.
     */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
    }

    public SoundSource m_5720_() {
        return SoundSource.NEUTRAL;
    }

    // ----- lifecycle -----

    public void m_8119_() {
        baseTick();
    }

    public void baseTick() {
        f_19854_ = position.f_82479_;
        f_19855_ = position.f_82480_;
        f_19856_ = position.f_82481_;
        f_19859_ = yRot;
        f_19860_ = xRot;
        if (remainingFireTicks > 0) {
            if (m_20069_()) {
                // As the game's: water puts a fire out at once.
                remainingFireTicks = 0;
            } else if (m_5825_()) {
                remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            } else {
                // Burning hurts here on client and server alike and even in lava; the game puts
                // fire out on the client and skips this damage in lava.
                if (remainingFireTicks % 20 == 0) {
                    m_6469_(m_269291_().m_269387_(), 1.0F);
                }
                remainingFireTicks--;
            }
        }
        // Lava only sets fire here; the game also deals 4 lava damage and reduces the fall
        // distance.
        if (m_20077_() && !m_5825_()) {
            m_20254_(15);
        }
    }

    public boolean m_6084_() {
        return !m_213877_();
    }

    public boolean m_213877_() {
        return removalReason != null;
    }

    public RemovalReason m_146911_() {
        return removalReason;
    }

    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
        // Destroy is read from the given reason, not the stored one as in the game, so a later
        // reason can still dismount this entity.
        if (reason.m_146965_()) {
            m_8127_();
        }
        new ArrayList<>(passengers).forEach(Entity::m_8127_);
        invalidateCaps();
    }

    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    public void m_6074_() {
        m_142687_(RemovalReason.KILLED);
    }

    public boolean isAddedToWorld() {
        return addedToWorld;
    }

    public void onAddedToWorld() {
        addedToWorld = true;
    }

    public void onRemovedFromWorld() {
        addedToWorld = false;
    }

    public Entity changeDimension(ServerLevel destination, ITeleporter teleporter) {
        if (!(level instanceof ServerLevel current) || m_213877_()) {
            return null;
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, destination.m_46472_()))) {
            return null;
        }
        return teleporter.placeEntity(this, current, destination, m_146908_(), spawnPortal -> {
            m_8127_();
            m_20153_();
            this.level = destination;
            if (this instanceof ServerPlayer player) {
                destination.m_8834_(player);
            } else {
                destination.m_7967_(this);
            }
            return this;
        });
    }

    public boolean m_6072_() {
        return true;
    }

    public void m_7822_(byte id) {
    }

    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
    }

    public Packet<ClientGamePacketListener> m_5654_() {
        return null;
    }

    // ----- position and rotation -----

    public Vec3 m_20182_() {
        return position;
    }

    public double m_20185_() {
        return position.f_82479_;
    }

    public double m_20186_() {
        return position.f_82480_;
    }

    public double m_20189_() {
        return position.f_82481_;
    }

    public double m_20227_(double scale) {
        return position.f_82480_ + m_20206_() * scale;
    }

    public BlockPos m_20183_() {
        return blockPosition;
    }

    public int m_146903_() {
        return blockPosition.m_123341_();
    }

    public int m_146907_() {
        return blockPosition.m_123343_();
    }

    public ChunkPos m_146902_() {
        return new ChunkPos(blockPosition);
    }

    public void m_6034_(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition = BlockPos.m_274561_(x, y, z);
        bb = dimensions.m_20393_(position);
        for (Entity passenger : passengers) {
            positionPassenger(passenger);
        }
    }

    public void m_146884_(Vec3 pos) {
        m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
        m_146867_();
    }

    public void m_146867_() {
        f_19854_ = position.f_82479_;
        f_19855_ = position.f_82480_;
        f_19856_ = position.f_82481_;
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    public void m_6021_(double x, double y, double z) {
        m_7678_(x, y, z, yRot, xRot);
    }

    public void m_6027_(double x, double y, double z) {
        m_6021_(x, y, z);
    }

    public boolean m_20984_(double x, double y, double z, boolean particles) {
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        while (pos.m_123342_() > level.m_141937_() && isOpen(pos.m_7495_())) {
            pos = pos.m_7495_();
        }
        if (pos.m_123342_() <= level.m_141937_() || !isOpen(pos) || !isOpen(pos.m_7494_())) {
            return false;
        }
        m_6021_(x, pos.m_123342_(), z);
        return true;
    }

    private boolean isOpen(BlockPos pos) {
        return level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }

    public Vec3 m_20318_(float partialTick) {
        return new Vec3(Mth.m_14139_(partialTick, f_19854_, position.f_82479_),
                Mth.m_14139_(partialTick, f_19855_, position.f_82480_),
                Mth.m_14139_(partialTick, f_19856_, position.f_82481_));
    }

    public float m_146908_() {
        return yRot;
    }

    public void m_146922_(float yRot) {
        if (Float.isFinite(yRot)) {
            this.yRot = yRot;
        }
    }

    protected void m_19915_(float yRot, float xRot) {
        m_146922_(yRot % 360.0F);
        m_146926_(xRot % 360.0F);
    }

    public float m_146909_() {
        return xRot;
    }

    /**
     * Pitch is clamped to -90..90 here; the game's setter stores any finite value unclamped.
     */
    public void m_146926_(float xRot) {
        if (Float.isFinite(xRot)) {
            this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot));
        }
    }

    public float m_6080_() {
        return 0.0F;
    }

    public void m_5616_(float yHeadRot) {
    }

    public void m_5618_(float yBodyRot) {
    }

    public double m_20188_() {
        return position.f_82480_ + eyeHeight;
    }

    public float m_20192_() {
        return eyeHeight;
    }

    protected float m_6431_(Pose pose, EntityDimensions dimensions) {
        return dimensions.height * 0.85F;
    }

    public Vec3 m_146892_() {
        return new Vec3(position.f_82479_, m_20188_(), position.f_82481_);
    }

    public Vec3 getEyePosition(float partialTick) {
        Vec3 at = m_20318_(partialTick);
        return new Vec3(at.f_82479_, at.f_82480_ + eyeHeight, at.f_82481_);
    }

    public Vec3 m_20154_() {
        return m_20252_(1.0F);
    }

    /**
     * Ignores partialTick and uses the current rotation; the game interpolates from the previous
     * one.
     */
    public Vec3 m_20252_(float partialTick) {
        return Vec3.m_82498_(xRot, yRot);
    }

    public HitResult m_19907_(double distance, float partialTick, boolean fluids) {
        Vec3 from = getEyePosition(partialTick);
        Vec3 to = from.m_82549_(m_20252_(partialTick).m_82490_(distance));
        return level.m_45547_(new ClipContext(from, to, ClipContext.Block.OUTLINE,
                fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    public double m_20280_(Entity other) {
        return m_20275_(other.m_20185_(), other.m_20186_(), other.m_20189_());
    }

    public double m_20238_(Vec3 pos) {
        return m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    public double m_20275_(double x, double y, double z) {
        double dx = position.f_82479_ - x;
        double dy = position.f_82480_ - y;
        double dz = position.f_82481_ - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ----- size and box -----

    public AABB m_20191_() {
        return bb;
    }

    public AABB m_6921_() {
        return bb.m_82400_(0.5);
    }

    public float m_20205_() {
        return dimensions.width;
    }

    public float m_20206_() {
        return dimensions.height;
    }

    public float m_6143_() {
        return 0.0F;
    }

    public EntityDimensions m_6972_(Pose pose) {
        return type.m_20680_();
    }

    public Pose m_20089_() {
        return pose;
    }

    public void setPose(Pose pose) {
        if (this.pose != pose) {
            this.pose = pose;
            m_6210_();
        }
    }

    public void m_6210_() {
        EntityDimensions size = m_6972_(pose);
        EntityEvent.Size event = new EntityEvent.Size(this, pose, size, m_6431_(pose, size));
        MinecraftForge.EVENT_BUS.post(event);
        this.dimensions = event.getNewSize();
        this.eyeHeight = event.getNewEyeHeight();
        this.bb = dimensions.m_20393_(position);
    }

    public float getEyeHeightAccess(Pose pose, EntityDimensions size) {
        return m_6431_(pose, size);
    }

    // ----- motion -----

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        this.deltaMovement = new Vec3(x, y, z);
    }

    public void m_5997_(double x, double y, double z) {
        this.deltaMovement = deltaMovement.m_82520_(x, y, z);
        this.f_19812_ = true;
    }

    /**
     * Unlike the game, this also pushes when either entity has noPhysics set or carries
     * passengers.
     */
    public void m_7334_(Entity other) {
        if (isPassengerOfSameVehicle(other)) {
            return;
        }
        double dx = other.m_20185_() - m_20185_();
        double dz = other.m_20189_() - m_20189_();
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max >= 0.01) {
            double length = Math.sqrt(max);
            dx = dx / length * Math.min(1.0, 1.0 / length) * 0.05;
            dz = dz / length * Math.min(1.0, 1.0 / length) * 0.05;
            if (m_6094_()) {
                m_5997_(-dx, 0.0, -dz);
            }
            if (other.m_6094_()) {
                other.m_5997_(dx, 0.0, dz);
            }
        }
    }

    /**
     * Only downward motion meets blocks here, checked in the column under the new x and z; the
     * game collides the whole box on every axis.
     */
    public void m_6478_(MoverType type, Vec3 motion) {
        if (f_19794_) {
            m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
            return;
        }
        double x = m_20185_() + motion.f_82479_;
        double y = m_20186_() + motion.f_82480_;
        double z = m_20189_() + motion.f_82481_;
        boolean solidBelow = false;
        if (motion.f_82480_ <= 0.0) {
            int from = Mth.m_14107_(m_20186_() - 1.0E-4);
            int to = Mth.m_14107_(y - 1.0E-4);
            for (int blockY = from; blockY >= to && !solidBelow; blockY--) {
                BlockPos below = BlockPos.m_274561_(x, blockY, z);
                if (!isOpen(below)) {
                    solidBelow = true;
                    y = Math.max(y, blockY + 1.0);
                }
            }
            if (solidBelow) {
                deltaMovement = new Vec3(deltaMovement.f_82479_, 0.0, deltaMovement.f_82481_);
            }
        }
        boolean landed = solidBelow && !onGround;
        onGround = solidBelow;
        if (!onGround && motion.f_82480_ < 0.0) {
            f_19789_ -= (float) motion.f_82480_;
        }
        m_6034_(x, y, z);
        // As the game's: water where the body ends up breaks its fall.
        if (m_20069_()) {
            f_19789_ = 0.0F;
        }
        if (landed && f_19789_ > 0.0F) {
            m_142535_(f_19789_, 1.0F, m_269291_().m_268989_());
            f_19789_ = 0.0F;
        } else if (onGround) {
            f_19789_ = 0.0F;
        }
    }

    public void m_19920_(float speed, Vec3 input) {
        double length = input.m_82556_();
        if (length < 1.0E-7) {
            return;
        }
        Vec3 scaled = (length > 1.0 ? input.m_82541_() : input).m_82490_(speed);
        float sin = Mth.m_14031_(yRot * ((float) Math.PI / 180F));
        float cos = Mth.m_14089_(yRot * ((float) Math.PI / 180F));
        m_20256_(deltaMovement.m_82549_(new Vec3(scaled.f_82479_ * cos - scaled.f_82481_ * sin, scaled.f_82480_,
                scaled.f_82481_ * cos + scaled.f_82479_ * sin)));
    }

    public void m_146872_() {
    }

    /**
     * Scales motion at once; the game stores the multiplier and applies it to the next move.
     */
    public void m_7601_(BlockState state, Vec3 motionMultiplier) {
        f_19789_ = 0.0F;
        deltaMovement = new Vec3(deltaMovement.f_82479_ * motionMultiplier.f_82479_,
                deltaMovement.f_82480_ * motionMultiplier.f_82480_, deltaMovement.f_82481_ * motionMultiplier.f_82481_);
    }

    public boolean m_20096_() {
        return onGround;
    }

    public void m_6853_(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean m_20068_() {
        return noGravity;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    /**
     * Returns false without passing the fall on to passengers, as the game does for a vehicle.
     */
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    public void m_183634_() {
        f_19789_ = 0.0F;
    }

    // ----- fluids, fire, air -----

    public boolean m_20069_() {
        // Only the fluid at the block position is checked; the game tracks water touching any part
        // of the box, updated each tick.
        return level.m_6425_(blockPosition).isFluid(Fluids.f_76193_);
    }

    public boolean m_20072_() {
        return m_20069_();
    }

    public boolean m_20071_() {
        return m_20069_();
    }

    public BlockPos m_20099_() {
        return BlockPos.m_274561_(position.f_82479_, position.f_82480_ - 0.5000001, position.f_82481_);
    }

    public boolean m_20077_() {
        return level.m_6425_(blockPosition).isFluid(Fluids.LAVA);
    }

    public boolean m_6063_() {
        return true;
    }

    public boolean isPushedByFluid(FluidType type) {
        return m_6063_();
    }

    public boolean canBeRiddenUnderFluidType(FluidType type, Entity rider) {
        return false;
    }

    public boolean m_6060_() {
        return remainingFireTicks > 0 && !m_5825_();
    }

    /**
     * Fire protection does not shorten the time here, unlike the game for living entities.
     */
    public void m_20254_(int seconds) {
        int ticks = seconds * 20;
        if (remainingFireTicks < ticks) {
            remainingFireTicks = ticks;
        }
    }

    public void m_7311_(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public int m_20094_() {
        return remainingFireTicks;
    }

    public void m_20095_() {
        m_7311_(0);
    }

    public boolean m_5825_() {
        return type.m_20672_();
    }

    public int m_20146_() {
        return airSupply;
    }

    public void m_20301_(int air) {
        this.airSupply = air;
    }

    public boolean m_146890_() {
        return false;
    }

    // ----- flags -----

    public boolean m_20145_() {
        return invisible;
    }

    /**
     * Spectators and teammates allowed to see friendly invisibles get the plain flag here; in the
     * game this entity is visible to them.
     */
    public boolean m_20177_(Player player) {
        return m_20145_();
    }

    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean m_20147_() {
        return invulnerable;
    }

    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /**
     * Damage from a creative-mode player does not get past invulnerability here, unlike the game.
     */
    public boolean m_6673_(DamageSource source) {
        return m_213877_() || invulnerable && !source.m_269533_(DamageTypeTags.f_268738_)
                || m_5825_() && source.m_269533_(DamageTypeTags.f_268745_);
    }

    public boolean m_142066_() {
        return true;
    }

    public boolean m_20142_() {
        return sprinting;
    }

    public void m_6858_(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public void m_20260_(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean m_6047_() {
        return pose == Pose.CROUCHING;
    }

    public boolean m_6069_() {
        return false;
    }

    public boolean isCurrentlyGlowing() {
        return glowing;
    }

    public void m_146915_(boolean glowing) {
        this.glowing = glowing;
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean m_6087_() {
        return false;
    }

    public boolean m_6094_() {
        return false;
    }

    public boolean m_5829_() {
        return false;
    }

    public boolean m_6097_() {
        return true;
    }

    public boolean m_7313_(Entity attacker) {
        return false;
    }

    public boolean m_6128_() {
        return false;
    }

    public boolean m_6090_() {
        return false;
    }

    public boolean m_6109_() {
        return !level.f_46443_;
    }

    public boolean isPassengerOfSameVehicle(Entity other) {
        return m_20201_() == other.m_20201_();
    }

    public boolean isMultipartEntity() {
        return false;
    }

    public PartEntity<?>[] getParts() {
        return null;
    }

    // ----- damage and interaction -----

    public DamageSources m_269291_() {
        return level.m_269111_();
    }

    public boolean m_6469_(DamageSource source, float amount) {
        if (!m_6673_(source)) {
            f_19864_ = true;
        }
        return false;
    }

    public void m_6123_(Player player) {
    }

    public boolean m_214076_(ServerLevel level, LivingEntity killed) {
        return true;
    }

    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public InteractionResult m_7111_(Player player, Vec3 at, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // ----- drops -----

    public java.util.Collection<ItemEntity> captureDrops(
            java.util.Collection<ItemEntity> drops) {
        java.util.Collection<ItemEntity> previous = capturedDrops;
        capturedDrops = drops;
        return previous;
    }

    public java.util.Collection<ItemEntity> captureDrops() {
        return capturedDrops;
    }

    public ItemEntity m_19983_(ItemStack stack) {
        return spawnAtLocation(stack, 0.0F);
    }

    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.m_41619_() || level.f_46443_) {
            return null;
        }
        ItemEntity item = new ItemEntity(level, m_20185_(),
                m_20186_() + yOffset, m_20189_(), stack);
        item.setPickUpDelay(10);
        if (capturedDrops != null) {
            capturedDrops.add(item);
        } else {
            level.m_7967_(item);
        }
        return item;
    }

    // ----- passengers and vehicle -----

    public List<Entity> m_20197_() {
        return List.copyOf(passengers);
    }

    public Entity m_146895_() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public LivingEntity m_6688_() {
        return null;
    }

    public boolean m_20160_() {
        return !passengers.isEmpty();
    }

    public boolean m_20159_() {
        return vehicle != null;
    }

    public Entity m_20202_() {
        return vehicle;
    }

    public Entity m_20201_() {
        Entity root = this;
        while (root.vehicle != null) {
            root = root.vehicle;
        }
        return root;
    }

    /**
     * Searches passengers of passengers too; the game's method checks only direct passengers,
     * leaving the deeper search to hasIndirectPassenger.
     */
    public boolean hasPassenger(Entity entity) {
        for (Entity passenger : passengers) {
            if (passenger == entity || passenger.hasPassenger(entity)) {
                return true;
            }
        }
        return false;
    }

    public boolean m_20329_(Entity vehicle) {
        return m_7998_(vehicle, false);
    }

    public boolean m_7998_(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle || vehicle == this || hasPassenger(vehicle)) {
            return false;
        }
        // Unlike the game, force being false does not check whether this entity may ride, which
        // crouching or a boarding cooldown would block there.
        if (!force && !vehicle.m_7310_(this)) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, vehicle, level, true))) {
            return false;
        }
        if (m_20159_()) {
            m_8127_();
        }
        setPose(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.m_20348_(this);
        return true;
    }

    public void m_8127_() {
        if (vehicle != null) {
            Entity old = vehicle;
            if (MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, old, level, false))) {
                return;
            }
            this.vehicle = null;
            old.m_20351_(this);
        }
    }

    public void m_20153_() {
        for (Entity passenger : new ArrayList<>(passengers)) {
            passenger.m_8127_();
        }
    }

    protected void m_20348_(Entity passenger) {
        // Appends with no check that the passenger's vehicle is this and without moving a player
        // to the front, as the game does on the server.
        passengers.add(passenger);
    }

    protected void m_20351_(Entity passenger) {
        // No boarding cooldown is set; the game gives the removed passenger 60 ticks before it may
        // ride again.
        passengers.remove(passenger);
    }

    protected boolean m_7310_(Entity passenger) {
        return passengers.isEmpty();
    }

    private void positionPassenger(Entity passenger) {
        m_19956_(passenger, Entity::m_6034_);
    }

    public void rideTick() {
        m_20256_(Vec3.f_82478_);
        m_8119_();
        if (vehicle != null) {
            vehicle.positionPassenger(this);
        }
    }

    protected void m_19956_(Entity passenger, MoveFunction move) {
        if (hasPassenger(passenger)) {
            move.m_20372_(passenger, m_20185_(), m_20186_() + m_6048_() + passenger.m_6049_(), m_20189_());
        }
    }

    public double m_6048_() {
        return m_20206_() * 0.75;
    }

    public double m_6049_() {
        return 0.0;
    }

    // As the game's: a vehicle cannot sprint unless its type says so.
    public boolean m_264410_() {
        return false;
    }

    public boolean shouldRiderSit() {
        return true;
    }

    @FunctionalInterface
    public interface MoveFunction {
        void m_20372_(Entity entity, double x, double y, double z);
    }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean m_146965_() {
            return destroy;
        }
    }
}
