// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.shapes.BooleanOp: only what the mod calls.
package net.minecraft.world.phys.shapes;

public interface BooleanOp {
    BooleanOp f_82689_ = (a, b) -> a && b;

    boolean apply(boolean a, boolean b);
}
