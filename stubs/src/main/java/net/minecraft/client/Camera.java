// Stand-in for Minecraft 1.20.1's net.minecraft.client.Camera: only what the mod calls.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Entity entity;
    private Vec3 position = Vec3.f_82478_;
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);
    private final Vector3f left = new Vector3f(1.0F, 0.0F, 0.0F);

    /** Follows the entity's eyes and look direction. */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean mirror, float partialTick) {
        // The detached, mirror and partialTick arguments are ignored, while Minecraft interpolates
        // by partialTick and, when detached, moves the camera back from the entity, turned around
        // when mirrored.
        this.entity = entity;
        setRotation(entity.m_146908_(), entity.m_146909_());
        setPosition(entity.m_146892_());
    }

    protected void setPosition(Vec3 position) {
        this.position = position;
    }

    protected void setRotation(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        float toRadians = (float) Math.PI / 180.0F;
        rotation.rotationYXZ(-yRot * toRadians, xRot * toRadians, 0.0F);
        forwards.set(0.0F, 0.0F, 1.0F).rotate(rotation);
        left.set(1.0F, 0.0F, 0.0F).rotate(rotation);
    }

    public Vec3 m_90583_() {
        return position;
    }

    public float m_90589_() {
        return xRot;
    }

    public float m_90590_() {
        return yRot;
    }

    public Entity m_90592_() {
        return entity;
    }

    public Quaternionf m_253121_() {
        return rotation;
    }

    public Vector3f m_253058_() {
        return forwards;
    }

    public Vector3f m_252775_() {
        return left;
    }
}
