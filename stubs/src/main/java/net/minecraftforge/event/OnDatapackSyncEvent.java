// Stand-in for Forge 1.20.1's net.minecraftforge.event.OnDatapackSyncEvent: data is sent to one player or to all.
package net.minecraftforge.event;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.eventbus.api.Event;

public class OnDatapackSyncEvent extends Event {
    private final PlayerList playerList;
    private final ServerPlayer player;

    public OnDatapackSyncEvent(PlayerList playerList, ServerPlayer player) {
        this.playerList = playerList;
        this.player = player;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    // null when every player is synced (after a reload).
    public ServerPlayer getPlayer() {
        return player;
    }

    // The players that receive the data: the one that joined, or everyone.
    public List<ServerPlayer> getPlayers() {
        return player != null ? List.of(player) : playerList.m_11314_();
    }
}
