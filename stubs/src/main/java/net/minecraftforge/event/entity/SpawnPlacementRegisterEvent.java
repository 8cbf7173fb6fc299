// Stand-in for Forge 1.20.1's net.minecraftforge.event.entity.SpawnPlacementRegisterEvent (mod bus): spawn rules per entity type.
package net.minecraftforge.event.entity;

import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.eventbus.api.Event;

public class SpawnPlacementRegisterEvent extends Event {
    public enum Operation {
        AND,
        OR,
        REPLACE
    }

    public record Rule(SpawnPlacements.Type placementType, Heightmap.Types heightmap,
            SpawnPlacements.SpawnPredicate<?> predicate, Operation operation) {
    }

    private final Map<EntityType<?>, Rule> rules;

    public SpawnPlacementRegisterEvent(Map<EntityType<?>, Rule> rules) {
        this.rules = rules;
    }

    public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacements.Type placementType,
            Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        // A second call for the same type overwrites the first rule, whereas Forge combines the
        // calls according to the operation.
        rules.put(entityType, new Rule(placementType, heightmap, predicate, operation));
    }
}
