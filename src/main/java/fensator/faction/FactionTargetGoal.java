package fensator.faction;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;

import fensator.config.HungryCraftConfig;
import fensator.world.QueenVillageHostility;

/**
 * Injected into the target selector when a mob enters the world
 * ({@link FactionEvents#onEntityJoinLevel}). Candidate selection and
 * {@link #m_8045_()} go through {@link FactionTargeting}.
 */
public class FactionTargetGoal extends NearestAttackableTargetGoal<LivingEntity> {

    private final Mob owner;

    public FactionTargetGoal(Mob mob) {
        // Scans roughly one tick in ten, with no sight or reachability requirement; the predicate
        // is the only faction filter.
        super(mob, LivingEntity.class, 10, false, false,
                candidate -> FactionTargeting.shouldFactionGoalAttack(mob, candidate));
        this.owner = mob;
        // Only the TARGET flag, so the goal never competes with movement or look goals.
        this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean m_8045_() {
        // Stop as soon as the faction rules no longer allow the current target.
        LivingEntity target = owner.m_5448_();
        // Faction rules are checked before the vanilla conditions. A target that became friendly,
        // or whose remembered attack expired, is dropped even while still in range.
        return target != null && FactionTargeting.shouldFactionGoalAttack(owner, target)
                && super.m_8045_();
    }

    @Override
    protected void m_26073_() {
        // Look for the queen first; the vanilla search may skip her.
        Player queen = findQueenTheVanillaSearchRefuses();
        if (queen != null) {
            // A found queen skips the vanilla search, so she takes precedence over nearer
            // candidates.
            m_26070_(queen);
            return;
        }
        super.m_26073_();
    }

    /**
     * Nearest queen this mob may attack, for mobs that cannot attack the
     * player type and therefore never find her through the vanilla search.
     */
    @Nullable
    private Player findQueenTheVanillaSearchRefuses() {
        // Mobs that can attack players already find her through the vanilla search. Nothing is
        // searched in peaceful or outside a server level.
        if (owner.m_6549_(EntityType.f_20532_)
                || owner.m_9236_().m_46791_() == Difficulty.PEACEFUL
                || !(owner.m_9236_() instanceof ServerLevel level)) {
            return null;
        }
        Player queen = QueenVillageHostility.findNearestQueen(
                level, owner, m_7623_(), false);
        // Only pick a queen that the candidate predicate accepts.
        return queen != null && FactionTargeting.shouldFactionGoalAttack(owner, queen)
                ? queen
                : null;
    }

    /**
     * Village faction mobs attack only within the configured defender range.
     */
    @Override
    protected double m_7623_() {
        // The configured range can only shorten the follow range: a range of 32 with a config
        // value of 16 gives 16.
        double range = super.m_7623_();
        if (FactionResolver.getFaction(owner) == FactionId.VILLAGE) {
            return Math.min(range, HungryCraftConfig.villageDefenderAttackRange());
        }
        return range;
    }
}
