/*
 * Plugs the beast tuning into resource reloads: the superclass parses every JSON file under the
 * queen_beast directory with a lenient Gson and hands the map to apply. apply passes the map to
 * QueenBeastTuning.load, logs how many files took effect, and then reconciles transformed players
 * when a server exists.
 */
package fensator.beast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.server.ServerLifecycleHooks;

import fensator.FensaTor;

/**
 * Reads every queen_beast json on resource reloads and publishes the
 * overrides. Malformed files are logged and ignored. After loading, currently
 * online beasts are reconciled when a server is running.
 */
public final class QueenBeastTuningReloadListener
    extends SimpleJsonResourceReloadListener {
    /**
     * The lenient mode lets slightly malformed JSON still parse.
     */
    private static final Gson GSON = new GsonBuilder().setLenient().create();
    
    public QueenBeastTuningReloadListener() {
        super(GSON, QueenBeastTuning.DIRECTORY);
    }
    
    protected void apply(
        Map<ResourceLocation, JsonElement> files,
        ResourceManager resources,
        ProfilerFiller profiler
    ) {
        // A count of 0 also covers the case where every file present was rejected, not only the
        // case with no files.
        int applied = QueenBeastTuning.load(files);
        if (applied == 0) {
            FensaTor.LOGGER.info(
                "No beast tuning file found, using the built in defaults");
        } else {
            FensaTor.LOGGER.info(
                "Applied {} beast tuning file(s)", applied);
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            QueenBeastTuning.reconcileTransformedBeasts(server);
        }
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller filler) {
        apply(files, manager, filler);
    }
}
