// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal: only what the mod calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.Goal;

public class OwnerHurtTargetGoal extends TargetGoal {
    private final TamableAnimal tameAnimal;
    private LivingEntity ownerLastHurt;
    private int timestamp;

    public OwnerHurtTargetGoal(TamableAnimal tameAnimal) {
        super(tameAnimal, false);
        this.tameAnimal = tameAnimal;
        m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity owner = tameAnimal.m_269323_();
        // Does not skip a sitting mob or check the owner-aware attack test, as Minecraft does.
        if (!tameAnimal.m_21824_() || owner == null) {
            return false;
        }
        ownerLastHurt = owner.m_21214_();
        return ownerLastHurt != null && owner.getLastHurtMobTimestamp() != timestamp && tameAnimal.m_6779_(ownerLastHurt);
    }

    @Override
    public void m_8056_() {
        mob.m_6710_(ownerLastHurt);
        LivingEntity owner = tameAnimal.m_269323_();
        if (owner != null) {
            timestamp = owner.getLastHurtMobTimestamp();
        }
        super.m_8056_();
    }
}
