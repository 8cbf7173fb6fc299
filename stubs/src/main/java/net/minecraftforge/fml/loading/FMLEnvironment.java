// Stand-in for Forge 1.20.1's net.minecraftforge.fml.loading.FMLEnvironment: the side this process runs as.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
