/*
 * Decides which units count as a queen's escorts and keeps her follow roster in step with them.
 * supported names the three accepted unit families, and order reads each family's stance through
 * its own accessor. follows combines liveness, family, owner match and FOLLOW stance into one
 * test. track writes the roster from that test, and prepare halts a unit's commands, navigation,
 * targeting and motion.
 */
package fensator.brood;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import fensator.compat.iceandfire.IceAndFireSupport;
import fensator.compat.iceandfire.NecromancyContract;
import fensator.compat.iceandfire.NecromancyOrders;
import fensator.faction.QueenOwnerProtection;
import fensator.player.QueenDataCapability;
import fensator.soulfire.SoulfireDragonEntity;

/** Bridge from the commandable unit families to the Queen's follow roster. */
public final class EscortUnits {
    private EscortUnits() {}

    /**
     * Boundary for all Queen-escort units. Adding a unit family requires naming
     * its entity class here; stance is never used to infer ownership or kind.
     */
    public static boolean supported(Entity entity) {
        return entity instanceof CommandableMinion
                || entity instanceof SoulfireDragonEntity
                || NecromancyContract.isContracted(entity);
    }

    /**
     * Branches run in the same order as supported, and anything that is neither a minion nor a
     * Soulfire dragon falls through to the necromancy stance lookup; inside this class it is only
     * reached after supported has passed.
     */
    public static SpiderOrderMode order(Entity entity) {
        if (entity instanceof CommandableMinion unit) return unit.getOrderMode();
        if (entity instanceof SoulfireDragonEntity dragon) return dragon.getOrderMode();
        return NecromancyOrders.stanceOf(entity);
    }

    /**
     * The null check comes first so the short-circuited chain never dereferences null, and equals
     * is called on the queen's UUID, so a unit with no recorded owner simply fails the test.
     */
    public static boolean follows(@Nullable Entity entity, ServerPlayer queen) {
        return entity != null
            && entity.m_6084_() && !entity.m_213877_()
            && supported(entity)
            && queen.m_20148_().equals(QueenOwnerProtection.ownerOf(entity))
            && order(entity) == SpiderOrderMode.FOLLOW;
    }

    public static void track(Entity entity, ServerPlayer queen) {
        // Unsupported entities leave the roster untouched, so this call never removes a non-escort
        // entry.
        if (!supported(entity)) return;
        QueenDataCapability.get(queen).ifPresent(data -> {
            if (follows(entity, queen)) {
                // A following unit is recorded under its UUID together with its dimension key and
                // chunk position.
                data.followRoster().addOrTouch(entity.m_20148_(), entity.m_9236_().m_46472_(), entity.m_146902_());
            } else {
                // A supported unit that is dead, removed, owned by someone else or not in FOLLOW
                // stance is dropped here.
                data.followRoster().remove(entity.m_20148_());
            }
        });
    }

    /**
     * Stops every movement and targeting channel of the unit, including its
     * motion and fall distance.
     */
    public static void prepare(Entity entity) {
        // Checked on its own rather than in the else-if chain, so the drag ends whichever family
        // branch runs next.
        if (entity instanceof HeiChuixiangEntity spider) spider.cancelDrag();
        if (entity instanceof CommandableMinion unit) {
            unit.clearTemporaryCommand();
            unit.setAttackTarget(null);
        } else if (entity instanceof SoulfireDragonEntity dragon) {
            dragon.interrupt();
        } else if (NecromancyContract.isContracted(entity)) {
            NecromancyOrders.clearOrder(entity);
            IceAndFireSupport.interrupt(entity);
        }
        // Any Mob also has its target, navigation path and last attacker cleared, and its move
        // control's wanted position set to where it stands at speed 0 so nothing keeps steering
        // it.
        if (entity instanceof Mob mob) {
            mob.m_6710_(null);
            mob.m_21573_().m_26573_();
            mob.m_6703_(null);
            mob.m_21566_().m_6849_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 0.0D);
        }
        // Zero velocity and zero fall distance apply to every entity, Mob or not, so a halted unit
        // neither drifts nor keeps accumulated fall distance.
        entity.m_20256_(Vec3.f_82478_);
        entity.f_19789_ = 0.0F;
    }
}
