// Stand-in for Minecraft 1.20.1's net.minecraft.client.server.IntegratedServer: only what the mod calls.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

/** The server that runs inside the client for a single-player game. */
public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(String levelName) {
        super(levelName);
    }
}
