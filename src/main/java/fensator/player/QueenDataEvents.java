package fensator.player;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Attaches the queen's data to every player and carries it over to the new player object when the
 * player is cloned.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class QueenDataEvents {
    private static final ResourceLocation QUEEN_DATA_KEY =
            new ResourceLocation("spiderqueen_hungrycraft", "queen_data");

    private QueenDataEvents() {
    }

    @SubscribeEvent
    public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        if (event.getObject() instanceof Player) {
            event.addCapability(QUEEN_DATA_KEY, new QueenDataProvider());
        }
    }

    /**
     * Copies on every clone, death included: QueenData.copyFrom decides what a respawn keeps.
     */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        Player original = event.getOriginal();
        // The old player's capabilities are invalidated by now; they are revived only to be read.
        original.reviveCaps();
        QueenDataCapability.get(original).ifPresent(old ->
                QueenDataCapability.get(event.getEntity()).ifPresent(data -> data.copyFrom(old)));
        original.invalidateCaps();
    }
}
