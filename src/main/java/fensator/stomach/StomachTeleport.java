package fensator.stomach;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;

/**
 * Internal entry and exit teleportation.
 *
 * <p>Players go through {@code teleportTo}; other entities are repositioned in place or cross
 * dimensions through a fixed-coordinate teleporter. Every move holds the internal-move guard,
 * which {@link #isInternalMove()} exposes to other code.
 */
public final class StomachTeleport {
    /**
     * A counter rather than a flag, so a move started during another move keeps the guard held
     * until the outermost one ends.
     */
    private static int internalMoves;

    private StomachTeleport() {
    }

    /** True while an internal stomach move is in flight. */
    public static boolean isInternalMove() {
        return internalMoves > 0;
    }

    /** Repositions a player within {@code destination} using {@code teleportTo}, guard held. */
    public static void movePlayer(ServerPlayer player, ServerLevel destination,
                                  double x, double y, double z, float yaw, float pitch) {
        internalMoves++;
        // finally releases the guard even if the teleport throws. Otherwise isInternalMove would
        // stay true for good.
        try {
            player.m_8999_(destination, x, y, z, yaw, pitch);
        } finally {
            internalMoves--;
        }
    }

    /**
     * Repositions a living entity at an exact point, crossing dimensions with the ITeleporter
     * flow. Pitch is kept; non-player entities have their motion cleared.
     */
    public static void move(LivingEntity entity, ServerLevel destination,
                            double x, double y, double z, float yaw) {
        internalMoves++;
        try {
            moveInternal(entity, destination, x, y, z, yaw);
        } finally {
            internalMoves--;
        }
    }

    private static void moveInternal(LivingEntity entity, ServerLevel destination,
                                     double x, double y, double z, float yaw) {
        // Players always go through teleportTo with their current pitch. Their motion is left
        // untouched.
        if (entity instanceof ServerPlayer player) {
            player.m_8999_(destination, x, y, z, yaw, player.m_146909_());
            return;
        }
        // Compared by reference: a same-level move is an in-place reposition with velocity zeroed.
        if (entity.m_9236_() == destination) {
            entity.m_7678_(x, y, z, yaw, entity.m_146909_());
            entity.m_20256_(Vec3.f_82478_);
            return;
        }
        // Non-player entities cross through Forge's changeDimension flow, with a teleporter
        // that pins the requested coordinates.
        entity.changeDimension(destination, new FixedTeleporter(x, y, z, yaw));
    }

    /**
     * Moves any entity to an exact point: repositioned in place within the same level, or
     * through the fixed teleporter for cross-dimension moves. Internal-move guard held throughout.
     */
    public static void moveAny(net.minecraft.world.entity.Entity entity, ServerLevel destination,
                               double x, double y, double z, float yaw) {
        internalMoves++;
        try {
            if (entity.m_9236_() == destination) {
                entity.m_7678_(x, y, z, yaw, entity.m_146909_());
                entity.m_20256_(Vec3.f_82478_);
                return;
            }
            entity.changeDimension(destination, new FixedTeleporter(x, y, z, yaw));
        } finally {
            internalMoves--;
        }
    }

    /**
     * Picks a safe stand spot near a preferred landing: walks outward ring by ring and returns
     * the first position whose feet and head are free with a block under the feet; returns
     * {@code fallback} when nothing near qualifies.
     */
    public static BlockPos findSafeSpot(ServerLevel level, BlockPos anchor, BlockPos fallback) {
        // Rings of radius 0 to 3 cover a 7x7 column area around the anchor. Smaller rings are
        // tried first, so the nearest column wins.
        for (int radius = 0; radius <= 3; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Only the ring's border is tested. Inner columns were already tried at a
                    // smaller radius. For example, radius 1 tests 8 columns, not 9.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                        continue;
                    }
                    // One block above the anchor is tried first, then the anchor's level, then
                    // down to two below.
                    for (int dy = 1; dy >= -2; dy--) {
                        BlockPos candidate = anchor.m_7918_(dx, dy, dz);
                        if (isSafeStand(level, candidate)) {
                            return candidate;
                        }
                    }
                }
            }
        }
        // The fallback is returned without any safety check.
        return fallback;
    }

    /** Solid floor under the feet, nothing solid in the body or head cells. */
    public static boolean isSafeStand(ServerLevel level, BlockPos pos) {
        BlockPos floor = pos.m_7495_();
        boolean ground = !level.m_8055_(floor).m_60812_(level, floor).m_83281_();
        // Only the feet and head cells are tested, so the spot fits an entity at most two blocks
        // tall.
        return ground
                && level.m_8055_(pos).m_60812_(level, pos).m_83281_()
                && level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_();
    }

    /** Pins an entity to fixed coordinates through the cross-dimension move. */
    private static final class FixedTeleporter implements ITeleporter {
        private final double x;
        private final double y;
        private final double z;
        private final float yaw;

        private FixedTeleporter(double x, double y, double z, float yaw) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
        }

        @Override
        public Entity placeEntity(Entity entity, ServerLevel currentWorld, ServerLevel destWorld,
                                  float rotation, Function<Boolean, Entity> repositionEntity) {
            Entity placed = repositionEntity.apply(false);
            // The position is set on the entity returned by repositionEntity, the one placed in
            // destWorld, and its velocity is zeroed.
            placed.m_7678_(this.x, this.y, this.z, this.yaw, placed.m_146909_());
            placed.m_20256_(Vec3.f_82478_);
            return placed;
        }

        @Override
        public PortalInfo getPortalInfo(Entity entity, ServerLevel destWorld,
                                        Function<ServerLevel, PortalInfo> defaultPortalInfo) {
            // Portal info carries the same fixed point with zero velocity, so the flow lands at
            // the requested coordinates either way.
            return new PortalInfo(
                    new Vec3(this.x, this.y, this.z), Vec3.f_82478_, this.yaw, entity.m_146909_());
        }
    }
}
