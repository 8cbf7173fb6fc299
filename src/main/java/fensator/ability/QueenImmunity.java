package fensator.ability;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.FensaTor;
import fensator.player.QueenDataCapability;

// The queen does not let two effects in: poison and darkness.
@Mod.EventBusSubscriber(modid = FensaTor.MODID)
public final class QueenImmunity
{
    private QueenImmunity() {}

    @SubscribeEvent
    public static void onEffectApplicable(MobEffectEvent.Applicable event)
    {
        // Only players with the queen role are affected. Every other entity gets normal effect
        // handling.
        if (!(event.getEntity() instanceof Player player) || !QueenDataCapability.isQueen(player))
        {
            return;
        }
        if (isImmune(event.getEffectInstance().m_19544_()))
        {
            // DENY stops the effect from being applied at all. Effects that were active before she
            // became queen are not removed here.
            event.setResult(Event.Result.DENY);
        }
    }

    /**
     * Public, so other code can ask the same question.
     */
    public static boolean isImmune(MobEffect effect)
    {
        return effect == MobEffects.f_19614_ || effect == MobEffects.f_216964_;
    }
}
