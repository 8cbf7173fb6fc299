// Stand-in for Forge 1.20.1's net.minecraftforge.client.event.RegisterGuiOverlaysEvent (mod bus): HUD overlays and their order.
package net.minecraftforge.client.event;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    // Drawing order, first drawn first; starts with the vanilla overlays.
    private final List<NamedGuiOverlay> order;
    private final String namespace;

    public RegisterGuiOverlaysEvent(List<NamedGuiOverlay> order, String namespace) {
        this.order = order;
        this.namespace = namespace;
    }

    public void registerAboveAll(String id, IGuiOverlay overlay) {
        order.add(named(id, overlay));
    }

    public void registerBelow(ResourceLocation other, String id, IGuiOverlay overlay) {
        order.add(indexOf(other), named(id, overlay));
    }

    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) {
        order.add(indexOf(other) + 1, named(id, overlay));
    }

    private int indexOf(ResourceLocation id) {
        for (int i = 0; i < order.size(); i++) {
            if (order.get(i).id().equals(id)) {
                return i;
            }
        }
        return order.size();
    }

    /**
     * No duplicate-id check here; Forge rejects an id registered twice with an exception.
     */
    private NamedGuiOverlay named(String id, IGuiOverlay overlay) {
        return new NamedGuiOverlay(new ResourceLocation(namespace, id), overlay);
    }
}
