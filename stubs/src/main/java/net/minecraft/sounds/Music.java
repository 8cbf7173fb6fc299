// Stand-in for Minecraft 1.20.1's net.minecraft.sounds.Music: only what the mod calls.
package net.minecraft.sounds;

public class Music {
    private final SoundEvent event;

    public Music(SoundEvent event) {
        this.event = event;
    }

    public SoundEvent event() {
        return event;
    }
}
