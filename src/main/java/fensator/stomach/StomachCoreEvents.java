/*
 * Forge handlers for the stomach core entity. Positive damage the core takes on the server is
 * passed on through StomachDamageLink and plays a hit sound at its cell's center. Knockback to the
 * core is cancelled.
 */
package fensator.stomach;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class StomachCoreEvents {
  private StomachCoreEvents() {
  }

  @SubscribeEvent
  public static void onLivingDamage(LivingDamageEvent event) {
    if (!(event.getEntity() instanceof StomachCoreEntity core)) return;
    // Zero or negative amounts return early, so nothing is passed on and no sound plays. The event
    // is never cancelled, so the core itself still takes the damage.
    if (event.getAmount() <= 0.0F) return;
    // Passing damage on needs a ServerLevel, so client-side copies of the core stop here.
    if (!(core.m_9236_() instanceof ServerLevel level)) return;

    StomachDamageLink.forward(level, core, event.getSource(), event.getAmount());

    // If the core has no cell, its own block position is used. The 0.5 offsets below put the sound
    // in the middle of that block.
    BlockPos center = core.cell().map(StomachCell::center).orElse(core.m_20183_());
    level.m_6263_(null, center.m_123341_() + 0.5, center.m_123342_() + 0.5, center.m_123343_() + 0.5, SoundEvents.f_11964_, SoundSource.BLOCKS, StomachConstants.CORE_HIT_SOUND_VOLUME, StomachConstants.CORE_HIT_SOUND_PITCH);
  }

  @SubscribeEvent
  public static void onLivingKnockBack(LivingKnockBackEvent event) {
    if (!(event.getEntity() instanceof StomachCoreEntity)) return;
    // This cancels knockback to every core, whatever caused it.
    event.setCanceled(true);
  }
}
