// Stand-in for Forge 1.20.1's net.minecraftforge.fml.loading.LoadingModList: answers from the launcher's mod list.
package net.minecraftforge.fml.loading;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModFileInfo;

public class LoadingModList {
    private static final LoadingModList INSTANCE = new LoadingModList();

    public static LoadingModList get() {
        return INSTANCE;
    }

    public IModFileInfo getModFileById(String modId) {
        return ModList.get().getModFileById(modId);
    }
}
