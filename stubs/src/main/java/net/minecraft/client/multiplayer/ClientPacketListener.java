// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.ClientPacketListener: only what the mod calls.
package net.minecraft.client.multiplayer;

/** The client's end of the connection to the integrated server. */
public class ClientPacketListener {
}
