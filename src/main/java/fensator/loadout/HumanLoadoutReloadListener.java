package fensator.loadout;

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
 * Loads the human equipment table from {@code data/<namespace>/human_loadouts/*.json} whenever the
 * server data is reloaded.
 *
 * <p>The {@code default} file is preferred. Any other file name is accepted too and simply used
 * when {@code default} is absent. If a file is broken or has no usable tiers the previously loaded
 * table stays active.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class HumanLoadoutReloadListener extends SimpleJsonResourceReloadListener {
    public static final String DIRECTORY = "human_loadouts";
    public static final ResourceLocation DEFAULT_ID =
            ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "default");
    private static final Gson GSON = new Gson();

    public HumanLoadoutReloadListener() {
        // Every json file under human_loadouts in any namespace reaches apply, keyed by namespace
        // and by file name without its extension.
        super(GSON, DIRECTORY);
    }

    @SubscribeEvent
    public static void onAddReloadListener(AddReloadListenerEvent event) {
        event.addListener(new HumanLoadoutReloadListener());
    }

    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resources, ProfilerFiller profiler) {
        // With no files the manager is not touched, so a table from an earlier reload stays
        // active.
        if (files.isEmpty()) {
            FensaTor.LOGGER.warn(
                    "[Loadout] no {} file was found, the prepared humans keep their built-in equipment", DIRECTORY);
            return;
        }
        // Prefer default, accept any other variant file as the fallback when default is absent.
        ResourceLocation chosen = files.containsKey(DEFAULT_ID)
                ? DEFAULT_ID
                : files.keySet().iterator().next();
        JsonElement element = files.get(chosen);
        if (element == null || !element.isJsonObject()) {
            FensaTor.LOGGER.warn(
                    "[Loadout] {} is not a json object, keeping the previous table", chosen);
            return;
        }
        // Gson's getAs calls throw on mistyped fields. Catching RuntimeException turns any such
        // error in parse into a warning, and the previous table stays active.
        try {
            JsonObject root = element.getAsJsonObject();
            HumanLoadoutTable parsed = HumanLoadoutTable.parse(root, chosen.toString());
            // An unusable table is dropped, not installed, so a partial file cannot replace the
            // last good table.
            if (parsed.isUsable()) {
                HumanLoadoutManager.setTable(parsed);
            } else {
                FensaTor.LOGGER.warn(
                        "[Loadout] {} has no usable tiers or armour, keeping the previous table", chosen);
            }
        } catch (RuntimeException e) {
            FensaTor.LOGGER.warn("[Loadout] {} could not be read ({}), keeping the previous table",
                    chosen, e.getMessage());
        }
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller filler) {
        // Hands the reload to apply, where the work is done.
        apply(files, manager, filler);
    }
}
