/*
 * Decides which player may steer a SoulfireDragonEntity and turns that player's input into flight
 * and ground movement. eligible gates everything: driver applies it to the first passenger, and
 * validate ejects any passenger that fails it. A per-dragon State from riderState holds the
 * driver's UUID, a jump-hold counter, a gliding speed bonus and the gliding flag.
 * clearAbandonedInput wipes that state and the control value whenever the driver's identity
 * changes, so a new rider never inherits input. updateRider handles take-off and landing,
 * travelAir computes each airborne movement step, input scales ground movement, and seat places
 * the rider.
 */
package fensator.soulfire;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import fensator.beast.QueenBeastState;
import fensator.compat.iceandfire.IceAndFireSupport;

public final class SoulfireRiderController {
    private SoulfireRiderController() {
    }
    /**
     * All fields are reset together by clearAbandonedInput; driver is null while nobody qualifies.
     */
    public static final class State {
        private UUID driver;
        private int spacebarTicks;
        private float glidingSpeedBonus;
        private boolean gliding;

        public int spacebarTicks() {
            return spacebarTicks;
        }

        public float glidingSpeedBonus() {
            return glidingSpeedBonus;
        }

        public boolean gliding() {
            return gliding;
        }
    }

    public static boolean eligible(SoulfireDragonEntity dragon, Player player) {
        if (!IceAndFireSupport.present() || !dragon.m_6084_() || dragon.m_213877_() || !player.m_6084_() || player.m_5833_()
                || player.m_9236_() != dragon.m_9236_() || dragon.getStage() < 3 || QueenBeastState.isTransformed(player)) {
            return false;
        }
        // Because && binds tighter than ?:, the contract and expiry checks apply only when
        // f_46443_ is false; when it is true, only the UUID match against m_21805_ counts.
        // getExpiresAt must be strictly later than m_46467_, so an expiry equal to the current
        // time already fails.
        return dragon.m_9236_().f_46443_ ? player.m_20148_().equals(dragon.m_21805_()) : dragon.m_21830_(player)
                && dragon.hasContract() && dragon.getExpiresAt() > dragon.m_9236_().m_46467_();
    }

    @Nullable
    public static Player driver(SoulfireDragonEntity dragon) {
        // Only the first passenger can drive; an eligible player in any other seat yields null.
        Entity first = dragon.m_146895_();
        return first instanceof Player player && eligible(dragon, player) ? player : null;
    }

    public static boolean canMount(SoulfireDragonEntity dragon, Player player) {
        // The dragon must carry no passengers at all, which keeps it to a single rider.
        return eligible(dragon, player) && !player.m_20159_() && dragon.m_20197_().isEmpty() && !dragon.m_20077_();
    }

    static void validate(SoulfireDragonEntity dragon) {
        if (dragon.m_9236_().f_46443_) return;
        // Iterates over a copy because m_8127_ changes the passenger list during the loop.
        for (Entity passenger : List.copyOf(dragon.m_20197_())) {
            // A passenger stays only if it is a Player, is eligible, is the first passenger, and
            // m_20077_ is false; every other passenger is ejected.
            if (!(passenger instanceof Player player) || !(eligible(dragon, player)
                    && passenger == dragon.m_146895_() && !dragon.m_20077_())) {
                passenger.m_8127_();
            }
        }
        // Runs after ejection so the state follows whichever driver remains, or none.
        clearAbandonedInput(dragon);
    }

    public static void clearAbandonedInput(SoulfireDragonEntity dragon) {
        State state = dragon.riderState();
        Player driver = driver(dragon);
        UUID id = driver == null ? null : driver.m_20148_();
        // Objects.equals copes with null on either side, so a driver leaving (id becomes null)
        // also counts as a change and zeroes the control.
        if (!Objects.equals(state.driver, id)) {
            state.driver = id;
            state.spacebarTicks = 0;
            state.glidingSpeedBonus = 0.0F;
            state.gliding = false;
            dragon.setRiderControl(0);
        }
    }

    public static void updateRider(SoulfireDragonEntity dragon) {
        if (dragon.m_9236_().f_46443_) return;
        Player rider = driver(dragon);
        if (rider == null) return;
        State state = dragon.riderState();
        boolean active = dragon.isFlying() || dragon.isHovering();
        // Holding riderUp while neither flying nor hovering nets +1 per tick (plus 2, minus 1);
        // releasing it decays the counter by 1 per tick. From 0, the counter passes 20 on the 21st
        // held tick.
        if (dragon.riderUp() && !active) state.spacebarTicks += 2;
        if (state.spacebarTicks > 0) state.spacebarTicks--;
        // Holding jump long enough on the ground lifts off into hovering
        if (state.spacebarTicks > 20 && !active && !dragon.m_20077_()) {
            dragon.setRiderFlight(false, true);
            state.spacebarTicks = 0;
            state.glidingSpeedBonus = 0.0F;
            active = true;
        }
        if (active) {
            // Forward input selects flying; zero or backward input selects hovering.
            dragon.setRiderFlight(rider.f_20902_ > 0.0F, rider.f_20902_ <= 0.0F);
            // On the ground, riderDown, or flying with m_146909_ above 10, ends flight.
            if (dragon.m_20096_() && (dragon.riderDown() || dragon.isFlying() && rider.m_146909_() > 10.0F)) {
                dragon.setRiderFlight(false, false);
            }
        }
    }

    public static boolean acceptControl(SoulfireDragonEntity dragon, Player sender, int control) {
        // Rejects values outside 0..3 and any sender other than the current driver; clearing first
        // means a driver switch resets old input before the new control is stored.
        if (control < 0 || control > 3 || driver(dragon) != sender) return false;
        clearAbandonedInput(dragon);
        dragon.setRiderControl(control);
        return true;
    }

    public static void travelAir(SoulfireDragonEntity dragon, Player rider) {
        State state = dragon.riderState();
        // finiteInput clamps to [-1, 1] and turns NaN or infinite input into 0.
        double forward = finiteInput(rider.f_20902_);
        double strafe = finiteInput(rider.f_20900_);
        double vertical = 0.0;
        float speed = (float)dragon.m_21133_(Attributes.f_22279_);
        float airModifier = (float)(5.2F + Mth.m_144914_(speed, 0.15F, 0.4F, 0.0D, 1.5D));
        speed *= airModifier;
        if (forward > 0.0D) dragon.setRiderFlight(true, false);
        // Gliding is re-read from m_20142_ every call, so the mode can switch between ticks.
        state.gliding = rider.m_20142_();
        if (!state.gliding) {
            speed += state.glidingSpeedBonus;
            // Backward input moves at half rate.
            forward *= rider.f_20902_ > 0.0F ? 1.0D : 0.5D;
            strafe *= 0.4F;
            if (dragon.riderUp() && !dragon.riderDown()) vertical = 1.0D;
            else if (dragon.riderDown() && !dragon.riderUp()) vertical = -1.0D;
        } else {
            speed *= 1.5F;
            strafe *= 0.1F;
            // Diving builds up speed, climbing drains it
            state.glidingSpeedBonus = (float)Mth.m_14008_(state.glidingSpeedBonus + dragon.m_20184_().f_82480_ * -0.05D, -0.8D, 1.5D);
            speed += state.glidingSpeedBonus;
            // 0.017453292 converts degrees to radians; at a pitch of 30 degrees forward is about
            // 0.866 and vertical 0.5, both taken as magnitudes.
            forward = Mth.m_14154_(Mth.m_14089_(dragon.m_146909_() * 0.017453292F));
            vertical = Mth.m_14154_(Mth.m_14031_(dragon.m_146909_() * 0.017453292F));
            if (dragon.riderUp() && !dragon.riderDown()) vertical = Math.max(vertical, 0.5D);
            else if (dragon.riderDown() && !dragon.riderUp()) vertical = Math.min(vertical, -0.5D);
            else if (dragon.riderUp() && dragon.riderDown()) vertical = 0.0D;
            else if (dragon.m_146909_() < 0.0F) vertical *= 1.0D;
            else if (dragon.m_146909_() > 0.0F) vertical *= -1.0D;
        }
        // The bonus decays by 1% per call in both modes, e.g. 1.0 becomes 0.99.
        state.glidingSpeedBonus -= (float)(state.glidingSpeedBonus * 0.01D);
        float flyingSpeed = speed * 0.1F;
        dragon.m_7910_(flyingSpeed);
        dragon.m_19920_(flyingSpeed, new Vec3(strafe, vertical, forward));
        dragon.m_6478_(MoverType.SELF, dragon.m_20184_());
        // Velocity is damped to 90% after the move.
        dragon.m_20256_(dragon.m_20184_().m_82559_(new Vec3(0.9D, 0.9D, 0.9D)));
        // When f_19862_ is set, vertical velocity becomes 0.1 and horizontal velocity is kept.
        if (dragon.f_19862_) {
            Vec3 motion = dragon.m_20184_();
            dragon.m_20334_(motion.f_82479_, 0.1D, motion.f_82481_);
        }
        dragon.m_267651_(false);
    }

    public record GroundInput(float speed, Vec3 vector) {
    }

    /**
     * Strafe is halved and forward is scaled by speed. E.g. attribute 0.3 with a modifier of 1
     * gives speed 0.54; full forward with m_20142_ gives 0.648. Non-positive forward keeps only
     * 20%, and original's vertical component passes through unchanged.
     */
    public static GroundInput input(SoulfireDragonEntity dragon, Player rider, Vec3 original) {
        float speed = (float)dragon.m_21133_(Attributes.f_22279_);
        speed *= (float)(1.8F * IceAndFireSupport.dragonFlightSpeedModifier());
        float x = finiteInput(rider.f_20900_);
        float z = finiteInput(rider.f_20902_);
        double strafe = x * 0.5F;
        double forward = z;
        forward *= speed;
        forward *= rider.m_20142_() ? 1.2F : 1.0D;
        forward *= z > 0.0F ? 1.0D : 0.2F;
        return new GroundInput(speed, new Vec3(strafe, original.f_82480_, forward));
    }

    private static float finiteInput(float value) {
        return Float.isFinite(value) ? Mth.m_14036_(value, -1.0F, 1.0F) : 0.0F;
    }

    public static Vec3 seat(SoulfireDragonEntity dragon, Player rider) {
        // With stageScale 2 the seat sits 1.78 up (plus m_6049_) and 0.7 ahead along f_20883_
        // rotated by 90 degrees.
        double height = 0.89 * dragon.stageScale();
        double forward = 0.35 * dragon.stageScale();
        double yaw = Math.toRadians(dragon.f_20883_ + 90.0F);
        return dragon.m_20182_().m_82520_(forward * Math.cos(yaw), height + rider.m_6049_(), forward * Math.sin(yaw));
    }
}
