/*
 * Fixed tuning values for the soul-fire skills: damage, projectile speed, range, lifetime, light
 * level and burn durations for the fireball, the blade and the burst, plus the food prices of the
 * steed and the longsword. Durations are counted in ticks.
 */
package fensator.soulfire.skill;

public final class SoulfireSkillConstants {
    public static final String GAME_TEST_NAMESPACE = "spiderqueen_hungrycraft_soulfire_skill";

    public static final float BALL_DAMAGE = 6.0F, BALL_SPEED = 1.2F;
    public static final int BALL_BURN_TICKS = 100, BALL_MAX_LIFETIME_TICKS = 100, BALL_LIGHT_LEVEL = 12;
    public static final double BALL_MAX_DISTANCE = 40.0D, BALL_MUZZLE_OFFSET = 0.6D;

    public static final float BLADE_DAMAGE = 12, BLADE_SPEED = 2;
    public static final int BLADE_BURN_TICKS = 100, BLADE_MAX_LIFETIME_TICKS = 100;
    public static final int BLADE_LIGHT_LEVEL = 12;
    public static final double BLADE_MAX_DISTANCE = 48, BLADE_MUZZLE_OFFSET = .6;
    /**
     * The blade can remain for 200 ticks after it sticks, twice its 100-tick flight lifetime.
     */
    public static final int BLADE_STUCK_LIFETIME_TICKS = 200;

    public static final int BURST_FLAME_PARTICLES = 60, BURST_SOUL_PARTICLES = 24, BURST_BURN_TICKS = 100;
    public static final double BURST_SPREAD = .6, BURST_SPEED = .12, BURST_SOUL_SPREAD = .4, BURST_DAMAGE_RADIUS = 3;
    public static final float BURST_DAMAGE = 4;

    public static final int STEED_HUNGER_COST = 6;
    /**
     * 20 * 20 = 400 ticks, or 20 seconds at the standard 20 ticks per second.
     */
    public static final int STEED_COOLDOWN_TICKS = 20 * 20;

    public static final int LONGSWORD_HUNGER_COST = 4, LONGSWORD_BURN_TICKS = 100;
    public static final float BALL_INACCURACY = 0F, BLADE_INACCURACY = 0F;

    private SoulfireSkillConstants() {}
}
