// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.village.poi.PoiType: only what the mod calls.
package net.minecraft.world.entity.ai.village.poi;

public class PoiType {
}
