// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.loot.BuiltInLootTables: only what the mod calls.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;

public class BuiltInLootTables {
    public static final ResourceLocation f_78742_ = new ResourceLocation("chests/simple_dungeon");
    public static final ResourceLocation f_78688_ = new ResourceLocation("chests/igloo_chest");
}
