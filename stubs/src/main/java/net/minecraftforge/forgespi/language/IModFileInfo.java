// Stand-in for Forge 1.20.1's net.minecraftforge.forgespi.language.IModFileInfo: the file a loaded mod came from.
package net.minecraftforge.forgespi.language;

import net.minecraftforge.forgespi.locating.IModFile;

public interface IModFileInfo {
    IModFile getFile();
}
