/*
 * Registers one creative tab under the mod's namespace. Its icon and contents are given as
 * lambdas, so the RegistryObject fields of items, potions and other registries are read only when
 * the tab is built, not when this class loads. The display lambda appends entries in a fixed call
 * order, which is the order they appear. It mixes single items with three forEach loops over
 * collections from HungryCraftPotions and HungryCraftItems. The tab exists only once
 * register(modEventBus) has attached the register to the mod bus.
 */
package fensator.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import fensator.FensaTor;
import fensator.contract.ContractRegistry;
import fensator.knight.KnightRegistry;

public final class HungryCraftCreativeTabs {
    /**
     * This uses the same namespace string as the other registers, so the tab's id becomes
     * spiderqueen_hungrycraft:main.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(
            Registries.f_279569_, "spiderqueen_hungrycraft");
    /**
     * The icon supplier builds a new ItemStack of the spider bed item each time it is asked. It is
     * wrapped in a lambda because the item has no value while this field is being initialised.
     */
    public static final RegistryObject<CreativeModeTab> MAIN = CREATIVE_MODE_TABS.register("main",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.spiderqueen_hungrycraft.main"))
                    .m_257737_(() -> new ItemStack(HungryCraftItems.SPIDER_BED.get()))
                    .m_257501_((parameters, output) -> {
                        output.m_246326_(HungryCraftItems.SPIDER_BED.get());
                        output.m_246326_(HungryCraftItems.TERRITORY_CORE.get());
                        // Potions go through a different output method, m_246342_, once for each
                        // element of family(). Their order in the tab follows that iteration
                        // order.
                        HungryCraftPotions.family().forEach(output::m_246342_);
                        output.m_246326_(HungryCraftItems.CHAD_STEVE_SPAWN_EGG.get());
                        output.m_246326_(HungryCraftItems.LOW_PREPARED_HUMAN_SPAWN_EGG.get());
                        output.m_246326_(HungryCraftItems.MID_PREPARED_HUMAN_SPAWN_EGG.get());
                        output.m_246326_(HungryCraftItems.HIGH_PREPARED_HUMAN_SPAWN_EGG.get());
                        output.m_246326_(HungryCraftItems.SWEATLORD_STEVE_SPAWN_EGG.get());
                        // The two contract eggs come from ContractRegistry rather than
                        // HungryCraftItems, so that register must also be attached before this tab
                        // is built.
                        output.m_246326_(ContractRegistry.CONTRACT_SKELETON_SPAWN_EGG.get());
                        output.m_246326_(ContractRegistry.CONTRACT_RIDER_SPAWN_EGG.get());
                        // This message is logged every time the display lambda runs, right after
                        // the contract eggs are added. Rebuilding the tab contents logs it again.
                        FensaTor.LOGGER.info("[Contract] egg accepted into a creative tab");
                        output.m_246326_(HungryCraftItems.SPIDER_HOOK.get());
                        output.m_246326_(HungryCraftItems.IRON_SPIDER_HOOK.get());
                        output.m_246326_(HungryCraftItems.GOLDEN_SPIDER_HOOK.get());
                        output.m_246326_(HungryCraftItems.DIAMOND_SPIDER_HOOK.get());
                        output.m_246326_(HungryCraftItems.NETHERITE_SPIDER_HOOK.get());
                        output.m_246326_(HungryCraftItems.SPIDER_EGG.get());
                        output.m_246326_(HungryCraftItems.IMP_SPIDER_SPAWN_EGG.get());
                        output.m_246326_(HungryCraftItems.BROOD_SPIDER_SPAWN_EGG.get());
                        output.m_246326_(HungryCraftItems.SPIDER_MATRIARCH_SPAWN_EGG.get());
                        output.m_246326_(HungryCraftItems.HEI_CHUIXIANG_SPAWN_EGG.get());
                        output.m_246326_(HungryCraftItems.MEDICINE_SPIDER_SPAWN_EGG.get());
                        output.m_246326_(HungryCraftItems.INFESTED_IRON_GOLEM_SPAWN_EGG.get());
                        output.m_246326_(HungryCraftItems.ZOMBIE_SPIDER_SPAWN_EGG.get());
                        output.m_246326_(HungryCraftItems.SKELETON_SPIDER_SPAWN_EGG.get());
                        output.m_246326_(HungryCraftItems.CHRONO_SPIDER_SPAWN_EGG.get());
                        output.m_246326_(HungryCraftItems.STRAY_SPIDER_SPAWN_EGG.get());
                        output.m_246326_(HungryCraftItems.HUSK_SPIDER_SPAWN_EGG.get());
                        output.m_246326_(HungryCraftItems.DROWNED_SPIDER_SPAWN_EGG.get());
                        output.m_246326_(HungryCraftItems.CREEPER_SPIDER_SPAWN_EGG.get());
                        output.m_246326_(HungryCraftItems.INFESTED_STEVE_SPAWN_EGG.get());
                        output.m_246326_(HungryCraftItems.SPIDER_MINE.get());
                        output.m_246326_(HungryCraftItems.SPIDER_EGG_ARROW.get());
                        output.m_246326_(HungryCraftItems.DELAYED_SPIDER_MINE.get());
                        output.m_246326_(HungryCraftItems.SPIDER_TRIGGER.get());
                        output.m_246326_(HungryCraftItems.QUEEN_SCEPTER.get());
                        // KnightRegistry.SOUL is placed here among single items, apart from the
                        // soul loop at the end of the lambda.
                        output.m_246326_(KnightRegistry.SOUL.get());
                        output.m_246326_(HungryCraftItems.DORMANT_BONE_DRAGON.get());
                        // The staged dragons sit between the dormant and awakened ones, in the
                        // list's own order. Adding a stage to STAGED_BONE_DRAGONS places it here
                        // with no change to this class.
                        HungryCraftItems.STAGED_BONE_DRAGONS.forEach(item -> output.m_246326_(item.get()));
                        output.m_246326_(HungryCraftItems.AWAKENED_BONE_DRAGON.get());
                        output.m_246326_(HungryCraftItems.CONTRACT_SIGIL.get());
                        output.m_246326_(HungryCraftItems.SOULFIRE_ORB.get());
                        output.m_246326_(HungryCraftItems.SOULFIRE_FLINT_AND_STEEL.get());
                        // The souls come last, in whatever order soulsInWorthOrder() returns.
                        HungryCraftItems.soulsInWorthOrder().forEach(soul -> output.m_246326_(soul.get()));
                    })
                    .m_257652_());

    private HungryCraftCreativeTabs() {
    }

    public static void register(IEventBus modEventBus) {
        CREATIVE_MODE_TABS.register(modEventBus);
    }
}
