package fensator.soulfire.burning;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import fensator.network.HungryCraftNetwork;
import fensator.network.S2CSoulfireBurningPacket;

/**
 * The API of the soul fire burn.
 *
 * <p>Everything that starts a burn goes through {@link #apply(LivingEntity, int, Entity)},
 * which refuses to start a second burn while one is running.
 */
public final class SoulfireBurning {

  /** The default duration of a burn, in ticks. */
  public static final int DEFAULT_DURATION_TICKS = 100;

  /** The period of the instance damage, in ticks. */
  public static final int DAMAGE_INTERVAL_TICKS = 20;

  /** The damage of a single instance, in health points. */
  public static final float DAMAGE_PER_HIT = 1.0F;

  /** The gametest namespace of this feature. */
  public static final String GAME_TEST_NAMESPACE = "spiderqueen_hungrycraft_soulfire10a1";

  private SoulfireBurning() {
  }

  /**
   * An entity without the capability counts as not burning.
   */
  public static boolean isActive(final LivingEntity entity) {
    final SoulfireBurningState state = SoulfireBurningCapability.of(entity);
    return state != null && state.isActive();
  }

  /** The ticks left until the burn ends, {@code 0} if it is not burning at all. */
  public static int remainingTicks(final LivingEntity entity) {
    // A missing capability reads as zero ticks left, the same as a burn that has ended.
    final SoulfireBurningState state = SoulfireBurningCapability.of(entity);
    return state == null ? 0 : state.remainingTicks();
  }

  /** Starts a burn of {@code durationTicks} without a source. See {@link #apply(LivingEntity, int, Entity)}. */
  public static boolean apply(final LivingEntity entity, final int durationTicks) {
    return apply(entity, durationTicks, null);
  }

  /**
   * Starts a burn of {@code durationTicks}, with {@code source} as the attribution of
   * the damage.
   *
   * <p>Returns {@code true} if the burn has started with this call, and {@code false}
   * if it was not started, for instance on the client, without the capability, or when
   * the state refuses it. Clients are told only when a burn has started.
   */
  public static boolean apply(
      final LivingEntity entity, final int durationTicks, final @Nullable Entity source) {
    // Returns before the state is read, so a call for which m_5776_ answers true neither starts a
    // burn nor sends a packet.
    if (entity.m_9236_().m_5776_()) {
      return false;
    }
    final SoulfireBurningState state = SoulfireBurningCapability.of(entity);
    if (state == null) {
      return false;
    }
    // Only the m_20148_ value of the source is handed to the state, never the entity itself; no
    // source passes null.
    final boolean started = state.apply(durationTicks, source == null ? null : source.m_20148_());
    // Only a burn that really started is sent. A refused second application sends nothing, so
    // clients keep the timer they already have.
    if (started) {
      sync(entity);
    }
    return started;
  }

  /** Puts the soul fire out. It never touches ordinary fire. */
  public static void extinguish(final LivingEntity entity) {
    final SoulfireBurningState state = SoulfireBurningCapability.of(entity);
    // Putting out a burn that is not running, or an entity without the capability, does nothing
    // and sends no packet.
    if (state == null || !state.isActive()) {
      return;
    }
    state.clear();
    sync(entity);
  }

  // ---------------------------------------------------------------------------
  // The tick and the synchronisation of the capability
  // ---------------------------------------------------------------------------

  /**
   * The server tick of the burn, called once per tick from the event hooks.
   *
   * <p>Water ends the burn, death ends it, otherwise the state ticks on.
   */
  static void tickServer(final LivingEntity entity) {
    final SoulfireBurningState state = SoulfireBurningCapability.of(entity);
    // Every living entity comes through here each tick, so an idle entity leaves at once.
    if (state == null || !state.isActive()) {
      return;
    }
    // Death is checked before water. Both clear and sync, then return, so a cleared state is never
    // ticked on.
    if (!entity.m_6084_() || entity.m_21224_()) {
      state.clear();
      sync(entity);
      return;
    }
    if (entity.m_20072_()) {
      // Water puts the soul fire out.
      state.clear();
      sync(entity);
      return;
    }
    // The state reports whether clients need an update, so not every tick sends a packet.
    if (state.tick(entity)) {
      sync(entity);
    }
  }

  /** Re-sends the state of a burning entity, used after tracking starts and re-joins. */
  static void resend(final LivingEntity entity) {
    // Nothing is sent for an entity that is not burning.
    if (isActive(entity)) {
      sync(entity);
    }
  }

  private static void sync(final LivingEntity entity) {
    // Outside a ServerLevel nothing is sent, so calls from a client level are no-ops.
    if (!(entity.m_9236_() instanceof ServerLevel)) {
      return;
    }
    // The remaining ticks are read after the state changed, so the packet carries the new value,
    // keyed by m_19879_.
    HungryCraftNetwork.sendToTrackingAndSelf(
        new S2CSoulfireBurningPacket(entity.m_19879_(), remainingTicks(entity)), entity);
  }
}
