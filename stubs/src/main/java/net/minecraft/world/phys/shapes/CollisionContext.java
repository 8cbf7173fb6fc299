// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.shapes.CollisionContext: only what the mod calls. The
// stand-in does not rebuild collisions: a context only knows the entity it is for, if any.
package net.minecraft.world.phys.shapes;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    static CollisionContext empty() {
        return () -> null;
    }

    static CollisionContext of(Entity entity) {
        return () -> entity;
    }

    @Nullable
    Entity entity();
}
