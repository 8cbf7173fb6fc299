// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.StructureStart: only what the mod calls.
package net.minecraft.world.level.levelgen.structure;

import javax.annotation.Nullable;

public final class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, null);

    private final Structure structure;
    private final BoundingBox boundingBox;

    public StructureStart(@Nullable Structure structure, @Nullable BoundingBox boundingBox) {
        this.structure = structure;
        this.boundingBox = boundingBox;
    }

    public boolean m_73603_() {
        // Minecraft checks for a non-empty piece list, not a structure.
        return structure != null;
    }

    public BoundingBox m_73601_() {
        return boundingBox;
    }
}
