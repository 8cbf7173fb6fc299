/*
 * Registers the codecs of two global loot modifiers in one deferred register under the namespace
 * spiderqueen_hungrycraft, with the entry names queen_web_harvest and soul_container. The register
 * must be attached to the mod event bus through register before the registry objects are read, and
 * SoulContainerLootModifier returns its entry from codec().
 */
package fensator.loot;

import com.mojang.serialization.Codec;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class HungryCraftLootModifiers {
    public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS,
                    "spiderqueen_hungrycraft");
    public static final RegistryObject<Codec<QueenWebHarvestModifier>> QUEEN_WEB_HARVEST =
            LOOT_MODIFIERS.register("queen_web_harvest", () -> QueenWebHarvestModifier.CODEC);
    public static final RegistryObject<Codec<SoulContainerLootModifier>> SOUL_CONTAINER =
            LOOT_MODIFIERS.register("soul_container", () -> SoulContainerLootModifier.CODEC);

    private HungryCraftLootModifiers() {
    }

    /**
     * Call this once with the mod event bus; until it runs, the deferred entries are never added,
     * and codec() in the modifier cannot resolve its entry.
     */
    public static void register(IEventBus modEventBus) {
        LOOT_MODIFIERS.register(modEventBus);
    }
}
