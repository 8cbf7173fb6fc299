// Stand-in for Minecraft 1.20.1's net.minecraft.client.resources.model.ModelManager: only what the mod calls.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.block.BlockModelShaper;

public class ModelManager {
    private final BlockModelShaper blockModelShaper = new BlockModelShaper();

    public BlockModelShaper m_119430_() {
        return blockModelShaper;
    }
}
