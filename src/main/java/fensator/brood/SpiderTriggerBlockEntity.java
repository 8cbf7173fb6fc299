package fensator.brood;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import fensator.registry.HungryCraftBlockEntities;

/**
 * Logic for one {@link SpiderTriggerBlock}. Remembers who placed it and whether
 * the block is disguised, and scans the area for anyone who isn't the placer,
 * the placer's spiders or the placer's pets. Each new arrival queues a redstone
 * pulse, is reported to the placer and is made to glow.
 *
 * State lives in the block entity (server side) and is mirrored to clients via
 * the vanilla block entity update tag (so a disguised trap renders correctly).
 */
public class SpiderTriggerBlockEntity extends BlockEntity {

    /**
     * These keys are shared by the save data and the client update tag. Renaming one stops saved
     * traps and clients from reading it.
     */
    private static final String KEY_OWNER = "TriggerOwner";
    private static final String KEY_DISGUISE = "TriggerDisguise";

    /** The player who placed this trigger. Null means the trigger was never set up. */
    @Nullable
    private UUID owner;
    /** What the trap pretends to be, or null while undisguised. */
    @Nullable
    private BlockState disguise;

    /** Intruders currently inside the sensor radius (counted once until they leave). */
    private final Set<UUID> inside = new HashSet<>();

    /** Each new intrusion adds one pulse to play out, so an intrusion in the
     *  middle of the last pulse still fires them all instead of running together. */
    private int pendingPulses;
    /** Counts server ticks so we run a scan only every few of them. */
    private int scanCount;

    public SpiderTriggerBlockEntity(BlockPos pos, BlockState state) {
        super(HungryCraftBlockEntities.SPIDER_TRIGGER.get(), pos, state);
    }

    /** Set from the item when the block is placed. */
    public void setOwner(@Nullable UUID owner) {
        this.owner = owner;
    }

    @Nullable
    public UUID getOwner() {
        return owner;
    }

    @Nullable
    public BlockState getDisguise() {
        return disguise;
    }

    /** Disguise the trap as the given block state. */
    public void setDisguise(Level level, BlockPos pos, BlockState state,
                            @Nullable BlockState want) {
        this.disguise = want;
        m_6596_();
        applyDisguisedState(level, pos, state);
        // Push a block update to watching clients so the new disguise renders.
        level.m_7260_(pos, state, state, 2);
    }

    /** Mark the block state as disguised or not, matching the stored disguise. */
    private void applyDisguisedState(Level level, BlockPos pos, BlockState state) {
        // This sets DISGUISED to whether a disguise is stored. It returns early once the flag
        // matches, so the per-tick call from serverTick costs one property read.
        boolean disguised = disguise != null;
        if (state.m_61143_(SpiderTriggerBlock.DISGUISED) == disguised) return;
        level.m_7731_(pos, state.m_61124_(SpiderTriggerBlock.DISGUISED, disguised), 3);
    }

    /** Server ticker (static so it can be handed to BlockEntityTicker). */
    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  SpiderTriggerBlockEntity trigger) {
        // The flag is matched to the stored disguise every tick, using the state handed to the
        // ticker.
        trigger.applyDisguisedState(level, pos, state);
        // Only a zero remainder is tested, so scanning carries on after the count wraps past
        // Integer.MAX_VALUE, with one irregular gap at the wrap.
        if (++trigger.scanCount % SpiderTriggerBlock.SCAN_INTERVAL_TICKS != 0) return; // scan every fifth tick
        if (level instanceof ServerLevel serverLevel) trigger.scan(serverLevel, pos);
    }

    private void scan(ServerLevel level, BlockPos pos) {
        AABB area = new AABB(pos).m_82400_(SpiderTriggerBlock.DETECTION_RANGE);
        List<LivingEntity> present = level.m_6443_(LivingEntity.class, area, this::isIntruder);
        // `inside` is never saved. After a reload, everyone already in range counts as a fresh
        // arrival and is reported again.
        Set<UUID> seen = new HashSet<>();
        for (LivingEntity intruder : present) {
            UUID id = intruder.m_20148_();
            seen.add(id);
            // An entity listed twice in one scan is reported once, because the second add returns
            // false.
            if (inside.add(id)) report(level, intruder); // only report fresh arrivals
        }
        // Whoever walked out can be reported again if they come back.
        inside.retainAll(seen);
    }

    /** Any living, non-spectator entity that isn't the placer or owned by the placer. */
    private boolean isIntruder(LivingEntity entity) {
        // Entities rejected by this first check are never intruders, not even for a trap without
        // an owner.
        if (!entity.m_6084_() || entity.m_5833_()) return false;
        if (owner == null) return true; // a trap without an owner looks for everyone
        // Players are decided here and never reach the spider or pet checks. Every player except
        // the placer is an intruder.
        if (entity instanceof Player player) return !owner.equals(player.m_20148_());

        // The queen and her spiders are family.
        if (entity instanceof SpiderMinionEntity spider
                && owner.equals(spider.getQueenOwnerUUID())) {
            return false;
        }
        // Also spare any other tameable creature the placer owns.
        if (entity instanceof TamableAnimal pet && pet.m_21824_()
                && owner.equals(pet.m_21805_())) {
            return false;
        }
        return true;
    }

    /**
     * The pulse is queued before the online check, so the redstone output fires even while the
     * placer is offline. The alert and the effect happen only while the placer is online.
     */
    private void report(ServerLevel level, LivingEntity intruder) {
        // Each sighting queues a redstone pulse.
        noteIntrusion(level);
        ServerPlayer placer = level.m_7654_() == null
                ? null
                : level.m_7654_().m_6846_().m_11259_(owner);
        if (placer == null || placer.f_8906_ == null) return; // placer is offline

        BlockPos where = intruder.m_20183_();
        placer.m_5661_(Component.m_237110_("message.spiderqueen_hungrycraft.trigger_alert",
                intruder.m_5446_(), where.m_123341_(), where.m_123342_(),
                where.m_123343_()), true);
        // This lasts 100 ticks, 5 seconds at 20 ticks a second, with amplifier 0. The same
        // intruder gets it again only after leaving the area and coming back.
        intruder.m_7292_(new MobEffectInstance(MobEffects.f_19619_, SpiderTriggerBlock.GLOW_TICKS, 0, false, false));
    }

    /** Queue one more pulse (capped) and start it if none is running. */
    private void noteIntrusion(ServerLevel level) {
        // The cap of 32 stops a crowd from queuing pulses without bound. Arrivals past the cap
        // still start a pulse if none is running, but add nothing to the queue.
        if (pendingPulses < SpiderTriggerBlock.MAX_PENDING_PULSES) pendingPulses++;
        pumpPulses(level);
    }

    /** Start the next pulse when none is running. Called on every
     *  fresh intrusion and again by {@link #onScheduledTick} when a pulse ends. */
    private void pumpPulses(ServerLevel level) {
        BlockState state = m_58900_();
        if (pendingPulses <= 0) {
            // Nothing left to say - make sure it's actually silent.
            if (state.m_61143_(SpiderTriggerBlock.POWERED)) setPowered(level, state, false);
            return;
        }
        // A pulse is already running - its end will pump the next one.
        if (state.m_61143_(SpiderTriggerBlock.POWERED)) return;
        setPowered(level, state, true);
        // The scheduled tick ends this pulse. Three queued intrusions play out as on, off, on,
        // off, on, off.
        level.m_186460_(m_58899_(), state.m_60734_(), SpiderTriggerBlock.PULSE_ON_TICKS);
    }

    /** End of a pulse: one pulse fewer, then either silence or the next one. */
    public void onScheduledTick(ServerLevel level) {
        BlockState state = m_58900_();
        if (state.m_61143_(SpiderTriggerBlock.POWERED)) {
            // Clamped at zero, so a scheduled tick that finds the block powered with nothing owed
            // cannot push the count negative.
            pendingPulses = Math.max(0, pendingPulses - 1);
            setPowered(level, state, false);
            // Pulses still owed? Go again after a fresh gap.
            if (pendingPulses > 0) {
                level.m_186460_(m_58899_(), state.m_60734_(), SpiderTriggerBlock.PULSE_GAP_TICKS);
            }
        } else {
            // Reached on the tick that ends an off gap. Here the next pulse starts if one is owed;
            // otherwise the output is kept off.
            pumpPulses(level); // not powered: start the next pulse if one is owed
        }
    }

    /** Flip POWERED. */
    private void setPowered(ServerLevel level, BlockState state, boolean on) {
        level.m_7731_(m_58899_(), state.m_61124_(SpiderTriggerBlock.POWERED, on), 3);
    }

    // ---- persistence + client sync -------------------------------------

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (owner != null) tag.m_128362_(KEY_OWNER, owner);
        if (disguise != null) {
            // Only the block id is stored, so loading yields that block's default state. Other
            // properties of the disguise are not kept.
            tag.m_128359_(KEY_DISGUISE,
                    BuiltInRegistries.f_256975_.m_7981_(disguise.m_60734_()).toString());
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) { // load(CompoundTag)
        super.m_142466_(tag);
        // A tag without an owner leaves the current owner unchanged.
        if (tag.m_128403_(KEY_OWNER)) owner = tag.m_128342_(KEY_OWNER);
        disguise = readDisguise(tag);
    }

    @Nullable
    private static BlockState readDisguise(CompoundTag tag) {
        if (!tag.m_128441_(KEY_DISGUISE)) return null;
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_(KEY_DISGUISE));
        // A malformed id, or one not in the block registry, loads as no disguise instead of
        // failing.
        if (id == null || !BuiltInRegistries.f_256975_.m_7804_(id)) return null;
        return BuiltInRegistries.f_256975_.m_7745_(id).m_49966_();
    }

    // Sync the disguise (never the owner) to clients so the trap renders as the
    // block it pretends to be.
    @Override
    public CompoundTag m_5995_() {
        // The owner is left out, so getOwner returns null on clients.
        CompoundTag tag = super.m_5995_();
        if (disguise != null) {
            tag.m_128359_(KEY_DISGUISE,
                    BuiltInRegistries.f_256975_.m_7981_(disguise.m_60734_()).toString());
        }
        return tag;
    }

    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket packet) {
        CompoundTag tag = packet.m_131708_();
        // Packets only ever carry the disguise. The owner and the pulse queue stay on the server.
        if (tag != null) disguise = readDisguise(tag);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        disguise = readDisguise(tag);
    }

    @Nullable
    @Override
    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
