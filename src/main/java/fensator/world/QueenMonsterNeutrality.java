/*
 * Answers two neutrality questions about a mob. The first is whether it should hold off one
 * particular player, which the faction targeting rules decide; the second is whether its faction
 * relation towards the queen faction is neutral.
 */
package fensator.world;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

import fensator.faction.FactionId;
import fensator.faction.FactionRelation;
import fensator.faction.FactionResolver;
import fensator.faction.FactionTargeting;

/** Neutrality checks of monsters towards the Spider Queen. */
public final class QueenMonsterNeutrality {
    private QueenMonsterNeutrality() {
    }

    /**
     * A null mob or null player gives false before the faction check runs.
     */
    public static boolean isNeutralTowards(Mob mob, Player target) {
        return mob != null && target != null && FactionTargeting.shouldSuppressExistingTarget(mob, target);
    }

    public static boolean isNeutralType(Mob mob) {
        return mob != null && FactionResolver.relationTowards(mob, FactionId.QUEEN) == FactionRelation.NEUTRAL;
    }
}
