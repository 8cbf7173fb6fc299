// Stand-in for Forge 1.20.1's net.minecraftforge.fml.ModList: a mod is loaded only when the launcher adds it.
package net.minecraftforge.fml;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.forgespi.language.IModFileInfo;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    // mod id -> the folder holding that mod's files (its resources are read below it).
    private final Map<String, Path> mods = new ConcurrentHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    public void add(String modId, Path root) {
        mods.put(modId, root);
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public IModFileInfo getModFileById(String modId) {
        Path root = mods.get(modId);
        if (root == null) {
            return null;
        }
        return () -> pathName -> root.resolve(String.join("/", pathName));
    }
}
