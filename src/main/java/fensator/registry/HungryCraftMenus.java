/*
 * Registers the menu type for the infested steve inventory under the spiderqueen_hungrycraft
 * namespace, created through Forge's extended menu factory so the client can rebuild the menu from
 * extra data sent when it opens.
 */
package fensator.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import fensator.brood.InfestedSteveMenu;

public final class HungryCraftMenus {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.f_256798_, "spiderqueen_hungrycraft");

    /**
     * IForgeMenuType.create expects a factory taking window id, player inventory and a
     * FriendlyByteBuf, so InfestedSteveMenu must keep a constructor with that shape for this
     * method reference to compile.
     */
    public static final RegistryObject<MenuType<InfestedSteveMenu>> INFESTED_STEVE =
            MENUS.register("infested_steve", () -> IForgeMenuType.create(InfestedSteveMenu::new));

    private HungryCraftMenus() {
    }

    /**
     * Must be called on the mod event bus during construction, like the other registries.
     */
    public static void register(IEventBus bus) {
        MENUS.register(bus);
    }
}
