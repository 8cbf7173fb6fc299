/*
 * Invisible, gravity-free mount that lets one player sit on a territory core. seat() spawns it on
 * the server just in front of the core centre along FACING, forces the player onto it, then calls
 * ProgressionService.prepareSeat. Every server tick it checks that the core is still there and
 * otherwise ejects its rider and removes itself; a riderless seat lasts at most 600 ticks. When
 * the rider leaves, the rider is moved 0.9 blocks out along the facing and the empty seat is
 * discarded.
 */
package fensator.territory;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import fensator.progression.ProgressionService;
import fensator.registry.HungryCraftBlocks;
import fensator.registry.HungryCraftEntities;

/**
 * Invisible seat for mounting the core throne.
 */
public class ThroneSeatEntity extends Entity {
    /**
     * Rider height above the seat, which sits at the core's base y.
     */
    public static final double SEAT_OFFSET = 0.44;
    public static final double SEAT_FORWARD = 0.06;
    /** Facing of the core block, used for the seat and dismount offsets. */
    private Direction facing = Direction.SOUTH;

    /**
     * Ticks a seat may exist before it discards itself while it has no rider.
     */
    private static final int ORPHAN_LIFETIME = 600;
    /** How far in front of the throne the rider is placed on dismount. */
    private static final double DISMOUNT_FORWARD = 0.9;

    public ThroneSeatEntity(EntityType<?> type, Level level) {
        super((EntityType<ThroneSeatEntity>) type, level);
        // No physics, no gravity and invisible, so the seat stays exactly where seat() put it.
        this.f_19794_ = true;
        this.m_20242_(true);
        this.m_6842_(true);
    }

    public static boolean seat(ServerPlayer player, BlockPos corePos) {
        // Refuses players who are already riding something, and spawns seats only in a server
        // level.
        if (player.m_20159_() || !(player.m_9236_() instanceof ServerLevel level)) {
            return false;
        }

        ThroneSeatEntity seat = HungryCraftEntities.THRONE_SEAT.get().m_20615_(level);
        if (seat == null) {
            return false;
        }

        // Reads the facing from the block at corePos, falling back to SOUTH if that state has no
        // FACING.
        Direction facing = level.m_8055_(corePos).m_61138_(TerritoryCoreBlock.FACING)
                ? level.m_8055_(corePos).m_61143_(TerritoryCoreBlock.FACING) : Direction.SOUTH;
        seat.facing = facing;
        // Core at (10, 64, 20) facing SOUTH puts the seat at (10.5, 64, 20.56); the 0.06 shift
        // keeps it inside the core's block, so the tick check still finds the core.
        seat.m_7678_(
                corePos.m_123341_() + 0.5 + facing.m_122429_() * SEAT_FORWARD,
                corePos.m_123342_(),
                corePos.m_123343_() + 0.5 + facing.m_122431_() * SEAT_FORWARD,
                player.m_146908_(),
                0.0F);
        level.m_7967_(seat);

        // Forced mount; if even that fails, the freshly spawned seat is discarded so no riderless
        // seat is left behind.
        if (!player.m_7998_(seat, true)) {
            seat.m_146870_();
            return false;
        }

        ProgressionService.prepareSeat(player, corePos);
        return true;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            return;
        }

        // The seat's own block must be the core; otherwise the riders are ejected and the seat
        // removed.
        if (!this.m_9236_().m_8055_(this.m_20183_()).m_60713_(HungryCraftBlocks.TERRITORY_CORE.get())) {
            this.m_20153_();
            this.m_146870_();
            return;
        }

        // Discarded only after strictly more than 600 ticks and only while no passenger is aboard.
        if (this.f_19797_ > ORPHAN_LIFETIME && this.m_20197_().isEmpty()) {
            this.m_146870_();
        }
    }

    @Override
    protected void m_20351_(Entity passenger) {
        super.m_20351_(passenger);
        if (this.m_9236_().f_46443_) {
            return;
        }
        // Only a living server player that is not removed and is still in this level is moved; a
        // seat at z = 20.56 facing SOUTH puts them at z = 21.46.
        if (passenger instanceof ServerPlayer player
                && player.m_6084_()
                && !player.m_213877_()
                && player.m_9236_() == this.m_9236_()) {
            player.m_6021_(
                    this.m_20185_() + facing.m_122429_() * DISMOUNT_FORWARD,
                    this.m_20186_(),
                    this.m_20189_() + facing.m_122431_() * DISMOUNT_FORWARD);
        }
        // With at most one passenger the seat is normally empty now and removes itself.
        if (this.m_20197_().isEmpty()) {
            this.m_146870_();
        }
    }

    @Override
    public double m_6048_() {
        return SEAT_OFFSET;
    }

    @Override
    public boolean shouldRiderSit() {
        return true;
    }

    @Override
    protected boolean m_7310_(Entity passenger) {
        // Accepts a passenger only while empty, and only a Player.
        return this.m_20197_().isEmpty() && passenger instanceof Player;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_5829_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6097_() {
        return false;
    }

    @Override
    public boolean m_6090_() {
        return true;
    }

    /**
     * No synced data and nothing saved or loaded; facing is held only in memory and starts as
     * SOUTH on a newly constructed seat.
     */
    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }
}
