/*
 * Checks each server villager every 20 ticks to keep it afraid of nearby queens and to apply a
 * one-time reputation penalty. The first search looks for a queen who is not exempt and stores her
 * in the villager's memory. If none is found, a remembered exempt queen is cleared. A second
 * search ignores the exemption and records the first meeting in the villager's persistent data,
 * keyed by player UUID.
 */
package fensator.world;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.gossip.GossipType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.config.HungryCraftConfig;

/** Maintains village fear and applies the first-meeting reputation penalty. */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class QueenVillagerFear {
    private static final int CHECK_INTERVAL_TICKS = 20;
    /**
     * Names a compound in the villager's persistent data that maps player UUID strings to true
     * once that player's first meeting has been handled.
     */
    private static final String TAG_INITIAL_FEAR_APPLIED = "HungryCraftInitialFearApplied";

    private QueenVillagerFear() {
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        // Skips entities that are not villagers, levels where m_5776_ is true, and every tick
        // count that is not a multiple of 20 (so only 0, 20, 40 and so on pass).
        if (!(event.getEntity() instanceof Villager villager)
                || villager.m_9236_().m_5776_()
                || villager.f_19797_ % CHECK_INTERVAL_TICKS != 0) {
            return;
        }
        if (!HungryCraftConfig.villageHostilityEnabled()) {
            return;
        }

        ServerLevel level = (ServerLevel) villager.m_9236_();
        Player scare = QueenVillageHostility.findNearestQueen(level, villager,
                HungryCraftConfig.villagerFearRange(), false);
        if (scare != null) {
            // Rewrites the memory with the configured duration on each check, so it stays set
            // while the queen remains nearby.
            villager.m_6274_().m_21882_(MemoryModuleType.f_26323_, scare,
                    HungryCraftConfig.villagerFearMemoryTicks());
        } else {
            // Clears the memory only when it holds a player whom the hero rule now exempts, and
            // leaves other remembered entities alone.
            forgetExemptQueen(villager);
        }

        // This search ignores the hero exemption, so a queen who is exempt at the moment is still
        // marked as met.
        Player met = QueenVillageHostility.findNearestQueen(level, villager,
                HungryCraftConfig.villagerFearRange(), true);
        if (met != null) {
            applyInitialFear(villager, met);
        }
    }

    private static void forgetExemptQueen(Villager villager) {
        Optional<LivingEntity> hostile = villager.m_6274_().m_21952_(MemoryModuleType.f_26323_);
        if (hostile.isEmpty() || !(hostile.get() instanceof Player player) || !QueenVillageHostility.isExemptByHero(player)) {
            return;
        }
        villager.m_6274_().m_21936_(MemoryModuleType.f_26323_);
    }

    /**
     * Marks each met player in the villager's persistent data so the configured
     * first-meeting reputation hit is applied only once per player.
     */
    private static void applyInitialFear(Villager villager, Player player) {
        if (!HungryCraftConfig.initialVillagerReputationPenaltyEnabled()) {
            return;
        }
        CompoundTag data = villager.getPersistentData();
        CompoundTag applied = data.m_128469_(TAG_INITIAL_FEAR_APPLIED);
        String key = player.m_20148_().toString();
        if (applied.m_128471_(key)) {
            return;
        }
        // The mark is written before the hero check. A queen first met while exempt is therefore
        // recorded and never receives the penalty later.
        applied.m_128379_(key, true);
        data.m_128365_(TAG_INITIAL_FEAR_APPLIED, applied);
        if (QueenVillageHostility.isExemptByHero(player)) {
            return;
        }
        villager.m_35517_().m_26191_(player.m_20148_(), GossipType.MAJOR_NEGATIVE,
                HungryCraftConfig.initialVillagerNegativeGossipValue());
    }
}
