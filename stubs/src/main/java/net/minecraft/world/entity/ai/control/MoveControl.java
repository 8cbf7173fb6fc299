// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.control.MoveControl: only what the mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected float strafeForwards;
    protected float strafeRight;
    protected Operation operation = Operation.WAIT;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public double m_25000_() {
        return wantedX;
    }

    public double m_25001_() {
        return wantedY;
    }

    public double m_25002_() {
        return wantedZ;
    }

    public boolean m_24995_() {
        return operation == Operation.MOVE_TO;
    }

    public void m_6849_(double x, double y, double z, double speed) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speed;
        if (operation != Operation.JUMPING) {
            this.operation = Operation.MOVE_TO;
        }
    }

    public void m_24988_(float forward, float strafe) {
        this.operation = Operation.STRAFE;
        this.strafeForwards = forward;
        this.strafeRight = strafe;
        this.speedModifier = 0.25;
    }

    /**
     * Moves by setting the position directly; the game's MoveControl instead sets the mob's speed
     * and leaves the move to its travel step.
     */
    public void m_8126_() {
        double step = speedModifier * mob.m_21133_(Attributes.f_22279_);
        if (operation == Operation.MOVE_TO) {
            operation = Operation.WAIT;
            double dx = wantedX - mob.m_20185_();
            double dy = wantedY - mob.m_20186_();
            double dz = wantedZ - mob.m_20189_();
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (distance < 1.0E-7) {
                return;
            }
            // Faces the target at once; the game turns at most 90 degrees a tick.
            mob.m_146922_((float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F);
            mob.m_5616_(mob.m_146908_());
            double scale = Math.min(step, distance) / distance;
            mob.m_6034_(mob.m_20185_() + dx * scale, mob.m_20186_() + dy * scale, mob.m_20189_() + dz * scale);
        } else if (operation == Operation.STRAFE) {
            operation = Operation.WAIT;
            double yaw = Math.toRadians(mob.m_146908_());
            double sin = Math.sin(yaw);
            double cos = Math.cos(yaw);
            double forward = strafeForwards * step;
            double strafe = strafeRight * step;
            mob.m_6034_(mob.m_20185_() + strafe * cos - forward * sin, mob.m_20186_(),
                    mob.m_20189_() + forward * cos + strafe * sin);
        }
    }

    public enum Operation {
        WAIT, MOVE_TO, STRAFE, JUMPING
    }
}
