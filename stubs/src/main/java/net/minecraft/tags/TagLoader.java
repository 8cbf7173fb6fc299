// Stand-in for Minecraft 1.20.1's net.minecraft.tags.TagLoader: reads data/<ns>/tags/<registry dir>/**.json of a
// resource manager and fills the tags of every registry (entries, #tag references, optional entries, replace).
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TagLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(TagLoader.class);
    private static final Map<String, String> LEGACY_DIRS = Map.of(
            "block", "blocks", "item", "items", "entity_type", "entity_types", "fluid", "fluids", "game_event", "game_events");

    private TagLoader() {
    }

    // The folder under tags/ that holds the tags of a registry.
    public static String directory(ResourceKey<?> registryKey) {
        ResourceLocation name = registryKey.m_135782_();
        String path = name.m_135827_().equals("minecraft") ? LEGACY_DIRS.getOrDefault(name.m_135815_(), name.m_135815_())
                : name.m_135827_() + "/" + name.m_135815_();
        return "tags/" + path;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void loadAll(ResourceManager manager) {
        // Reads a field of Registries only to force that class to initialise before registryKeys()
        // is copied.
        Object touch = Registries.f_256747_;
        for (ResourceKey<?> key : List.copyOf(ResourceKey.registryKeys())) {
            load(manager, BuiltInRegistries.registry((ResourceKey) key));
        }
    }

    public static <T> void load(ResourceManager manager, MappedRegistry<T> registry) {
        String folder = directory(registry.key());
        Map<ResourceLocation, List<JsonObject>> files = new HashMap<>();
        manager.listResources(folder, id -> id.m_135815_().endsWith(".json")).forEach((file, resource) -> {
            String path = file.m_135815_();
            ResourceLocation id = new ResourceLocation(file.m_135827_(), path.substring(folder.length() + 1, path.length() - 5));
            try (Reader reader = new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8)) {
                files.computeIfAbsent(id, k -> new ArrayList<>()).add(JsonParser.parseReader(reader).getAsJsonObject());
            } catch (Exception e) {
                LOGGER.error("Couldn't read tag list {} from {}", id, file, e);
            }
        });
        registry.clearTags();
        Map<ResourceLocation, Set<ResourceLocation>> resolved = new HashMap<>();
        for (ResourceLocation id : files.keySet()) {
            registry.bindTag(TagKey.m_203882_(registry.key(), id), resolve(id, files, resolved, new LinkedHashSet<>()));
        }
    }

    private static Set<ResourceLocation> resolve(ResourceLocation id, Map<ResourceLocation, List<JsonObject>> files,
            Map<ResourceLocation, Set<ResourceLocation>> resolved, Set<ResourceLocation> visiting) {
        Set<ResourceLocation> done = resolved.get(id);
        if (done != null) {
            return done;
        }
        Set<ResourceLocation> members = new LinkedHashSet<>();
        if (!visiting.add(id)) {
            LOGGER.error("Tag {} refers to itself", id);
            return members;
        }
        for (JsonObject file : files.getOrDefault(id, List.of())) {
            if (file.has("replace") && file.get("replace").getAsBoolean()) {
                members.clear();
            }
            if (!file.has("values")) {
                continue;
            }
            for (JsonElement value : file.getAsJsonArray("values")) {
                // Every listed id is added whether "required" is false or not, and a #reference to
                // an absent tag is skipped, while the game drops a tag whose required entries or
                // references are missing.
                String entry = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                if (entry.startsWith("#")) {
                    ResourceLocation ref = new ResourceLocation(entry.substring(1));
                    if (files.containsKey(ref)) {
                        members.addAll(resolve(ref, files, resolved, visiting));
                    }
                } else {
                    members.add(new ResourceLocation(entry));
                }
            }
        }
        visiting.remove(id);
        resolved.put(id, members);
        return members;
    }
}
