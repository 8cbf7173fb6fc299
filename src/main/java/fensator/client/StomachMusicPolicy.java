package fensator.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.Musics;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.registry.HungryCraftSounds;
import fensator.stomach.StomachCellManager;

/**
 * Keeps the stomach atmospheric: a looping rumble is the only music inside, and vanilla music
 * tracks are blocked or stopped while the player is there.
 *
 * <p>Besides blocking new music in {@link PlaySoundEvent}, vanilla music that is already playing is
 * checked on the client tick and stopped.</p>
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT)
public final class StomachMusicPolicy {

    /**
     * Target loudness of the rumble. The fade step is derived from it: 0.55 / 20 = 0.0275 volume
     * per tick.
     */
    private static final float VOLUME = 0.55F;
    /**
     * Number of ticks a full fade between 0 and VOLUME takes, since each tick moves VOLUME /
     * FADE_TICKS.
     */
    private static final int FADE_TICKS = 20;
    /** How often, in ticks, playing vanilla music is checked for while inside. */
    private static final int SUPPRESSION_INTERVAL_TICKS = 20;

    /**
     * Null when no rumble is held. Replaced with a fresh instance whenever the old one reports
     * m_7801_().
     */
    private static RumbleLoop loop;
    /**
     * Number of music sounds cancelled in onPlaySound. It is only ever incremented.
     */
    private static int blockedMusic;
    /**
     * Number of checks that found vanilla music playing. It is only ever incremented.
     */
    private static int stoppedMusic;
    /** Whether the previous tick was spent inside, so the enter edge triggers an immediate check. */
    private static boolean wasInside;
    /**
     * Counts only while inside. It is reset to 0 on leaving, so each visit starts its own
     * interval.
     */
    private static int suppressionTicker;

    private StomachMusicPolicy() {
    }

    /** Whether the rumble loop is currently playing and audible. */
    public static boolean rumblePlaying() {
        // False unless a loop exists, m_91106_() is non-null, the loop is active there, and it has
        // risen above zero volume.
        Minecraft minecraft = Minecraft.m_91087_();
        return loop != null
                && minecraft.m_91106_() != null
                && minecraft.m_91106_().m_120403_(loop)
                && loop.audible();
    }

    public static int blockedMusic() {
        return blockedMusic;
    }

    public static int stoppedMusic() {
        return stoppedMusic;
    }

    /** The loop's current volume; zero when there is no loop. */
    public static float loopVolume() {
        return loop == null ? 0.0F : loop.currentVolume();
    }

    public static ResourceLocation rumbleId() {
        return HungryCraftSounds.STOMACH_RUMBLE.getId();
    }

    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        SoundInstance sound = event.getSound();
        // RumbleLoop is itself on the MUSIC source, so it is excluded here, or the rumble would
        // cancel itself.
        if (sound == null || sound.m_8070_() != SoundSource.MUSIC || sound instanceof RumbleLoop) {
            return;
        }
        // Only the music channel is blocked; records and other sources play on.
        if (!insideStomach()) {
            return;
        }
        blockedMusic++;
        // A null sound means nothing is played for this request.
        event.setSound(null);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the ticker advances once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        boolean inside = insideStomach();
        if (!inside) {
            if (wasInside) {
                wasInside = false;
                suppressionTicker = 0;
            }
            // This is called on every tick spent outside. A fading loop keeps being held until it
            // ends.
            stopLoop();
            return;
        }
        // This runs before wasInside is set, so !wasInside is true exactly on the first tick of a
        // visit.
        suppressVanillaMusic(minecraft, !wasInside);
        wasInside = true;
        // A new loop starts at zero volume. Calling fadeIn every tick also reverses a fade-out
        // still in progress when the player comes back in time.
        if (loop == null || loop.m_7801_()) {
            loop = new RumbleLoop();
            minecraft.m_91106_().m_120367_(loop);
        }
        loop.fadeIn();
    }

    private static void suppressVanillaMusic(Minecraft minecraft, boolean firstTickOfTheVisit) {
        // Checked on the first tick of a visit, then once per interval.
        boolean due = firstTickOfTheVisit || (++suppressionTicker % SUPPRESSION_INTERVAL_TICKS) == 0;
        if (!due) {
            return;
        }
        if (isPlayingVanillaMusic(minecraft)) {
            stoppedMusic++;
            minecraft.m_91397_().m_120186_();
        }
    }

    private static boolean isPlayingVanillaMusic(Minecraft minecraft) {
        // Only these six Musics entries are detected. Music from any other Music value passes this
        // check.
        return isPlaying(minecraft, Musics.f_11651_) || isPlaying(minecraft, Musics.f_11646_)
                || isPlaying(minecraft, Musics.f_11650_) || isPlaying(minecraft, Musics.f_11649_)
                || isPlaying(minecraft, Musics.f_11648_) || isPlaying(minecraft, Musics.f_11645_);
    }

    private static boolean isPlaying(Minecraft minecraft, Music music) {
        return minecraft.m_91397_() != null && minecraft.m_91397_().m_120187_(music);
    }

    private static boolean insideStomach() {
        Minecraft minecraft = Minecraft.m_91087_();
        // False whenever the player or the level is null.
        return minecraft.f_91074_ != null && minecraft.f_91073_ != null
                && minecraft.f_91073_.m_46472_().equals(StomachCellManager.DIMENSION);
    }

    private static void stopLoop() {
        if (loop == null) {
            return;
        }
        loop.fadeOut();
        Minecraft minecraft = Minecraft.m_91087_();
        boolean active = minecraft.m_91106_() != null && minecraft.m_91106_().m_120403_(loop);
        // The reference is dropped only once the loop has ended or is no longer active. Until then
        // a re-entry can fade the same instance back in.
        if (loop.m_7801_() || !active) {
            loop = null;
        }
    }

    /** A looping, player-anchored sound that fades rather than cutting. */
    private static final class RumbleLoop extends AbstractTickableSoundInstance {

        private float target;
        private boolean fadingOut;

        private RumbleLoop() {
            // It starts silent (volume 0) and is raised by m_7788_ one step per tick.
            super(HungryCraftSounds.STOMACH_RUMBLE.get(), SoundSource.MUSIC, SoundInstance.m_235150_());
            this.f_119573_ = 0.0F;
            this.f_119574_ = 1.0F;
            this.target = VOLUME;
            this.f_119580_ = Attenuation.NONE;
        }

        private void fadeIn() {
            this.fadingOut = false;
            this.target = VOLUME;
        }

        private void fadeOut() {
            this.fadingOut = true;
            this.target = 0.0F;
        }

        private boolean audible() {
            // A loop that has just started at volume 0 does not count as audible yet.
            return !m_7801_() && this.f_119573_ > 0.0F;
        }

        private float currentVolume() {
            return this.f_119573_;
        }

        @Override
        public boolean m_7775_() {
            return true;
        }

        @Override
        public Attenuation m_7438_() {
            return Attenuation.NONE;
        }

        @Override
        public boolean m_7784_() {
            // Played relative to the listener rather than at a world position.
            return true;
        }

        @Override
        public boolean m_7767_() {
            // The loop starts at volume 0, so it must be allowed to start silent.
            return true;
        }

        @Override
        public void m_7788_() {
            Minecraft minecraft = Minecraft.m_91087_();
            // The loop follows the player while one exists. Otherwise it keeps its last position.
            if (minecraft.f_91074_ != null) {
                this.f_119575_ = minecraft.f_91074_.m_20185_();
                this.f_119576_ = minecraft.f_91074_.m_20186_();
                this.f_119577_ = minecraft.f_91074_.m_20189_();
            }
            float step = VOLUME / FADE_TICKS;
            // The min/max clamps land exactly on the target and never overshoot. For example, 0.5
            // rising toward 0.55 stops at 0.55, not 0.5275.
            if (this.f_119573_ < this.target) {
                this.f_119573_ = Math.min(this.target, this.f_119573_ + step);
            } else if (this.f_119573_ > this.target) {
                this.f_119573_ = Math.max(this.target, this.f_119573_ - step);
            }
            // Only a fade-out ends the loop. A loop merely sitting below target keeps running.
            if (this.fadingOut && this.f_119573_ <= 0.001F) {
                m_119609_();
            }
        }
    }
}
