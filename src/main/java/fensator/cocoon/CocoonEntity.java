/*
 * Runs a world entity that holds a captured creature's CocoonData and shows it as a scaled,
 * physics-driven cocoon. setCocoonData (or loading from a tag) installs the payload and pushes the
 * scaled size, nutrition and egg flag into synced values that client and server both read. On the
 * server each tick applies gravity and friction, and counts down an inserted spider egg until
 * hatch() spawns a hatchling picked from the captured type. Player interaction is tried in a fixed
 * order: egg insertion, shears cut-open, the queen check, and then eating for food and rewards.
 * Player hits add up until the cocoon packs itself into an item; the client side only smooths
 * movement and plays a wobble.
 */
package fensator.cocoon;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.RegistryObject;

import fensator.brood.InfestedIronGolemEntity;
import fensator.brood.InfestedSteveEntity;
import fensator.brood.SpiderMinionEntity;
import fensator.brood.SpiderRewards;
import fensator.config.HungryCraftConfig;
import fensator.entity.HumanCombatantEntity;
import fensator.player.QueenDataCapability;
import fensator.progression.QueenSkills;
import fensator.progression.SkillNodes;
import fensator.registry.HungryCraftEntities;
import fensator.registry.HungryCraftItems;

/**
 * Many paths cope with data still being null, so a cocoon can exist, move and be eaten or packed
 * before it gets a payload.
 */
public class CocoonEntity extends Entity {
    /**
     * Visual width is captured width × 1.6 + 0.25, clamped to 0.95–4.0; for example a captured
     * width of 0.6 gives 0.96 + 0.25 = 1.21.
     */
    private static final float WIDTH_FACTOR = 1.6f;
    private static final float WIDTH_OFFSET = 0.25f;
    /**
     * Visual height is captured height × 1.2 + 0.25, clamped to 1.25–5.0; for example 1.8 gives
     * 2.16 + 0.25 = 2.41.
     */
    private static final float HEIGHT_FACTOR = 1.2f;
    private static final float HEIGHT_OFFSET = 0.25f;
    public static final float MIN_VISUAL_WIDTH = 0.95f;
    public static final float MIN_VISUAL_HEIGHT = 1.25f;
    public static final float MAX_VISUAL_WIDTH = 4.0f;
    public static final float MAX_VISUAL_HEIGHT = 5.0f;
    /**
     * Client-side wobble length, restarted whenever an EVENT_HIT arrives and counted down once per
     * client tick.
     */
    private static final int WOBBLE_TICKS = 10;

    /**
     * Thrown-cocoon incubation: 200 ticks = 10 s.
     */
    public static final int HATCH_TICKS = 200;

    /**
     * Subtracted from vertical velocity each server tick unless m_20068_ is true, before the
     * fall-speed cap is applied.
     */
    private static final double GRAVITY_PER_TICK = 0.05;
    private static final double AIR_DRAG = 0.98;
    /**
     * Multiplied by the friction of the block underneath; a block friction of 0.6 leaves 0.6 ×
     * 0.75 = 0.45 of horizontal speed per grounded tick.
     */
    private static final double GROUND_FRICTION = 0.75;
    private static final double MAX_FALL_SPEED = 1.5;
    /**
     * Horizontal components are clamped to ±0.25 at the start of every physics step, before
     * gravity and the move.
     */
    private static final double MAX_HORIZONTAL_SPEED = 0.25;
    /**
     * Any velocity component below this magnitude is zeroed after damping, so the cocoon comes to
     * rest instead of creeping forever.
     */
    private static final double VELOCITY_EPSILON = 0.003;

    /** Shears wear per cut-open. */
    private static final int CUT_OPEN_SHEARS_DAMAGE = 1;
    /**
     * The cut-open ring has 24 evenly spaced points, each emitting 2 particles, at half the larger
     * of visual width and depth plus 0.15.
     */
    private static final int CUT_OPEN_RING_POINTS = 24;
    private static final int CUT_OPEN_RING_BURST = 2;
    private static final double CUT_OPEN_RING_MARGIN = 0.15;
    /**
     * Entity event id sent by the server in m_6469_ and matched in m_7822_ to start the wobble.
     */
    private static final byte EVENT_HIT = 2;

    /**
     * The three size values hold already-scaled visual sizes, not raw capture dimensions, so the
     * client never needs CocoonData to size the cocoon.
     */
    private static final EntityDataAccessor<Float> DATA_WIDTH =
            SynchedEntityData.m_135353_(CocoonEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_HEIGHT =
            SynchedEntityData.m_135353_(CocoonEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_DEPTH =
            SynchedEntityData.m_135353_(CocoonEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Synced so getNutrition returns the same amount on both sides; eat() adds this value to the
     * player's food level.
     */
    private static final EntityDataAccessor<Integer> DATA_NUTRITION =
            SynchedEntityData.m_135353_(CocoonEntity.class, EntityDataSerializers.f_135028_);
    /**
     * hasSpiderEgg reads this flag, so the hatch countdown, the incubation block in m_6096_ and
     * egg insertion all follow the synced state.
     */
    private static final EntityDataAccessor<Boolean> DATA_SPIDER_EGG =
            SynchedEntityData.m_135353_(CocoonEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Null until setCocoonData or m_7378_ installs a payload; hatch, hatchling, cut-open, eat,
     * save and pack each check for null.
     */
    @Nullable
    private CocoonData data;
    /**
     * Saved under "HitsTaken" and compared with HungryCraftConfig.cocoonHitsToPack() on each
     * player hit.
     */
    private int hitsTaken;
    /**
     * Only decremented on the server; it is written back into data when saving or packing, so
     * incubation resumes where it stopped.
     */
    private int hatchTicks;
    private int wobbleTicks;

    /**
     * Target position, rotation and remaining step count set by m_6453_ and used up one step per
     * client tick by tickLerp.
     */
    private int lSteps;
    private double lx;
    private double ly;
    private double lz;
    private double lyr;
    private double lxr;

    public CocoonEntity(EntityType<? extends CocoonEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Uses the registered COCOON entity type, so it only works once the registry has been
     * populated.
     */
    public CocoonEntity(Level level) {
        this(HungryCraftEntities.COCOON.get(), level);
    }

    /**
     * Until data arrives the cocoon uses the smallest visual size, nutrition 1 and no egg.
     */
    @Override
    protected void m_8097_() {
        // Visual-only defaults until cocoon data is set.
        this.f_19804_.m_135372_(DATA_WIDTH, MIN_VISUAL_WIDTH);
        this.f_19804_.m_135372_(DATA_HEIGHT, MIN_VISUAL_HEIGHT);
        this.f_19804_.m_135372_(DATA_DEPTH, MIN_VISUAL_WIDTH);
        this.f_19804_.m_135372_(DATA_NUTRITION, 1);
        this.f_19804_.m_135372_(DATA_SPIDER_EGG, false);
    }

    /**
     * Only the three size keys lead to m_6210_; changes to nutrition or the egg flag do not touch
     * dimensions.
     */
    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (DATA_WIDTH.equals(key) || DATA_HEIGHT.equals(key) || DATA_DEPTH.equals(key)) {
            this.m_6210_();
        }
    }

    /**
     * Sets every synced value from the payload before calling m_6210_, so the dimensions read by
     * m_6972_ already reflect the new size.
     */
    public void setCocoonData(CocoonData data) {
        this.data = data;
        // Visual size is a pure function of the capture dimensions — CocoonData stays the
        // single source of truth; the client just mirrors the scaled bounds for the renderer.
        this.f_19804_.m_135381_(DATA_WIDTH, visualWidth(data.getWidth()));
        this.f_19804_.m_135381_(DATA_HEIGHT, visualHeight(data.getHeight()));
        this.f_19804_.m_135381_(DATA_DEPTH, visualDepth(data.getDepth()));
        this.f_19804_.m_135381_(DATA_NUTRITION, data.getNutrition());
        this.m_6593_(data.getDisplayName());
        this.m_20340_(true);
        this.f_19804_.m_135381_(DATA_SPIDER_EGG, data.hasSpiderEgg());
        // A cocoon without an egg keeps hatchTicks at 0; the server tick only counts down while
        // the egg flag is set, so 0 never triggers a hatch.
        this.hatchTicks = data.hasSpiderEgg() ? data.getHatchTicks() : 0;
        this.m_6210_();
    }

    public static float visualWidth(float capturedWidth) {
        return Mth.m_14036_(capturedWidth * WIDTH_FACTOR + WIDTH_OFFSET, MIN_VISUAL_WIDTH, MAX_VISUAL_WIDTH);
    }

    /**
     * A small capture height such as 0.3 gives 0.36 + 0.25 = 0.61, which is raised to the 1.25
     * minimum.
     */
    public static float visualHeight(float capturedHeight) {
        return Mth.m_14036_(capturedHeight * HEIGHT_FACTOR + HEIGHT_OFFSET, MIN_VISUAL_HEIGHT, MAX_VISUAL_HEIGHT);
    }

    /**
     * Depth uses the width factor and limits, so a cube-shaped capture gives equal visual width
     * and depth.
     */
    public static float visualDepth(float capturedDepth) {
        return Mth.m_14036_(capturedDepth * WIDTH_FACTOR + WIDTH_OFFSET, MIN_VISUAL_WIDTH, MAX_VISUAL_WIDTH);
    }

    @Nullable
    public CocoonData getCocoonData() {
        return data;
    }

    public float getVisualWidth() {
        return this.f_19804_.m_135370_(DATA_WIDTH);
    }

    public float getVisualHeight() {
        return this.f_19804_.m_135370_(DATA_HEIGHT);
    }

    public float getVisualDepth() {
        return this.f_19804_.m_135370_(DATA_DEPTH);
    }

    public int getNutrition() {
        return this.f_19804_.m_135370_(DATA_NUTRITION);
    }

    public boolean hasSpiderEgg() {
        return this.f_19804_.m_135370_(DATA_SPIDER_EGG);
    }

    public int getHatchTicks() {
        return hatchTicks;
    }

    public int getWobbleTicks() {
        return wobbleTicks;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // The collision box follows the visual size, never smaller than the minimum visual bounds.
        return EntityDimensions.m_20395_(
                Math.max(getVisualWidth(), MIN_VISUAL_WIDTH),
                Math.max(getVisualHeight(), MIN_VISUAL_HEIGHT));
    }

    @Override
    public boolean m_6087_() {
        return true;
    }

    @Override
    public boolean m_6094_() {
        return true;
    }

    @Override
    public boolean m_5829_() {
        return false;
    }

    // Blocks such as cobwebs never slow the cocoon down.
    @Override
    public void m_7601_(BlockState state, Vec3 motionMultiplier) {}

    /**
     * Stores the target and does not move the entity; the teleport flag is ignored and lerpSteps
     * is raised to at least 1 so tickLerp always runs at least one step.
     */
    @Override
    public void m_6453_(double x, double y, double z, float yaw, float pitch, int lerpSteps, boolean teleport) {
        this.lx = x;
        this.ly = y;
        this.lz = z;
        this.lyr = yaw;
        this.lxr = pitch;
        this.lSteps = Math.max(1, lerpSteps);
    }

    /**
     * The client only interpolates and runs the wobble countdown, then returns; the server moves
     * the cocoon and then advances incubation.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            tickLerp();
            if (wobbleTicks > 0) {
                wobbleTicks--;
            }
            return;
        }

        applyPhysics();
        // hatchTicks is decremented before the test, so an egg started at HATCH_TICKS (200)
        // hatches on the 200th server tick after insertion.
        if (hasSpiderEgg() && --hatchTicks <= 0) {
            hatch();
        }
    }

    /**
     * Hatches the incubated egg: spawns the hatchling resolved from the captured entity, hands it
     * the egg owner's UUID, then removes the cocoon.
     */
    private void hatch() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        Mob spider = hatchling(serverLevel);
        if (spider != null) {
            // The owner may be null when data is missing; only minions and infested golems receive
            // it, and other hatchlings get no owner.
            UUID owner = data == null ? null : data.getEggOwner();
            if (spider instanceof SpiderMinionEntity minion) {
                minion.setOwnerUUID(owner);
            } else if (spider instanceof InfestedIronGolemEntity golem) {
                // The infested golem binds to the egg owner at hatch, like a minion.
                golem.setOwnerUUID(owner);
            }
            // The hatchling takes the cocoon's position and yaw, with pitch 0.
            spider.m_7678_(this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_146908_(), 0.0f);
            // Infested Steve takes the gear of the captured entity.
            // Applied after positioning, before the entity enters the world.
            if (spider instanceof InfestedSteveEntity steve && data != null) {
                steve.inheritGearFrom(data.copyEntityNbt());
            }
            serverLevel.m_7967_(spider);
        }
        // Sound, particles and removal happen even when no hatchling could be created, so the egg
        // is used up either way.
        serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12535_, SoundSource.NEUTRAL, 0.9f, 1.1f);
        spawnWebParticles();
        this.m_146870_();
    }

    /**
     * Resolves the hatchling from the captured entity type. Calamity eggs try the advanced spider
     * from {@link CalamityAffinity} first; anything unmatched hatches as a brood spider.
     */
    @Nullable
    private Mob hatchling(ServerLevel level) {
        // A cocoon without a payload still hatches, always as a brood spider.
        if (data == null) {
            return HungryCraftEntities.BROOD_SPIDER.get().m_20615_(level);
        }
        ResourceLocation entityTypeId = data.getEntityTypeId();
        // Calamity eggs promote to an advanced spider when one exists for the prey.
        if (data.isCalamityEgg()) {
            // When no advanced type is mapped, or its instance is not a Mob, resolution falls
            // through to the regular table below.
            EntityType<?> advanced = CalamityAffinity.advancedSpider(entityTypeId);
            if (advanced != null && advanced.m_20615_(level) instanceof Mob promoted) {
                return promoted;
            }
        }
        // Each check compares the registry id of one entity type with the captured id; the first
        // match wins, and two of the checked types both give a zombie spider.
        if (EntityType.m_20613_(EntityType.f_20501_).equals(entityTypeId)) {
            return HungryCraftEntities.ZOMBIE_SPIDER.get().m_20615_(level);
        }
        if (EntityType.m_20613_(EntityType.f_20524_).equals(entityTypeId)) {
            return HungryCraftEntities.SKELETON_SPIDER.get().m_20615_(level);
        }
        if (EntityType.m_20613_(EntityType.f_20481_).equals(entityTypeId)) {
            return HungryCraftEntities.STRAY_SPIDER.get().m_20615_(level);
        }
        if (EntityType.m_20613_(EntityType.f_20458_).equals(entityTypeId)) {
            return HungryCraftEntities.HUSK_SPIDER.get().m_20615_(level);
        }
        if (EntityType.m_20613_(EntityType.f_20562_).equals(entityTypeId)) {
            return HungryCraftEntities.DROWNED_SPIDER.get().m_20615_(level);
        }
        if (EntityType.m_20613_(EntityType.f_20558_).equals(entityTypeId)) {
            return HungryCraftEntities.CREEPER_SPIDER.get().m_20615_(level);
        }
        // Captured humans hatch as infested Steves.
        for (RegistryObject<EntityType<HumanCombatantEntity>> human : HungryCraftEntities.HUMAN_TYPES) {
            if (EntityType.m_20613_(human.get()).equals(entityTypeId)) {
                return HungryCraftEntities.INFESTED_STEVE.get().m_20615_(level);
            }
        }
        if (EntityType.m_20613_(EntityType.f_20566_).equals(entityTypeId)) {
            return HungryCraftEntities.CHRONO_SPIDER.get().m_20615_(level);
        }
        if (EntityType.m_20613_(EntityType.f_20530_).equals(entityTypeId)) {
            return HungryCraftEntities.ZOMBIE_SPIDER.get().m_20615_(level);
        }
        // Any captured type not matched above, including ones from other sources, hatches as a
        // brood spider.
        return HungryCraftEntities.BROOD_SPIDER.get().m_20615_(level);
    }

    /**
     * Moves 1/lSteps of the remaining distance and turns 1/lSteps of the remaining angle each
     * tick, which spreads the motion evenly; for example 0.9 blocks over 3 steps gives 0.3 per
     * tick.
     */
    private void tickLerp() {
        if (this.lSteps <= 0) {
            return;
        }
        double nx = this.m_20185_() + (this.lx - this.m_20185_()) / this.lSteps;
        double ny = this.m_20186_() + (this.ly - this.m_20186_()) / this.lSteps;
        double nz = this.m_20189_() + (this.lz - this.m_20189_()) / this.lSteps;
        double yawDelta = Mth.m_14175_(this.lyr - this.m_146908_());
        double pitchDelta = Mth.m_14175_(this.lxr - this.m_146909_());
        this.m_19915_((float) (this.m_146908_() + yawDelta / this.lSteps),
                (float) (this.m_146909_() + pitchDelta / this.lSteps));
        this.lSteps--;
        this.m_6034_(nx, ny, nz);
    }

    /**
     * The order is: clamp horizontal speed, add gravity, cap fall speed, move, damp by ground or
     * air, then apply the dead zone.
     */
    private void applyPhysics() {
        Vec3 vel = this.m_20184_();
        vel = new Vec3(
                Mth.m_14008_(vel.f_82479_, -MAX_HORIZONTAL_SPEED, MAX_HORIZONTAL_SPEED),
                vel.f_82480_,
                Mth.m_14008_(vel.f_82481_, -MAX_HORIZONTAL_SPEED, MAX_HORIZONTAL_SPEED));

        // Falling from rest gives −0.05 before the move and −0.049 after air drag; the next tick
        // gives (−0.049 − 0.05) × 0.98 ≈ −0.097.
        if (!this.m_20068_()) {
            vel = vel.m_82520_(0.0D, -GRAVITY_PER_TICK, 0.0D);
        }
        if (vel.f_82480_ < -MAX_FALL_SPEED) {
            vel = new Vec3(vel.f_82479_, -MAX_FALL_SPEED, vel.f_82481_);
        }

        this.m_20256_(vel);
        this.m_6478_(MoverType.SELF, vel);

        if (this.m_20096_()) {
            BlockPos pos = this.m_20099_();
            // Damping uses the friction of the block the entity stands on, so slippery blocks let
            // the cocoon slide farther.
            double groundFriction = this.m_9236_().m_8055_(pos).getFriction(this.m_9236_(), pos, this);
            double horizontalMultiplier = groundFriction * GROUND_FRICTION;
            // The vertical component is left unscaled on the ground; deadZone then zeroes it.
            Vec3 damped = this.m_20184_().m_82542_(horizontalMultiplier, 1.0D, horizontalMultiplier);
            this.m_20256_(damped);
        } else {
            this.m_20256_(this.m_20184_().m_82490_(AIR_DRAG));
        }

        this.m_20256_(deadZone(this.m_20184_()));
    }

    /**
     * Vertical speed is forced to 0 whenever m_20096_ is true, so a grounded cocoon never keeps a
     * leftover downward velocity.
     */
    private Vec3 deadZone(Vec3 vel) {
        double x = Math.abs(vel.f_82479_) < VELOCITY_EPSILON ? 0.0D : vel.f_82479_;
        double z = Math.abs(vel.f_82481_) < VELOCITY_EPSILON ? 0.0D : vel.f_82481_;
        double y = this.m_20096_() ? 0.0D : (Math.abs(vel.f_82480_) < VELOCITY_EPSILON ? 0.0D : vel.f_82480_);
        return new Vec3(x, y, z);
    }


    /**
     * HitsTaken is always written; the payload is written only when present, together with the
     * current countdown so a partly incubated egg keeps its progress.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("HitsTaken", hitsTaken);
        if (data != null) {
            data.withHatchTicks(hatchTicks).save(tag);
        }
    }

    /**
     * When CocoonData.load returns null, data stays null and the default synced values remain;
     * otherwise setCocoonData restores size, name and countdown.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
        this.hitsTaken = tag.m_128451_("HitsTaken");
        CocoonData loaded = CocoonData.load(tag);
        if (loaded != null) {
            setCocoonData(loaded);
        }
    }

    /**
     * Runs on the client; a hit event restarts the wobble, and every other id goes to the
     * superclass.
     */
    @Override
    public void m_7822_(byte id) {
        if (id == EVENT_HIT) {
            wobbleTicks = WOBBLE_TICKS;
        } else {
            super.m_7822_(id);
        }
    }

    /**
     * Handlers run in order (egg insertion, shears, queen check, incubation block, eating), and
     * the first one that handles the interaction ends it.
     */
    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        // A held spider egg binds into the cocoon. Runs before the queen check, so any player
        // can insert one.
        if (tryInsertSpiderEgg(player, hand)) {
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        // Shears cut the cocoon open and release what it holds; also checked before the queen gate.
        if (tryCutOpen(player, hand)) {
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        if (!QueenDataCapability.isQueen(player)) {
            if (!this.m_9236_().f_46443_) {
                player.m_5661_(Component.m_237115_("message.spiderqueen_hungrycraft.not_queen_cannot_eat"), true);
            }
            return InteractionResult.PASS;
        }
        // A queen cannot eat a cocoon that is incubating an egg; it must hatch, be cut open or be
        // packed first.
        if (hasSpiderEgg()) {
            if (!this.m_9236_().f_46443_) {
                player.m_5661_(Component.m_237115_("message.spiderqueen_hungrycraft.cocoon_incubating"), true);
            }
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        // Eating changes food and removes the entity, so it runs only on the server; the client
        // just reports the interaction as handled.
        if (this.m_9236_() instanceof ServerLevel) {
            eat(player);
        }
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    /**
     * Binds a held spider egg into an egg-less cocoon. With the Calamity Affinity skill the egg
     * becomes a calamity egg.
     *
     * @return {@code true} when this interaction handled the egg-bind (the caller's eat path
     *         must not also run); {@code false} to fall through to the normal eat/not-queen logic
     */
    private boolean tryInsertSpiderEgg(Player player, InteractionHand hand) {
        // Returns false when an egg is already inside or the hand doesn't hold a spider egg, so
        // shears and eating are still checked.
        if (hasSpiderEgg() || !player.m_21120_(hand).m_150930_(HungryCraftItems.SPIDER_EGG.get())) {
            return false;
        }
        // The client reports the egg as handled without checking the payload, because data is only
        // known on the server.
        if (this.m_9236_().f_46443_) {
            return true;
        }
        if (data == null) {
            return false; // a payload-less cocoon can't carry an egg
        }
        // The Calamity Affinity skill makes the egg a calamity egg, and hatchling() then tries an
        // advanced spider first.
        boolean premium = SkillNodes.isUnlocked(player, QueenSkills.CALAMITY_AFFINITY);
        this.data = data.withSpiderEgg(player.m_20148_(), HATCH_TICKS, premium);
        this.hatchTicks = HATCH_TICKS;
        this.f_19804_.m_135381_(DATA_SPIDER_EGG, true);
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12642_, SoundSource.NEUTRAL, 0.8f, 1.2f);
        spawnWebParticles();
        // One egg is taken from the held stack unless m_7500_ is true.
        if (!player.m_7500_()) {
            player.m_21120_(hand).m_41774_(1);
        }
        return true;
    }

    /**
     * Cuts the cocoon open with shears, releasing the captured entity, then removes the cocoon.
     *
     * @return {@code true} when this interaction consumed the shears use (the caller's eat path
     *         must not also run); {@code false} to fall through.
     */
    private boolean tryCutOpen(Player player, InteractionHand hand) {
        // With no payload, nothing is released, but the shears are still damaged and the cocoon is
        // removed.
        ItemStack stack = player.m_21120_(hand);
        if (!stack.m_150930_(Items.f_42574_)) {
            return false; // not shears — fall through (an empty hand must reach the eat path)
        }
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return true; // consume the interaction client-side; the cut is server-authoritative
        }
        // Release the captured entity; if that fails, keep the cocoon and tell the player why.
        if (data != null
                && CocoonRelease.release(serverLevel, data, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        this.m_146908_()) == null) {
            player.m_5661_(Component.m_237115_("message.spiderqueen_hungrycraft.cocoon_release_failed"), true);
            return true; // release failed — the cocoon stays
        }
        // Wear is skipped when m_7500_ is true; when the shears break, the callback calls m_21190_
        // for that hand.
        if (!player.m_7500_()) {
            stack.m_41622_(CUT_OPEN_SHEARS_DAMAGE, player,
                    broken -> player.m_21190_(hand));
        }
        serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12344_, SoundSource.NEUTRAL, 0.9f, 0.8f);
        spawnCutOpenRing();
        this.m_146870_();
        return true;
    }

    /**
     * Point k sits at angle 2πk/24; for example point 6 is at π/2, directly along +z from the
     * centre.
     */
    private void spawnCutOpenRing() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        BlockParticleOption silk = new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50033_.m_49966_());
        // For visual width and depth of 1.21 the radius is 0.605 + 0.15 = 0.755.
        double radius = Math.max(this.getVisualWidth(), this.getVisualDepth()) * 0.5D + CUT_OPEN_RING_MARGIN;
        double y = this.m_20186_() + this.m_20206_() * 0.5D;
        for (int point = 0; point < CUT_OPEN_RING_POINTS; point++) {
            double angle = 2.0D * Math.PI * point / CUT_OPEN_RING_POINTS;
            double x = this.m_20185_() + Math.cos(angle) * radius;
            double z = this.m_20189_() + Math.sin(angle) * radius;
            serverLevel.m_8767_(silk, x, y, z, CUT_OPEN_RING_BURST, 0.05D, 0.1D, 0.05D, 0.02D);
        }
    }

    /**
     * Food level is capped at 20; for example 17 plus a nutrition of 6 gives 20, and the extra 3
     * is lost.
     */
    private void eat(Player player) {
        FoodData food = player.m_36324_();
        food.m_38705_(Math.min(20, food.m_38702_() + this.getNutrition()));
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            CocoonSoundResolver.playEatSound(serverLevel, this);
        }
        spawnWebParticles();
        // Experience rewards need a payload; a cocoon without data only restores food before it is
        // removed.
        if (data != null && this.m_9236_() instanceof ServerLevel serverLevel) {
            SpiderRewards.grant(serverLevel, this.m_20182_(), data.getExperienceReward(), player);
        }
        this.m_146870_();
    }

    /**
     * Client calls and cocoons already removed are ignored, and only damage whose m_7639_ is a
     * Player counts.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_9236_().f_46443_ || this.m_213877_()) {
            return false;
        }

        if (!(source.m_7639_() instanceof Player)) {
            return false;
        }

        hitsTaken++;
        this.m_9236_().m_7605_(this, EVENT_HIT);
        spawnWebParticles();

        // With a configured threshold of 3, the first two hits wobble and play a sound, and the
        // third packs the cocoon.
        if (hitsTaken >= HungryCraftConfig.cocoonHitsToPack()) {
            packIntoItem();
        } else {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12641_, SoundSource.NEUTRAL, 1.0f, 0.8f);
        }
        return true;
    }

    /**
     * Without a payload the cocoon is removed and drops nothing; otherwise the current countdown
     * is written into the item so an egg's progress travels with it.
     */
    private void packIntoItem() {
        if (data == null) {
            this.m_146870_();
            return;
        }
        data = data.withHatchTicks(hatchTicks);
        ItemStack cocoon = new ItemStack(HungryCraftItems.COCOON.get());
        data.writeTo(cocoon);
        this.m_19983_(cocoon);
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12639_, SoundSource.NEUTRAL, 1.0f, 0.8f);
        this.m_146870_();
    }

    /**
     * Twelve silk particles burst at mid-height; on the client nothing is spawned.
     */
    private void spawnWebParticles() {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            BlockParticleOption silk = new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50033_.m_49966_());
            serverLevel.m_8767_(silk,
                    this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5D, this.m_20189_(),
                    12, 0.2D, 0.2D, 0.2D, 0.05D);
        }
    }
}
