// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerPlayer: only what the mod calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public final ServerPlayerGameMode f_8941_;
    public ServerGamePacketListenerImpl f_8906_;
    private BlockPos respawnPosition;
    private ResourceKey<Level> respawnDimension = Level.f_46428_;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_220360_(), 0.0F, profile);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    /**
     * Returns nothing and posts no event, where the game's returns whether the mode changed and
     * lets a Forge event cancel it.
     */
    public void m_143403_(GameType type) {
        f_8941_.changeGameModeForPlayer(type);
        m_150110_().f_35937_ = type == GameType.CREATIVE;
        m_150110_().invulnerable = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        m_150110_().mayfly = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        m_150110_().f_35938_ = type == GameType.SURVIVAL || type == GameType.CREATIVE;
        if (!m_150110_().mayfly) {
            m_150110_().f_35935_ = false;
        }
    }

    @Override
    public boolean m_7500_() {
        return f_8941_.m_9290_() == GameType.CREATIVE;
    }

    @Override
    public boolean m_5833_() {
        return f_8941_.m_9290_() == GameType.SPECTATOR;
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        // Printed to standard output, while the game sends it to the player's client.
        System.out.println((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }

    public BlockPos m_8961_() {
        return respawnPosition;
    }

    public ResourceKey<Level> m_8963_() {
        return respawnDimension;
    }

    /**
     * The forced and message flags are ignored, while the game may tell the player the spawn point
     * was set.
     */
    public void m_9158_(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean message) {
        this.respawnDimension = pos == null ? Level.f_46428_ : dimension;
        this.respawnPosition = pos;
    }

    public boolean m_9232_() {
        return disconnected;
    }

    public void disconnect() {
        this.disconnected = true;
    }

    public void m_8999_(ServerLevel destination, double x, double y, double z, float yRot, float xRot) {
        m_8127_();
        ServerLevel from = m_284548_();
        if (destination == from) {
            m_7678_(x, y, z, yRot, xRot);
            return;
        }
        changeDimension(destination, new ITeleporter() {
            @Override
            public Entity placeEntity(Entity entity, ServerLevel current,
                    ServerLevel target, float yaw,
                    Function<Boolean, Entity> reposition) {
                Entity moved = reposition.apply(false);
                moved.m_7678_(x, y, z, yRot, xRot);
                return moved;
            }
        });
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), destination.m_46472_()));
    }
}
