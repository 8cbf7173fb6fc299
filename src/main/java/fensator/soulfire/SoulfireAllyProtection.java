package fensator.soulfire;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.faction.QueenOwnerProtection;

/**
 * Cancels attacks between a soulfire dragon and any entity that
 * {@link QueenOwnerProtection} forbids it to fight, in either direction.
 * {@link LivingAttackEvent} fires before any damage is applied, so nothing
 * else has to know about dragons to be stopped.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class SoulfireAllyProtection {

    private SoulfireAllyProtection() {
    }

    /**
     * True when one of the two is a soulfire dragon and either of them may
     * not attack the other.
     */
    public static boolean protects(Entity attacker, Entity victim) {
        // A plain instanceof check comes first, since most attacks involve no dragon; a null on
        // either side is never an instance, so both null ends here.
        if (!(attacker instanceof SoulfireDragonEntity) && !(victim instanceof SoulfireDragonEntity)) {
            return false;
        }
        // An entity hitting itself is never blocked.
        if (attacker == null || victim == null || attacker == victim) {
            return false;
        }
        // One forbidden direction is enough: a protected entity is also kept from striking the
        // dragon that may not strike it.
        return !QueenOwnerProtection.mayAttack(attacker, victim) || !QueenOwnerProtection.mayAttack(victim, attacker);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttack(LivingAttackEvent event) {
        LivingEntity victim = event.getEntity();
        // A source with no attacker reaches protects as null and is never cancelled. Running at
        // HIGHEST priority puts the cancel ahead of most other listeners.
        if (!victim.m_9236_().m_5776_() && protects(event.getSource().m_7639_(), victim)) {
            event.setCanceled(true);
        }
    }
}
