// Stand-in for Minecraft 1.20.1's net.minecraft.client.sounds.MusicManager: only what the mod calls.
package net.minecraft.client.sounds;

import net.minecraft.sounds.Music;

/** Remembers the music that is playing; nothing is heard. */
public class MusicManager {
    private Music current;

    public void m_120186_() {
        this.current = null;
    }

    public boolean m_120187_(Music music) {
        return current != null && current == music;
    }
}
