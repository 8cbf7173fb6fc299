package fensator.brood;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

/**
 * Holds tag keys only and cannot be instantiated.
 */
public final class BroodEntityTags {
    /**
     * Entity types treated as village civilians.
     *
     * <p>Extend this tag in the mod's {@code tags/entity_type/} JSON to add further entries
     * with no code change.
     */
    public static final TagKey<EntityType<?>> VILLAGE_CIVILIANS =
        create("village_civilians");

    private BroodEntityTags() {
    }

    private static TagKey<EntityType<?>> create(String path) {
        // Tags resolve under the spiderqueen_hungrycraft namespace, so the civilians tag is
        // spiderqueen_hungrycraft:village_civilians.
        return TagKey.m_203882_(Registries.f_256939_, ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", path));
    }
}
