// Stand-in for Forge 1.20.1's net.minecraftforge.server.ServerLifecycleHooks: the running server.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    // Set by the launcher when its server starts, cleared (null) when it has stopped.
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
