/*
 * Listens for living deaths on the Forge event bus and hands kill experience to whichever brood
 * fighter caused the death. The four killer checks run one after another and none stops the
 * others, so one death can credit more than one entity if several lookups match. The victim's
 * value from SpiderVeterancyData is fetched anew for each award.
 */
package fensator.brood;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.contract.ContractSkeletonEntity;
import fensator.soulfire.SoulfireDragonEntity;

/** Central hook for post-kill bookkeeping. */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class SpiderVeterancyEvents {
    private SpiderVeterancyEvents() {}

    /** Awards kill experience to the dragon, contract skeletons, infested golems and spider minions. */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        // Returns on the client side or when the victim is not dead or dying, so experience is
        // only handed out by the server.
        if (victim.m_9236_().f_46443_ || !victim.m_21224_()) return;

        // The dragon is matched directly against the damage source's responsible entity, while the
        // other three kinds go through their own killerOf lookups.
        if (event.getSource().m_7639_() instanceof SoulfireDragonEntity dragon) {
            dragon.addKillExperience(SpiderVeterancyData.experienceFrom(victim));
        }
        var skeleton = ContractSkeletonEntity.killerOf(event.getSource());
        if (skeleton != null) skeleton.addKillExperience(SpiderVeterancyData.experienceFrom(victim));
        // Only a golem result counts here; any other entity this lookup returns earns nothing in
        // this branch.
        if (MinionKillCredit.killerOf(event.getSource())
                instanceof InfestedIronGolemEntity golem) {
            golem.addKillExperience(SpiderVeterancyData.experienceFrom(victim));
        }
        SpiderMinionEntity killer = SpiderKillCredit.killerOf(event.getSource());
        if (killer != null) killer.addKillExperience(SpiderVeterancyData.experienceFrom(victim));
    }
}
