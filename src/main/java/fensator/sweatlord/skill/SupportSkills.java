package fensator.sweatlord.skill;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import fensator.entity.SweatlordSteveEntity;
import fensator.sweatlord.CombatContext;
import fensator.sweatlord.PlayerLikeActions;
import fensator.sweatlord.SafePearlPlanner;
import fensator.sweatlord.SweatlordCombatBrain;
import fensator.sweatlord.SweatlordCombatState;
import fensator.sweatlord.SweatlordSkill;

/**
 * The support skills: the enchanted golden apple before a fight, the ender pearl fired at range,
 * and the retreat to heal when health runs low.
 */
public final class SupportSkills {
    private SupportSkills() {}

    /**
     * The enchanted golden apple eaten once per encounter, before the fight.
     */
    public static final class EnchantedGapplePrebuffSkill extends SweatlordSkill {
        private final SweatlordCombatBrain brain;
        private int biteTicks;

        public EnchantedGapplePrebuffSkill(SweatlordCombatBrain brain) {
            this.brain = brain;
        }

        @Override public String name() { return "enchanted_gapple_prebuff"; }
        @Override public SweatlordCombatState state() { return SweatlordCombatState.PREBUFF; }
        @Override public int priority() { return 80; }
        @Override public int cooldownTicks() { return 20; }

        @Override
        public boolean canStart(SweatlordSteveEntity mob, CombatContext ctx) {
            // Only one apple per encounter: once the brain marks it used, this never starts again
            // until a new encounter.
            if (!brain.isEncounterActive() || brain.hasUsedEnchantedGappleThisEncounter()) {
                return false;
            }
            return !ctx.appleBuffActive();
        }

        @Override
        public void start(SweatlordSteveEntity mob, CombatContext ctx) {
            biteTicks = 0;
            // Ends any use already running so the main-hand use below starts fresh rather than
            // continuing the previous one.
            PlayerLikeActions.stopUsing(mob);
            mob.loadout().equipGoldenApple(true);
            PlayerLikeActions.startUsingMainHand(mob);
            brain.log("prebuff: eating an enchanted golden apple");
        }

        @Override
        public void tick(SweatlordSteveEntity mob, CombatContext ctx) {
            biteTicks++;
            PlayerLikeActions.brake(mob);
            if (ctx.hasTarget()) {
                PlayerLikeActions.faceTowards(mob, ctx.target().m_20182_());
            }
            // The bite finishes by consuming the apple; count that as done.
            if (!mob.m_6117_() && mob.m_21205_().m_41619_()) {
                brain.markEnchantedGappleUsed();
            }
        }

        @Override
        public boolean shouldContinue(SweatlordSteveEntity mob, CombatContext ctx) {
            // Keeps eating only while unmarked, still using and still holding Items.f_42437_; the
            // bite is abandoned at BITE_TIMEOUT_TICKS (80).
            if (!brain.hasUsedEnchantedGappleThisEncounter() && mob.m_6117_()
                    && mob.m_21205_().m_150930_(Items.f_42437_)) {
                return biteTicks < BITE_TIMEOUT_TICKS;
            }
            // No longer eating: if the apple's effects are on, it was eaten.
            if (mob.m_21023_(MobEffects.f_19617_) || mob.m_21023_(MobEffects.f_19605_)) {
                brain.markEnchantedGappleUsed();
            }
            return false;
        }

        @Override
        public void stop(SweatlordSteveEntity mob) {
            PlayerLikeActions.stopUsing(mob);
            beginCooldown();
            mob.loadout().equipCombatGrip();
        }

        /**
         * The body stays held only while the use runs, so other skills may steer it once the bite
         * ends.
         */
        @Override public boolean holdsBody(SweatlordSteveEntity mob) {
            return mob.m_6117_();
        }

        /** How long the bite may take before the skill gives up. */
        private static final int BITE_TIMEOUT_TICKS = 80;
    }

    /**
     * The ender pearl fired from range. Offensive use re-engages from beyond the edge of the
     * fight; the escape use lives in {@link RetreatHealSkill}.
     */
    public static final class OffensivePearlSkill extends SweatlordSkill {
        private final SweatlordCombatBrain brain;
        @Nullable private SafePearlPlanner.Plan plan;
        @Nullable private ThrownEnderpearl pearl;
        private Vec3 startPosition = Vec3.f_82478_;
        private int ticks;
        private boolean arrived;
        private boolean refused;
        private boolean forced;

        public OffensivePearlSkill(SweatlordCombatBrain brain) {
            this.brain = brain;
        }

        /**
         * Marks the next throw as ordered rather than chosen. The safety planning is the same;
         * only the recorded pearl mode differs.
         */
        public void force() {
            this.forced = true;
        }

        public boolean isForced() {
            return forced;
        }

        @Override public String name() { return "offensive_pearl"; }
        @Override public SweatlordCombatState state() { return SweatlordCombatState.RANGED_COMBAT; }
        @Override public int priority() { return 60; }
        @Override public int cooldownTicks() { return 80; }

        @Override
        public boolean canStart(SweatlordSteveEntity mob, CombatContext ctx) {
            if (!ctx.hasTarget() || !brain.isEncounterActive()) {
                return false;
            }
            // Walk in on the open ground; pearl only what the body cannot reach on its own.
            if (ctx.lineOfSight() && ctx.distance() <= 24.0) {
                return false;
            }
            // Far enough to be worth the pearl, not so far the estimate is meaningless.
            return ctx.distance() > 5.0 && ctx.distance() < 36.0;
        }

        @Override
        public void start(SweatlordSteveEntity mob, CombatContext ctx) {
            ticks = 0;
            arrived = false;
            refused = false;
            pearl = null;
            startPosition = mob.m_20182_();
            // Fields are reset before planning so a refused run never carries the previous run's
            // pearl or arrival.
            brain.recordPearlMode(forced ? "forced: planning" : "planning");

            SafePearlPlanner.Result result = SafePearlPlanner.plan(mob, ctx.target(), SafePearlPlanner.Mode.OFFENSIVE);
            plan = result.plan();
            // A refusal throws nothing and sets refused, which makes shouldContinue false, so the
            // run ends at once with the longer REFUSED_COOLDOWN_TICKS.
            if (plan == null) {
                refused = true;
                brain.recordPearlMode("refused");
                brain.recordPearlRejection("offensive: " + result.summary());
                brain.log("offensive pearl refused: " + result.summary());
                return;
            }
            brain.log("offensive pearl accepted: " + result.summary());
            PlayerLikeActions.brake(mob);
            mob.loadout().equipEnderPearl();
            pearl = PlayerLikeActions.throwPearl(mob, plan.velocity());
            brain.recordPearlMode("thrown to " + plan.destination());
        }

        @Override
        public void tick(SweatlordSteveEntity mob, CombatContext ctx) {
            ticks++;
            if (refused) {
                // Nothing was thrown; just face the target until the skill ends.
                if (ctx.hasTarget()) {
                    PlayerLikeActions.faceTowards(mob, ctx.target().m_20182_());
                }
                return;
            }
            // Moving more than a couple of blocks means the teleport happened.
            if (mob.m_20182_().m_82554_(startPosition) > ARRIVED_DISTANCE) {
                arrived = true;
                brain.recordPearlMode("arrived at " + mob.m_20183_());
                brain.log("offensive pearl landed, the body is at " + mob.m_20183_());
                return;
            }
            // The pearl may be gone before the teleport shows; keep waiting until the timeout.
            if (pearl == null || pearl.m_213877_() || !pearl.m_6084_()) {
                brain.recordPearlMode("pearl gone, waiting for the teleport");
            }
        }

        @Override
        public boolean shouldContinue(SweatlordSteveEntity mob, CombatContext ctx) {
            return !refused && !arrived && ticks < PEARL_FLIGHT_TIMEOUT_TICKS;
        }

        @Override
        public void stop(SweatlordSteveEntity mob) {
            // A refused plan waits 200 ticks, a thrown one the normal 80.
            setCooldown(refused ? REFUSED_COOLDOWN_TICKS : cooldownTicks());
            brain.recordPearlMode(refused ? (forced ? "forced: no safe landing" : "refused, cooling down")
                    : (arrived ? "arrived" : "timed out"));
            // Cleared on every stop, so a refused forced throw is not retried as forced.
            this.forced = false;
            // Back to the combat grip after the throw.
            mob.loadout().equipCombatGrip();
            plan = null;
            pearl = null;
        }

        /**
         * While refused, arrived is false, so the body stays held until stop().
         */
        @Override public boolean holdsBody(SweatlordSteveEntity mob) {
            return !arrived;
        }

        private static final double ARRIVED_DISTANCE = 2.0;
        /** Past this the flight is abandoned. */
        private static final int PEARL_FLIGHT_TIMEOUT_TICKS = 100;
        /** A refused plan is not re-tried before this. */
        private static final int REFUSED_COOLDOWN_TICKS = 200;
    }

    /**
     * Low on health: pearl away from the target if a safe landing exists, eat a golden apple,
     * then back off behind the shield until health recovers. Not started again once the brain
     * marks the retreat as over.
     */
    public static final class RetreatHealSkill extends SweatlordSkill {
        private final SweatlordCombatBrain brain;
        @Nullable private SafePearlPlanner.Plan plan;
        @Nullable private ThrownEnderpearl pearl;
        private Vec3 startPosition = Vec3.f_82478_;
        private Vec3 pearlStart = Vec3.f_82478_;
        private int ticks;
        private int appleTicks;
        /**
         * Starts true so the healing path applies before any start(); start() sets it false.
         */
        private boolean arrived = true;
        private boolean appleEaten;
        /** Whether regeneration was already on when the retreat began, so it is not taken for the apple. */
        private boolean regenBeforeApple;

        public RetreatHealSkill(SweatlordCombatBrain brain) {
            this.brain = brain;
        }

        @Override public String name() { return "retreat_heal"; }
        @Override public SweatlordCombatState state() { return SweatlordCombatState.RETREAT_HEAL; }
        @Override public int priority() { return 90; }
        @Override public int cooldownTicks() { return 60; }

        @Override
        public boolean canStart(SweatlordSteveEntity mob, CombatContext ctx) {
            if (brain.isRetreatOver()) {
                return false;
            }
            // Starts at 32% health and, by shouldContinue, runs until 70%: at 20 max health it
            // starts at 6.4 or less and stops at 14 or more.
            return ctx.healthRatio() <= 0.32F;
        }

        @Override
        public void start(SweatlordSteveEntity mob, CombatContext ctx) {
            ticks = 0;
            appleTicks = 0;
            // Taken from the brain, so an apple already eaten this encounter is not eaten twice.
            appleEaten = brain.isRetreatAppleEaten();
            regenBeforeApple = mob.m_21023_(MobEffects.f_19605_);
            pearl = null;
            startPosition = mob.m_20182_();
            arrived = false;
            brain.recordPearlMode("escape planning");
            PlayerLikeActions.stopUsing(mob);

            SafePearlPlanner.Result result = SafePearlPlanner.plan(mob, ctx.target(), SafePearlPlanner.Mode.ESCAPE);
            plan = result.plan();
            if (plan == null) {
                brain.recordPearlMode("escape refused");
                brain.recordPearlRejection("escape: " + result.summary());
                brain.log("escape pearl refused, backing off instead: " + result.summary());
                // No throw: go straight to healing where the body stands.
                arrived = true;
                return;
            }
            brain.log("escape pearl accepted: " + result.summary());
            PlayerLikeActions.brake(mob);
            mob.loadout().equipEnderPearl();
            pearlStart = mob.m_20182_();
            pearl = PlayerLikeActions.throwPearl(mob, plan.velocity());
            brain.recordPearlMode("escaping to " + plan.destination());
        }

        @Override
        public void tick(SweatlordSteveEntity mob, CombatContext ctx) {
            ticks++;
            // First wait for the pearl to land or vanish.
            if (!arrived) {
                // Unlike the offensive pearl, a vanished pearl also counts as arrival, so healing
                // begins rather than waiting out a teleport that may never come.
                if (mob.m_20182_().m_82554_(startPosition) > ARRIVED_DISTANCE || pearl == null
                        || pearl.m_213877_() || !pearl.m_6084_()) {
                    arrived = true;
                    brain.recordPearlMode("arrived at " + mob.m_20183_());
                }
                return;
            }
            // Then eat a golden apple, standing still.
            if (!appleEaten) {
                // Re-equips and restarts the use whenever it has stopped or the hand changed, so
                // an interrupted bite is resumed.
                if (!mob.m_6117_() || !mob.m_21205_().m_150930_(Items.f_42436_)) {
                    mob.loadout().equipGoldenApple(false);
                    PlayerLikeActions.startUsingMainHand(mob);
                }
                PlayerLikeActions.brake(mob);
                appleTicks++;
                if (ctx.hasTarget()) {
                    PlayerLikeActions.faceTowards(mob, ctx.target().m_20182_());
                }
                // Either an empty main hand or an effect that was not already on counts as eaten,
                // recorded in the brain so a later start does not repeat it.
                if (mob.m_21205_().m_41619_() || (!regenBeforeApple && mob.m_21023_(MobEffects.f_19605_))) {
                    appleEaten = true;
                    brain.markRetreatAppleEaten();
                    PlayerLikeActions.stopUsing(mob);
                    mob.loadout().equipCombatGrip();
                }
                return;
            }
            // Finally keep away from a close target with the shield up.
            if (ctx.hasTarget()) {
                PlayerLikeActions.faceTowards(mob, ctx.target().m_20182_());
                Vec3 away = mob.m_20182_().m_82546_(ctx.target().m_20182_());
                // The length check avoids a zero offset when both positions coincide; beyond 8
                // blocks the body stands still.
                if (away.m_82556_() > 1e-06 && ctx.distance() < 8.0) {
                    // Each tick targets a point 4 blocks further along the away direction from the
                    // current position, at speed 1.2.
                    Vec3 step = mob.m_20182_().m_82549_(away.m_82541_().m_82490_(4.0));
                    mob.m_21573_().m_26519_(step.f_82479_, step.f_82480_, step.f_82481_, 1.2);
                } else {
                    PlayerLikeActions.brake(mob);
                }
            }
            // Without a shield it equips one and waits a tick before raising it.
            if (!mob.loadout().hasShield()) {
                mob.loadout().equipOffhand(Items.f_42740_);
                return;
            }
            PlayerLikeActions.startUsingOffhand(mob);
        }

        @Override
        public boolean shouldContinue(SweatlordSteveEntity mob, CombatContext ctx) {
            // RETREAT_TIMEOUT_TICKS (400) ends the retreat even if health never reaches 70%.
            if (ticks >= RETREAT_TIMEOUT_TICKS) {
                return false;
            }
            return ctx.healthRatio() < 0.7F;
        }

        @Override
        public void stop(SweatlordSteveEntity mob) {
            beginCooldown();
            PlayerLikeActions.stopUsing(mob);
            mob.loadout().equipCombatGrip();
            // Marked over on every stop, so canStart refuses from then on.
            brain.markRetreatOver();
            brain.recordPearlMode("retreat over");
            plan = null;
            pearl = null;
        }

        private static final double ARRIVED_DISTANCE = 2.0;
        /** Past this the retreat ends even without recovered health. */
        private static final int RETREAT_TIMEOUT_TICKS = 400;
    }

}
