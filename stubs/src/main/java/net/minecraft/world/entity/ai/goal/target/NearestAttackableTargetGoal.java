// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal: only what the mod calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected final int randomInterval;
    protected LivingEntity target;
    private final Predicate<LivingEntity> selector;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, false, null);
    }

    /**
     * mustReach is dropped, so targets need no reachable path as in Minecraft.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach,
            Predicate<LivingEntity> selector) {
        super(mob, mustSee);
        this.targetType = targetType;
        this.randomInterval = reducedTickDelay(randomInterval);
        this.selector = selector;
        m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        if (randomInterval > 0 && mob.m_217043_().m_188503_(randomInterval) != 0) {
            return false;
        }
        m_26073_();
        return target != null;
    }

    protected void m_26073_() {
        double range = m_7623_();
        // The box is the only range limit, where Minecraft also tests distance against the follow
        // range.
        target = mob.m_9236_().m_45976_(targetType, mob.m_20191_().m_82377_(range, 4.0, range)).stream()
                .filter(candidate -> candidate != mob && candidate.m_6084_() && mob.m_6779_(candidate))
                .filter(candidate -> selector == null || selector.test(candidate))
                .filter(candidate -> !mustSee || mob.m_142582_(candidate))
                .min(Comparator.comparingDouble(mob::m_20280_))
                .orElse(null);
    }

    public void m_26070_(LivingEntity target) {
        this.target = target;
    }

    @Override
    public void m_8056_() {
        mob.m_6710_(target);
        super.m_8056_();
    }
}
