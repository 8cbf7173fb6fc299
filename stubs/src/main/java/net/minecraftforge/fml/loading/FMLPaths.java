// Stand-in for Forge 1.20.1's net.minecraftforge.fml.loading.FMLPaths: the game directory.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;

    public Path get() {
        return Path.of(System.getProperty("fml.gameDir", "run")).toAbsolutePath();
    }
}
