/*
 * Sets a villager's experience drop to EXPERIENCE when the drop event reaches it at zero and
 * villager.m_6162_() is false; any nonzero amount already in the event is left as it is.
 */
package fensator.soul;

import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Gives adult villagers an experience drop when they would otherwise drop none. */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class VillagerExperience {
    public static final int EXPERIENCE = 7;

    private VillagerExperience() {
    }

    /**
     * HIGH priority runs this before normal-priority handlers, which then see the 7 and can still
     * change it.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onExperienceDrop(LivingExperienceDropEvent event) {
        if (event.getEntity() instanceof Villager villager && !villager.m_6162_()
            && event.getDroppedExperience() == 0) {
            event.setDroppedExperience(EXPERIENCE);
        }
    }
}
