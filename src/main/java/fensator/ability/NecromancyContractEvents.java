/*
 * Forge-bus hooks that drive the in-memory cast state of NecromancyContractSkill: tryCast starts a
 * cast, and these handlers finish, cancel or discard it. The server tick visits every online
 * player. Damage or death to a player on the server cancels a pending cast, and logout drops it.
 */
package fensator.ability;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.contract.ContractSkeletonEntity;

/**
 * Event hooks for the necromancy contract: ticks casts each server tick,
 * interrupts a cast when the caster is hurt or dies, tracks contract deaths
 * and forgets casts on logout.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NecromancyContractEvents {
    private NecromancyContractEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so each player is ticked once per server tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Players with no cast are ticked too, because that call also runs the contract countdown.
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            NecromancyContractSkill.tick(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            NecromancyContractSkill.interrupt(player);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Contract skeleton deaths are routed before the client-side check, so that check never
        // filters them.
        if (event.getEntity() instanceof ContractSkeletonEntity contract) {
            NecromancyContracts.onContractDied(contract);
            return;
        }
        if (event.getEntity().m_9236_().m_5776_()) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            NecromancyContractSkill.interrupt(player);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Any held payment is dropped without a refund.
            NecromancyContractSkill.forget(player);
        }
    }
}
