package fensator.brood;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raider;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Credits the owning queen for kills landed by her minions: the kill
 * credit, the killed-entity callback and raid/outpost Bad Omen rewards.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class SpiderKillCreditEvents {
    private SpiderKillCreditEvents() {}

    /** Bad Omen duration and highest amplifier, as granted by vanilla. */
    private static final int BAD_OMEN_TICKS = 120_000;
    /**
     * Ceiling for the clamp in mirrorRaiderRewards. BAD_OMEN_TICKS is 120000 ticks, which is 100
     * minutes at 20 ticks per second.
     */
    private static final int MAX_BAD_OMEN_LEVEL = 4;

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().f_46443_ || !victim.m_21224_()) {
            return;
        }
        // Any CommandableMinion counts here, not only spiders.
        CommandableMinion killer = MinionKillCredit.killerOf(event.getSource());
        if (killer == null) {
            return;                                   // not a minion kill
        }
        Player queen = killer.getOwnerPlayer();
        // Kills by ownerless minions are ignored, and a queen killed by her own minion is not
        // credited with her own death.
        if (queen == null || queen == victim) {
            return;
        }
        credit(victim, queen);
    }

    /**
     * Routes a victim's kill credit to the queen: last hurt by, the killed
     * callback on the server, and raider rewards.
     */
    public static void credit(LivingEntity victim, Player queen) {
        // This method makes no ownership check itself, so callers must have already matched the
        // queen to the killer.
        victim.m_6598_(queen);
        // The killed callback runs only when the victim's level is a ServerLevel.
        if (victim.m_9236_() instanceof net.minecraft.server.level.ServerLevel slevel) {
            queen.m_214076_(slevel, victim);
        }
        mirrorRaiderRewards(victim, queen);
    }

    /**
     * Gives the queen what vanilla gives the killer of a raider:
     * - in an active raid, the raid records her as a hero;
     * - outside a raid and any village, a killed patrol leader carrying the
     *   raid banner grants Bad Omen the vanilla way (existing level plus one,
     *   capped), unless raids are disabled.
     */
    private static void mirrorRaiderRewards(LivingEntity victim, Player queen) {
        if (!(victim instanceof Raider raider)) {
            return;
        }
        if (victim.m_9236_() instanceof net.minecraft.server.level.ServerLevel level) {
            net.minecraft.world.entity.raid.Raid raid = raider.m_37885_();
            if (raid != null) {
                // A raid member marks the queen as a hero and never grants Bad Omen, because of
                // the return below.
                raid.m_37726_(queen);
                return;
            }
            if (raider.m_33067_() && level.m_8832_(victim.m_20183_()) == null) {
                net.minecraft.world.item.ItemStack banner =
                        raider.m_6844_(net.minecraft.world.entity.EquipmentSlot.HEAD);
                if (!banner.m_41619_() && net.minecraft.world.item.ItemStack.m_41728_(
                        banner, net.minecraft.world.entity.raid.Raid.m_37779_())) {
                    net.minecraft.world.effect.MobEffectInstance current =
                            queen.m_21124_(net.minecraft.world.effect.MobEffects.f_19594_);
                    // Worked values: no current effect gives 0; a current amplifier of 2 gives 3;
                    // a current amplifier of 4 gives 5, which the clamp brings back to 4.
                    int amplifier = 1;
                    if (current != null) {
                        amplifier += current.m_19564_();
                        queen.m_6234_(net.minecraft.world.effect.MobEffects.f_19594_);
                    } else {
                        amplifier -= 1;
                    }
                    amplifier = net.minecraft.util.Mth.m_14045_(
                            amplifier, 0, MAX_BAD_OMEN_LEVEL);
                    if (!level.m_46469_().m_46207_(
                            net.minecraft.world.level.GameRules.f_46154_)) {
                        queen.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                                net.minecraft.world.effect.MobEffects.f_19594_,
                                BAD_OMEN_TICKS, amplifier, false, false, true));
                    }
                }
            }
        }
    }
}
