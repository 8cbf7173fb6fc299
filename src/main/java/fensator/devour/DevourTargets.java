package fensator.devour;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import fensator.stomach.StomachCellManager;
import fensator.stomach.StomachCoreEntity;

/**
 * Capture filter. One central target pick point: everything that must never be
 * swallowed is rejected here, instead of being patched out spot by spot in the
 * handler.
 */
public final class DevourTargets {

    /**
     * Entity type tag; anything that matches it is never devoured.
     */
    public static final TagKey<EntityType<?>> UNDEVOURABLE = TagKey.m_203882_(
            Registries.f_256939_,
            ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "undevourable"));

    private DevourTargets() {
    }

    /**
     * Eligible for a candidate: alive, not spectating, not the beast itself,
     * not the stomach cell core, not already inside the stomach dimension,
     * not tagged undevourable and carrying no riders. Players must be
     * neither creative nor spectating, and attackable by the beast.
     */
    public static boolean eligible(ServerPlayer beast, LivingEntity candidate) {
        // The beast itself and removed, dead or spectating candidates are rejected first.
        if (candidate == beast || candidate.m_213877_() || !candidate.m_6084_() || candidate.m_5833_()) {
            return false;
        }
        if (candidate instanceof StomachCoreEntity) {
            return false;
        }
        // Anything already in the stomach dimension is rejected, so nothing is swallowed a second
        // time from inside.
        if (candidate.m_9236_().m_46472_().equals(StomachCellManager.DIMENSION)) {
            return false;
        }
        // Matched by entity type, so the tag covers every entity of a listed type.
        if (candidate.m_6095_().m_204039_(UNDEVOURABLE)) {
            return false;
        }
        if (!candidate.m_20197_().isEmpty()) {
            // A mob carrying riders is never swallowed.
            return false;
        }
        if (candidate instanceof Player player) {
            // Players also need m_7500_ and m_5833_ false, and beast.m_7099_(player) true.
            return !player.m_7500_() && !player.m_5833_() && beast.m_7099_(player);
        }
        return true;
    }
}
