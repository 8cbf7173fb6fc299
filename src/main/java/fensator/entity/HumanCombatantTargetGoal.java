/*
 * Targets queen-faction players for HumanCombatantEntity, scanning with an interval argument of 10
 * and no sight or reach requirement, and only when mayPickBandTarget allows the candidate. To
 * continue, the current target must still pass isHostileQueen before the parent's own checks
 * apply; a monster target chosen by the other goal fails this test.
 */
package fensator.entity;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;

/** Aggros near queen-faction players only (monsters are covered by {@link HumanCombatantMonsterTargetGoal}). */
public class HumanCombatantTargetGoal extends NearestAttackableTargetGoal<Player> {
    private final HumanCombatantEntity combatant;

    public HumanCombatantTargetGoal(final HumanCombatantEntity mob) {
        super(
                mob,
                Player.class,
                10,
                /*mustSee*/ false,
                /*mustReach*/ false,
                candidate -> HumanCombatantTargeting.isHostileQueen(candidate)
                        && HumanCombatantTargeting.mayPickBandTarget(mob, candidate));
        this.combatant = mob;
        this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean m_8045_() {
        final LivingEntity target = this.combatant.m_5448_();
        if (target == null || !HumanCombatantTargeting.isHostileQueen(target)) {
            return false;
        }
        return super.m_8045_();
    }
}
