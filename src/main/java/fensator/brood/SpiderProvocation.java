package fensator.brood;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import fensator.faction.FactionAggroMemory;
import fensator.faction.QueenColonyRelations;

/**
 * Turns the entity a minion struck against that minion.
 */
public final class SpiderProvocation {

    private SpiderProvocation() {}

    /**
     * Makes {@code victim} hostile to {@code spider}, unless this runs
     * on the client, the victim is the spider itself or dead, or the
     * victim is friendly to the queen's side.
     */
    public static void provoke(SpiderMinionEntity spider,
            LivingEntity victim) {
        // Only the server turns a victim; a minion hitting itself is ignored.
        if (victim.m_9236_().m_5776_() || victim == spider) {
            return;
        }
        if (!victim.m_6084_()) {
            return;
        }
        if (QueenColonyRelations.isQueenSideFriendly(victim, spider)) {
            return;
        }
        // The aggro memory is recorded before the victim's last attacker and target are set.
        FactionAggroMemory.remember(victim, spider);
        victim.m_6703_(spider);
        // Only a mob that is not removed gets the spider as its target.
        if (victim instanceof Mob mob && !mob.m_213877_()) {
            mob.m_6710_(spider);
        }
    }
}
