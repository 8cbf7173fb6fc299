package fensator.stomach;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.FensaTor;

/** Rescues players who log in inside a stomach cell whose owner is not online. */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class StomachLoginSafety {
  private StomachLoginSafety() {
  }

  @SubscribeEvent
  public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
    if (event.getEntity() instanceof ServerPlayer player) {
      ensureSafeLogin(player);
    }
  }

  /**
   * Loads the occupied cell and resets fall distance, or rescues the player
   * when the cell has no online owner or the player is not alive.
   *
   * @return {@code true} when the player stays inside an owned, loaded cell.
   */
  public static boolean ensureSafeLogin(ServerPlayer player) {
    // Players who are removed or outside the stomach dimension return false without being moved.
    if (player == null || player.m_213877_()
        || !(player.m_9236_() instanceof ServerLevel level)
        || !level.m_46472_().equals(StomachCellManager.DIMENSION)) {
      return false;
    }
    MinecraftServer server = player.m_20194_();
    StomachCell cell = server == null ? null
        : StomachCellManager.resolveCellAt(level, player.m_20182_()).orElse(null);
    ServerPlayer owner = cell == null ? null : StomachOwnership.onlineOwnerOf(server, cell);
    // A dead player is rescued even when the owner is online.
    if (owner == null || !player.m_6084_()) {
      rescue(player);
      return false;
    }
    // The cell is loaded before fall distance is cleared, so the player stays in a loaded, owned
    // cell.
    StomachCellManager.loadCell(level, cell);
    player.f_19789_ = 0.0F;
    return true;
  }

  /** Moves the player to their respawn point, or to the overworld spawn as a fallback. */
  private static void rescue(ServerPlayer player) {
    MinecraftServer server = player.m_20194_();
    if (server == null) {
      return;
    }
    BlockPos respawn = player.m_8961_();
    // With no respawn position, or an unknown respawn level, the overworld spawn is used instead.
    ServerLevel target = respawn == null ? null : server.m_129880_(player.m_8963_());
    BlockPos landing = target == null ? null : StomachTeleport.findSafeSpot(target, respawn, null);
    if (target == null || landing == null) {
      target = server.m_129783_();
      landing = StomachTeleport.findSafeSpot(
          target, target.m_220360_(), target.m_220360_());
    }
    // When no spot is found, the player is left where they are and an error is logged.
    if (target == null || landing == null) {
      FensaTor.LOGGER.error("No rescue destination for {} was found", player.m_20148_());
      return;
    }
    StomachTeleport.movePlayer(
        player, target, landing.m_123341_() + 0.5, landing.m_123342_(), landing.m_123343_() + 0.5,
        player.m_146908_(), player.m_146909_());
    // Fall distance is cleared after the move, so the drop from the cell is not carried to the
    // landing.
    player.f_19789_ = 0.0F;
    FensaTor.LOGGER.info("{} was rescued from an orphaned stomach cell", player.m_20148_());
  }
}
