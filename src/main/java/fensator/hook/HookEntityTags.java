/*
 * Declares two entity-type tag keys, hook_immune and hook_heavy, in the spiderqueen_hungrycraft
 * namespace so other code can test entity types against them; the class holds only these constants
 * and cannot be instantiated.
 */
package fensator.hook;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

public final class HookEntityTags {
    public static final TagKey<EntityType<?>> HOOK_IMMUNE = create("hook_immune");
    public static final TagKey<EntityType<?>> HOOK_HEAVY = create("hook_heavy");

    private HookEntityTags() {
    }

    private static TagKey<EntityType<?>> create(String name) {
        return TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("spiderqueen_hungrycraft", name));
    }
}
