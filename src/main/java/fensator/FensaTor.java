/*
 * Entry point that Forge instantiates for the mod id given in @Mod, passing in the loading
 * context. The constructor runs once and does all setup in sequence. Each content and data
 * registry is attached to the mod event bus, and networking and soul rules are set up without the
 * bus. A common config and a client config are then registered, and a load message is logged.
 */
package fensator;

import com.mojang.logging.LogUtils;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

import fensator.config.HungryCraftConfig;
import fensator.config.SoulfireCameraConfig;
import fensator.contract.ContractRegistry;
import fensator.knight.KnightRegistry;
import fensator.loot.HungryCraftLootModifiers;
import fensator.network.HungryCraftNetwork;
import fensator.registry.HungryCraftAttributes;
import fensator.registry.HungryCraftBlockEntities;
import fensator.registry.HungryCraftBlocks;
import fensator.registry.HungryCraftCreativeTabs;
import fensator.registry.HungryCraftEffects;
import fensator.registry.HungryCraftEntities;
import fensator.registry.HungryCraftItems;
import fensator.registry.HungryCraftMenus;
import fensator.registry.HungryCraftParticles;
import fensator.registry.HungryCraftPotions;
import fensator.registry.HungryCraftSounds;
import fensator.soul.SoulRules;

@Mod(FensaTor.MODID)
public class FensaTor {
    public static final String MODID = "spiderqueen_hungrycraft";
    public static final Logger LOGGER = LogUtils.getLogger();

    public FensaTor(FMLJavaModLoadingContext context) {
        IEventBus modEventBus = context.getModEventBus();

        // Each registry receives the same mod bus, and they are called in the listed order.
        HungryCraftBlocks.register(modEventBus);
        HungryCraftBlockEntities.register(modEventBus);
        HungryCraftAttributes.register(modEventBus);
        HungryCraftSounds.register(modEventBus);
        HungryCraftEffects.register(modEventBus);
        HungryCraftPotions.register(modEventBus);
        HungryCraftItems.register(modEventBus);
        HungryCraftCreativeTabs.register(modEventBus);
        HungryCraftEntities.register(modEventBus);
        HungryCraftMenus.register(modEventBus);
        HungryCraftParticles.register(modEventBus);
        ContractRegistry.register(modEventBus);
        KnightRegistry.register(modEventBus);
        HungryCraftLootModifiers.register(modEventBus);
        HungryCraftNetwork.register();
        SoulRules.register();

        // With no file name given, Forge names the common file from the mod id, giving
        // spiderqueen_hungrycraft-common.toml beside spiderqueen_hungrycraft-camera-client.toml
        // below.
        context.registerConfig(ModConfig.Type.COMMON, HungryCraftConfig.SPEC);
        // Client-side camera settings in their own file.
        context.registerConfig(ModConfig.Type.CLIENT, SoulfireCameraConfig.SPEC,
                MODID + "-camera-client.toml");

        LOGGER.info("Spider Queen: Hungry Craft loaded");
    }
}
