package fensator.compat.iceandfire;

import com.github.alexthe666.iceandfire.IafConfig;
import com.github.alexthe666.iceandfire.IceAndFire;
import com.github.alexthe666.iceandfire.api.FoodUtils;
import com.github.alexthe666.iceandfire.entity.DragonType;
import com.github.alexthe666.iceandfire.entity.EntityDragonBase;
import com.github.alexthe666.iceandfire.entity.IafEntityRegistry;
import com.github.alexthe666.iceandfire.entity.ai.DragonAIEscort;
import com.github.alexthe666.iceandfire.entity.ai.DragonAIMate;
import com.github.alexthe666.iceandfire.entity.ai.DragonAIReturnToRoost;
import com.github.alexthe666.iceandfire.entity.ai.DragonAITarget;
import com.github.alexthe666.iceandfire.entity.ai.DragonAITargetItems;
import com.github.alexthe666.iceandfire.entity.ai.DragonAITargetNonTamed;
import com.github.alexthe666.iceandfire.entity.ai.DragonAIWander;
import com.github.alexthe666.iceandfire.item.IafItemRegistry;
import com.github.alexthe666.iceandfire.item.ItemDragonArmor;
import com.github.alexthe666.iceandfire.item.ItemSummoningCrystal;
import com.github.alexthe666.iceandfire.message.MessageStartRidingMob;
import com.github.alexthe666.iceandfire.misc.IafSoundRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

import fensator.brood.SpiderOrderMode;
import fensator.compat.iceandfire.ai.NecromancyMoveGoal;
import fensator.compat.iceandfire.ai.NecromancyStanceGoal;
import fensator.compat.iceandfire.ai.NecromancyTargetGoal;
import fensator.network.HungryCraftNetwork;
import fensator.network.S2CNecromancyStatePacket;
import fensator.soulfire.SoulfireRising;

/**
 * Bridge to Ice and Fire dragons: corpse spawning, revival, necromancy
 * contracts, orders, riding and the interaction guard.
 */
final class IceAndFireBridge {

    /** How far in front of the player the dragon appears, in blocks. */
    private static final double SPAWN_DISTANCE = 8.0;

    /** How many blocks above the aim point the spawn search starts. */
    private static final int SPAWN_SEARCH_UP = 4;

    /** How many blocks below the aim point the spawn search ends. */
    private static final int SPAWN_SEARCH_DOWN = 6;

    /** Dragon stage from which breath orders are allowed. */
    static final int BREATH_STAGE = 3;

    /** Dragon stage from which the owner may ride. */
    static final int RIDE_STAGE = 3;

    /** Priority of the necromancy target goal in the target selector. */
    static final int TARGET_GOAL_PRIORITY = 0;

    /** Priority of the necromancy move goal in the goal selector. */
    static final int MOVE_GOAL_PRIORITY = 3;

    /** Priority of the necromancy stance goal, ahead of the move goal. */
    static final int STANCE_GOAL_PRIORITY = 2;

    /** Ticks between soul particles (twice per second, so the mark stays readable). */
    private static final int SOUL_SPARK_TICKS = 10;

    /**
     * Key of the entity type written into saved corpse data and read back by restoreBone. Renaming
     * it makes existing records unreadable.
     */
    private static final String BONE_TYPE_KEY = "HungryCraftBoneType";

    /** Ice and Fire's sit command value. */
    private static final int SIT_COMMAND = 1;

    /** Ice and Fire's stand command value. */
    private static final int STAND_COMMAND = 0;

    // ------------------------------------------------------------------
    // movement quality
    // ------------------------------------------------------------------

    /**
     * Ice and Fire's configurable flight speed multiplier. It is read rather than
     * duplicated, so the necromancy movement follows the setting live.
     */
    static double dragonFlightSpeedModifier() {
        return IafConfig.dragonFlightSpeedMod;
    }

    /**
     * Static helpers only, never instantiated.
     */
    private IceAndFireBridge() {
    }

    // ------------------------------------------------------------------
    // test commands
    // ------------------------------------------------------------------

    /**
     * Summons a dragon skeleton in its death pose. {@code ageDays} sets its size.
     */
    static ProbeReport spawnBoneDragon(ServerPlayer player, String type, int ageDays) {
        List<String> refusal = new ArrayList<>();
        EntityDragonBase dragon = spawnCorpse(player, type, ageDays, refusal);
        if (dragon == null) {
            return ProbeReport.failure(refusal);
        }
        List<String> lines = new ArrayList<>();
        lines.add("spawned " + describe(dragon) + " in front of " + player.m_36316_().getName());
        lines.addAll(state(dragon));
        // the proof that this is the real corpse, not a look-alike
        boolean boneDragon = dragon.isModelDead() && dragon.isSkeletal()
                && !dragon.m_213877_() && dragon.m_6087_();
        lines.add(boneDragon
                ? "verdict: a real Ice and Fire bone dragon"
                : "verdict: WRONG - this is not the corpse state the round describes");
        return new ProbeReport(boneDragon, lines);
    }

    /** Summons a dragon corpse and immediately starts a necromancy contract on it. */
    static ProbeReport spawnAwakenedDragon(ServerPlayer player, String type, int ageDays, int durationTicks) {
        List<String> refusal = new ArrayList<>();
        EntityDragonBase dragon = spawnCorpse(player, type, ageDays, refusal);
        if (dragon == null) {
            return ProbeReport.failure(refusal);
        }
        ProbeReport contract = startContract(player, dragon, durationTicks);
        List<String> lines = new ArrayList<>();
        lines.add("spawned " + describe(dragon) + " in front of " + player.m_36316_().getName());
        lines.addAll(contract.lines());
        return new ProbeReport(contract.ok(), lines);
    }

    /**
     * Builds a dragon corpse with Ice and Fire's own methods: grown to
     * {@code ageDays} with {@code growDragon} and put into the fully fallen
     * model-dead pose. On failure the reason is added to {@code refusal} and
     * {@code null} is returned.
     */
    @Nullable
    private static EntityDragonBase spawnCorpse(ServerPlayer player, String type, int ageDays, List<String> refusal) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            refusal.add("the probe needs a server level");
            return null;
        }
        // Inclusive bounds. With them the death stage set below runs from 0 to 20.
        if (ageDays < IceAndFireSupport.MIN_AGE_DAYS || ageDays > IceAndFireSupport.MAX_AGE_DAYS) {
            refusal.add("age " + ageDays + " is out of range, use 5..200");
            return null;
        }
        EntityDragonBase dragon = create(level, type);
        if (dragon == null) {
            refusal.add("unknown dragon type '" + type + "', use " + String.join(", ", IceAndFireSupport.DRAGON_TYPES));
            return null;
        }
        Vec3 where = spawnPosition(level, player);
        dragon.m_7678_(where.f_82479_, where.f_82480_, where.f_82481_,
                player.m_146908_() + 180.0F, 0.0F);
        dragon.growDragon(ageDays);
        // growDragon can leave the age short. The spawn is then refused rather than producing a
        // corpse of the wrong size.
        if (dragon.getAgeInDays() < ageDays) {
            refusal.add("the game refused to age the new dragon (isAgingDisabled), its age is "
                    + dragon.getAgeInDays() + " instead of " + ageDays);
            return null;
        }
        // the model-dead pose, fully fallen
        dragon.modelDeadProgress = 20.0F;
        dragon.setModelDead(true);
        // Keeps the death stage at half the removal threshold used in restore (ageInDays / 5),
        // with integer division. Example: age 100 gives 100 / 5 / 2 = 10, against a threshold of
        // 20. Age 5 gives 0, against a threshold of 1. So a spawned corpse that is later restored
        // does not trip removalRisk.
        dragon.setDeathStage(dragon.getAgeInDays() / 5 / 2);
        dragon.m_146922_(level.m_213780_().m_188501_() * 360.0F);
        level.m_7967_(dragon);
        return dragon;
    }

    @Nullable
    private static EntityDragonBase create(ServerLevel level, String type) {
        // Only the exact lowercase names are matched. Anything else yields null and a refusal.
        EntityType<? extends EntityDragonBase> entityType = switch (type) {
            case "fire" -> IafEntityRegistry.FIRE_DRAGON.get();
            case "ice" -> IafEntityRegistry.ICE_DRAGON.get();
            case "lightning" -> IafEntityRegistry.LIGHTNING_DRAGON.get();
            default -> null;
        };
        return entityType == null ? null : entityType.m_20615_(level);
    }

    /**
     * Picks a test-summon position in front of the player: the column at the aim
     * point is searched from top to bottom for a spot with room to stand.
     */
    private static Vec3 spawnPosition(ServerLevel level, ServerPlayer player) {
        Vec3 aim = player.m_146892_()
                .m_82549_(player.m_20252_(1.0F).m_82490_(SPAWN_DISTANCE));
        BlockPos base = BlockPos.m_274446_(aim);
        // highest candidate first
        for (int dy = SPAWN_SEARCH_UP; dy >= -SPAWN_SEARCH_DOWN; dy--) {
            BlockPos candidate = base.m_7918_(0, dy, 0);
            if (hasRoom(level, candidate)) {
                return Vec3.m_82539_(candidate);
            }
        }
        // nowhere to stand: fall back to the aim point
        return aim;
    }

    /** Two free cells above a solid floor, judged by collision shape. */
    private static boolean hasRoom(ServerLevel level, BlockPos pos) {
        // Two cells with an empty collision shape, with a cell below that has one.
        return free(level, pos)
                && free(level, pos.m_7494_())
                && !free(level, pos.m_7495_());
    }

    private static boolean free(ServerLevel level, BlockPos pos) {
        return level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }

    // ------------------------------------------------------------------
    // inspection
    // ------------------------------------------------------------------

    /** Everything needed to diagnose a dragon without guessing. */
    static ProbeReport inspect(Entity pointed) {
        List<String> lines = new ArrayList<>();
        lines.add("entity: " + EntityType.m_20613_(pointed.m_6095_())
                + " class=" + pointed.getClass().getName()
                + " uuid=" + pointed.m_20148_()
                + " at " + formatVec(pointed.m_20182_()));
        if (!(pointed instanceof EntityDragonBase dragon)) {
            lines.add("Not an Ice and Fire dragon.");
            return ProbeReport.failure(lines);
        }
        lines.add("dragon: " + describe(dragon));
        lines.addAll(state(dragon));
        return ProbeReport.success(lines);
    }

    // ------------------------------------------------------------------
    // revival
    // ------------------------------------------------------------------

    /**
     * Runs the revival recipe on a corpse: remember command and health, clear the
     * model-dead flag, raise the health, stop navigation, reset the controller.
     * The identity is untouched.
     */
    static ProbeReport revive(ServerPlayer player, Entity pointed) {
        String refusal = refusalFor(pointed);
        if (refusal != null) {
            return ProbeReport.failure(refusal);
        }
        EntityDragonBase dragon = (EntityDragonBase) pointed;
        // Taken before anything changes. Unlike restore, revive compares with the record's equals,
        // which includes command, because revive never changes the command.
        Identity before = Identity.of(dragon);
        // remember the command and health before waking
        NecromancyMarker.mark(dragon, player.m_20148_(), dragon.getCommand(), dragon.m_21223_());
        dragon.setModelDead(false);
        dragon.m_21153_(dragon.m_21233_());
        // no navigation target, no rider, no controller state from the corpse
        dragon.m_21573_().m_26573_();
        dragon.m_6710_(null);
        dragon.setFlying(false);
        dragon.setHovering(false);
        dragon.m_20153_();
        Identity after = Identity.of(dragon);
        List<String> lines = new ArrayList<>();
        lines.add("revived " + describe(dragon));
        lines.addAll(state(dragon));
        lines.add(before.equals(after)
                ? "identity: untouched (" + before.describe() + ")"
                : "identity: CHANGED " + before.describe() + " -> " + after.describe());
        boolean awake = !dragon.isModelDead() && dragon.m_21223_() > 0.0F
                && dragon.m_6084_() && dragon.m_21515_();
        lines.add(awake
                ? "verdict: the same entity is awake and Ice and Fire's AI is running again"
                : "verdict: the dragon did not wake up, read the lines above");
        broadcastRevived(dragon, true);
        // The report succeeds only if the dragon is awake and nothing in its identity changed.
        return new ProbeReport(awake && before.equals(after), lines);
    }

    /** Revives a dragon and strikes a purely visual lightning bolt at its feet. */
    static ProbeReport lightningRevive(ServerPlayer player, Entity pointed) {
        String refusal = refusalFor(pointed);
        if (refusal != null) {
            return ProbeReport.failure(refusal);
        }
        EntityDragonBase dragon = (EntityDragonBase) pointed;
        Vec3 where = dragon.m_20182_();
        // Short-circuits, so the strike is attempted only in a server level. It comes before the
        // revival and uses the corpse's position.
        boolean struck = player.m_9236_() instanceof ServerLevel level
                && VisualLightning.strike(level, where);
        ProbeReport revived = revive(player, dragon);
        List<String> lines = new ArrayList<>(revived.lines());
        lines.add(struck
                ? "visual lightning struck at " + formatVec(where)
                        + " (visualOnly: no damage, no fire, no weather)"
                : "WARNING: the game refused to build the lightning bolt");
        return new ProbeReport(revived.ok(), lines);
    }

    // ------------------------------------------------------------------
    // necromancer contract
    // ------------------------------------------------------------------

    static boolean isBoneDragon(Entity entity) {
        return refusalFor(entity) == null;
    }

    /**
     * Everything needed to put a dragon back into this very corpse state later:
     * the complete save data of the corpse together with its entity type.
     */
    @Nullable
    static IceAndFireSupport.BoneRecord boneRecordOf(Entity pointed) {
        if (refusalFor(pointed) != null) {
            return null;
        }
        EntityDragonBase dragon = (EntityDragonBase) pointed;
        CompoundTag state = new CompoundTag();
        dragon.m_20240_(state);
        // keep the entity type next to the state so restoreBone can rebuild it
        state.m_128359_(BONE_TYPE_KEY, EntityType.m_20613_(dragon.m_6095_()).toString());
        // the origin is the dragon's own type ("fire_dragon" -> "FIRE")
        String kind = EntityType.m_20613_(dragon.m_6095_()).m_135815_();
        // Example: "fire_dragon" becomes "FIRE" and "ice_dragon" becomes "ICE". Locale.ROOT keeps
        // the upper-casing independent of the server's locale.
        String origin = kind.replace("_dragon", "").toUpperCase(Locale.ROOT);
        return new IceAndFireSupport.BoneRecord(origin, dragon.getDragonStage(), state);
    }

    /**
     * Puts a dragon back into its recorded corpse state at the given place. The
     * saved NBT restores its data; the UUID is set to {@code identity}.
     *
     * @return {@code false} when the corpse could not be rebuilt
     */
    static boolean restoreBone(ServerLevel level, @Nullable CompoundTag state, UUID identity,
            Vec3 where, float yaw) {
        if (state == null) {
            return false;
        }
        // A missing or unknown type key ends the rebuild with a log line, and nothing is spawned.
        Optional<EntityType<?>> type = EntityType.m_20632_(state.m_128461_(BONE_TYPE_KEY));
        if (type.isEmpty()) {
            NecromancyDiagnostics.log("remains could not be laid down: unknown entity type '"
                    + state.m_128461_(BONE_TYPE_KEY) + "'");
            return false;
        }
        Entity restored = type.get().m_20615_(level);
        if (restored == null) {
            NecromancyDiagnostics.log("remains could not be laid down: the game refused to build "
                    + state.m_128461_(BONE_TYPE_KEY));
            return false;
        }
        restored.m_20258_(state);
        // The UUID and position are set after loading the saved data, so the given identity and
        // place win over the ones stored in the tag.
        restored.m_20084_(identity);
        restored.m_7678_(where.f_82479_, where.f_82480_, where.f_82481_, yaw, 0.0F);
        boolean added = level.m_7967_(restored);
        NecromancyDiagnostics.log("remains laid down: type=" + state.m_128461_(BONE_TYPE_KEY)
                + " uuid=" + identity + " at " + formatVec(where) + " (added=" + added + ")");
        return added;
    }

    // ------------------------------------------------------------------
    // summon
    // ------------------------------------------------------------------

    /**
     * Summons a dragon corpse of the given age and raises it through
     * {@link SoulfireRising}.
     */
    static ProbeReport spawnSoulfireDragon(ServerPlayer player, String type, int ageDays, int durationTicks) {
        List<String> refusal = new ArrayList<>();
        EntityDragonBase corpse = spawnCorpse(player, type, ageDays, refusal);
        if (corpse == null) {
            // Falls back to a generic line when spawnCorpse gave no reason.
            return ProbeReport.failure(refusal.isEmpty() ? List.of("the remains could not be built") : refusal);
        }
        SoulfireRising.Rising rising = SoulfireRising.raise(player, corpse);
        List<String> lines = new ArrayList<>(refusal);
        lines.addAll(rising.report().lines());
        return new ProbeReport(rising.report().ok(), lines);
    }

    @Nullable
    private static String refusalFor(Entity pointed) {
        if (!(pointed instanceof EntityDragonBase dragon)) {
            return "Not an Ice and Fire dragon.";
        }
        // A bone dragon must be model-dead, skeletal and still present in the world.
        if (!dragon.isModelDead() || !dragon.isSkeletal() || dragon.m_213877_()) {
            return "refused: that dragon is not a bone dragon (isModelDead=" + dragon.isModelDead()
                    + " isSkeletal=" + dragon.isSkeletal()
                    + " isRemoved=" + dragon.m_213877_() + ")";
        }
        // A dragon still carrying the marker is refused even if it shows the corpse state, so a
        // second revival cannot overwrite the saved command and health.
        if (NecromancyMarker.isRevived(dragon)) {
            return "refused: HungryCraft already revived this dragon";
        }
        return null;
    }

    // ------------------------------------------------------------------
    // necromancy orders and marks
    // ------------------------------------------------------------------

    /**
     * Tells every player tracking the dragon whether it is revived; on revival the
     * contract state is sent again as well.
     */
    private static void broadcastRevived(EntityDragonBase dragon, boolean revived) {
        HungryCraftNetwork.sendToTrackingEntity(
                new S2CNecromancyStatePacket(dragon.m_19879_(),
                        revived),
                dragon);
        // The contract state follows only on revival. Laying a dragon down sends just the flag.
        if (revived) {
            NecromancyService.resendState(dragon);
        }
    }

    /**
     * Re-sends the revived state of a dragon to one player. Only the contract
     * owner receives the contract state.
     */
    static void resyncTracking(ServerPlayer player, Entity target) {
        if (!(target instanceof EntityDragonBase dragon) || !NecromancyMarker.isRevived(dragon)) {
            return;
        }
        HungryCraftNetwork.sendToPlayer(
                new S2CNecromancyStatePacket(dragon.m_19879_(), true),
                player);
        // Everyone tracking sees the revived flag, but only the contract owner gets the contract
        // state.
        if (NecromancyService.isContractOwner(dragon, player)) {
            NecromancyService.resendState(dragon);
        }
    }

    /**
     * Starts a necromancy contract on a bone dragon: the same revival recipe as
     * {@link #revive}, a visual lightning strike, and a timed
     * {@link NecromancyContract} that binds the dragon to life for its duration.
     */
    static ProbeReport startContract(ServerPlayer player, Entity pointed, int durationTicks) {
        String refusal = refusalFor(pointed);
        if (refusal != null) {
            return ProbeReport.failure(refusal);
        }
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return ProbeReport.failure("the contract needs a server level");
        }
        EntityDragonBase dragon = (EntityDragonBase) pointed;
        // The contract's start time is taken before the revival and the lightning strike, so start
        // and expiry use the same tick.
        long now = level.m_46467_();
        boolean agingWasDisabled = dragon.isAgingDisabled();
        Vec3 where = dragon.m_20182_();
        boolean struck = VisualLightning.strike(level, where);
        ProbeReport revived = revive(player, dragon);
        // If the revival fails, no contract is written and no expiry is indexed. The lightning has
        // already struck by then.
        if (!revived.ok()) {
            return revived;
        }
        NecromancyContract contract =
                NecromancyContract.started(player.m_20148_(), now, durationTicks, agingWasDisabled);
        contract.write(dragon);
        // index the contract's expiry for the level
        NecromancyIndex.get(level).put(dragon.m_20148_(), contract.expiresAt());
        dragon.setAgingDisabled(true);
        dragon.m_27594_();
        NecromancyDiagnostics.log("contract created: dragon=" + dragon.m_20148_()
                + " type=" + EntityType.m_20613_(dragon.m_6095_())
                + " stage=" + dragon.getDragonStage()
                + " owner=" + player.m_20148_()
                + " expiresAt=" + contract.expiresAt()
                + " (" + durationTicks + " ticks)");
        List<String> lines = new ArrayList<>(revived.lines());
        lines.add("contract: owner=" + player.m_20148_()
                + " started=" + now + " expires=" + contract.expiresAt()
                + " (" + durationTicks + " ticks)");
        lines.add(struck
                ? "visual lightning struck at " + formatVec(where) + " (visualOnly: no damage, no fire, no weather)"
                : "WARNING: the game refused to build the lightning bolt");
        return new ProbeReport(true, lines);
    }

    /**
     * Called every tick for a contracted dragon: keeps aging disabled and love
     * cleared, wakes it unless it holds its post, keeps the necromancy goals
     * installed and shows the soul sparks.
     */
    static void enforceContract(LivingEntity dragon) {
        if (!(dragon instanceof EntityDragonBase base)) {
            return;
        }
        if (!base.isAgingDisabled()) {
            base.setAgingDisabled(true);
        }
        if (base.m_27593_()) {
            base.m_27594_();
        }
        // only a dragon ordered to hold may keep its sitting or sleeping pose
        boolean posted = NecromancyOrders.stanceOf(base) == SpiderOrderMode.HOLD;
        if (!posted && base.m_5803_()) {
            base.m_21837_(false);
        }
        if (!posted && base.sleepProgress != 0.0F) {
            base.sleepProgress = 0.0F;
        }
        // reinstall the necromancy goals whenever something removed them
        keepGoals(base);
        soulSparks(base);
        if (NecromancyDiagnostics.enabled()) {
            NecromancyDiagnostics.stateChanged(base, describeState(base));
        }
    }

    /**
     * The dragon is not dead: faint soul sparks hint the magic at whoever looks.
     */
    private static void soulSparks(EntityDragonBase dragon) {
        // At 20 ticks per second this is twice a second, and only on the server.
        if (dragon.f_19797_ % SOUL_SPARK_TICKS != 0
                || !(dragon.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Sparks fall within a quarter of the width either side of the centre, and anywhere over
        // the height. Example: width 4 gives ±1 block.
        double spread = dragon.m_20205_() * 0.5;
        level.m_8767_(ParticleTypes.f_123745_,
                dragon.m_20185_() + (level.f_46441_.m_188500_() - 0.5) * spread,
                dragon.m_20186_() + level.f_46441_.m_188500_() * dragon.m_20206_(),
                dragon.m_20189_() + (level.f_46441_.m_188500_() - 0.5) * spread,
                1, 0.0, 0.0, 0.0, 0.005);
    }

    /**
     * Adds the three necromancy goals where missing and isolates Ice and Fire's
     * native goals once per mob. Called every tick.
     */
    static void keepGoals(LivingEntity dragon) {
        if (!(dragon instanceof Mob minion)) {
            return;
        }
        boolean installed = false;
        // The target goal lives in the target selector. Stance and move live in the goal selector,
        // with stance (2) ahead of move (3). hasGoal keeps each kind to one instance across
        // per-tick calls.
        if (!hasGoal(minion.f_21346_, NecromancyTargetGoal.class)) {
            minion.f_21346_.m_25352_(TARGET_GOAL_PRIORITY, new NecromancyTargetGoal(minion));
            installed = true;
        }
        if (!hasGoal(minion.f_21345_, NecromancyStanceGoal.class)) {
            minion.f_21345_.m_25352_(STANCE_GOAL_PRIORITY, new NecromancyStanceGoal(minion));
            installed = true;
        }
        if (!hasGoal(minion.f_21345_, NecromancyMoveGoal.class)) {
            minion.f_21345_.m_25352_(MOVE_GOAL_PRIORITY, new NecromancyMoveGoal(minion));
            installed = true;
        }
        // native goals are isolated once and kept in the snapshot
        if (!NATIVE_GOALS.containsKey(minion)) {
            isolateNativeGoals(minion);
        }
        // Logs only on ticks that actually added a goal, not on every tick.
        if (installed) {
            NecromancyDiagnostics.log("goals installed for " + minion.m_20148_()
                    + ": target=" + TARGET_GOAL_PRIORITY + " (target flag)"
                    + ", stance=" + STANCE_GOAL_PRIORITY
                    + ", move=" + MOVE_GOAL_PRIORITY + " (move flag)");
        }
    }

    /**
     * Removes the necromancy goals and gives back the captured native goals.
     */
    static void dropGoals(LivingEntity dragon) {
        if (!(dragon instanceof Mob minion)) {
            return;
        }
        removeGoal(minion.f_21346_, NecromancyTargetGoal.class);
        removeGoal(minion.f_21345_, NecromancyStanceGoal.class);
        removeGoal(minion.f_21345_, NecromancyMoveGoal.class);
        // after the own goals are gone, hand the captured goals back
        NativeGoalSnapshot snapshot = NATIVE_GOALS.remove(minion);
        if (snapshot != null) {
            // Movement goals go back to the goal selector and target goals to the target selector,
            // the same split as when they were detached.
            NecromancyService.restoreGoals(minion.f_21345_, snapshot.movement());
            NecromancyService.restoreGoals(minion.f_21346_, snapshot.target());
            NecromancyDiagnostics.log("native AI restored for " + minion.m_20148_()
                    + ": " + snapshot.movement().size() + " movement goals, " + snapshot.target().size() + " target goals");
        }
    }

    // ------------------------------------------------------------------
    // player-facing control
    // ------------------------------------------------------------------

    /**
     * Sits or stands the dragon with Ice and Fire's own command and sit pose.
     */
    static void setSitting(Entity dragon, boolean sitting) {
        if (!(dragon instanceof EntityDragonBase base)) {
            return;
        }
        // SIT_COMMAND is 1 and STAND_COMMAND is 0.
        int wanted = sitting ? SIT_COMMAND : STAND_COMMAND;
        // Writes only on a change, so repeated calls neither touch the entity nor log.
        if (base.getCommand() != wanted) {
            base.setCommand(wanted);
            NecromancyDiagnostics.write(base, "command=" + wanted, "post pose (sit/stand)");
        }
        if (base.m_21825_() != sitting) {
            base.m_21837_(sitting);
            NecromancyDiagnostics.write(base, "sitPose=" + sitting, "post pose (sit/stand)");
        }
        // Standing up also ends the sleep pose.
        if (!sitting && base.sleepProgress != 0.0F) {
            base.sleepProgress = 0.0F;
        }
    }

    /** Whether the selector holds a goal of the given type. */
    private static boolean hasGoal(GoalSelector selector,
            Class<? extends Goal> type) {
        for (WrappedGoal wrapped : selector.m_148105_()) {
            if (type.isInstance(wrapped.m_26015_())) {
                return true;
            }
        }
        return false;
    }

    /** Removes the last goal of the given type from the selector. */
    private static void removeGoal(GoalSelector selector,
            Class<? extends Goal> type) {
        // Keeps the last match, so only one instance is removed per call. keepGoals never adds a
        // second.
        Goal found = null;
        for (WrappedGoal wrapped : selector.m_148105_()) {
            if (type.isInstance(wrapped.m_26015_())) {
                found = wrapped.m_26015_();
            }
        }
        if (found != null) {
            selector.m_25363_(found);
        }
    }

    // ------------------------------------------------------------------
    // goal isolation
    // ------------------------------------------------------------------

    /** The native goals detached from each contracted mob, kept for restoration. */
    private static final Map<Mob, NativeGoalSnapshot> NATIVE_GOALS = new WeakHashMap<>();

    /** Native goals detached from the movement and target selectors. */
    private record NativeGoalSnapshot(
            List<NecromancyService.RemovedGoal> movement,
            List<NecromancyService.RemovedGoal> target) {
    }

    /**
     * Detaches Ice and Fire's wandering, escort, roosting and mating goals and
     * every autonomous target source, so the dragon fights only where its
     * necromancer sends it.
     */
    private static void isolateNativeGoals(Mob minion) {
        List<NecromancyService.RemovedGoal> movement = NecromancyService.detachGoals(minion.f_21345_,
                DragonAIMate.class,
                DragonAIReturnToRoost.class,
                DragonAIEscort.class,
                DragonAIWander.class);
        List<NecromancyService.RemovedGoal> target = NecromancyService.detachGoals(minion.f_21346_,
                OwnerHurtTargetGoal.class,
                OwnerHurtByTargetGoal.class,
                HurtByTargetGoal.class,
                DragonAITargetNonTamed.class,
                DragonAITarget.class,
                DragonAITargetItems.class);
        NATIVE_GOALS.put(minion, new NativeGoalSnapshot(movement, target));
        NecromancyDiagnostics.log("native AI isolated for " + minion.m_20148_()
                + ": removed " + movement.size() + " movement goals and "
                + target.size() + " target goals (wander, escort, roost, mate and every autonomous target source)"
                + "; the sit goal and the melee executor stay");
    }

    // ------------------------------------------------------------------
    // necromancy stances
    // ------------------------------------------------------------------

    /**
     * Breathes on a point: {@code stimulateFire} targets a block and Ice and Fire
     * does the rest.
     */
    static boolean breatheAt(Entity dragon, Vec3 target) {
        // Nothing happens below BREATH_STAGE or for non-dragons. Callers get false.
        if (!(dragon instanceof EntityDragonBase base) || !canBreathe(dragon)) {
            return false;
        }
        base.setBreathingFire(true);
        base.stimulateFire(target.f_82479_, target.f_82480_, target.f_82481_, 1);
        return true;
    }

    static boolean canBreathe(Entity dragon) {
        return dragon instanceof EntityDragonBase base && base.getDragonStage() >= BREATH_STAGE;
    }

    /** Keeps the dragon hovering over the aim point. */
    static void hover(Entity dragon) {
        // Switched on only once, so the log line is not repeated every tick.
        if (dragon instanceof EntityDragonBase base && !base.isHovering()) {
            base.setHovering(true);
            NecromancyDiagnostics.write(base, "hover=true", "bombard (hover over the point)");
        }
    }

    /**
     * Flight bookkeeping, keyed by the dragon and cleared when the contract ends.
     */
    private static final Set<EntityDragonBase> CONTRACT_FLIGHT =
            Collections.newSetFromMap(new WeakHashMap<>());
    /** Game time of the last flight ask. */
    private static final Map<EntityDragonBase, Long> FLIGHT_ASKED_AT = new WeakHashMap<>();
    /**
     * Refusals counted since the last successful flight or the last give-up.
     */
    private static final Map<EntityDragonBase, Integer> FLIGHT_REFUSALS = new WeakHashMap<>();
    /** Game time until which the dragon walks instead of asking for flight. */
    private static final Map<EntityDragonBase, Long> FLIGHT_GIVE_UP_UNTIL = new WeakHashMap<>();

    /** Distance from which the dragon flies to its target instead of walking. */
    static final double FLY_DISTANCE = 24.0;
    /**
     * Three refusals in a row mean the dragon gives up asking for flight.
     */
    private static final int FLIGHT_REFUSAL_LIMIT = 3;
    /**
     * 200 ticks, 10 seconds, of walking before flight is asked for again.
     */
    private static final int FLIGHT_GIVE_UP_TICKS = 200;
    /**
     * Asks more than 60 ticks (3 seconds) apart are not counted as refusals.
     */
    private static final int FLIGHT_REFUSAL_WINDOW = 60;

    /** Climb or descend intent, with hysteresis so the vertical input does not flicker. */
    private static final Map<EntityDragonBase, Boolean> VERTICAL_INTENT = new WeakHashMap<>();
    /**
     * A climb or descent starts beyond 4 blocks of height error.
     */
    private static final double CLIMB_START = 4.0;
    /**
     * It stops within 1.5 blocks. The band between the two values prevents flicker.
     */
    private static final double CLIMB_STOP = 1.5;

    /** How far {@link #groundUnder} searches downward for a floor. */
    private static final int GROUND_SEARCH = 12;

    /**
     * Moves the dragon toward a point: far targets are flown to, near ones are
     * walked to, landing first when the dragon is airborne.
     */
    static void approach(Entity dragon, Vec3 target, double speed) {
        if (!(dragon instanceof EntityDragonBase base)) {
            return;
        }
        double distance = base.m_20182_().m_82554_(target);
        if (distance >= FLY_DISTANCE && wantsToFly(base)) {
            if (base.isFlying()) {
                // the ask worked, the check starts from a clean slate
                FLIGHT_REFUSALS.remove(base);
            } else {
                // The failed-flight count is updated before takeOff records this ask.
                // noteFlightAttempt compares the current time with the previous ask. If takeOff
                // ran first, the gap would always be zero, so every ask would count as a refusal.
                noteFlightAttempt(base);
                takeOff(base, "approach distance=" + round(distance));
            }
            // The path is set even on the tick flight is requested.
            base.m_21573_().m_26519_(target.f_82479_, target.f_82480_, target.f_82481_, speed);
            return;
        }
        if (base.isFlying()) {
            // the target is close again; head for the floor below it and land
            Vec3 ground = groundUnder(base, target);
            base.m_21573_().m_26519_(ground.f_82479_, ground.f_82480_, ground.f_82481_, speed);
            // Landing waits until the dragon touches ground. Until then it keeps pathing to the
            // floor under the target.
            if (base.m_20096_()) {
                land(base);
            }
            return;
        }
        base.m_21573_().m_26519_(target.f_82479_, target.f_82480_, target.f_82481_, speed);
    }

    /**
     * Whether the dragon may be asked to fly: it has no rider and no give-up
     * period is running.
     */
    private static boolean wantsToFly(EntityDragonBase base) {
        // A dragon with a rider is never asked to fly.
        if (base.m_6688_() != null) {
            return false;
        }
        Long giveUpUntil = FLIGHT_GIVE_UP_UNTIL.get(base);
        // The give-up period ends on the tick equal to its stored time.
        return giveUpUntil == null || base.m_9236_().m_46467_() >= giveUpUntil;
    }

    /**
     * The one place that asks Ice and Fire for flight and records the ask.
     *
     * @return {@code true} when a new ask has just been made
     */
    private static boolean takeOff(EntityDragonBase base, String source) {
        // An airborne dragon is only recorded as on a contract flight. No new ask is made and
        // FLIGHT_ASKED_AT keeps the time of the earlier ask.
        if (base.isFlying()) {
            CONTRACT_FLIGHT.add(base);
            return false;
        }
        base.setFlying(true);
        base.setHovering(false);
        FLIGHT_ASKED_AT.put(base, base.m_9236_().m_46467_());
        CONTRACT_FLIGHT.add(base);
        NecromancyDiagnostics.write(base, "flying=true hovering=false", source);
        return true;
    }

    /** Records the ask; enough refusals with no flight in between → gives up. */
    private static void noteFlightAttempt(EntityDragonBase base) {
        long now = base.m_9236_().m_46467_();
        Long askedAt = FLIGHT_ASKED_AT.get(base);
        // An ask counts as a refusal only when it comes within FLIGHT_REFUSAL_WINDOW ticks of the
        // previous ask and the dragon is still not flying. Example: asks at ticks 100, 120, 140
        // and 160. The ask at 100 has no earlier ask. The others give 1, 2 and 3 refusals, and the
        // third starts a walk-only period until tick 360. Asks further apart add nothing, but they
        // do not reset the count either.
        if (askedAt != null && now - askedAt <= FLIGHT_REFUSAL_WINDOW) {
            int refusals = FLIGHT_REFUSALS.merge(base, 1, Integer::sum);
            if (refusals >= FLIGHT_REFUSAL_LIMIT) {
                // The count restarts at zero, so after the pause the dragon gets another three
                // asks before it gives up again.
                FLIGHT_REFUSALS.put(base, 0);
                FLIGHT_GIVE_UP_UNTIL.put(base, now + FLIGHT_GIVE_UP_TICKS);
                NecromancyDiagnostics.write(base, "flight given up for "
                        + FLIGHT_GIVE_UP_TICKS / 20 + "s",
                        "approach: the dragon landed again " + refusals
                                + " times in a row, so it walks instead");
                return;
            }
            NecromancyDiagnostics.write(base, "asking again for flight (" + refusals + " refusals)",
                    "approach: the last ask left it on the ground");
        }
    }

    /** Whether this dragon is at the moment in the air on a contract. */
    static boolean contractFlight(Entity dragon) {
        // All three must hold: the flight was asked for under a contract, the dragon is flying,
        // and it is off the ground.
        return dragon instanceof EntityDragonBase base
                && CONTRACT_FLIGHT.contains(base) && base.isFlying() && !base.m_20096_();
    }

    /**
     * Clears all flight bookkeeping, so the next contract flight starts with no refusals, pause or
     * vertical intent.
     */
    private static void forgetFlight(EntityDragonBase base) {
        CONTRACT_FLIGHT.remove(base);
        FLIGHT_ASKED_AT.remove(base);
        FLIGHT_REFUSALS.remove(base);
        FLIGHT_GIVE_UP_UNTIL.remove(base);
        VERTICAL_INTENT.remove(base);
    }

    /**
     * One tick of "flies reliably, approaches in a straight line": flying is
     * switched on only now, the flight controller takes over the movement, and
     * the two vertical buttons are set hysteretically so they never shake.
     */
    static void straightLine(Entity dragon, Vec3 target, double speed) {
        if (!(dragon instanceof EntityDragonBase base)) {
            return;
        }
        // The path is stopped so that navigation does not compete with the direct move-control
        // target set next.
        base.m_21573_().m_26573_();
        takeOff(base, "straight line");
        base.m_21566_().m_6849_(target.f_82479_, target.f_82480_, target.f_82481_, speed);
        double climb = target.f_82480_ - base.m_20186_();
        Boolean intent = VERTICAL_INTENT.get(base);
        // Hysteresis: a climb or descent starts only beyond CLIMB_START blocks of height error and
        // ends only within CLIMB_STOP. Between them the previous intent stays. Example: 5 above
        // means up, and the dragon keeps climbing until less than 1.5 remains. 3 above with no
        // intent does nothing.
        if (climb > CLIMB_START) {
            intent = Boolean.TRUE;
        } else if (climb < -CLIMB_START) {
            intent = Boolean.FALSE;
        } else if (intent != null && Math.abs(climb) < CLIMB_STOP) {
            intent = null;
        }
        VERTICAL_INTENT.put(base, intent);
        boolean up = intent == Boolean.TRUE;
        boolean down = intent == Boolean.FALSE;
        // up and down are sent only when they differ from what the dragon already has, so each
        // change is logged once.
        if (base.isGoingUp() != up || base.isGoingDown() != down) {
            NecromancyDiagnostics.write(base, "vertical up=" + up + " down=" + down,
                    "straight line (height error " + round(climb) + ")");
            base.up(up);
            base.down(down);
        }
    }

    /**
     * At the stop point: every movement input is cleared so the dragon stays in
     * place.
     */
    static void holdStill(Entity dragon) {
        if (dragon instanceof EntityDragonBase base) {
            // clear the navigation target and every movement input
            base.m_21573_().m_26573_();
            // The move-control target becomes the dragon's own position at speed zero.
            base.m_21566_().m_6849_(base.m_20185_(), base.m_20186_(), base.m_20189_(), 0.0);
            base.up(false);
            base.down(false);
            Vec3 motion = base.m_20184_();
            // Horizontal motion is zeroed only when there is some, and vertical motion is kept.
            if (motion.f_82479_ != 0.0 || motion.f_82481_ != 0.0) {
                // remove only horizontal drift; vertical motion stays with the physics
                base.m_20334_(0.0, motion.f_82480_, 0.0);
            }
        }
    }

    /**
     * Puts the dragon down: flying, hovering and the vertical input off, flight
     * bookkeeping forgotten.
     */
    static void land(EntityDragonBase dragon) {
        // Read before it is cleared, so only a real landing is logged.
        boolean wasFlying = dragon.isFlying();
        dragon.setFlying(false);
        dragon.setHovering(false);
        dragon.up(false);
        dragon.down(false);
        forgetFlight(dragon);
        if (wasFlying) {
            // log only a real landing
            NecromancyDiagnostics.write(dragon, "flying=false hovering=false", "contract landing (finished)");
        }
    }

    /**
     * Cancels whatever a dragon is doing for its owner: a running breath stops and
     * the navigation target falls away.
     */
    static void interrupt(Entity dragon) {
        if (!(dragon instanceof EntityDragonBase base)) {
            return;
        }
        base.m_6710_(null);
        base.m_21573_().m_26573_();
        base.m_21566_().m_6849_(base.m_20185_(), base.m_20186_(), base.m_20189_(), 0.0);
        base.up(false);
        base.down(false);
        // The hysteresis state is dropped, so the next straight-line tick decides afresh.
        VERTICAL_INTENT.remove(base);
        if (base.isBreathingFire()) {
            base.setBreathingFire(false);
            NecromancyDiagnostics.write(base, "breathing=false", "interrupt");
        }
        if (base.isHovering()) {
            // an interrupted order must not keep the dragon hovering
            base.setHovering(false);
            NecromancyDiagnostics.write(base, "hover=false", "interrupt");
        }
        NecromancyDiagnostics.write(base, "target=none path=stopped", "interrupt");
    }

    /**
     * One line per dragon with all AI inputs: order, stance, phase, flight, pose,
     * target, passengers.
     */
    static String describeState(Entity dragon) {
        if (!(dragon instanceof EntityDragonBase base)) {
            return "state of " + dragon.m_20148_() + ": not an Ice and Fire dragon";
        }
        Optional<NecromancyContract> contract = NecromancyContract.of(base);
        // The contract fields are null when there is no contract, which prints as "null".
        StringBuilder state = new StringBuilder("state of ").append(base.m_20148_())
                .append(": order=").append((Object) contract.map(NecromancyContract::order).orElse(null))
                .append(" stance=").append((Object) contract.map(NecromancyContract::stance).orElse(null))
                .append(" phase=").append((Object) contract.map(NecromancyContract::phase).orElse(null))
                .append(" flying=").append(base.isFlying())
                .append(" hovering=").append(base.isHovering())
                .append(" onGround=").append(base.m_20096_())
                .append(" flying-stage=").append(base.getDragonStage())
                .append(" sleeping=").append(base.m_5803_())
                .append(" sitPose=").append(base.m_21825_())
                .append(" sleepProgress=").append(base.sleepProgress)
                .append(" command=").append(base.getCommand())
                .append(" breathing=").append(base.isBreathingFire())
                .append(" target=").append(base.m_5448_() == null ? "none" : base.m_5448_().m_7755_().getString())
                .append(" passengers=").append(base.m_20197_().size())
                .append(" rider=").append(base.m_6688_() == null ? "none" : base.m_6688_().m_20148_().toString());
        // goal and navigation details only while diagnostics are on
        if (NecromancyDiagnostics.enabled()) {
            state.append(" goals=[").append(runningGoals(base)).append(']')
                    .append(" nav=").append(base.m_21573_().getClass().getSimpleName())
                    .append(base.m_21573_().m_26572_() ? "(busy)" : "(idle)")
                    .append(" moveControl=").append(base.m_21566_().getClass().getSimpleName());
        }
        return state.toString();
    }

    /** The class names of every running movement and target goal. */
    private static String runningGoals(Mob minion) {
        String goals = Stream.concat(minion.f_21345_.m_25386_(), minion.f_21346_.m_25386_())
                .map(goal -> goal.m_26015_().getClass().getSimpleName())
                .collect(Collectors.joining(","));
        // An empty join means no goal is running.
        return goals.isEmpty() ? "none" : goals;
    }

    /**
     * The first standable spot at or below the target, searched down to
     * {@link #GROUND_SEARCH} blocks; the target itself when there is none.
     */
    private static Vec3 groundUnder(EntityDragonBase dragon, Vec3 target) {
        BlockPos from = BlockPos.m_274446_(target);
        // Depths 0 to GROUND_SEARCH, 13 cells, using the same two-free-cells-over-a-floor pattern.
        for (int depth = 0; depth <= GROUND_SEARCH; depth++) {
            BlockPos candidate = from.m_6625_(depth);
            if (dragon.m_9236_().m_46859_(candidate)
                    && dragon.m_9236_().m_46859_(candidate.m_7494_())
                    && !dragon.m_9236_().m_46859_(candidate.m_7495_())) {
                return Vec3.m_82539_(candidate);
            }
        }
        return target;
    }

    /** Stops a running breath. Whatever is still burning dies out by itself. */
    static void stopBreath(Entity dragon) {
        if (dragon instanceof EntityDragonBase base && base.isBreathingFire()) {
            base.setBreathingFire(false);
        }
    }

    /** Plays the breath sound matching the dragon's type. */
    static void breathSound(Entity dragon) {
        if (dragon instanceof EntityDragonBase base) {
            base.m_5496_(breathSoundOf(base), 4.0F, 1.0F);
        }
    }

    private static SoundEvent breathSoundOf(EntityDragonBase dragon) {
        // Any type other than ice or lightning gets the fire sound.
        if (dragon.dragonType == DragonType.ICE) {
            return IafSoundRegistry.ICEDRAGON_BREATH;
        }
        if (dragon.dragonType == DragonType.LIGHTNING) {
            return IafSoundRegistry.LIGHTNINGDRAGON_BREATH;
        }
        return IafSoundRegistry.FIREDRAGON_BREATH;
    }

    /** Tells the contract owner that the dragon is below {@link #BREATH_STAGE}. */
    static void warnTooYoungToBreathe(Entity dragon) {
        // Says nothing when the dragon has no contract owner.
        NecromancyService.contractOwner(dragon).ifPresent(
                owner -> tell(owner, dragon, "message.spiderqueen_hungrycraft.necromancy.too_young_for_breath"));
    }

    /**
     * Ends the contract: the goals go, the breath stops, the dragon stands up,
     * aging returns to its former setting, and the dragon is laid down again.
     */
    static void endContract(Entity dragon) {
        if (!(dragon instanceof EntityDragonBase base)) {
            return;
        }
        Optional<NecromancyContract> contract = NecromancyContract.of(base);
        // Without a contract the dragon is left completely alone.
        if (contract.isEmpty()) {
            return;
        }
        // Order matters. The goals go first, then breath and pose, which goal removal alone would
        // leave as they are. Then aging returns to its pre-contract setting, the bookkeeping is
        // forgotten, restore lays the body down, and the contract data is cleared last.
        dropGoals(base);
        // a goal removal alone would leave a mouth open and a pose sitting
        stopBreath(base);
        setSitting(base, false);
        if (base.m_27593_()) {
            base.m_27594_();
        }
        base.setAgingDisabled(contract.get().agingWasDisabled());
        NecromancyDiagnostics.log("contract ending: dragon=" + base.m_20148_()
                + " (goals removed, breath stopped, stood up, riders set down)");
        NecromancyDiagnostics.forget(base);
        forgetFlight(base);
        restore(base);
        NecromancyContract.clear(base);
    }

    // ------------------------------------------------------------------
    // interaction guard
    // ------------------------------------------------------------------

    /**
     * Whether {@code who} may give the orders of this dragon: the contract names
     * him, or he revived it and it is untamed or tamed by him.
     */
    static boolean mayActAsNecromancyOwner(Entity dragon, @Nullable Entity who) {
        if (!(dragon instanceof EntityDragonBase base) || who == null) {
            return false;
        }
        // The contract owner may always give orders, whatever the marker or taming says.
        if (NecromancyService.isContractOwner(base, who)) {
            return true;
        }
        boolean wokenByHim = NecromancyMarker.isRevived(base)
                && NecromancyMarker.owner(base).map(owner -> owner.equals(who.m_20148_())).orElse(false);
        if (!wokenByHim) {
            return false;
        }
        // a tamed dragon belongs to its Ice and Fire tamer
        return base.m_21805_() == null || who instanceof LivingEntity living && base.m_21830_(living);
    }

    /**
     * Decides a player's click on a contracted or owned dragon.
     *
     * @return {@code true} when HungryCraft handled the click and the vanilla
     *         interaction must stop
     */
    static boolean guardInteraction(ServerPlayer player, InteractionHand hand, Entity target,
            @Nullable Vec3 localHit) {
        // a click may hit a part entity of the dragon; judge its parent
        Entity subject = parentOf(target);
        if (!(subject instanceof EntityDragonBase dragon)) {
            return false;
        }
        boolean owner = mayActAsNecromancyOwner(dragon, player);
        // A dragon without a contract and without this owner is left to vanilla handling.
        if (!NecromancyContract.isContracted(dragon) && !owner) {
            return false;
        }
        ItemStack held = player.m_21120_(hand);
        // These items are blocked even for the owner.
        if (blocksInteraction(held)) {
            warnProtected(player, dragon);
            return true;
        }
        // a sneaking empty-hand click is blocked as well
        if (held.m_41619_() && player.m_6144_()) {
            warnProtected(player, dragon);
            return true;
        }
        // the owner's empty-hand click mounts
        if (owner) {
            if (held.m_41619_()) {
                return ride(dragon, player);
            }
            // food in hand → the dragon eats
            if (feedWith(dragon, player, held)) {
                return true;
            }
            if (held.m_41614_()) {
                warnProtected(player, dragon);
                return true;
            }
            return false;
        }
        // A non-owner who is the Ice and Fire tamer is still stopped. Every other non-owner's
        // click falls through.
        if (dragon.m_21830_(player)) {
            // a former tamer who is not the owner gets no control either
            warnProtected(player, dragon);
            return true;
        }
        return false;
    }

    /**
     * Items that must not be used on a guarded dragon: staff, meals, horn, armour,
     * summoning crystals and banners.
     */
    static boolean blocksInteraction(ItemStack stack) {
        Item item = stack.m_41720_();
        return item == IafItemRegistry.DRAGON_STAFF.get()
                || item == IafItemRegistry.DRAGON_MEAL.get()
                || item == IafItemRegistry.SICKLY_DRAGON_MEAL.get()
                || item == IafItemRegistry.CREATIVE_DRAGON_MEAL.get()
                || item == IafItemRegistry.DRAGON_HORN.get()
                || stack.m_41720_() instanceof ItemDragonArmor
                || stack.m_41720_() instanceof ItemSummoningCrystal
                || stack.m_41720_() instanceof BannerItem;
    }

    // ------------------------------------------------------------------
    // owner interaction
    // ------------------------------------------------------------------

    /**
     * Mounts the owner with Ice and Fire's riding message; below
     * {@link #RIDE_STAGE} the owner is told the dragon is too young.
     */
    private static boolean ride(EntityDragonBase dragon, ServerPlayer player) {
        // Returns true even when refused, so the click is consumed.
        if (dragon.getDragonStage() < RIDE_STAGE) {
            tell(player.m_20148_(), dragon, "message.spiderqueen_hungrycraft.necromancy.too_young_to_ride");
            return true;
        }
        // a player already riding something stays where he is
        if (player.m_20159_()) {
            return true;
        }
        player.m_20260_(false);
        player.m_7998_(dragon, true);
        setSitting(dragon, false); // a sitting dragon may not carry its rider
        IceAndFire.sendMSGToAll(
                new MessageStartRidingMob(
                        dragon.m_19879_(), true, false));
        dragon.m_21573_().m_26573_();
        return true;
    }

    /**
     * Dismounts every rider of the dragon, setting players down on safe ground
     * below them.
     */
    private static void dismountAll(EntityDragonBase dragon) {
        // The loop dismounts riders, so it runs over a copy of the passenger list.
        List<Entity> riders = new ArrayList<>(dragon.m_20197_());
        for (Entity rider : riders) {
            if (rider instanceof ServerPlayer player) {
                // Searches up to 20 blocks down. With no spot found, the player is dismounted
                // where he is.
                BlockPos ground = safeGroundBelow(player.m_9236_(), player.m_20183_(), 20);
                player.m_8127_();
                if (ground != null) {
                    player.m_6021_(ground.m_123341_() + 0.5, ground.m_123342_(),
                            ground.m_123343_() + 0.5);
                }
            }
            rider.m_8127_();
        }
        // The riding message goes out only if someone was actually set down.
        if (!riders.isEmpty()) {
            IceAndFire.sendMSGToAll(
                    new MessageStartRidingMob(
                            dragon.m_19879_(), false, false));
        }
    }

    /** Finds a standable two-block niche without fluid below the given position. */
    @Nullable
    private static BlockPos safeGroundBelow(Level level, BlockPos from, int range) {
        // Depths 0 to 20, 21 cells in all. Unlike groundUnder, the foot cell must also be free of
        // fluid.
        for (int depth = 0; depth <= range; depth++) {
            BlockPos candidate = from.m_6625_(depth);
            if (level.m_46859_(candidate)
                    && level.m_46859_(candidate.m_7494_())
                    && !level.m_46859_(candidate.m_7495_())
                    && level.m_6425_(candidate).m_76178_()) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Feeds the dragon from the hand when it is hungry or hurt.
     *
     * @return whether the dragon actually ate (used by the interaction guard)
     */
    private static boolean feedWith(EntityDragonBase dragon, ServerPlayer player, ItemStack stack) {
        int points = FoodUtils.getFoodPoints(stack, true, dragon.dragonType.isPiscivore());
        // A dragon that is full but hurt still eats, and so does one at full health but hungry.
        if (points <= 0 || (dragon.getHunger() >= 100 && dragon.m_21223_() >= dragon.m_21233_())) {
            // no points, or full and healthy: eating would do nothing
            return false;
        }
        dragon.setHunger(dragon.getHunger() + points);
        // Healing is points / 10 with integer division and is capped at maximum health. Example:
        // 25 points heal 2. Fewer than 10 points raise hunger but heal nothing.
        dragon.m_21153_(Math.min(dragon.m_21233_(), dragon.m_21223_() + points / 10));
        dragon.m_5496_(SoundEvents.f_11912_, 1.0F, dragon.m_6100_());
        dragon.spawnItemCrackParticles(stack.m_41720_());
        dragon.eatFoodBonus(stack);
        if (!player.m_7500_()) {
            stack.m_41774_(1);
        }
        return true;
    }

    /** The dragon a click may have actually hit, behind a body-part entity. */
    private static Entity parentOf(Entity target) {
        return target instanceof PartEntity<?> part
                && part.getParent() != null ? part.getParent() : target;
    }

    /** Tells the player that the dragon is protected. */
    private static void warnProtected(ServerPlayer player, Entity dragon) {
        tell(player.m_20148_(), dragon, "message.spiderqueen_hungrycraft.necromancy.protected");
    }

    /** Action bar message to the player with this UUID, if online. */
    private static void tell(UUID owner, Entity dragon, String key) {
        // Nothing is sent without a running server, or to a player who is offline or has no
        // connection.
        if (dragon.m_9236_().m_7654_() == null) {
            return;
        }
        ServerPlayer player = dragon.m_9236_().m_7654_().m_6846_().m_11259_(owner);
        if (player != null && player.f_8906_ != null) {
            player.m_5661_(Component.m_237115_(key), true);
        }
    }

    // ------------------------------------------------------------------
    // restore
    // ------------------------------------------------------------------

    /**
     * Puts a revived dragon back into its corpse state: riders set down, the
     * saved command restored, the marker cleared and the health set to zero.
     */
    static ProbeReport restore(Entity pointed) {
        if (!(pointed instanceof EntityDragonBase dragon)) {
            return ProbeReport.failure("Not an Ice and Fire dragon.");
        }
        if (!NecromancyMarker.isRevived(dragon)) {
            return ProbeReport.failure("refused: HungryCraft did not revive this dragon");
        }
        Identity before = Identity.of(dragon);
        // Falls back to the current command when the marker holds none.
        int savedCommand = NecromancyMarker.savedCommand(dragon, dragon.getCommand());
        dragon.m_6710_(null);
        dragon.m_21573_().m_26573_();
        dragon.setFlying(false);
        dragon.setHovering(false);
        // Riders are set down while the marker still shows the dragon as revived, before the
        // command is reset and the marker cleared.
        dismountAll(dragon);
        dragon.setCommand(savedCommand);
        NecromancyMarker.clear(dragon);
        // Trackers hear that the dragon is no longer revived before its health drops to zero.
        broadcastRevived(dragon, false);
        // Ice and Fire removes the entity once deathStage reaches ageInDays / 5
        boolean removalRisk = dragon.getDeathStage() >= dragon.getAgeInDays() / 5;
        dragon.m_21153_(0.0F);
        Identity after = Identity.of(dragon);
        List<String> lines = new ArrayList<>();
        lines.add("restored " + describe(dragon));
        // sameIdentity leaves out command, because restore has just rewritten it with the saved
        // value.
        lines.add("identity: " + (before.sameIdentity(after)
                ? "untouched (" + before.describe() + ")"
                : "CHANGED " + before.describe() + " -> " + after.describe()));
        lines.add("health is 0; the next tick of Ice and Fire turns this very entity into its corpse again");
        if (removalRisk) {
            lines.add("WARNING: deathStage " + dragon.getDeathStage()
                    + " is not below ageInDays / 5 (" + dragon.getAgeInDays() / 5
                    + "), so Ice and Fire's own tickDeath will REMOVE this entity.");
        }
        return ProbeReport.success(lines);
    }

    /** Restores every revived dragon in the player's level. */
    static ProbeReport restoreAll(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return ProbeReport.failure("the probe needs a server level");
        }
        List<String> details = new ArrayList<>();
        int restored = 0;
        int refused = 0;
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof EntityDragonBase dragon) || !NecromancyMarker.isRevived(dragon)) {
                continue;
            }
            ProbeReport one = restore(dragon);
            if (one.ok()) {
                restored++;
            } else {
                refused++;
            }
            details.add("  " + (one.ok() ? "restored " : "refused  ") + describe(dragon));
        }
        List<String> lines = new ArrayList<>();
        lines.add("Restored " + restored + " necromancy dragons."
                + (refused > 0 ? " " + refused + " were refused." : ""));
        lines.addAll(details);
        // Succeeds when something was restored or nothing was refused. A level with no revived
        // dragons reports success with zero.
        return new ProbeReport(restored > 0 || refused == 0, lines);
    }

    // ------------------------------------------------------------------
    // formatting
    // ------------------------------------------------------------------

    private static String describe(EntityDragonBase dragon) {
        return EntityType.m_20613_(dragon.m_6095_()) + " (" + dragon.getClass().getSimpleName() + ")"
                + " uuid=" + dragon.m_20148_()
                + " at " + formatVec(dragon.m_20182_());
    }

    private static List<String> state(EntityDragonBase dragon) {
        List<String> lines = new ArrayList<>();
        lines.add("iceandfire: isModelDead=" + dragon.isModelDead()
                + " deathStage=" + dragon.getDeathStage()
                + " isSkeletal=" + dragon.isSkeletal()
                + " ageInDays=" + dragon.getAgeInDays()
                + " dragonStage=" + dragon.getDragonStage()
                + " variant=" + dragon.getVariant()
                + " male=" + dragon.isMale());
        lines.add("vanilla: health=" + dragon.m_21223_() + "/" + dragon.m_21233_()
                + " isAlive=" + dragon.m_6084_()
                + " isDeadOrDying=" + dragon.m_21224_()
                + " isRemoved=" + dragon.m_213877_()
                + " isNoAi=" + dragon.m_21525_()
                + " isAiDisabled=" + dragon.isAiDisabled()
                + " isEffectiveAi=" + dragon.m_21515_()
                + " deathTime=" + dragon.f_20919_
                + " isPickable=" + dragon.m_6087_());
        lines.add("command: command=" + dragon.getCommand()
                + " isOrderedToSit=" + dragon.m_21827_()
                + " isTame=" + dragon.m_21824_()
                + " owner=" + ownerName(dragon));
        lines.add("movement: flying=" + dragon.isFlying()
                + " hovering=" + dragon.isHovering()
                + " target=" + targetName(dragon)
                + " navigationInProgress=" + dragon.m_21573_().m_26572_());
        lines.add("orders: moveGoal=" + hasGoal(dragon.f_21345_, NecromancyMoveGoal.class)
                + " targetGoal=" + hasGoal(dragon.f_21346_, NecromancyTargetGoal.class)
                + " targetIsFriend=" + (dragon.m_5448_() != null
                    && NecromancyService.isFriendlyToContract(dragon, dragon.m_5448_()))
                + " stage=" + dragon.getDragonStage()
                + " mayRide=" + (dragon.getDragonStage() >= RIDE_STAGE)
                + " mayBreathe=" + (dragon.getDragonStage() >= BREATH_STAGE));
        lines.add("necromancy: " + (NecromancyMarker.isRevived(dragon)
                ? "revived=true owner=" + NecromancyMarker.owner(dragon).map(Object::toString).orElse("?")
                        + " savedCommand=" + NecromancyMarker.savedCommand(dragon, -1)
                        + " savedHealth=" + NecromancyMarker.savedHealth(dragon, -1.0F)
                : "revived=false")
                + " restoreWouldRemove=" + (dragon.getDeathStage() >= dragon.getAgeInDays() / 5));
        lines.add("contract: " + NecromancyContract.of(dragon)
                .map(contract -> "owner=" + contract.owner()
                        + " endsAt=" + contract.expiresAt()
                        + " remaining=" + contract.remaining(dragon.m_9236_().m_46467_())
                        + " order=" + contract.order() + (contract.position() == null ? "" : " pos=" + contract.position())
                        + " phase=" + contract.phase())
                .orElse("none")
                + " agingDisabled=" + dragon.isAgingDisabled()
                + " inLove=" + dragon.m_27593_()
                + " breathingFire=" + dragon.isBreathingFire());
        return lines;
    }

    private static String ownerName(EntityDragonBase dragon) {
        return dragon.m_21805_() == null ? "none" : dragon.m_21805_().toString();
    }

    private static String targetName(EntityDragonBase dragon) {
        LivingEntity target = dragon.m_5448_();
        return target == null ? "none" : EntityType.m_20613_(target.m_6095_()).toString();
    }

    private static String formatVec(Vec3 vec) {
        return "[" + round(vec.f_82479_) + ", " + round(vec.f_82480_) + ", " + round(vec.f_82481_) + "]";
    }

    private static String round(double value) {
        // Rounds to one decimal. Example: 12.345 becomes 123.45, rounds to 123, and prints as
        // 12.3.
        return Double.toString(Math.round(value * 10.0) / 10.0);
    }

    /** The data that revival and restoration must leave unchanged. */
    private record Identity(UUID uuid, ResourceLocation type, int ageInDays, int dragonStage, int variant,
            boolean male, int deathStage, boolean tame, @Nullable UUID owner, int command) {

        static Identity of(EntityDragonBase dragon) {
            return new Identity(
                    dragon.m_20148_(),
                    EntityType.m_20613_(dragon.m_6095_()),
                    dragon.getAgeInDays(),
                    dragon.getDragonStage(),
                    dragon.getVariant(),
                    dragon.isMale(),
                    dragon.getDeathStage(),
                    dragon.m_21824_(),
                    dragon.m_21805_(),
                    dragon.getCommand());
        }

        /**
         * Compares every field except command. owner may be null, hence Objects.equals.
         */
        boolean sameIdentity(Identity other) {
            return uuid.equals(other.uuid)
                    && type.equals(other.type)
                    && ageInDays == other.ageInDays
                    && dragonStage == other.dragonStage
                    && variant == other.variant
                    && male == other.male
                    && deathStage == other.deathStage
                    && tame == other.tame
                    && Objects.equals(owner, other.owner);
        }

        String describe() {
            return type + " uuid=" + uuid + " age=" + ageInDays + " stage=" + dragonStage + " variant=" + variant
                    + " male=" + male + " deathStage=" + deathStage + " tame=" + tame + " owner="
                    + (owner == null ? "none" : owner);
        }
    }
}
