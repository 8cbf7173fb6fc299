// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerPlayerGameMode: only what the mod calls.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType m_9290_() {
        return gameModeForPlayer;
    }

    /**
     * Returns nothing and keeps no previous mode, unlike the game's.
     */
    public void changeGameModeForPlayer(GameType type) {
        this.gameModeForPlayer = type;
    }
}
