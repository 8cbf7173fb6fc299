// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.shapes.Shapes: only what the mod calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {
    }

    public static VoxelShape m_83040_() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape m_83048_(double x1, double y1, double z1, double x2, double y2, double z2) {
        // Bounds with a min at or above its max give the empty shape here, while Minecraft's
        // version throws when a min exceeds its max.
        return x1 >= x2 || y1 >= y2 || z1 >= z2 ? EMPTY : new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2)));
    }

    public static VoxelShape m_83064_(AABB box) {
        return m_83048_(box.f_82288_, box.f_82289_, box.f_82290_, box.f_82291_, box.f_82292_, box.f_82293_);
    }

    public static VoxelShape or(VoxelShape a, VoxelShape b) {
        List<AABB> all = new ArrayList<>(a.toAabbs());
        all.addAll(b.toAabbs());
        return new VoxelShape(all);
    }

    // Whether op(a, b) holds somewhere in space: for AND, whether any box of a overlaps any box of b.
    public static boolean m_83157_(VoxelShape a, VoxelShape b, BooleanOp op) {
        // An op that is true for two empty inputs returns true here, while Minecraft throws
        // IllegalArgumentException.
        if (op.apply(false, false)) {
            return true;
        }
        if (op.apply(true, false) && !a.m_83281_() || op.apply(false, true) && !b.m_83281_()) {
            return true;
        }
        for (AABB x : a.toAabbs()) {
            for (AABB y : b.toAabbs()) {
                if (x.m_82381_(y)) {
                    return true;
                }
            }
        }
        return false;
    }
}
