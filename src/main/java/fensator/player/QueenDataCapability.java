/*
 * Registers QueenData as a capability type on the mod event bus and provides static helpers to
 * fetch a player's QueenData and to read or set its queen flag. A player without the capability
 * yields an empty Optional, so isQueen reports false and setQueen does nothing.
 */
package fensator.player;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "spiderqueen_hungrycraft",
        bus = Mod.EventBusSubscriber.Bus.MOD
)
public final class QueenDataCapability {

    private QueenDataCapability() {
    }

    /**
     * Obtained through a type token for QueenData; it becomes usable once onRegisterCapabilities
     * has registered the class.
     */
    public static final Capability<QueenData> QUEEN_DATA =
            CapabilityManager.get(new CapabilityToken<>() {
            });

    @SubscribeEvent
    public static void onRegisterCapabilities(RegisterCapabilitiesEvent event) {
        event.register(QueenData.class);
    }

    public static Optional<QueenData> get(Player player) {
        // resolve turns the capability's LazyOptional into a plain Optional.
        return player.getCapability(QUEEN_DATA).resolve();
    }

    public static boolean isQueen(Player player) {
        return get(player).map(QueenData::isQueen).orElse(false);
    }

    public static void setQueen(Player player, boolean value) {
        get(player).ifPresent(data -> data.setQueen(value));
    }
}
