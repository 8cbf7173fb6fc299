/*
 * Relays sounds heard in the stomach dimension to the owner of the cell they come from.
 * onLevelSound keeps only server-side sounds in StomachCellManager.DIMENSION with a whitelisted
 * source and a non-rumble id, and takes the position from the emitting entity or the event's
 * point. relay then resolves the cell at that point, finds its online owner, skips the owner who
 * stands in that same cell, charges the cell's Budget, and sends a scaled-volume packet. Budgets
 * live in a static map keyed by cell index; the server tick handler clears the map when there is
 * no running server or when it holds more than 256 cells.
 */
package fensator.stomach;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.PlayLevelSoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

import fensator.FensaTor;
import fensator.network.HungryCraftNetwork;
import fensator.network.S2CStomachSoundPacket;

/**
 * Relays sounds played inside a stomach cell to the cell's online owner while the owner is
 * outside that cell.
 *
 * <p>Only a small whitelist of sound sources is relayed, at a hard budget: at most eight
 * relayed sounds per cell per tick, one per sound id per two ticks.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class StomachSoundRelay {
    /**
     * Sources missing from this set, such as AMBIENT, WEATHER, MUSIC or RECORDS, are dropped at
     * the first check in onLevelSound.
     */
    private static final Set<SoundSource> ALLOWED = EnumSet.of(
            SoundSource.HOSTILE, SoundSource.NEUTRAL, SoundSource.PLAYERS,
            SoundSource.BLOCKS, SoundSource.MASTER
    );
    /**
     * The stomach's own rumble sound is never relayed.
     */
    private static final ResourceLocation RUMBLE = ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft",
            "stomach_rumble");
    private static final int PER_CELL_PER_TICK = 8;
    /** At most one relayed play per sound id within this many ticks. */
    private static final int PER_SOUND_PERIOD = 2;
    /** Relayed sounds play at half volume. */
    private static final float VOLUME_SCALE = 0.5F;

    /**
     * Rate limiter for one cell; tick starts at -1 so the first call resets the counter.
     */
    private static final class Budget {
        private long tick = -1;
        private int sent;
        private final Map<ResourceLocation, Long> lastSent = new HashMap<>();

        /**
         * Rejected calls change neither sent nor lastSent. For example, a sound accepted at tick
         * 10 is refused at tick 11 (11 - 10 = 1 < 2) and accepted again at tick 12. lastSent keeps
         * one entry per distinct sound id until BUDGETS is cleared.
         */
        private boolean allowed(long now, ResourceLocation sound) {
            if (tick != now) {
                tick = now;
                sent = 0;
            }
            // The per-tick cap counts all sound ids in the cell together, so the ninth accepted
            // sound in one tick is refused.
            if (sent >= PER_CELL_PER_TICK) {
                return false;
            }
            Long last = lastSent.get(sound);
            if (last != null && now - last < PER_SOUND_PERIOD) {
                return false;
            }
            lastSent.put(sound, now);
            sent++;
            return true;
        }
    }

    /**
     * Entries are created lazily in relay and removed only by onServerTick.
     */
    private static final Map<Integer, Budget> BUDGETS = new HashMap<>();

    private StomachSoundRelay() {
    }

    @SubscribeEvent
    public static void onLevelSound(PlayLevelSoundEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !level.m_46472_().equals(StomachCellManager.DIMENSION)
                || !ALLOWED.contains(event.getSource())) {
            return;
        }
        Holder<SoundEvent> sound = event.getSound();
        if (sound == null) {
            return;
        }
        // The relay key is the location of the sound event held by the holder.
        ResourceLocation id = sound.m_203334_().m_11660_();
        if (RUMBLE.equals(id)) {
            return;
        }
        // Only entity-bound and position-bound sound events carry a location; any other event kind
        // is ignored.
        Vec3 position = positionOf(event);
        if (position == null) {
            return;
        }
        relay(level, position, id, event.getSource(), event.getNewVolume(), event.getNewPitch());
    }

    private static Vec3 positionOf(PlayLevelSoundEvent event) {
        if (event instanceof PlayLevelSoundEvent.AtEntity atEntity) {
            return atEntity.getEntity().m_20182_();
        }
        if (event instanceof PlayLevelSoundEvent.AtPosition atPosition) {
            return atPosition.getPosition();
        }
        return null;
    }

    private static void relay(ServerLevel level, Vec3 position, ResourceLocation sound,
                              SoundSource source, float volume, float pitch) {
        // A sound outside any resolvable cell is not relayed.
        StomachCell cell = StomachCellManager.resolveCellAt(level, position).orElse(null);
        if (cell == null) {
            return;
        }
        ServerPlayer owner = StomachOwnership.onlineOwnerOf(level.m_7654_(), cell);
        if (owner == null) {
            return;
        }
        // The owner is inside their own cell and hears the sound directly.
        if (StomachCellManager.resolveCell(owner)
                .filter(own -> own.index() == cell.index())
                .isPresent()) {
            return;
        }
        // The budget is checked only after the owner checks pass, so sounds that nobody would
        // receive use up none of the cell's budget.
        long now = level.m_46467_();
        if (!BUDGETS.computeIfAbsent(cell.index(), index -> new Budget()).allowed(now, sound)) {
            return;
        }
        // Only the volume is scaled: a volume of 0.8 is sent as 0.4, and the pitch is passed
        // through unchanged.
        float relayed = volume * VOLUME_SCALE;
        HungryCraftNetwork.sendToPlayer(
                new S2CStomachSoundPacket(owner.m_20148_(), cell.index(), sound, source, relayed, pitch),
                owner
        );
        if (FensaTor.LOGGER.isDebugEnabled()) {
            FensaTor.LOGGER.debug(
                    "[RELAY_FX] cell {} relays {} ({}) volume={} pitch={} to {}",
                    cell.index(), sound, source, relayed, pitch, owner.m_20148_()
            );
        }
    }

    /**
     * Works only in the END phase and does nothing while no budget exists. Clearing the map also
     * resets every per-sound gap, so a sound can pass again right after the clear.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || BUDGETS.isEmpty()) {
            return;
        }
        if (ServerLifecycleHooks.getCurrentServer() == null) {
            BUDGETS.clear();
            return;
        }
        // Clear all budgets once the map grows past 256 cells to keep it bounded.
        if (BUDGETS.size() > 256) {
            BUDGETS.clear();
        }
    }
}
