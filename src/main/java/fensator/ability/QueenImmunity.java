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
import fensator.progression.QueenSkills;

// The queen never lets darkness in; with the visceral enhancement node she also refuses poison and hunger.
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
        if (isImmune(player, event.getEffectInstance().m_19544_()))
        {
            // DENY stops the effect from being applied at all. Effects that were active before she
            // became queen are not removed here.
            event.setResult(Event.Result.DENY);
        }
    }

    /**
     * Public, so other code can ask the same question.
     */
    public static boolean isImmune(Player player, MobEffect effect)
    {
        if (effect == MobEffects.f_216964_)
        {
            return true;
        }
        return (effect == MobEffects.f_19614_ || effect == MobEffects.f_19612_)
                && QueenSkills.has(player, QueenSkills.VISCERAL_ENHANCEMENT);
    }

    /**
     * Removes the effects she is immune to that are already on her. The food bar is not touched.
     */
    public static void clearManagedEffects(Player player)
    {
        for (MobEffect effect : new MobEffect[] {MobEffects.f_216964_, MobEffects.f_19614_, MobEffects.f_19612_})
        {
            if (isImmune(player, effect))
            {
                player.m_21195_(effect);
            }
        }
    }
}
