/*
 * Each tick, crushes blocks in the queen's path. It records the player's box, skips while a charge
 * is active, and takes the horizontal movement since the previous tick plus a 0.35 forward
 * look-ahead. It then breaks up to 64 blocks along that corridor under the BODY_CRUSH rules.
 */
package fensator.beast;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class QueenBeastBodyCrush {

    private QueenBeastBodyCrush() {
    }

    public static void tick(ServerPlayer player, QueenBeastState state) {
        AABB current = player.m_20191_();
        AABB previous = state.getLastBody();
        // The box is stored before the charge check, so once a charge ends the travel covers only
        // one tick instead of the whole charge.
        state.setLastBody(current);

        if (state.isChargeActive()) {
            return;
        }

        ServerLevel level = (ServerLevel) player.m_9236_();
        // On the first tick there is no previous box, so only the look-ahead reaches forward.
        // Travel compares the boxes' minimum x and z corners.
        Vec3 travel = previous == null
                ? Vec3.f_82478_
                : new Vec3(current.f_82288_ - previous.f_82288_, 0.0D, current.f_82290_ - previous.f_82290_);
        Vec3 lookAhead = QueenBeastJump.horizontalForward(player).m_82490_(0.35D);
        Vec3 reach = travel.m_82520_(lookAhead.f_82479_, 0.0D, lookAhead.f_82481_);
        QueenBeastMovementCorridor.destroy(level, player, current, reach, 0.12D, 0.08D,
                QueenBeastTuning.RuleProfile.BODY_CRUSH, 64);
    }
}
