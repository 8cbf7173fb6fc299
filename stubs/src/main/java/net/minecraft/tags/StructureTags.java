// Stand-in for Minecraft 1.20.1's net.minecraft.tags.StructureTags: only what the mod calls (the tags it names: ids as the mod's
// uses show them, else the field name), filled from data/minecraft/tags/ when such files exist.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class StructureTags {
    public static final TagKey<Structure> f_215889_ = tag("village");

    private StructureTags() {
    }

    private static TagKey<Structure> tag(String name) {
        return TagKey.m_203882_(Registries.f_256944_, new ResourceLocation("minecraft", name));
    }
}
