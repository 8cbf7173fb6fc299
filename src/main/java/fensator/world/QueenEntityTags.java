/*
 * Builds three entity-type tag keys under the spiderqueen_hungrycraft namespace, so datapacks
 * decide which entity types belong to each group instead of the code listing them.
 */
package fensator.world;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

/** Datapackable entity classifications without hard-coding every possible hostile entity. */
public final class QueenEntityTags {
    public static final TagKey<EntityType<?>> NEUTRAL_TO_SPIDER_QUEEN = create("neutral_to_spider_queen");
    public static final TagKey<EntityType<?>> ALWAYS_HOSTILE_TO_SPIDER_QUEEN = create("always_hostile_to_spider_queen");
    public static final TagKey<EntityType<?>> VILLAGE_DEFENDERS = create("village_defenders");

    private QueenEntityTags() {
    }

    /**
     * Every key uses the same registry and the mod namespace, so the name village_defenders
     * becomes the tag spiderqueen_hungrycraft:village_defenders.
     */
    private static TagKey<EntityType<?>> create(String name) {
        return TagKey.m_203882_(Registries.f_256939_, ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", name));
    }
}
