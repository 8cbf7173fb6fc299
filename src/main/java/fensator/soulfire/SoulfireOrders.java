/*
 * Sends a player's orders to dragons of type SoulfireDragonEntity. Most order methods find their
 * dragons through commanded, which reads the UUID selection stored in the player's
 * QueenDataCapability, looks each UUID up in the player's server level and keeps only dragons that
 * pass m_21830_ for that player. rally instead uses ownedLoaded, which scans every loaded entity.
 * Each order method returns how many dragons it reached, so zero means no dragon got the order.
 * Helpers also map multipart pieces to their parent dragon and test for open space above a
 * position.
 */
package fensator.soulfire;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.entity.PartEntity;

import fensator.brood.SpiderOrderMode;
import fensator.player.QueenDataCapability;

public final class SoulfireOrders {

    /**
     * Number of positions above a point that skyOpen checks with m_46859_, from dy 1 through 25
     * inclusive; the point itself is never checked.
     */
    public static final int SKY_HEIGHT = 25;

    private SoulfireOrders() {}

    /**
     * Returns an empty list when the selection is empty or the level is not a ServerLevel. UUIDs
     * that no longer resolve, that resolve to another entity type, or whose dragon fails m_21830_
     * are dropped without notice, so the result can be shorter than the selection.
     */
    public static List<SoulfireDragonEntity> commanded(ServerPlayer queen) {
        List<SoulfireDragonEntity> out = new ArrayList<>();
        Collection<UUID> sel = selectionOf(queen);
        // This check has to come before the cast below; on any other level type no dragon is
        // commanded.
        if (sel.isEmpty() || !(queen.m_9236_() instanceof ServerLevel)) {
            return out;
        }

        ServerLevel level = (ServerLevel) queen.m_9236_();
        for (UUID id : sel) {
            Entity e = level.m_8791_(id);
            if (e instanceof SoulfireDragonEntity
                    && ((SoulfireDragonEntity) e).m_21830_(queen)) {
                out.add((SoulfireDragonEntity) e);
            }
        }
        return out;
    }

    /**
     * A PartEntity is swapped for its parent first, so a hit on one piece of a multipart dragon
     * counts as the dragon itself; null fails instanceof and gives false.
     */
    public static boolean isSoulfireDragonOf(ServerPlayer queen, @Nullable Entity entity) {
        Entity actual = entity instanceof PartEntity<?> part ? part.getParent() : entity;
        return actual instanceof SoulfireDragonEntity
                && ((SoulfireDragonEntity) actual).m_21830_(queen);
    }

    /**
     * Holds one m_19879_ value per commanded dragon, in the same order, so stale selection entries
     * never appear.
     */
    public static List<Integer> selectedEntityIds(ServerPlayer queen) {
        List<Integer> ids = new ArrayList<>();
        for (SoulfireDragonEntity dragon : commanded(queen)) {
            ids.add(dragon.m_19879_());
        }
        return ids;
    }

    /**
     * Parts are mapped to their parents here too. The seen set, keyed by m_20148_, adds a dragon
     * only once: a parent with two parts in the box gives three candidates but one entry.
     */
    public static List<SoulfireDragonEntity> unitsIn(ServerPlayer queen, AABB box) {
        List<SoulfireDragonEntity> out = new ArrayList<>();
        Set<UUID> seen = new HashSet<>();

        for (Entity candidate : queen.m_9236_().m_45933_(queen, box)) {
            Entity actual = candidate instanceof PartEntity<?> part ? part.getParent() : candidate;
            if (actual instanceof SoulfireDragonEntity
                    && ((SoulfireDragonEntity) actual).m_21830_(queen)
                    && seen.add(((SoulfireDragonEntity) actual).m_20148_())) {
                out.add((SoulfireDragonEntity) actual);
            }
        }
        return out;
    }

    /**
     * Ignores the selection and walks everything m_8583_ returns, so the cost grows with the
     * number of loaded entities.
     */
    public static List<SoulfireDragonEntity> ownedLoaded(ServerPlayer queen) {
        List<SoulfireDragonEntity> out = new ArrayList<>();
        if (!(queen.m_9236_() instanceof ServerLevel)) {
            return out;
        }

        ServerLevel level = (ServerLevel) queen.m_9236_();
        for (Entity e : level.m_8583_()) {
            if (e instanceof SoulfireDragonEntity
                    && ((SoulfireDragonEntity) e).m_21830_(queen)) {
                out.add((SoulfireDragonEntity) e);
            }
        }
        return out;
    }

    /**
     * Same filtered list as commanded.
     */
    public static List<SoulfireDragonEntity> selected(ServerPlayer queen) {
        return commanded(queen);
    }

    public static boolean hasUnits(ServerPlayer queen) {
        return !commanded(queen).isEmpty();
    }

    private static Collection<UUID> selectionOf(ServerPlayer queen) {
        return QueenDataCapability.get(queen)
                .<Collection<UUID>>map(d -> d.broodSelection().ids())
                .orElse(List.of());
    }

    /**
     * Clearing the temporary command first keeps it from overriding the new move target; commandId
     * is passed unchanged to every dragon.
     */
    public static int moveTo(ServerPlayer queen, BlockPos target, int commandId) {
        int sent = 0;
        for (SoulfireDragonEntity dragon : commanded(queen)) {
            dragon.clearTemporaryCommand();
            dragon.setMoveTo(target, commandId);
            dragon.leaveFreeAttack();
            sent++;
        }
        return sent;
    }

    /**
     * A dragon is skipped, and not counted, when it is the target itself or when setForcedTarget
     * returns false; only dragons that accept the target leave free attack.
     */
    public static int attack(ServerPlayer queen, LivingEntity target) {
        int sent = 0;
        for (SoulfireDragonEntity dragon : commanded(queen)) {
            if (dragon == target || !dragon.setForcedTarget(target)) {
                continue;
            }

            dragon.leaveFreeAttack();
            sent++;
        }
        return sent;
    }

    /**
     * Each dragon holds at its own m_20183_ position, not at a shared point.
     */
    public static int holdHere(ServerPlayer queen) {
        int sent = 0;
        for (SoulfireDragonEntity dragon : commanded(queen)) {
            dragon.holdAt(dragon.m_20183_());
            sent++;
        }
        return sent;
    }

    public static int followHere(ServerPlayer queen) {
        int sent = 0;
        for (SoulfireDragonEntity dragon : commanded(queen)) {
            dragon.followOrder();
            sent++;
        }
        return sent;
    }

    public static int freeAttack(ServerPlayer queen) {
        int sent = 0;
        for (SoulfireDragonEntity dragon : commanded(queen)) {
            dragon.huntOrder();
            sent++;
        }
        return sent;
    }

    /**
     * Returns null when no dragon is commanded. When modes are mixed, every dragon is set to
     * follow and FOLLOW is returned, so one call lines them up. Example: three dragons in one mode
     * give that mode's next(); one odd dragon gives FOLLOW.
     */
    @Nullable
    public static SpiderOrderMode cycleOrder(ServerPlayer queen) {
        List<SoulfireDragonEntity> dragons = commanded(queen);
        if (dragons.isEmpty()) {
            return null;
        }
        if (!isUniform(dragons)) {
            for (SoulfireDragonEntity dragon : dragons) {
                dragon.followOrder();
            }
            return SpiderOrderMode.FOLLOW;
        }
        // Read before the loop because cycleOrder changes the mode; isUniform has shown that every
        // dragon shares the first one's mode.
        SpiderOrderMode next = dragons.get(0).getOrderMode().next();
        for (SoulfireDragonEntity dragon : dragons) {
            dragon.clearTemporaryCommand();
            dragon.cycleOrder();
        }
        return next;
    }

    /**
     * Reaches every owned dragon that ownedLoaded finds, whether it is selected or not.
     */
    public static int rally(ServerPlayer queen) {
        int sent = 0;
        for (SoulfireDragonEntity dragon : ownedLoaded(queen)) {
            dragon.rally();
            sent++;
        }
        return sent;
    }

    /**
     * Reports true once the breath is issued, so breathAll counts every commanded dragon.
     */
    public static boolean breathAt(SoulfireDragonEntity dragon, BlockPos target) {
        dragon.leaveFreeAttack();
        dragon.breatheAt(target);
        return true;
    }

    public static int breathAll(ServerPlayer queen, BlockPos target) {
        int sent = 0;
        for (SoulfireDragonEntity dragon : commanded(queen)) {
            if (breathAt(dragon, target)) {
                sent++;
            }
        }
        return sent;
    }

    /**
     * Stops at the first position that fails m_46859_. Example: a block 10 above the point returns
     * false after checking dy 1 to 10.
     */
    public static boolean skyOpen(Level level, BlockPos point) {
        for (int dy = 1; dy <= SKY_HEIGHT; dy++) {
            if (!level.m_46859_(point.m_6630_(dy))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null or a non-dragon entity reports FOLLOW.
     */
    public static SpiderOrderMode orderModeOf(@Nullable Entity entity) {
        return entity instanceof SoulfireDragonEntity
                ? ((SoulfireDragonEntity) entity).getOrderMode()
                : SpiderOrderMode.FOLLOW;
    }

    @Nullable
    public static BlockPos anchorOf(@Nullable Entity entity) {
        return entity instanceof SoulfireDragonEntity
                ? ((SoulfireDragonEntity) entity).getAnchor()
                : null;
    }

    /**
     * Callers must pass a non-empty list, since get(0) runs first; modes are compared by identity.
     */
    private static boolean isUniform(List<SoulfireDragonEntity> dragons) {
        SpiderOrderMode first = dragons.get(0).getOrderMode();
        for (SoulfireDragonEntity dragon : dragons) {
            if (dragon.getOrderMode() != first) {
                return false;
            }
        }
        return true;
    }
}
