package fensator.web;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

/**
 * The entity-type tags of the "Queen Webs" family — data-driven, so datapacks can tune who is
 * special without touching Java. Namespaced to the project.
 */
public final class QueenWebEntityTags {
    private QueenWebEntityTags() {}

    /** Entity types counted as spider-like. */
    public static final TagKey<EntityType<?>> SPIDER_LIKE = create("spider_like");
    /** Types that are web-immune. */
    public static final TagKey<EntityType<?>> WEB_IMMUNE = create("web_immune");
    /** Types the capture roll always leaves alone. */
    public static final TagKey<EntityType<?>> UNCAPTURABLE = create("uncapturable");
    /** The few non-Mob living entity types that may still be captured. */
    public static final TagKey<EntityType<?>> FORCE_CAPTURABLE = create("force_capturable");

    /**
     * All four tags share the project namespace, so their data files must live under
     * spiderqueen_hungrycraft. An absent tag file means the tag has no members.
     */
    private static TagKey<EntityType<?>> create(String name) {
        return TagKey.m_203882_(Registries.f_256939_,
                ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", name));
    }
}
