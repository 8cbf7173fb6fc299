/*
 * Keeps Modular Golems golems and the queen's colony from targeting or damaging each other when
 * they share an owner. A pair counts as friendly when one side is a golem and the other is
 * queen-side or contracted and resolves to the golem's owner UUID. The friendly check runs in
 * three server-side handlers. One clears a new target, one cancels an attack, and the third drops
 * a friendly target or last attacker on every tick, catching cases the first two did not.
 */
package fensator.compat.modulargolems;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.compat.iceandfire.NecromancyContract;
import fensator.faction.QueenColonyRelations;
import fensator.faction.QueenOwnerProtection;

/** Server-side owner cleansing between Modular Golems and the queen's colony. */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class ModularGolemsCompat {
    /**
     * The superclass walk runs once per entity class and its result is cached. Matching the class
     * by name means no golem class has to be loaded here.
     */
    private static final ClassValue<Boolean> GOLEM_CLASSES = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            for (Class<?> current = type; current != null; current = current.getSuperclass()) {
                if (current.getName().equals(
                        "dev.xkmc.modulargolems.content.entity.common.AbstractGolemEntity")) {
                    return true;
                }
            }
            return false;
        }
    };

    private ModularGolemsCompat() {
    }

    public static boolean isGolem(@Nullable Entity entity) {
        return entity instanceof OwnableEntity && GOLEM_CLASSES.get(entity.getClass());
    }

    @Nullable
    public static UUID ownerOf(@Nullable Entity entity) {
        return isGolem(entity) ? ((OwnableEntity) entity).m_21805_() : null;
    }

    /**
     * Symmetric: either argument may be the golem, and the pair is friendly if either direction
     * matches.
     */
    public static boolean isFriendlyPair(@Nullable Entity first, @Nullable Entity second) {
        return isGolem(first) && belongsToColony(first, second)
                || isGolem(second) && belongsToColony(second, first);
    }

    private static boolean belongsToColony(Entity golem, @Nullable Entity other) {
        if (!QueenColonyRelations.isQueenSide(other) && !NecromancyContract.isContracted(other)) {
            return false;
        }
        UUID owner = ownerOf(golem);
        // A player is its own colony. Other members resolve through QueenOwnerProtection, so a
        // golem owned by a queen's UUID matches brood whose owner UUID is that same queen.
        UUID colony = other instanceof Player player
                ? player.m_20148_() : QueenOwnerProtection.ownerOf(other);
        // A golem with no owner is never part of a friendly pair.
        return owner != null && owner.equals(colony);
    }

    /**
     * Runs at the lowest priority, after other handlers have chosen the new target, so a friendly
     * target is vetoed last.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onTarget(LivingChangeTargetEvent event) {
        if (!event.getEntity().m_9236_().m_5776_()
                && isFriendlyPair(event.getEntity(), event.getNewTarget())) {
            event.setNewTarget(null);
        }
    }

    /**
     * Runs at the highest priority, so a friendly hit is cancelled before other handlers act on
     * it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttack(LivingAttackEvent event) {
        if (!event.getEntity().m_9236_().m_5776_()
                && isFriendlyPair(event.getSource().m_7639_(), event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onTick(LivingEvent.LivingTickEvent event) {
        // Applies to every mob, golem or colony member, and only on the server side. This catches
        // targets and attackers that were set without going through the two events above.
        if (event.getEntity() instanceof Mob mob && !mob.m_9236_().m_5776_()) {
            LivingEntity target = mob.m_5448_();
            if (isFriendlyPair(mob, target)) {
                mob.m_6710_(null);
                mob.m_21573_().m_26573_();
            }
            if (isFriendlyPair(mob, mob.m_21188_())) {
                mob.m_6703_(null);
            }
        }
    }
}
