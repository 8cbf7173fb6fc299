// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.resources.ResourceManager: only what the mod calls,
// plus the listing that the JSON reload listeners read from.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Optional<Resource> m_213713_(ResourceLocation id);

    default BufferedReader m_215597_(ResourceLocation id) throws IOException {
        Resource resource = m_213713_(id).orElseThrow(() -> new FileNotFoundException(id.toString()));
        return new BufferedReader(new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8));
    }

    Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter);

    // The packs of the class path: "data" for the server's manager, "assets" for the client's.
    static ResourceManager ofClasspath(String type) {
        return new ResourceManager() {
            @Override
            public Optional<Resource> m_213713_(ResourceLocation id) {
                String path = type + "/" + id.m_135827_() + "/" + id.m_135815_();
                if (ResourceManager.class.getClassLoader().getResource(path) == null) {
                    return Optional.empty();
                }
                return Optional.of(new Resource(() -> ResourceManager.class.getClassLoader().getResourceAsStream(path)));
            }

            @Override
            public Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter) {
                return ClasspathResources.list(type, folder, filter);
            }
        };
    }
}
