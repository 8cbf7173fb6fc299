// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.control.LookControl: only what the mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    protected float yMaxRotSpeed;
    protected float xMaxRotAngle;
    protected int lookAtCooldown;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    /**
     * Uses eye height for every entity; the game aims at the box centre of entities that are not
     * living.
     */
    public void m_24960_(Entity entity, float yawSpeed, float pitchSpeed) {
        m_24950_(entity.m_20185_(), entity.m_20188_(), entity.m_20189_(), yawSpeed, pitchSpeed);
    }

    public void m_24950_(double x, double y, double z, float yawSpeed, float pitchSpeed) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.yMaxRotSpeed = yawSpeed;
        this.xMaxRotAngle = pitchSpeed;
        this.lookAtCooldown = 2;
    }

    protected boolean m_8106_() {
        return true;
    }

    public boolean m_186069_() {
        return lookAtCooldown > 0;
    }

    public void m_8128_() {
        if (m_8106_()) {
            mob.m_146926_(0.0F);
        }
        // Without a target the head stays put here; the game turns it back toward the body.
        if (lookAtCooldown > 0) {
            lookAtCooldown--;
            double dx = wantedX - mob.m_20185_();
            double dy = wantedY - mob.m_20188_();
            double dz = wantedZ - mob.m_20189_();
            float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
            float pitch = (float) -(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * (180.0 / Math.PI));
            mob.m_5616_(m_24956_(mob.m_6080_(), yaw, yMaxRotSpeed));
            mob.m_146926_(m_24956_(mob.m_146909_(), pitch, xMaxRotAngle));
        }
    }

    protected float m_24956_(float from, float to, float maxStep) {
        float delta = Mth.m_14177_(to - from);
        return from + Mth.m_14036_(delta, -maxStep, maxStep);
    }
}
