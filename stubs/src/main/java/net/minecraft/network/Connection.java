// Stand-in for Minecraft 1.20.1's net.minecraft.network.Connection: only what the mod calls (a type in a Forge hook).
package net.minecraft.network;

public class Connection {
}
