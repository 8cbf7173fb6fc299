/*
 * Holds the local player's unlocked skills as an immutable set that accept replaces wholesale and
 * clear empties. The logout handler calls clear, so a later session starts with no unlocks until
 * new ones are accepted.
 */
package fensator.client;

import java.util.Collection;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side copy of the skills unlocked for the local player; cleared on logout. */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT)
public final class SkillClientState {
    private static Set<ResourceLocation> unlocked = Set.of();

    private SkillClientState() {}

    public static void accept(Collection<ResourceLocation> skills) {
        // Set.copyOf detaches the stored set from the caller's collection and collapses
        // duplicates, but it throws if skills holds a null.
        unlocked = Set.copyOf(skills);
    }

    public static boolean has(ResourceLocation skill) {
        // The null check is needed because contains(null) on these immutable sets throws instead
        // of returning false.
        return skill != null && unlocked.contains(skill);
    }

    public static Set<ResourceLocation> unlocked() {
        return unlocked;
    }

    public static void clear() {
        unlocked = Set.of();
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }
}
