package fensator.client.trail;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.FensaTor;

/**
 * Re-reads {@link SoulfireTrailSettings} out of the {@code soulfire_trail}
 * folder whenever resources reload.
 *
 * <p>It is registered both as a datapack reload listener and as a client
 * resource reload listener. The copy in use is kept on a volatile
 * {@link #settings()} reference.
 */
public final class SoulfireTrailLoader extends SimpleJsonResourceReloadListener {

    public static final String DIRECTORY = "soulfire_trail";

    private static final Gson GSON = new Gson();

    /**
     * Starts at the defaults, so settings() is usable before any reload has run.
     */
    private static volatile SoulfireTrailSettings settings = SoulfireTrailSettings.DEFAULT;

    public SoulfireTrailLoader() {
        super(GSON, DIRECTORY);
    }

    /** The settings currently in force. Never null. */
    public static SoulfireTrailSettings settings() {
        return settings;
    }

    /** Replaces the active settings; null restores the defaults. */
    public static void override(SoulfireTrailSettings replacements) {
        // Takes effect for trails spawned afterwards. Live trails keep the settings they were
        // built with.
        settings = replacements == null ? SoulfireTrailSettings.DEFAULT : replacements;
    }

    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resources,
                         ProfilerFiller profiler) {
        // Only one file drives the arc: the last JSON object found in the folder wins.
        JsonElement chosen = null;
        // Non-object files are skipped. When several JSON objects are present, which one comes
        // last depends on the map's iteration order.
        for (Map.Entry<ResourceLocation, JsonElement> entry : files.entrySet()) {
            if (entry.getValue().isJsonObject()) {
                chosen = entry.getValue();
            }
        }
        // A folder with no JSON object resets to the defaults. A parse failure below instead keeps
        // the previous settings.
        if (chosen == null) {
            settings = SoulfireTrailSettings.DEFAULT;
            FensaTor.LOGGER.info("[Trail] no {} file, using the shipped numbers", DIRECTORY);
            return;
        }
        JsonObject json = chosen.getAsJsonObject();
        try {
            // Assigned only after parse returns, so readers never see a half-built result.
            settings = SoulfireTrailSettings.parse(json);
            FensaTor.LOGGER.info("[Trail] {}", settings);
        } catch (RuntimeException broken) {
            FensaTor.LOGGER.warn("[Trail] could not read the tuning file, keeping the last numbers", broken);
        }
    }

    /**
     * This listener and the client one below both write the one static field, so whichever reload
     * ran last decides the settings.
     */
    @Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class ForgeEvents {

        @SubscribeEvent
        public static void onAddReloadListener(AddReloadListenerEvent event) {
            event.addListener(new SoulfireTrailLoader());
        }
    }

    @Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT,
            bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class ClientEvents {

        @SubscribeEvent
        public static void onRegisterClientReloadListeners(RegisterClientReloadListenersEvent event) {
            event.registerReloadListener(new SoulfireTrailLoader());
        }
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller filler) {
        // Hands the reload to apply, where the work is done.
        apply(files, manager, filler);
    }
}
