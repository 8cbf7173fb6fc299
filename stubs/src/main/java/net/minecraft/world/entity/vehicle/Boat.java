// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.vehicle.Boat: only what the mod calls.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Boat extends Entity {
    public Boat(EntityType<? extends Boat> type, Level level) {
        super(type, level);
    }

    public Boat(Level level, double x, double y, double z) {
        this(EntityType.f_20552_, level);
        m_6034_(x, y, z);
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
    }

    @Override
    protected boolean m_7310_(Entity passenger) {
        // Unlike the game, a boat under water still takes passengers here.
        return m_20197_().size() < 2;
    }
}
