package fensator.brood;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;

import fensator.faction.QueenColonyRelations;

/**
 * An arrow shot by a brood spider.
 */
public class SpiderArrow extends Arrow {
    public SpiderArrow(EntityType<? extends SpiderArrow> type, Level level) {
        super(type, level);
    }

    public SpiderArrow(Level level, LivingEntity shooter) {
        super(level, shooter);
    }

    /**
     * Passes through anything friendly to the Queen's side of the shooter.
     */
    @Override
    protected boolean m_5603_(Entity target) {
        // Both checks must pass, so an ally is never hit even when the parent would allow it.
        return super.m_5603_(target) && !isQueenAlly(target);
    }

    /**
     * Friendliness is judged from the shooter given by m_19749_, not from the arrow itself.
     */
    private boolean isQueenAlly(@Nullable Entity target) {
        return QueenColonyRelations.isQueenSideFriendly(m_19749_(), target);
    }
}
