/*
 * Loads every skill JSON file on each data reload and publishes the usable nodes to SkillNodes. A
 * Forge event handler registers a fresh listener, and the base class collects the files of the
 * directory keyed by id. m_5787_ hands those files to apply, which sends each through read, drops
 * failures with a warning, reports prerequisites that no loaded node declares, and then either
 * replaces the SkillNodes contents or clears them.
 */
package fensator.progression;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.FensaTor;

/**
 * Reads {@code data/<ns>/progression_skills/*.json}.
 *
 * <p><b>A bad node is skipped, not repaired.</b> The file is warned about, and the ability
 * stays locked.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class SkillReloadListener extends SimpleJsonResourceReloadListener {
    /**
     * The folder under data/<ns>/ that the base class scans; the warnings name it as well.
     */
    public static final String DIRECTORY = "progression_skills";

    private static final Gson GSON = new Gson();

    public SkillReloadListener() {
        super(GSON, DIRECTORY);
    }

    /**
     * Each reload event gets a new listener instance, and the listener keeps no state of its own
     * between loads.
     */
    @SubscribeEvent
    public static void onAddReloadListener(AddReloadListenerEvent event) {
        event.addListener(new SkillReloadListener());
    }

    /**
     * Each file is read on its own, so a bad file costs only its own node; for example, three
     * files where one has lane 12 leave two nodes. Missing parents are reported before the new
     * list replaces the old one.
     */
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resources, ProfilerFiller profiler) {
        List<SkillNodeDefinition> loaded = new ArrayList<>();
        for (Map.Entry<ResourceLocation, JsonElement> entry : files.entrySet()) {
            SkillNodeDefinition definition = read(entry.getKey(), entry.getValue());
            if (definition != null) {
                loaded.add(definition);
            }
        }

        if (loaded.isEmpty()) {
            FensaTor.LOGGER.warn("[Skills] no usable {} node was found, every added ability stays locked", DIRECTORY);

            // No usable node: the tree is cleared rather than kept from the previous load.
            SkillNodes.reset();
            return;
        }

        warnAboutMissingParents(loaded);
        SkillNodes.set(loaded);
    }

    @Nullable
    private static SkillNodeDefinition read(ResourceLocation id, JsonElement element) {
        // Top-level arrays, primitives and nulls are logged and dropped before any parsing.
        if (element == null || !element.isJsonObject()) {
            FensaTor.LOGGER.warn("[Skills] {} is not a json object, skipped", id);
            return null;
        }

        try {
            JsonObject root = element.getAsJsonObject();
            SkillNodeDefinition definition = SkillNodeDefinition.parse(id, root);

            // A node whose icon is not a registered item is skipped.
            if (!BuiltInRegistries.f_257033_
                    .m_7804_(definition.icon())) {
                FensaTor.LOGGER.warn("[Skills] {} names an icon that does not exist ({}), skipped",
                        id, definition.icon());
                return null;
            }

            return definition;
        } catch (RuntimeException e) {
            FensaTor.LOGGER.warn("[Skills] {} could not be read ({}), skipped", id, e.getMessage());
            return null;
        }
    }

    /** A parent that no loaded node declares is warned about, and the node is kept. */
    private static void warnAboutMissingParents(List<SkillNodeDefinition> nodes) {
        // The set holds every loaded id before any parent is checked, so the order of declaration
        // across files does not matter. A parent whose own file was skipped as bad is absent here
        // and gets a warning, while disabled nodes still count as declared.
        Set<ResourceLocation> known = new HashSet<>();
        for (SkillNodeDefinition node : nodes) {
            known.add(node.id());
        }

        for (SkillNodeDefinition node : nodes) {
            for (ResourceLocation parent : node.parents()) {
                if (!known.contains(parent)) {
                    FensaTor.LOGGER.warn("[Skills] {} needs {}, which no {} file declares",
                            node.id(), parent, DIRECTORY);
                }
            }
        }
    }

    /**
     * The base class's hook, which only forwards to apply.
     */
    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller filler) {
        apply(files, manager, filler);
    }
}
