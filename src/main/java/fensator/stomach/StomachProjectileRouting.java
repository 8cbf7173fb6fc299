/*
 * Handles projectile impact events. Non-arrows, arrows in other dimensions and hits on entities
 * are skipped. For any other hit, the cell is found from the arrow's position, and that cell's
 * core, if alive, is hurt by damage worked out from the arrow's speed. The damage is credited to
 * the shooter.
 */
package fensator.stomach;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Arrows in the stomach dimension: an arrow that hits anything but an entity
 * inside a cell deals its damage to that cell's core.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class StomachProjectileRouting {

    private StomachProjectileRouting() {
    }

    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        if (!(event.getProjectile() instanceof AbstractArrow arrow)
                || !(arrow.m_9236_() instanceof ServerLevel stomach)) {
            return;
        }
        if (!stomach.m_46472_().equals(StomachCellManager.DIMENSION)) {
            return;
        }

        // Entity hits are left to vanilla.
        if (event.getRayTraceResult().m_6662_() == HitResult.Type.ENTITY) {
            return;
        }

        // The cell is looked up from the arrow's current position rather than from the hit
        // location, so an arrow outside every cell does nothing.
        Optional<StomachCell> cell = StomachCellManager.resolveCellAt(stomach, arrow.m_20182_());
        if (cell.isEmpty()) {
            return;
        }
        StomachCoreEntity core = StomachCellManager.coreOf(stomach, cell.get()).orElse(null);
        if (core != null && core.m_6084_()) {
            // The impact event is never cancelled here, so the core takes damage alongside
            // whatever the hit itself does.
            core.m_6469_(damageSource(stomach, arrow), arrowDamage(arrow));
        }
    }

    /**
     * Vanilla-style arrow damage: speed times base damage, rounded up, with a
     * random bonus for critical arrows.
     */
    private static float arrowDamage(AbstractArrow arrow) {
        float speed = (float) arrow.m_20184_().m_82553_();
        // Example: speed 3.0 with base damage 2.0 gives 6.0, rounded up to 6. The clamp keeps the
        // product non-negative and within int range.
        int base = Mth.m_14165_(Mth.m_14008_((double) speed * arrow.m_36789_(),
                0.0, Integer.MAX_VALUE));
        if (arrow.m_36792_()) {
            // The bonus is drawn from 0 to base/2+1. For a base of 6 that is 0 to 4. The long sum
            // is capped at Integer.MAX_VALUE before the cast.
            long bonus = arrow.m_9236_().m_213780_().m_188503_(base / 2 + 2);
            base = (int) Math.min(bonus + base, Integer.MAX_VALUE);
        }
        return base;
    }

    private static DamageSource damageSource(ServerLevel stomach, AbstractArrow arrow) {
        // An arrow with no owner stands in as its own attacker.
        Entity shooter = arrow.m_19749_();
        return stomach.m_269111_()
                .m_269418_(arrow, shooter != null ? shooter : arrow);
    }
}
