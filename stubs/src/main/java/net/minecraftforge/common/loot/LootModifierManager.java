// Stand-in for Forge 1.20.1's net.minecraftforge.common.loot.LootModifierManager: reads the global loot modifiers from data.
package net.minecraftforge.common.loot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public class LootModifierManager extends SimpleJsonResourceReloadListener {
    private static final ResourceLocation GLOBAL_LIST = new ResourceLocation("forge", "global_loot_modifiers");

    private List<IGlobalLootModifier> registeredLootModifiers = List.of();

    public LootModifierManager() {
        super(new Gson(), "loot_modifiers");
    }

    // data/forge/loot_modifiers/global_loot_modifiers.json names the modifiers in order ("entries"); each
    // modifier file gives its codec by "type".
    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        List<IGlobalLootModifier> modifiers = new ArrayList<>();
        JsonElement list = files.get(GLOBAL_LIST);
        if (list != null) {
            ForgeRegistry<Codec<? extends IGlobalLootModifier>> codecs =
                    ForgeRegistry.of(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS);
            // Reads one list file only; Forge merges the lists of every data pack, honouring
            // "replace", and skips an entry whose file or codec cannot be read, where a missing
            // one here throws.
            for (JsonElement entry : list.getAsJsonObject().getAsJsonArray("entries")) {
                JsonObject json = files.get(new ResourceLocation(entry.getAsString())).getAsJsonObject();
                Codec<? extends IGlobalLootModifier> codec = codecs.getValue(new ResourceLocation(json.get("type").getAsString()));
                modifiers.add(codec.decode(json));
            }
        }
        registeredLootModifiers = List.copyOf(modifiers);
    }

    public Collection<IGlobalLootModifier> getAllLootMods() {
        return registeredLootModifiers;
    }
}
