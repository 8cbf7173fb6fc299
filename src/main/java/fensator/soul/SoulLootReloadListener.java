package fensator.soul;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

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
 * Hands the files of the {@code soul_loot} data directory to the rule book on
 * every reload.
 *
 * <p>When no file is found, the rules are reset and a warning is logged.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class SoulLootReloadListener
        extends SimpleJsonResourceReloadListener {

    /** The directory of the book under {@code data/<namespace>/}. */
    public static final String DIRECTORY = "soul_loot";

    /**
     * One parser is shared by every listener created on reload.
     */
    private static final Gson GSON = new Gson();

    public SoulLootReloadListener() {
        // Files under data/<namespace>/soul_loot/ are read as JSON and keyed by their resource id.
        super(GSON, DIRECTORY);
    }

    /** Registers a new listener with every data reload. */
    @SubscribeEvent
    public static void onAddReloadListener(AddReloadListenerEvent event) {
        // A fresh listener is added on every reload event, so nothing carries over between
        // reloads.
        event.addListener(new SoulLootReloadListener());
    }

    protected void apply(
            Map<ResourceLocation, JsonElement> files,
            ResourceManager resourceManager,
            ProfilerFiller profiler) {
        // An empty set resets the rules rather than keeping the previous ones, so removing every
        // file clears all soul loot on the next reload.
        if (files.isEmpty()) {
            FensaTor.LOGGER.warn(
                    "[SoulLoot] no {} file was found, no container holds a soul",
                    DIRECTORY);
            SoulLootRules.reset();
            return;
        }

        // All files are handed over in one call, not one by one.
        SoulLootRules.applyFiles(files);
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller filler) {
        // Hands the reload to apply, where the work is done.
        apply(files, manager, filler);
    }
}
