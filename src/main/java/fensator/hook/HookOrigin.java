/*
 * Computes where the hook line starts on a player at a given partial tick. With a view offset,
 * that offset is turned by the swing amount and added to the interpolated position. Without one,
 * the start is placed beside and ahead of the body rotation using configured side, forward and
 * drop values, and lowered while m_6047_ is true.
 */
package fensator.hook;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import fensator.config.HungryCraftConfig;

/**
 * Computes the world position where the web line leaves a player, either from
 * a first-person view offset or from the body rotation and configured offsets.
 */
public final class HookOrigin {
    public static final double FOV_SCALE = 960.0;
    /**
     * Used only in the body-based branch, so the view-offset branch is never lowered this way.
     */
    private static final double CROUCH_DROP = -0.1875;

    private HookOrigin() {
    }

    /**
     * These getters read the config on every call, so a changed value applies to the next computed
     * position.
     */
    public static double sideOffset() {
        return HungryCraftConfig.hookOriginSide();
    }

    public static double forwardOffset() {
        return HungryCraftConfig.hookOriginForward();
    }

    public static double tipDrop() {
        return HungryCraftConfig.hookOriginDrop();
    }

    public static float firstPersonSide() {
        return (float) HungryCraftConfig.hookOriginFirstPersonSide();
    }

    public static float firstPersonDown() {
        return (float) HungryCraftConfig.hookOriginFirstPersonDown();
    }

    public static float tipLift() {
        return (float) HungryCraftConfig.hookOriginTipLift();
    }

    public static Vec3 rodTip(Player player, float partialTick) {
        return rodTip(player, partialTick, null);
    }

    public static Vec3 rodTip(Player player, float partialTick, @Nullable Vec3 viewOffset) {
        double x;
        double y;
        double z;
        double heightOffset;
        if (viewOffset != null) {
            // A larger swing turns the view offset further, by 0.5 and -0.7 times swingSin on two
            // axes.
            float swingSin = Mth.m_14031_(Mth.m_14116_(player.m_21324_(partialTick)) * 3.1415927F);
            Vec3 tip = viewOffset.m_82524_(swingSin * 0.5f).m_82496_(-swingSin * 0.7f);
            x = Mth.m_14139_(partialTick, player.f_19854_, player.m_20185_()) + tip.f_82479_;
            y = Mth.m_14139_(partialTick, player.f_19855_, player.m_20186_()) + tip.f_82480_;
            z = Mth.m_14139_(partialTick, player.f_19856_, player.m_20189_()) + tip.f_82481_;
            heightOffset = player.m_20192_();
        } else {
            // A side of -1 flips the sign of aside, mirroring the start point to the other side of
            // the body.
            int side = rodSide(player);
            // Multiplying by 0.017453292 converts the interpolated body rotation from degrees to
            // radians.
            float bodyRot = Mth.m_14179_(partialTick, player.f_20884_, player.f_20883_) * 0.017453292F;
            double sin = Mth.m_14031_(bodyRot);
            double cos = Mth.m_14089_(bodyRot);
            double aside = side * sideOffset();
            // For bodyRot 0, sin is 0 and cos is 1, so x = px - aside and z = pz + forwardOffset.
            x = Mth.m_14139_(partialTick, player.f_19854_, player.m_20185_()) - cos * aside - sin * forwardOffset();
            // y is interpolated by hand as the previous y plus partialTick times the change, then
            // raised by m_20192_ and lowered by tipDrop.
            y = player.f_19855_ + player.m_20192_() + (player.m_20186_() - player.f_19855_) * partialTick - tipDrop();
            z = Mth.m_14139_(partialTick, player.f_19856_, player.m_20189_()) - sin * aside + cos * forwardOffset();
            heightOffset = player.m_6047_() ? CROUCH_DROP : 0.0;
        }
        return new Vec3(x, y + heightOffset, z);
    }

    /** The side of the whole body the cast hand sits on. */
    public static int rodSide(Player player) {
        // Returns the main-arm side (1 right, -1 left) when the main-hand item is a
        // SpiderHookItem, and the opposite side otherwise.
        int side = player.m_5737_() == HumanoidArm.RIGHT ? 1 : -1;
        return player.m_21205_().m_41720_() instanceof SpiderHookItem ? side : -side;
    }

    public static boolean isHookRod(ItemStack stack) {
        return stack.m_41720_() instanceof SpiderHookItem;
    }
}
