/*
 * Sends a medicine spider to heal a nearby living entity that shouldHeal accepts, that is in line
 * of sight and within 12 blocks. It picks the lowest health fraction and breaks ties by distance.
 * Each tick it faces the patient. Within 10 blocks with sight it stops and calls
 * throwHealingPotion; otherwise it re-paths toward the patient every 11 ticks. The patient chosen
 * in m_8036_ is kept until m_8041_ and is rechecked on every m_8045_.
 */
package fensator.brood.goal;

import java.util.Comparator;
import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

import fensator.brood.MedicineSpiderEntity;

public class MedicineSpiderHealGoal extends Goal {
    private final MedicineSpiderEntity spider;
    /**
     * Null when no patient is chosen; set by m_8036_ and cleared by m_8041_.
     */
    @Nullable private LivingEntity patient;
    private int repath;

    public MedicineSpiderHealGoal(MedicineSpiderEntity spider) {
        this.spider = spider;
        m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    /**
     * Forced targets and combat suppression both keep the spider from healing.
     */
    private boolean canSupport() {
        return !spider.isCombatSuppressed()
                && spider.getForcedTarget() == null;
    }

    @Override
    public boolean m_8036_() {
        if (!canSupport()) return false;
        // The box grown by 12 reaches past 12 blocks at its corners, so the 144 squared-distance
        // test trims the search to a sphere.
        patient = spider.m_9236_().m_6443_(LivingEntity.class, spider.m_20191_().m_82400_(12),
                        candidate -> spider.shouldHeal(candidate)
                                && spider.m_20280_(candidate) <= 144D
                                && spider.m_142582_(candidate))
                .stream()
                .min(Comparator.comparingDouble((LivingEntity candidate) -> candidate.m_21223_() / candidate.m_21233_())
                        .thenComparingDouble(spider::m_20280_))
                .orElse(null);
        return patient != null;
    }

    @Override
    public boolean m_8045_() {
        return canSupport()
                && patient != null
                && spider.shouldHeal(patient)
                && spider.m_20280_(patient) <= 144D
                && spider.m_142582_(patient);
    }

    @Override
    public void m_8056_() {
        repath = 0;
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8037_() {
        if (patient == null) return;
        spider.m_21563_().m_24960_(patient, 30F, 30F);
        // 100 is 10 blocks squared; a throw is attempted on every tick spent in range.
        if (spider.m_20280_(patient) <= 100D && spider.m_142582_(patient)) {
            spider.m_21573_().m_26573_();
            spider.throwHealingPotion(patient);
            return;
        }
        // Starting from 0, a path is issued on the first tick, then the counter runs 10 down to 0,
        // so paths are issued 11 ticks apart.
        if (repath-- <= 0) {
            repath = 10;
            spider.m_21573_().m_5624_(patient, 1.0);
        }
    }

    @Override
    public void m_8041_() {
        patient = null;
        spider.m_21573_().m_26573_();
    }
}
