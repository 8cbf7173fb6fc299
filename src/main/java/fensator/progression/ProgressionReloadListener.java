package fensator.progression;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.FensaTor;

/**
 * Reads the progression data folder into the level cost definition.
 *
 * A missing or broken file never blocks the game: without any file the
 * official numbers are used, a broken file keeps the previous definition.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class ProgressionReloadListener extends SimpleJsonResourceReloadListener {

    public static final String DIRECTORY = "progression";

    /** The file read in priority. */
    public static final ResourceLocation MAIN_ID =
            ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "main");

    private static final Gson GSON = new Gson();

    public ProgressionReloadListener() {
        super(GSON, DIRECTORY);
    }

    @SubscribeEvent
    public static void onAddReloadListener(AddReloadListenerEvent event) {
        // A fresh listener is registered each time the event fires, so every datapack reload runs
        // apply again.
        event.addListener(new ProgressionReloadListener());
    }

    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resources, ProfilerFiller profiler) {
        if (files.isEmpty()) {
            FensaTor.LOGGER.warn("[Progression] no {} file was found, using the official numbers", DIRECTORY);
            // An earlier reading must not be kept on after deletion, otherwise
            // removing the file would never take effect before a restart.
            ProgressionDefinitions.reset();
            return;
        }

        // Only one file is ever used. Without main, the file chosen depends on the map's iteration
        // order, and the others are ignored.
        ResourceLocation chosen = files.containsKey(MAIN_ID)
                ? MAIN_ID
                : files.keySet().iterator().next();

        JsonElement content = files.get(chosen);
        if (content == null || !content.isJsonObject()) {
            FensaTor.LOGGER.warn("[Progression] {} is not a json object, keeping the previous definition", chosen);
            return;
        }

        // parse throws on a wrong type, a fraction or an out-of-range value. Any RuntimeException
        // here keeps the previous definition, and the game continues.
        try {
            ProgressionDefinitions.set(ProgressionDefinition.parse(content.getAsJsonObject()));
        } catch (RuntimeException e) {
            FensaTor.LOGGER.warn("[Progression] {} could not be read ({}), keeping the previous definition",
                    chosen, e.getMessage());
        }
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller filler) {
        // Hands the reload to apply, where the work is done.
        apply(files, manager, filler);
    }
}
