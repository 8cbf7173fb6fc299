// Stand-in for Minecraft 1.20.1's net.minecraft.server.players.PlayerList: only what the mod calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.NetworkRegistry;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Takes no connection, unlike the game's, which also sends the join packets; here the player
     * is only listed, added to its level and announced.
     */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        playersByUUID.put(player.m_20148_(), player);
        ((ServerLevel) player.m_9236_()).m_8834_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void remove(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.m_146870_();
        players.remove(player);
        playersByUUID.remove(player.m_20148_());
    }

    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything) {
        players.remove(old);
        old.m_146870_();
        // Always respawns in the overworld at the world spawn, ignoring the old dimension and any
        // bed or respawn anchor, which the game honours.
        ServerLevel level = server.m_129783_();
        ServerPlayer fresh = new ServerPlayer(server, level, old.m_36316_());
        // The connection, and with it the client, passes to the new player object before Clone, as in the game.
        fresh.f_8906_ = old.f_8906_;
        if (NetworkRegistry.clientPlayer() == old) {
            NetworkRegistry.connectClient(fresh);
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, !keepEverything));
        fresh.m_7678_(level.m_220360_().m_123341_() + 0.5D, level.m_220360_().m_123342_(),
                level.m_220360_().m_123343_() + 0.5D, 0.0F, 0.0F);
        players.add(fresh);
        playersByUUID.put(fresh.m_20148_(), fresh);
        level.m_8834_(fresh);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, keepEverything));
        return fresh;
    }

    public List<ServerPlayer> m_11314_() {
        return players;
    }

    @Nullable
    public ServerPlayer m_11259_(UUID uuid) {
        return playersByUUID.get(uuid);
    }
}
