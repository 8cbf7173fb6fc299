package fensator.human;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.RegistryObject;

import fensator.entity.HumanCombatantEntity;
import fensator.registry.HungryCraftEntities;

/**
 * The identity map for the human ecosystem. The entity types in
 * {@link HungryCraftEntities#HUMAN_TYPES} are {@link HumanArchetype#STANDARD};
 * {@link HungryCraftEntities#CHAD_STEVE} is {@link HumanArchetype#TRANSCENDENT}.
 */
public final class HumanEntityTypes {
    private HumanEntityTypes() {
    }

    /** The archetype an entity TYPE declares, or {@code null} if it is not a human entity type. */
    @Nullable
    public static HumanArchetype archetypeOfType(@Nullable EntityType<?> type) {
        if (type == null) {
            return null;
        }
        // Checked before HUMAN_TYPES, so CHAD_STEVE maps to TRANSCENDENT even if that list also
        // holds it.
        if (type == HungryCraftEntities.CHAD_STEVE.get()) {
            return HumanArchetype.TRANSCENDENT;
        }
        for (RegistryObject<EntityType<HumanCombatantEntity>> ordinary : HungryCraftEntities.HUMAN_TYPES) {
            if (type == ordinary.get()) {
                return HumanArchetype.STANDARD;
            }
        }
        // Any other type, including non-human ones, gives null.
        return null;
    }

    /** The archetype of a live entity, or {@code null} if it is not a human mob. The
     * {@link TranscendentHuman} marker is checked before the combatant class. */
    @Nullable
    public static HumanArchetype archetypeOf(@Nullable Entity entity) {
        // This goes by class, not entity type, so it can disagree with archetypeOfType. An entity
        // that is both TranscendentHuman and HumanCombatantEntity is TRANSCENDENT.
        if (entity instanceof TranscendentHuman) {
            return HumanArchetype.TRANSCENDENT;
        }
        if (entity instanceof HumanCombatantEntity) {
            return HumanArchetype.STANDARD;
        }
        return null;
    }

    public static boolean isHumanMob(@Nullable Entity entity) {
        return archetypeOf(entity) != null;
    }

    /**
     * False for CHAD_STEVE and for every non-human type.
     */
    public static boolean isOrdinaryHumanType(@Nullable EntityType<?> type) {
        return archetypeOfType(type) == HumanArchetype.STANDARD;
    }

    public static boolean isTranscendent(@Nullable Entity entity) {
        return archetypeOf(entity) == HumanArchetype.TRANSCENDENT;
    }

    /** Whether a mob belongs in surface population counts. Transcendent units never count. */
    public static boolean countsTowardSurfacePopulation(@Nullable Entity entity) {
        HumanArchetype archetype = archetypeOf(entity);
        // A non-human entity has a null archetype and gives false.
        return archetype != null && archetype.countsTowardSurfacePopulation();
    }
}
