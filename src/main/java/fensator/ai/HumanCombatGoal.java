package fensator.ai;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.Items;

import fensator.FensaTor;
import fensator.brood.SpiderMinionEntity;
import fensator.brood.SpiderTemporaryCommand;
import fensator.config.HungryCraftConfig;
import fensator.hostility.HumanBandState;
import fensator.stomach.StomachPardon;

/** One goal drives every combat state of a humanoid fighter. */
public class HumanCombatGoal extends Goal {
    /**
     * body and mob are the same entity held under two types; the constructor's check means the
     * fighter cast never fails later.
     */
    private final PathfinderMob body;
    private final HumanoidFighter mob;

    public HumanCombatGoal(PathfinderMob body) {
        if (!(body instanceof HumanoidFighter fighter)) {
            throw new IllegalArgumentException("not a humanoid fighter: " + body);
        }
        this.body = body;
        this.mob = fighter;
        // Claiming MOVE and LOOK keeps other goals that need movement or looking from running
        // alongside this one.
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        return mayRunTheFight();
    }

    @Override
    public boolean m_8045_() {
        return mayRunTheFight();
    }

    /** The same rules decide entry and continuation. */
    private boolean mayRunTheFight() {
        // Checked before the leash so a hostile core target is never dropped for straying too far.
        if (StomachPardon.isHostileCore(body, body.m_5448_())) {
            // A hostile core target is fought regardless of the leash; only a move order holds it back.
            return !isHeldByAnOrder() && hasValidTarget();
        }
        // The returning flag stops the disengage from repeating, with its log line and fresh peace
        // window, on every check while the member walks back.
        if (isBeyondTheLeash() && !HumanBandState.isReturning(body)) {
            disengageBecauseOfTheLeash();
            return false;
        }
        if (isHeldByAnOrder()) {
            return false;
        }
        // Eating alone keeps the goal alive with no target, so an apple already in use is
        // finished.
        return hasValidTarget() || hasReaction() || isEating();
    }

    /** True when the band member has strayed farther than the configured leash from its anchor. */
    private boolean isBeyondTheLeash() {
        // The leash is off when band aggro is off, the radius is zero or negative, or no anchor is
        // set.
        if (!HungryCraftConfig.humanBandAggro()) {
            return false;
        }
        double leash = HungryCraftConfig.humanBandLeashRadius();
        if (leash <= 0.0) {
            return false;
        }
        BlockPos anchor = HumanBandState.anchor(body);
        if (anchor == null) {
            return false;
        }
        // Squared distance to the anchor block's centre against the squared radius; a radius of 16
        // trips beyond 256.
        return body.m_20275_(anchor.m_123341_() + 0.5, anchor.m_123342_() + 0.5, anchor.m_123343_() + 0.5)
                > leash * leash;
    }

    /** Give up the pursuit: clearing releases the target, and the return flag routes the
     * member back to its post. */
    private void disengageBecauseOfTheLeash() {
        if (body.m_5448_() != null) {
            FensaTor.LOGGER.info(
                    "[Band/{}] leash broken, leaving {} and walking back to the post",
                    body.m_20149_(), body.m_5448_().m_7755_().getString());
        }
        // The target is cleared before the lock is released and the peace window starts at the
        // current game time.
        body.m_6710_(null);
        HumanBandState.releaseLock(body);
        // start a peace window before walking back
        HumanBandState.markPeace(body, body.m_9236_().m_46467_(),
                HungryCraftConfig.humanBandPeaceTicks());
        HumanBandState.setReturning(body, true);
    }

    /** A spider minion under a move order does not fight. */
    private boolean isHeldByAnOrder() {
        return body instanceof SpiderMinionEntity spider
                && spider.getTemporaryCommand() == SpiderTemporaryCommand.MOVE_TO;
    }

    /**
     * Asks to be ticked on every game tick, so the brain is driven without gaps.
     */
    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8056_() {
        // A new fight starts with no leftover path and a reset brain.
        body.m_21573_().m_26573_();
        mob.brain().reset(mob);
        LivingEntity target = body.m_5448_();
        if (target != null) {
            FensaTor.LOGGER.info(
                    "[Combatant/{}] acquired target {} ({}), bow={}, blade={}, shield={}, apples={}",
                    body.m_20149_(), target.m_7755_().getString(),
                    target.m_6095_().m_147048_(),
                    mob.hasBow(), mob.hasMeleeWeapon(), mob.hasShield(), mob.goldenAppleCount());
        }
    }

    @Override
    public void m_8037_() {
        // Priority: the current target, then finishing an apple, then reacting to the last
        // attacker; with none of these the tick does nothing.
        LivingEntity target = body.m_5448_();
        if (target != null && hasValidTarget()) {
            mob.brain().tick(mob, target);
        } else if (isEating()) {
            mob.brain().tickEatingOnly(mob);
        } else {
            LivingEntity source = body.m_21188_();
            if (source != null) {
                mob.brain().tickReaction(mob, source);
            }
        }
    }

    @Override
    public void m_8041_() {
        // Runs however the goal ends, so after a leash disengage the lock is released again and
        // the peace window restarts from this tick.
        mob.brain().reset(mob);
        body.m_21573_().m_26573_();
        // Release the lock and start a peace window once the fight ends.
        HumanBandState.releaseLock(body);
        HumanBandState.markPeace(body, body.m_9236_().m_46467_(),
                HungryCraftConfig.humanBandPeaceTicks());
    }

    private boolean hasValidTarget() {
        LivingEntity target = body.m_5448_();
        if (target == null) {
            return false;
        }
        // A hostile core target counts even when the fighter's own rules would refuse it.
        return StomachPardon.isHostileCore(body, target) || mob.mayFight(target);
    }

    private boolean isEating() {
        // Eating needs both the brain state and the body actually using the checked item; either
        // alone is not enough.
        return mob.brain().state() == HumanCombatState.EAT_GOLDEN_APPLE
                && body.m_6117_()
                && body.m_21211_().m_150930_(Items.f_42436_);
    }

    /** A fighter that was hurt by a living attacker reacts for 60 ticks. */
    private boolean hasReaction() {
        LivingEntity source = body.m_21188_();
        // The attacker must still be alive, and the window is 60 ticks from the stored hurt
        // timestamp; hurt at tick 1000 means reacting through tick 1059.
        return source != null && source.m_6084_()
                && body.f_19797_ - body.m_21213_() < HumanCombatBrain.REACTION_TICKS;
    }
}
