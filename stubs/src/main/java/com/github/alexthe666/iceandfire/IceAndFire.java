// Stand-in for Ice and Fire's main class com.github.alexthe666.iceandfire.IceAndFire: its registries and its message to every client.
package com.github.alexthe666.iceandfire;

import com.github.alexthe666.iceandfire.entity.EntityDragonBase;
import com.github.alexthe666.iceandfire.entity.IafEntityRegistry;
import com.github.alexthe666.iceandfire.item.IafItemRegistry;
import com.github.alexthe666.iceandfire.message.MessageStartRidingMob;

import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

public class IceAndFire {
    /** What the mod does at its start: its registries and its dragons' attributes join the mod bus. */
    public IceAndFire(IEventBus modEventBus) {
        IafEntityRegistry.ENTITIES.register(modEventBus);
        IafItemRegistry.ITEMS.register(modEventBus);
        modEventBus.addListener(EventPriority.NORMAL, false, EntityAttributeCreationEvent.class, event -> {
            event.put(IafEntityRegistry.FIRE_DRAGON.get(), EntityDragonBase.bakeAttributes().m_22265_());
            event.put(IafEntityRegistry.ICE_DRAGON.get(), EntityDragonBase.bakeAttributes().m_22265_());
            event.put(IafEntityRegistry.LIGHTNING_DRAGON.get(), EntityDragonBase.bakeAttributes().m_22265_());
        });
    }

    /** Hands the message to its handler, as the network does on each client of this single-player game. */
    public static <M> void sendMSGToAll(M message) {
        if (message instanceof MessageStartRidingMob riding) {
            MessageStartRidingMob.handle(riding);
        }
    }
}
