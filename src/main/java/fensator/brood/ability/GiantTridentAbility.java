package fensator.brood.ability;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

import fensator.brood.DrownedSpiderEntity;
import fensator.brood.SpiderMinionEntity;
import fensator.brood.SpiderTrident;

/**
 * The Drowned spider's giant trident: thrown at a fixed pitch toward the
 * targeted position (or the targeted entity's centre), with the launch speed
 * chosen so the arc lands on the target.
 */
public final class GiantTridentAbility implements SpiderAbility {
    public static final GiantTridentAbility INSTANCE = new GiantTridentAbility();
    private GiantTridentAbility() {}

    public static final String ID = "giant_trident";
    public static final int COOLDOWN_TICKS = 200; // 10 s between volleys

    /** Fixed launch elevation. */
    public static final double LAUNCH_PITCH_RAD = Math.toRadians(55.0);
    /**
     * These constants drive only the landingDistance simulation and so decide where the predicted
     * arc lands.
     */
    public static final double GRAVITY = 0.05D;
    public static final double AIR_DRAG = 0.99D;
    public static final double MIN_SPEED = 0.35D;
    public static final double MAX_SPEED = 4.0D;
    /**
     * Thirty halvings of the 0.35 to 4.0 range narrow the speed to a window of about 3.4e-9.
     */
    public static final int SPEED_STEPS = 30;
    public static final int MAX_FLIGHT_TICKS = 600;

    @Override public String id() { return ID; }

    @Override
    public Component displayName() {
        return Component.m_237115_("ability.spiderqueen_hungrycraft.giant_trident");
    }

    @Override public SpiderAbilityTarget targetRequirement() { return SpiderAbilityTarget.POSITION; }
    @Override public int cooldownTicks() { return COOLDOWN_TICKS; }

    @Override
    public boolean canActivate(SpiderMinionEntity spider, SpiderAbilityContext context) {
        return spider instanceof DrownedSpiderEntity && context.targetPosition() != null;
    }

    @Override
    public boolean activate(SpiderMinionEntity spider, SpiderAbilityContext context) {
        if (!(spider instanceof DrownedSpiderEntity) || context.targetPosition() == null) {
            return false;
        }
        var origin = new Vec3(
                spider.m_20185_(), spider.m_20188_() - 0.1, spider.m_20189_());
        // An entity target takes priority over the position and is aimed at its bounding box
        // centre.
        var aim = context.targetEntity() != null
                ? context.targetEntity().m_20191_().m_82399_()
                : context.targetPosition();
        double dx = aim.f_82479_ - origin.f_82479_;
        double dz = aim.f_82481_ - origin.f_82481_;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        double verticalDelta = aim.f_82480_ - origin.f_82480_;
        // This also keeps the later division by horizontal away from tiny values.
        if (horizontal < 0.5) return false; // aimed at the spider's own feet

        double speed = launchSpeed(horizontal, verticalDelta);
        if (speed <= 0D) return false; // out of even full-power range

        double cosPitch = Math.cos(LAUNCH_PITCH_RAD);
        double sinPitch = Math.sin(LAUNCH_PITCH_RAD);
        var trident = new SpiderTrident(spider.m_9236_(), spider, SpiderTrident.Mode.GIANT);
        trident.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        // Scaling the horizontal part by cos and the vertical by sin gives a unit direction at 55
        // degrees, about 0.57 across and 0.82 up. The speed then scales it, with zero spread.
        trident.m_6686_(dx / horizontal * cosPitch, sinPitch, dz / horizontal * cosPitch,
                (float) speed, 0.0F);
        spider.m_9236_().m_7967_(trident);
        spider.m_9236_().m_6263_(null, origin.f_82479_, origin.f_82480_, origin.f_82481_,
                SoundEvents.f_12520_,
                SoundSource.HOSTILE, 1.0F, 0.8F);
        return true;
    }

    /** Launch speed at {@link #LAUNCH_PITCH_RAD} that lands at the given
     *  horizontal distance and height, found by bisection over a simulated
     *  flight; 0 if even full power falls short. */
    private static double launchSpeed(double horizontal, double verticalDelta) {
        // If even full power falls short, there is nothing to throw at.
        if (landingDistance(MAX_SPEED, verticalDelta) < horizontal) return 0D;
        // Bisection assumes landing distance grows with speed. For a target nearer than a
        // MIN_SPEED throw lands, lo never moves, the result converges to MIN_SPEED and the throw
        // overshoots.
        double lo = MIN_SPEED;
        double hi = MAX_SPEED; // verified above
        for (int i = 0; i < SPEED_STEPS; i++) {
            double mid = (lo + hi) * 0.5D;
            if (landingDistance(mid, verticalDelta) < horizontal) lo = mid;
            else hi = mid;
        }
        return (lo + hi) * 0.5D;
    }

    /** Horizontal distance a trident fired at {@link #LAUNCH_PITCH_RAD} travels
     *  before it comes down to the given height while falling, or after
     *  {@link #MAX_FLIGHT_TICKS} ticks. */
    private static double landingDistance(double speed, double verticalDelta) {
        double horizontalV = speed * Math.cos(LAUNCH_PITCH_RAD);
        double verticalV = speed * Math.sin(LAUNCH_PITCH_RAD);
        double travelled = 0D;
        double rose = 0D;
        // A target above the apex counts as reached on the first falling tick, since rose is
        // already below it.
        for (int i = 0; i < MAX_FLIGHT_TICKS; i++) {
            // Drag is applied before moving and gravity after. At MAX_SPEED the first tick moves
            // about 2.27 across and 3.24 up.
            horizontalV *= AIR_DRAG;
            verticalV *= AIR_DRAG;
            travelled += horizontalV;
            rose += verticalV;
            verticalV -= GRAVITY;
            // Falling and at or below the target height: it has landed.
            if (rose <= verticalDelta && verticalV < 0D) return travelled;
        }
        return travelled;
    }
}
