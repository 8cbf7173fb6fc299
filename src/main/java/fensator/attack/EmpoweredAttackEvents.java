package fensator.attack;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.beast.QueenBeastState;

/**
 * Applies the venom strike on the hit that consumes an armed strike.
 *
 * <p>The damage bonus, poison and wither are applied in the {@link LivingHurtEvent} of a
 * direct hit by the armed player; the mark is only spent on such a hit.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class EmpoweredAttackEvents {
    private EmpoweredAttackEvents() {
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().f_46443_) {
            return;
        }
        // Only hits whose source entity is a server player count.
        if (!(event.getSource().m_7640_() instanceof ServerPlayer attacker)) {
            return;
        }
        if (target == attacker) {
            return;
        }
        // Hits of a transformed queen never carry the venom strike.
        if (QueenBeastState.isTransformed(attacker)) {
            return;
        }
        // Any hit that gets this far removes the mark, even if the call returns false.
        if (!EmpoweredAttackHandler.consumeArmed(attacker)) {
            return;
        }
        // A multiplier of 2.0 turns a 5-point hit into 10.
        event.setAmount(event.getAmount() * VenomStrike.damageMultiplier());
        VenomStrike.applyEffects(target);
        attacker.m_5661_(Component.m_237115_("message.spiderqueen_hungrycraft.empowered_used"), true);
    }
}
