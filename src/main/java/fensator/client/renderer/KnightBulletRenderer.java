package fensator.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import fensator.knight.KnightBullet;

/**
 * A fade-to-transparent ribbon stretching behind each round.  The tail length is computed from the
 * bullet's speed and the distance it has travelled, so the streak grows rather than snapping into being.
 */
public final class KnightBulletRenderer extends EntityRenderer<KnightBullet> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("spiderqueen_hungrycraft", "textures/entity/knight_bullet.png");

    public KnightBulletRenderer(EntityRendererProvider.Context context) { super(context); }

    @Override
    public ResourceLocation m_5478_(KnightBullet bullet) { return TEXTURE; }

    /** Lengthens the box backwards by the streak: returning only the bare AABB can cull the tail
     *  while the head is still on screen. */
    @Override
    public boolean m_5523_(KnightBullet bullet, Frustum frustum,
                                double x, double y, double z) {
        // Motion scaled by -1 points back along the flight path. For example, motion (2, 0, 0)
        // stretches the box 2 blocks toward -x, and 0.3 is a margin for the haze width.
        return frustum.m_113029_(bullet.m_20191_().m_82369_(bullet.m_20184_().m_82490_(-1.0)).m_82400_(0.3));
    }

    @Override
    public void m_7392_(KnightBullet bullet, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        Vec3 motion = bullet.m_20184_();
        double speed = motion.m_82553_();
        // Speed is used as a divisor for the direction below, so a near-still round draws nothing.
        if (speed < 1.0E-6) return;
        // The tail is the smaller of 0.85 of one tick's travel and the distance flown. At speed 3
        // it is 1.2 after 1.2 blocks and holds at 2.55 once past that.
        float length = (float) Math.min(0.85 * speed, bullet.travelled(partial));
        // A streak shorter than 0.02 blocks is skipped.
        if (length < 0.02) return;
        // Widen the streak with camera distance, up to double width.
        float scale = (float) Math.min(2.0, Math.max(1.0,
                f_114476_.f_114358_.m_90583_()
                        .m_82554_(bullet.m_20182_()) / 24.0));
        // Scale runs from 1 to 2. At 36 blocks from the camera it is 1.5; from 48 blocks on it
        // stays 2. Push and pop keep the rotation local to this round.
        pose.m_85836_();
        // Turns local +Z onto the unit motion direction, so the trail's 0 to -length Z span lies
        // behind the round.
        pose.m_252781_(new Quaternionf().rotationTo(new Vector3f(0, 0, 1),
                new Vector3f((float) (motion.f_82479_ / speed), (float) (motion.f_82480_ / speed), (float) (motion.f_82481_ / speed))));
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_234338_(TEXTURE));
        // An outer haze and a brighter core, both fading to transparent at the tail.
        trail(pose, consumer, length, 0.025F * scale, 1.0F, 0.65F, 0.08F, 0.30F);
        // The core is drawn second, narrower and paler, at full head alpha. At scale 1 the haze
        // half-width is 0.025 and the core's is 0.006.
        trail(pose, consumer, length, 0.006F * scale, 1.0F, 1.0F, 0.70F, 1.0F);
        pose.m_85849_();
    }

    /** Two quads at right angles so the streak has volume from every side. */
    private static void trail(PoseStack pose, VertexConsumer consumer, float length, float width,
                              float red, float green, float blue, float headAlpha) {
        // Plane 0 spreads along x and plane 1 along y. Vertices 0 and 3 sit at the tail (z =
        // -length, alpha 0) and 1 and 2 at the head. 0xF000F0 is full light, so world lighting
        // never dims the streak.
        for (int plane = 0; plane < 2; plane++)
            for (int i = 0; i < 4; i++) {
                boolean tail = i == 0 || i == 3;
                float side = i < 2 ? -width : width;
                consumer.m_252986_(pose.m_85850_().m_252922_(), plane == 0 ? side : 0.0F, plane == 1 ? side : 0.0F,
                                tail ? -length : 0.0F)
                        .m_85950_(red, green, blue, tail ? 0.0F : headAlpha)
                        .m_7421_(tail ? 0.0F : 1.0F, i >= 2 ? 1.0F : 0.0F)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
                        .m_252939_(pose.m_85850_().m_252943_(), 0.0F, 1.0F, 0.0F).m_5752_();
            }
    }
}
