// Stand-in for Minecraft 1.20.1's net.minecraft.core.Direction: only what the mod calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

public enum Direction {
    DOWN(0, 1, "down", Axis.Y, new Vec3i(0, -1, 0)),
    UP(1, 0, "up", Axis.Y, new Vec3i(0, 1, 0)),
    NORTH(2, 3, "north", Axis.Z, new Vec3i(0, 0, -1)),
    SOUTH(3, 2, "south", Axis.Z, new Vec3i(0, 0, 1)),
    WEST(4, 5, "west", Axis.X, new Vec3i(-1, 0, 0)),
    EAST(5, 4, "east", Axis.X, new Vec3i(1, 0, 0));

    private final int index;
    private final int opposite;
    private final String name;
    private final Axis axis;
    private final Vec3i normal;

    Direction(int index, int opposite, String name, Axis axis, Vec3i normal) {
        this.index = index;
        this.opposite = opposite;
        this.name = name;
        this.axis = axis;
        this.normal = normal;
    }

    public static Direction m_122376_(int index) {
        return values()[Math.abs(index % 6)];
    }

    public int m_122411_() {
        return index;
    }

    public Direction m_122424_() {
        return values()[opposite];
    }

    public Axis m_122434_() {
        return axis;
    }

    public Vec3i m_122436_() {
        return normal;
    }

    public int m_122429_() {
        return normal.m_123341_();
    }

    public int m_122430_() {
        return normal.m_123342_();
    }

    public int m_122431_() {
        return normal.m_123343_();
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Axis {
        X("x"),
        Y("y"),
        Z("z");

        private final String name;

        Axis(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST)),
        VERTICAL(List.of(UP, DOWN));

        private final List<Direction> faces;

        Plane(List<Direction> faces) {
            this.faces = faces;
        }

        @Override
        public Iterator<Direction> iterator() {
            return faces.iterator();
        }
    }
}
