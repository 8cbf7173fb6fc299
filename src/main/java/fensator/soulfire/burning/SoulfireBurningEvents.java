package fensator.soulfire.burning;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The event hooks of the burn.
 *
 * <p>The capability is attached to every {@link LivingEntity} with a key that belongs
 * to this mod.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class SoulfireBurningEvents {

  /** The key of the capability. */
  private static final ResourceLocation SOULFIRE_BURNING_KEY =
      ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "soulfire_burning");

  private SoulfireBurningEvents() {
  }

  @SubscribeEvent
  public static void onAttachCapabilities(final AttachCapabilitiesEvent<Entity> event) {
    // Only living entities get a state, and each gets its own provider and so a fresh, empty burn.
    if (event.getObject() instanceof LivingEntity) {
      event.addCapability(SOULFIRE_BURNING_KEY, new SoulfireBurningProvider());
    }
  }

  @SubscribeEvent
  public static void onLivingTick(final LivingEvent.LivingTickEvent event) {
    final LivingEntity entity = event.getEntity();
    // The burn ticks only on the server; tickServer relies on this hook for its once-per-tick
    // rhythm.
    if (entity.m_9236_().m_5776_()) {
      return;
    }
    SoulfireBurning.tickServer(entity);
    // A living entity standing in the vanilla soul fire catches the soul burn as well; a running
    // burn is not restarted.
    if (entity.m_9236_().m_8055_(entity.m_20183_()).m_60713_(Blocks.f_50084_)) {
      SoulfireBurning.apply(entity, SoulfireBurning.DEFAULT_DURATION_TICKS);
    }
  }

  /**
   * Sends the burn when tracking of an entity starts, so that a player who starts
   * watching a burning creature learns of the burn.
   */
  @SubscribeEvent
  public static void onStartTracking(final PlayerEvent.StartTracking event) {
    // Any entity can be tracked, but only living ones can carry the burn.
    if (event.getTarget() instanceof LivingEntity living) {
      SoulfireBurning.resend(living);
    }
  }

  /**
   * Carries the burn over to the new player when the player is cloned without a death.
   * A death ends the burn.
   */
  @SubscribeEvent
  public static void onPlayerClone(final PlayerEvent.Clone event) {
    // On a death clone nothing is copied, so the new player keeps the fresh state its provider
    // created.
    if (event.isWasDeath()) {
      return;
    }
    final Player oldPlayer = event.getOriginal();
    final Player newPlayer = event.getEntity();
    // The capabilities of the old player are invalidated by now; revive them to read ours.
    oldPlayer.reviveCaps();
    final SoulfireBurningState oldState = SoulfireBurningCapability.of(oldPlayer);
    final SoulfireBurningState newState = SoulfireBurningCapability.of(newPlayer);
    // If either side has no state, the burn is simply not carried over.
    if (oldState != null && newState != null) {
      newState.copyFrom(oldState);
    }
    // Puts the old player's capabilities back into the invalidated state they were in before
    // reviveCaps.
    oldPlayer.invalidateCaps();
  }

  @SubscribeEvent
  public static void onPlayerLoggedIn(final PlayerEvent.PlayerLoggedInEvent event) {
    // A logged-in player's client gets its own running burn again; nothing is sent when none runs.
    SoulfireBurning.resend(event.getEntity());
  }

  @SubscribeEvent
  public static void onPlayerChangedDimension(final PlayerEvent.PlayerChangedDimensionEvent event) {
    // A dimension change resends the running burn the same way.
    SoulfireBurning.resend(event.getEntity());
  }
}
