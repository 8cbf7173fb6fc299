// Stand-in for Forge 1.20.1's net.minecraftforge.event.level.PistonEvent: posted before a piston moves.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Cancelable;

public class PistonEvent extends BlockEvent {
    public enum PistonMoveType {
        EXTEND,
        RETRACT
    }

    private final Direction direction;

    /**
     * The move type is ignored here; Forge keeps it for getPistonMoveType().
     */
    public PistonEvent(Level level, BlockPos pos, Direction direction, PistonMoveType moveType) {
        super(level, pos, level.m_8055_(pos));
        this.direction = direction;
    }

    public Direction getDirection() {
        return direction;
    }

    @Cancelable
    public static class Pre extends PistonEvent {
        public Pre(Level level, BlockPos pos, Direction direction, PistonMoveType moveType) {
            super(level, pos, direction, moveType);
        }
    }
}
