package fensator.entity;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;

/** Aggros the human band on hostile monsters and on anyone who provoked it (separate from the queen-target goal). */
public class HumanCombatantMonsterTargetGoal extends NearestAttackableTargetGoal<LivingEntity> {
    private final HumanCombatantEntity combatant;

    public HumanCombatantMonsterTargetGoal(final HumanCombatantEntity mob) {
        // Picks a monster or a provoking mob, but only while the band may pick that candidate.
        super(
                mob,
                LivingEntity.class,
                10,
                /*mustSee*/ false,
                /*mustReach*/ false,
                candidate -> (HumanCombatantTargeting.isHostileMonster(mob, candidate)
                        || HumanCombatantTargeting.isProvoked(mob, candidate))
                        && HumanCombatantTargeting.mayPickBandTarget(mob, candidate));
        this.combatant = mob;
        this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean m_8045_() {
        final LivingEntity target = this.combatant.m_5448_();
        if (target == null) {
            return false;
        }
        // A target that is neither a monster nor one that provoked the band is dropped here, the
        // same two reasons the goal picks a target for.
        if (!HumanCombatantTargeting.isHostileMonster(this.combatant, target)
                && !HumanCombatantTargeting.isProvoked(this.combatant, target)) {
            return false;
        }
        return super.m_8045_();
    }
}
