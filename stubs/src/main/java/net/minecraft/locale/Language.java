// Stand-in for Minecraft 1.20.1's net.minecraft.locale.Language: the en_us texts of every assets/<ns>/lang/en_us.json
// on the class path, read once, for translatable components.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.packs.resources.ClasspathResources;

public final class Language {
    private static Language instance;
    private final Map<String, String> texts;

    private Language(Map<String, String> texts) {
        this.texts = texts;
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            Map<String, String> texts = new HashMap<>();
            for (String ns : ClasspathResources.namespaces("assets")) {
                try {
                    Enumeration<URL> urls = Language.class.getClassLoader().getResources("assets/" + ns + "/lang/en_us.json");
                    while (urls.hasMoreElements()) {
                        try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                                // Each value is stored as written; the game's loader also rewrites
                                // %d and %f style placeholders to %s, which this stub does not.
                                texts.put(e.getKey(), e.getValue().getAsString());
                            }
                        }
                    }
                } catch (Exception e) {
                    // A file that cannot be read adds no text.
                }
            }
            instance = new Language(texts);
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return texts.getOrDefault(key, key);
    }

    public boolean has(String key) {
        return texts.containsKey(key);
    }
}
