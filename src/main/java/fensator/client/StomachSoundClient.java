/*
 * Client-side handling for a stomach sound packet: accept plays the sound only when a local player
 * exists and its UUID equals the packet's owner. It also requires a positive volume and an id
 * registered as a sound event. It then queues a non-looping, non-positional SimpleSoundInstance
 * built from the packet's id, source, volume and pitch. No state is kept, so each packet is
 * handled on its own.
 */
package fensator.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

import fensator.FensaTor;
import fensator.network.S2CStomachSoundPacket;

/**
 * Plays the sound named by a {@link S2CStomachSoundPacket} for its owner, when the local player is
 * that owner.
 */
@OnlyIn(Dist.CLIENT)
public final class StomachSoundClient {

    private StomachSoundClient() {
    }

    public static void accept(S2CStomachSoundPacket packet) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // Packets with no owner, or addressed to another player, are dropped here, so only the
        // owner hears the sound.
        if (player == null || packet.owner() == null || !packet.owner().equals(player.m_20148_())) {
            return;
        }
        if (packet.volume() <= 0.0F) {
            return;
        }
        // The lookup only checks that the id is registered, and unknown ids return quietly; the
        // instance below is built from the id itself.
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(packet.sound());
        if (sound == null) {
            return;
        }
        // Played relative to the listener, without attenuation.
        minecraft.m_91106_().m_120367_(new SimpleSoundInstance(
                packet.sound(), packet.source(), packet.volume(), packet.pitch(),
                SoundInstance.m_235150_(), false, 0,
                SoundInstance.Attenuation.NONE, 0.0D, 0.0D, 0.0D, true));
        // Guarded so the packet accessors are only called when debug logging is on.
        if (FensaTor.LOGGER.isDebugEnabled()) {
            FensaTor.LOGGER.debug(
                    "[RELAY_FX] played {} ({}) volume={} pitch={} at the owner",
                    packet.sound(), packet.source(), packet.volume(), packet.pitch());
        }
    }
}
