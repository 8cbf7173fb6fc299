/*
 * Runs a humanoid brood body's fight brain while the body has a target it may fight, a living
 * attacker within the reaction window, or is part-way through eating, unless a spider body holds a
 * MOVE_TO temporary command. Each tick it picks one brain routine in priority order: full combat,
 * then eating only, then a reaction to the last attacker. Both m_8056_ and m_8041_ clear the path
 * and reset the brain, so brain state does not carry over from one activation to the next.
 */
package fensator.brood.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.Items;

import fensator.FensaTor;
import fensator.brood.BroodBodyBrain;
import fensator.brood.BroodBodyFighter;
import fensator.brood.BroodBodyState;
import fensator.brood.SpiderMinionEntity;
import fensator.brood.SpiderTemporaryCommand;

/** Runs the humanoid fight/reaction brain while the body has a target, a recent attacker or is eating. */
public class BroodBodyCombatGoal extends Goal {
    /**
     * Same object as body, seen through the fighter interface; the constructor sets both from one
     * argument.
     */
    private final BroodBodyFighter mob;
    private final PathfinderMob body;

    public BroodBodyCombatGoal(PathfinderMob body) {
        // Any body that does not implement BroodBodyFighter is rejected here, so mob and body can
        // never diverge.
        if (!(body instanceof BroodBodyFighter fighter)) {
            throw new IllegalArgumentException("not a humanoid fighter: " + body);
        }
        this.body = body;
        this.mob = fighter;
        m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // A MOVE_TO order outranks all three reasons to run.
        if (isHeldByAnOrder()) return false;
        return hasValidTarget() || hasReaction() || isEating();
    }

    @Override
    public boolean m_8045_() {
        // Same test as m_8036_, so the goal drops as soon as every reason lapses or a MOVE_TO
        // order arrives.
        if (isHeldByAnOrder()) return false;
        return hasValidTarget() || hasReaction() || isEating();
    }

    /** A temporary move order takes precedence over fighting. */
    private boolean isHeldByAnOrder() {
        return body instanceof SpiderMinionEntity spider
                && spider.getTemporaryCommand() == SpiderTemporaryCommand.MOVE_TO;
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8056_() {
        body.m_21573_().m_26573_();
        mob.brain().reset(mob);
        LivingEntity target = body.m_5448_();
        if (target != null) {
            // Logs only when a target exists; a start caused purely by a reaction or by eating
            // logs nothing.
            FensaTor.LOGGER.info("[Combatant/{}] acquired target {} ({}), bow={}, blade={}, shield={}, apples={}",
                    body.m_20149_(), target.m_7755_().getString(),
                    target.m_6095_().m_147048_(),
                    mob.hasBow(), mob.hasMeleeWeapon(), mob.hasShield(), mob.goldenAppleCount());
        }
    }

    @Override
    public void m_8037_() {
        LivingEntity target = body.m_5448_();
        // A fightable target wins over eating and reacting; eating only runs when there is no such
        // target.
        if (target != null && mob.mayFight(target)) {
            mob.brain().tick(mob, target);
            return;
        }
        if (isEating()) {
            mob.brain().tickEatingOnly(mob);
            return;
        }
        // Liveness and the time window are checked in hasReaction, not here.
        LivingEntity source = body.m_21188_();
        if (source != null) {
            mob.brain().tickReaction(mob, source);
        }
    }

    @Override
    public void m_8041_() {
        mob.brain().reset(mob);
        body.m_21573_().m_26573_();
    }

    private boolean hasValidTarget() {
        LivingEntity target = body.m_5448_();
        return target != null && mob.mayFight(target);
    }

    private boolean isEating() {
        // All three must hold: the brain is in EAT_GOLDEN_APPLE, m_6117_ is true, and the item
        // from m_21211_ matches Items.f_42436_.
        return mob.brain().state() == BroodBodyState.EAT_GOLDEN_APPLE
                && body.m_6117_() && body.m_21211_().m_150930_(Items.f_42436_);
    }

    private boolean hasReaction() {
        LivingEntity source = body.m_21188_();
        if (source == null || !source.m_6084_()) return false;
        // Compares the tick counter f_19797_ with m_21213_; with 500 and 480 the gap is 20, so the
        // reaction lasts while 20 < REACTION_TICKS.
        return body.f_19797_ - body.m_21213_() < BroodBodyBrain.REACTION_TICKS;
    }
}
