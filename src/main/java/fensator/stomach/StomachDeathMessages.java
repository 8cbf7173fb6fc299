package fensator.stomach;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.FensaTor;
import fensator.beast.QueenBeastController;

/** Death handling for stomach owners and for players swallowed by another player. */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class StomachDeathMessages {
  private StomachDeathMessages() {
  }

  @SubscribeEvent
  public static void onLivingDeath(LivingDeathEvent event) {
    LivingEntity victim = event.getEntity();
    if (victim.m_9236_().f_46443_) return;
    // Deaths already credited to a stomach are not processed again.
    if (StomachDamageTypes.isSwallowed(event.getSource())) return;
    // These run for every non-swallowed server-side death, players or not, before the
    // swallowed-player checks below.
    StomachNutrition.grant(victim);
    StomachRelease.onOwnerDeath(victim);
    // A queen who dies in beast form dies in her own body.
    if (victim instanceof ServerPlayer queen) {
      QueenBeastController.forceUntransform(queen, QueenBeastController.RevertCause.DEATH);
    }

    if (!(victim instanceof ServerPlayer player) || !(player.m_9236_() instanceof ServerLevel level)) return;
    StomachCell cell = StomachCellManager.resolveCell(player).orElse(null);
    if (cell == null) return;
    if (cell.owner().equals(player.m_20148_())) return; // death in one's own cell stays an ordinary death

    ServerPlayer digestiveOwner = StomachOwnership.onlineOwnerOf(level.m_7654_(), cell);
    if (digestiveOwner == null) return; // owner offline: ordinary death
    // Replace this death with one credited to the stomach's owner.
    event.setCanceled(true);
    try {
      // The cancelled death leaves 0 health, which would make the new damage be ignored. The
      // smallest health above 0 lets any hit that armour leaves through still kill.
      player.m_21153_(Float.MIN_VALUE);
      player.f_19802_ = 0;
      // Always at least 1.0. With almost 0 health and 0 of the second term this gives about 1.
      float lethal = Math.max(1.0F, player.m_21223_() + player.m_6103_() + 1.0F);
      player.m_6469_(StomachDamageTypes.swallowed(level, digestiveOwner), lethal);
    } catch (RuntimeException exception) {
      FensaTor.LOGGER.error("The stomach of {} could not report a swallowed death", cell.owner(), exception);
    }
  }
}
