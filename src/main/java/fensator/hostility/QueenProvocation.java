package fensator.hostility;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;

import fensator.faction.QueenAllyUnits;
import fensator.player.QueenDataCapability;
import fensator.web.WebVolleyTracker;
import fensator.world.QueenRetaliationTracker;

/**
 * Harm dealt by the queen to a non-allied mob turns that mob and its nearby same-type pack
 * against her.
 */
public final class QueenProvocation {
    /** Nearby same-type kin drawn into the fight on provocation. */
    public static final double PACK_AGGRO_RADIUS = 16.0D;

    /** How the queen struck — informational only, every cause provokes identically. */
    public enum Cause {
        MELEE_OR_DAMAGE,
        PROJECTILE,
        WEB_SHOT
    }

    private QueenProvocation() {
    }

    /** @see #provoke(ServerPlayer, LivingEntity, Cause, int) */
    public static void provoke(ServerPlayer queen, LivingEntity victim, Cause cause) {
        // -1 means the hit belongs to no volley.
        provoke(queen, victim, cause, -1);
    }

    /**
     * Turns {@code victim} hostile to the queen and alerts its same-type pack within
     * {@link #PACK_AGGRO_RADIUS}. Hits belonging to a volley are gated by
     * {@link WebVolleyTracker#markProvocation}.
     */
    public static void provoke(ServerPlayer queen, LivingEntity victim, Cause cause, int volleyId) {
        if (victim.m_9236_().m_5776_() || !QueenDataCapability.isQueen(queen)) {
            return;
        }
        // An allied unit never turns on its queen from any of the queen's attacks.
        if (QueenAllyUnits.isAllyOf(queen, victim)) {
            return;
        }
        // A false result stops here. It comes after the ally check, so allies never reach it, and
        // before the Mob check, so non-Mob victims still pass through it.
        if (!WebVolleyTracker.markProvocation(volleyId, victim)) {
            return;
        }
        if (!(victim instanceof Mob mob) || mob.m_213877_()) {
            return;
        }
        alert(mob, queen);
        // The box grows 16 on every side of the victim's box, and kin must share its m_6095_
        // value.
        AABB box = mob.m_20191_().m_82400_(PACK_AGGRO_RADIUS);
        for (Mob kin : mob.m_9236_().m_6443_(Mob.class, box,
                candidate -> candidate != mob && candidate.m_6095_() == mob.m_6095_())) {
            alert(kin, queen);
        }
    }

    private static void alert(Mob mob, ServerPlayer queen) {
        // Checked again for each kin, since the query does not filter on these.
        if (mob.m_213877_() || !mob.m_6084_()) {
            return;
        }
        // Retaliation starts before the queen becomes the target.
        QueenRetaliationTracker.startRetaliation(mob, queen);
        // Record the queen as the last attacker and make her the current target.
        mob.m_6703_(queen);
        mob.m_6710_(queen);
    }
}
