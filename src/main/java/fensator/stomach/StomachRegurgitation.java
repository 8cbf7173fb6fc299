package fensator.stomach;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import fensator.FensaTor;
import fensator.beast.QueenBeastBite;
import fensator.beast.QueenBeastState;
import fensator.devour.DevourFeedback;
import fensator.devour.DevourTuning;

/**
 * Regurgitation: throws the contents of the owner's loaded stomach cell out
 * in front of the owner, into the owner's current world. Every
 * {@link Cause} runs through the same flow.
 *
 * <p>Once the cell is empty it is closed
 * ({@link StomachCellManager#closeCell}); otherwise those still inside get a
 * HUD update.
 */
public final class StomachRegurgitation {

    /** What triggered a regurgitation. */
    public enum Cause {
        BEAST_HOLD,
        QUEEN_FALLBACK,
        BEAST_REVERT
    }

    /** Landing spots tried per entity before using the spot in front of the owner. */
    private static final int RELEASE_TRIES = 9;

    private StomachRegurgitation() {
    }

    /**
     * Empties the owner's loaded cell into their world. Returns the number
     * of entities moved out (0: cell not found, not loaded, or empty -- then
     * no feedback plays and the cell stays as it is).
     */
    public static int regurgitateAll(ServerPlayer owner, Cause cause) {
        // Only a live owner in a server level can take the contents. That level becomes the
        // landing world.
        if (owner == null || owner.m_213877_() || !owner.m_6084_()
                || !(owner.m_9236_() instanceof ServerLevel landing)) {
            return 0;
        }
        MinecraftServer server = owner.m_20194_();
        ServerLevel stomach = StomachCellManager.stomachLevel(server);
        if (server == null || stomach == null) {
            return 0;
        }
        StomachCell cell = StomachOwnership.allocatedCellOf(server, owner.m_20148_()).orElse(null);
        // An unloaded cell is left untouched.
        if (cell == null || !StomachCellManager.isLoaded(cell)) {
            return 0;
        }
        List<Entity> occupants = StomachContents.collect(stomach, cell);
        if (occupants.isEmpty()) {
            return 0; // nothing to throw up: no feedback
        }
        Vec3 forward = QueenBeastBite.horizontalForward(owner);
        // This is the horizontal perpendicular of forward: (x, z) becomes (-z, x). For forward (1,
        // 0, 0), side is (0, 0, 1).
        Vec3 side = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
        // Feedback plays before any move, so it still runs if every move later fails.
        playFeedback(owner, landing, forward, cause);
        int expelled = 0;
        // The angle counts only successful releases. The first entity that actually leaves gets
        // salt 0 and flies straight.
        int angle = 0;
        for (Entity occupant : occupants) {
            // Entities removed since collection are skipped without using up a slot.
            if (occupant.m_213877_()) {
                continue;
            }
            Vec3 spot = releaseSpot(landing, owner, forward, side, occupant, angle);
            if (release(occupant, landing, spot, owner.m_146908_(), forward, side, angle)) {
                expelled++;
                angle++;
            }
        }
        if (expelled <= 0) {
            // Nothing was moved: the cell stays as it is.
            return 0;
        }
        // Close the cell once it is empty, otherwise refresh the HUD of those still inside.
        if (StomachContents.isEmpty(stomach, cell)) {
            StomachCellManager.closeCell(stomach, cell);
        } else {
            StomachHudBroadcast.send(stomach, cell);
        }
        // The follow-up plays only after at least one entity has left.
        DevourFeedback.regurgitateFollowUp(owner, forward);
        return expelled;
    }

    /**
     * Where an entity lands: up to {@link #RELEASE_TRIES} spots spiralling out
     * around a point two blocks in front of the owner, at varying heights.
     * The first spot where the entity's hitbox collides with nothing wins.
     */
    private static Vec3 releaseSpot(ServerLevel landing, ServerPlayer owner,
            Vec3 forward, Vec3 side, Entity occupant, int ring) {
        // The base point is two blocks ahead of the owner and 0.15 above the owner's feet.
        Vec3 front = owner.m_20182_().m_82549_(forward.m_82490_(DevourTuning.RELEASE_DISTANCE)).m_82520_(0.0, 0.15, 0.0);
        AABB box = occupant.m_20191_();
        for (int attempt = 0; attempt < RELEASE_TRIES; attempt++) {
            // Try 0 is the base point itself. Later reaches grow from about 0.47 at try 1 to about
            // 0.93 at try 8.
            double reach = attempt == 0 ? 0.0 : 0.4 + 0.6 * attempt / RELEASE_TRIES;
            // Golden angle in radians.
            double spin = attempt * 2.399963229728653;
            // The spread is wider sideways (0.8) than along forward (0.5). Heights cycle 0, 0.5,
            // 1.0 and 1.5 by attempt % 4.
            Vec3 candidate = front.m_82549_(forward.m_82490_(Math.cos(spin) * DevourTuning.RELEASE_FORWARD_ADJUST * reach))
                    .m_82549_(side.m_82490_(Math.sin(spin) * DevourTuning.RELEASE_SIDE_SPREAD * reach))
                    .m_82520_(0.0, DevourTuning.RELEASE_HEIGHT_ADJUST * (attempt % 4) / 3.0, 0.0);
            // The hitbox is shifted by the offset from the entity's position to the candidate, so
            // its size is kept.
            if (landing.m_45772_(box.m_82383_(candidate.m_82546_(occupant.m_20182_())))) {
                return candidate;
            }
        }
        // No free spot found: use the point in front of the owner.
        return front;
    }

    /**
     * Moves an entity to the spot and throws it forward; false if the move
     * failed or the entity did not arrive.
     */
    private static boolean release(Entity occupant, ServerLevel landing, Vec3 spot,
            float yaw, Vec3 forward, Vec3 side, int salt) {
        // A failing move is logged and counted as not released, and the loop goes on with the
        // others.
        try {
            if (occupant instanceof ServerPlayer player) {
                // Players take the owner's heading but keep their own pitch.
                StomachTeleport.movePlayer(player, landing, spot.f_82479_, spot.f_82480_, spot.f_82481_,
                        yaw, player.m_146909_());
            } else {
                StomachTeleport.moveAny(occupant, landing, spot.f_82479_, spot.f_82480_, spot.f_82481_, yaw);
            }
        } catch (RuntimeException e) {
            FensaTor.LOGGER.error(
                    "A {} could not be thrown up", occupant.m_6095_(), e);
            return false;
        }
        // A move can return without the entity arriving in the target world; that counts as not
        // released.
        // A move across worlds can replace the entity with a copy that keeps its UUID.
        Entity moved = occupant.m_213877_() ? landing.m_8791_(occupant.m_20148_()) : occupant;
        if (moved == null || moved.m_9236_() != landing || moved.m_213877_()) {
            return false;
        }
        moved.m_20256_(impulse(forward, side, salt));
        moved.f_19864_ = true;
        moved.f_19789_ = 0.0F;
        return true;
    }

    /**
     * Throw velocity: forward and slightly up, with a sideways jitter for
     * every entity after the first.
     */
    public static Vec3 impulse(Vec3 forward, Vec3 side, int salt) {
        // The first entity flies straight ahead; the rest fan out to the sides.
        double wobble = salt == 0 ? 0.0 : Math.sin(salt * 2.399963229728653) * DevourTuning.SIDE_JITTER;
        // With forward (1, 0, 0) and salt 0, the velocity is (2.4, 0.45, 0).
        return forward.m_82490_(DevourTuning.FORWARD_SPEED).m_82520_(0.0, DevourTuning.UP_SPEED, 0.0).m_82549_(side.m_82490_(wobble));
    }

    /**
     * Arm swing (unless transformed or reverting from the beast form) and the
     * regurgitation effects.
     */
    private static void playFeedback(ServerPlayer owner, ServerLevel landing,
            Vec3 forward, Cause cause) {
        if (!QueenBeastState.isTransformed(owner) && cause != Cause.BEAST_REVERT) {
            owner.m_21011_(InteractionHand.MAIN_HAND, true);
        }
        DevourFeedback.regurgitate(owner, forward);
    }
}
