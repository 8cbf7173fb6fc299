// Stand-in for Minecraft 1.20.1's net.minecraft.resources.RegistryDataLoader: fills the data-driven registries from
// data/<ns>/<registry path>/**.json. The stand-in reads the one such registry the mod's data holds: damage types.
package net.minecraft.resources;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.damagesource.DamageType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RegistryDataLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(RegistryDataLoader.class);

    private RegistryDataLoader() {
    }

    public static void loadAll(ResourceManager manager) {
        // Exhaustion defaults to 0 and scaling is not read; the game's codec requires both.
        load(manager, Registries.f_268580_, json -> new DamageType(json.get("message_id").getAsString(),
                json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.0F));
    }

    public static <T> void load(ResourceManager manager, ResourceKey<? extends Registry<T>> key, Function<JsonObject, T> decoder) {
        MappedRegistry<T> registry = BuiltInRegistries.registry(key);
        ResourceLocation name = key.m_135782_();
        String folder = name.m_135827_().equals("minecraft") ? name.m_135815_() : name.m_135827_() + "/" + name.m_135815_();
        manager.listResources(folder, id -> id.m_135815_().endsWith(".json")).forEach((file, resource) -> {
            String path = file.m_135815_();
            ResourceLocation id = new ResourceLocation(file.m_135827_(), path.substring(folder.length() + 1, path.length() - 5));
            try (Reader reader = new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8)) {
                registry.register(id, decoder.apply(JsonParser.parseReader(reader).getAsJsonObject()));
            } catch (Exception e) {
                // A bad entry is logged and skipped; the game gathers such errors and fails the
                // whole load.
                LOGGER.error("Couldn't load registry entry {} from {}", id, file, e);
            }
        });
    }
}
