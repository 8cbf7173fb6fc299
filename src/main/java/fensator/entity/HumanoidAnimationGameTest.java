/*
 * Runs two game tests on one body of each of four humanoid entity types, placed on a shared flat
 * site. Each test opens the site with openSite, gets its bodies from placeBodies, checks them and
 * must end with closeSite. The static openSites counter pairs those calls, so the forced chunks
 * are released only when the last open test closes. The swing test hands its sampling to a
 * SwingProbe that runs on every tick: it starts the swing after a short wait and judges after a
 * fixed window. The pose test equips a bow, then a shield, and asks the synced questions on the
 * same tick that each use starts.
 */
package fensator.entity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.brood.InfestedSteveEntity;
import fensator.registry.HungryCraftEntities;

/**
 * Checks that the humanoid bodies of this mod animate their attack through the game's own swing,
 * on the arm that holds the weapon, and that they answer drawing a bow and raising a shield from
 * synced state.
 */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class HumanoidAnimationGameTest {
    /**
     * Offsets in blocks from the world spawn to the site centre on x and z. openSite and closeSite
     * both work out the site's chunks from these, so the two must keep using the same values.
     */
    private static final int SITE_X = 5120;
    private static final int SITE_Z = 512;
    private static final int SITE_FLOOR_Y = 70;
    /**
     * The floor spans the centre plus or minus 10 on x and z, a square of 21 by 21 blocks.
     */
    private static final int SITE_HALF_WIDTH = 10;

    /** How many ticks the game's own {@code swingTime} counts one swing. */
    private static final int VANILLA_SWING_TICKS = 6;

    /** Ticks waited after the bodies are placed before they are made to swing. */
    private static final int SETTLE_TICKS = 3;

    /** Tests of this batch that share the site right now; the last one to close it releases the chunks. */
    private static int openSites;

    private HumanoidAnimationGameTest() {
    }

    @GameTest(
            m_177046_ = "humanspawn_flat",
            m_177043_ = "humanoid_animation",
            m_177042_ = 300
    )
    public static void aSwingIsTheSwingOfTheGameAndItMovesTheWeaponArm(final GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos centre = openSite(level);
        List<LivingEntity> bodies = placeBodies(level, centre, helper);
        // When placeBodies returns null it has already closed the site and reported the failing
        // type, so returning here keeps openSites balanced.
        if (bodies == null) {
            return;
        }

        for (LivingEntity body : bodies) {
            // declares looks only at methods declared by the body's own class, not inherited ones,
            // so a match means that class defines the counter itself.
            for (String name : List.of("swingAnimTicks", "setSwingAnimTicks")) {
                if (declares(body.getClass(), name)) {
                    // Each early exit closes the site before reporting, so every openSite call is
                    // matched by one closeSite.
                    closeSite(level, bodies);
                    helper.m_177284_("the body " + body.m_6095_()
                            + " still declares " + name
                            + ": the attack animation of this mod has to be the swing of the game and not a counter of its own");
                    return;
                }
            }
            // One kind of weapon for every body, so the test states one expectation and not four.
            body.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42388_));
        }

        // From here on the probe owns the bodies and closes the site; this method returns while
        // the probe keeps being ticked.
        SwingProbe probe = new SwingProbe(helper, bodies);
        helper.m_177423_(probe::tick);
    }

    /**
     * Watches the game's own swing on each body: how long it runs, how far its vanilla attack
     * animation moves, and which hand is the one that swings.
     */
    private static final class SwingProbe {
        private final GameTestHelper helper;
        private final List<LivingEntity> bodies;
        /**
         * Per-body results, kept at the same index as in bodies. They stay empty until the swing
         * starts, then hold one entry per body.
         */
        private final List<Integer> swingTicks = new ArrayList<>();
        private final List<Float> peakAttackAnim = new ArrayList<>();
        private final List<Boolean> offhandSwung = new ArrayList<>();
        /**
         * Counts down from SETTLE_TICKS: with 3, the first two calls return early and the third
         * starts the swing.
         */
        private int wait = SETTLE_TICKS;
        /**
         * Sampled ticks since the swing started. Judging happens on the eleventh,
         * VANILLA_SWING_TICKS + 5, so a swing of 6 ticks fits inside the window.
         */
        private int measured;
        private boolean started;
        /**
         * Once judged, every later call returns at once, so the site is not closed a second time.
         */
        private boolean judged;

        SwingProbe(GameTestHelper helper, List<LivingEntity> bodies) {
            this.helper = helper;
            this.bodies = bodies;
        }

        void tick() {
            if (judged) {
                return;
            }
            if (!started) {
                if (--wait > 0) {
                    return;
                }
                // The three lists get their entries before any swing, so from the next call the
                // sampling loop can index each of them by body position.
                started = true;
                for (LivingEntity body : bodies) {
                    swingTicks.add(0);
                    peakAttackAnim.add(0f);
                    offhandSwung.add(false);
                    swingMainHand(body);
                }
                // Sampling begins on the next call, so the tick of the swing call itself is never
                // counted.
                return;
            }

            for (int i = 0; i < bodies.size(); i++) {
                LivingEntity body = bodies.get(i);
                // Only ticks with f_20911_ set are counted, so swingTicks is the swing length as
                // these samples see it, and the peak of m_21324_(0f) is read only while the swing
                // runs.
                if (body.f_20911_) {
                    swingTicks.set(i, swingTicks.get(i) + 1);
                    peakAttackAnim.set(i, Math.max(peakAttackAnim.get(i), body.m_21324_(0f)));
                    // A single sampled tick whose swinging hand is not MAIN_HAND marks the body,
                    // even if the rest of its swing was on the main hand.
                    if (body.f_20912_ != InteractionHand.MAIN_HAND) {
                        offhandSwung.set(i, true);
                    }
                }
            }

            if (++measured <= VANILLA_SWING_TICKS + 4) {
                return;
            }

            judged = true;
            // The site is closed before judge runs, so it is released whether the judgement passes
            // or fails.
            closeSite(helper.m_177100_(), bodies);
            judge();
        }

        /**
         * Checks bodies in list order and stops at the first one that fails. The report then holds
         * lines only up to that body, and the order of the checks decides which message a body
         * failing several of them gets.
         */
        private void judge() {
            StringBuilder report = new StringBuilder();
            for (int i = 0; i < bodies.size(); i++) {
                LivingEntity body = bodies.get(i);
                int ticks = swingTicks.get(i);
                float peak = peakAttackAnim.get(i);
                report.append("\n  ").append(body.m_6095_())
                        .append(": ").append(ticks).append(" ticks of swing,")
                        .append(" peak attack animation ").append(peak)
                        .append(", swingTime ").append(body.f_20913_)
                        .append(", swinging ").append(body.f_20911_)
                        .append(", main arm ").append(body.m_5737_())
                        .append(", swinging arm ").append(body.f_20912_)
                        .append(", main hand ").append(body.m_21205_().m_41720_())
                        .append(", offhand ").append(body.m_21206_().m_41720_());

                // A body that none of swingMainHand's cases covers is never swung and ends here
                // with zero ticks.
                if (ticks <= 0) {
                    helper.m_177284_("the body " + body.m_6095_() + " never swung, so nothing was measured" + report);
                    return;
                }
                if (offhandSwung.get(i)) {
                    helper.m_177284_("the body " + body.m_6095_()
                            + " swung its offhand, which on this body is the arm of the shield" + report);
                    return;
                }
                // The contract is the game's own swing, with a little slack over its length.
                if (ticks > VANILLA_SWING_TICKS + 2) {
                    // With VANILLA_SWING_TICKS at 6 the limit is 8 sampled ticks, so a swing of 9
                    // or more lands here.
                    helper.m_177284_("the swing of " + body.m_6095_() + " lasted " + ticks
                            + " ticks where the swing of the game lasts " + VANILLA_SWING_TICKS
                            + ": a private animation again" + report);
                    return;
                }
                // And the game's own attack animation has to move at all.
                if (peak <= 0f) {
                    helper.m_177284_("the vanilla attack animation of " + body.m_6095_()
                            + " never moved, so the swing a client is shown is not the swing of the game" + report);
                    return;
                }
                // Passes only if the main arm is RIGHT and the main hand still holds the item the
                // test method gave it; failing either gives the same message.
                if (body.m_5737_() != HumanoidArm.RIGHT
                        || !body.m_21205_().m_150930_(Items.f_42388_)) {
                    helper.m_177284_("the weapon of " + body.m_6095_() + " is not on the arm the game animates" + report);
                    return;
                }
            }

            // Reached only when every body passed all five checks, so the report lists all four
            // bodies.
            System.out.println("[HumanoidAnimation] swings: " + report);
            helper.m_177412_();
        }
    }

    /**
     * Drawing a bow and raising a shield have to be answered from synced state, while the game's
     * own {@code isBlocking} does not yet answer on the first tick of the guard.
     */
    @GameTest(
            m_177046_ = "humanspawn_flat",
            m_177043_ = "humanoid_animation",
            m_177042_ = 300
    )
    public static void theDrawAndTheGuardAreAnsweredFromSyncedState(final GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos centre = openSite(level);
        List<LivingEntity> bodies = placeBodies(level, centre, helper);
        if (bodies == null) {
            return;
        }

        // One report collects a line per body, so a failure message also shows the bodies that
        // passed before it.
        StringBuilder report = new StringBuilder();
        for (LivingEntity body : bodies) {
            // Drawing: a bow in the main hand, put in use.
            body.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42411_));
            body.m_6672_(InteractionHand.MAIN_HAND);
            // Asked right after the use starts, on the same tick, so the answer can only come from
            // state set by that call.
            boolean drawing = isDrawingBow(body);
            body.m_5810_();

            // Blocking: a shield in the offhand, put in use, asked on the same tick.
            body.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.f_42740_));
            body.m_6672_(InteractionHand.OFF_HAND);
            boolean guardUp = isShieldGuardUp(body);
            // Read on the same tick as the synced question. The test expects it to still be false,
            // which is the difference the test sets out to show.
            boolean vanillaBlocking = body.m_21254_();
            body.m_5810_();

            report.append("\n  ").append(body.m_6095_())
                    .append(": isDrawingBow=").append(drawing)
                    .append(", isShieldGuardUp=").append(guardUp)
                    .append(", isBlocking on the first tick of the guard=").append(vanillaBlocking);

            // The report line for this body is appended before these checks, so its own values
            // appear in the failure message.
            if (!drawing) {
                closeSite(level, bodies);
                helper.m_177284_("the body " + body.m_6095_() + " does not answer 'drawing a bow' from synced"
                        + " state, so a client can be shown an arrow out of a bow nobody ever pulled" + report);
                return;
            }
            if (!guardUp) {
                closeSite(level, bodies);
                helper.m_177284_("the body " + body.m_6095_() + " does not answer 'shield up' from synced state" + report);
                return;
            }
            // A true answer here also fails the test, because the gap between the two answers
            // would then no longer be shown.
            if (vanillaBlocking) {
                closeSite(level, bodies);
                helper.m_177284_("the game's own isBlocking already answered on the first tick of the guard of "
                        + body.m_6095_() + ", so this test no longer shows the difference the synced"
                        + " question makes" + report);
                return;
            }
        }

        System.out.println("[HumanoidAnimation] synced pose questions: " + report);
        // Unlike the swing test, everything here happens within one call, so the site is closed
        // just before the end.
        closeSite(level, bodies);
        helper.m_177412_();
    }

    // -------------------------------------------------------------------- shared test plumbing

    /**
     * Places one body of each humanoid type, four blocks apart, with its AI switched off. A type
     * that cannot be placed fails the test by itself, by name.
     */
    @Nullable
    private static List<LivingEntity> placeBodies(
            ServerLevel level,
            BlockPos centre,
            net.minecraft.gametest.framework.GameTestHelper helper
    ) {
        // The order here sets each body's x offset and the order of lines in every report. Each
        // type must be an instance of one of the three classes the dispatch helpers check, or it
        // is never swung and answers false to both pose questions.
        List<EntityType<?>> types = List.of(
                HungryCraftEntities.HUMAN_COMBATANT.get(),
                HungryCraftEntities.HIGH_PREPARED_HUMAN.get(),
                HungryCraftEntities.SWEATLORD_STEVE.get(),
                HungryCraftEntities.INFESTED_STEVE.get()
        );
        List<LivingEntity> bodies = new ArrayList<>();
        for (int i = 0; i < types.size(); i++) {
            // Bodies go at x offsets 0, 4, 8 and 12 from the centre, all at the centre's z.
            var placed = place(level, types.get(i), centre, i * 4, 0);
            // A null from place, or an entity that is not a Mob, fails here. closeSite removes the
            // bodies placed so far and undoes this test's openSites count.
            if (!(placed instanceof Mob body)) {
                closeSite(level, bodies);
                helper.m_177284_("the body " + types.get(i) + " could not be placed: " + placed);
                return null;
            }
            body.m_21557_(true);
            bodies.add(body);
        }
        return bodies;
    }

    /**
     * Prepares a flat open site far from the spawn: the chunks around it are forced, a floor is
     * laid under it and the space above the floor is cleared.
     */
    private static BlockPos openSite(ServerLevel level) {
        // Incremented before anything else, so each call needs exactly one closeSite to undo it,
        // whatever happens afterwards.
        openSites++;
        var spawn = level.m_220360_();
        // The site follows the world spawn: with the spawn at x 0 and z 0, the centre is (5120,
        // 70, 512), in chunk (320, 32).
        BlockPos centre = new BlockPos(spawn.m_123341_() + SITE_X, SITE_FLOOR_Y, spawn.m_123343_() + SITE_Z);
        var cursor = new BlockPos.MutableBlockPos();
        for (int cx = -2; cx <= 2; cx++) {
            for (int cz = -2; cz <= 2; cz++) {
                // Forces the 5 by 5 square of chunks around the centre chunk, 25 in all; closeSite
                // releases the same square.
                level.m_8602_((centre.m_123341_() >> 4) + cx, (centre.m_123343_() >> 4) + cz, true);
            }
        }
        for (int dx = -SITE_HALF_WIDTH; dx <= SITE_HALF_WIDTH; dx++) {
            for (int dz = -SITE_HALF_WIDTH; dz <= SITE_HALF_WIDTH; dz++) {
                // Lays the floor one block under SITE_FLOOR_Y across all 441 positions of the
                // square, with flag 2 on each m_7731_ call.
                level.m_7731_(cursor.m_122178_(centre.m_123341_() + dx, SITE_FLOOR_Y - 1, centre.m_123343_() + dz),
                        Blocks.f_50069_.m_49966_(), 2);
                // Then clears five layers, y 70 to 74, so a body standing at SITE_FLOOR_Y has that
                // space above the floor.
                for (int dy = 0; dy <= 4; dy++) {
                    level.m_7731_(cursor.m_122178_(centre.m_123341_() + dx, SITE_FLOOR_Y + dy, centre.m_123343_() + dz),
                            Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
        return centre;
    }

    /**
     * Removes the placed bodies and releases the chunks that openSite forced.
     */
    private static void closeSite(ServerLevel level, List<LivingEntity> bodies) {
        for (LivingEntity body : bodies) {
            body.m_146870_();
        }
        // Bodies are removed on every call, but the chunks are released only when the count falls
        // to zero. A test closing while another is still open leaves the chunks forced.
        if (--openSites > 0) {
            return;
        }
        var spawn = level.m_220360_();
        // Worked out again from the spawn rather than passed in, which gives the same centre chunk
        // that openSite forced as long as the spawn is unchanged.
        int chunkX = (spawn.m_123341_() + SITE_X) >> 4;
        int chunkZ = (spawn.m_123343_() + SITE_Z) >> 4;
        for (int cx = -2; cx <= 2; cx++) {
            for (int cz = -2; cz <= 2; cz++) {
                level.m_8602_(chunkX + cx, chunkZ + cz, false);
            }
        }
    }

    @Nullable
    private static net.minecraft.world.entity.Entity place(
            ServerLevel level, EntityType<?> type, BlockPos centre, int dx, int dz) {
        // A null from m_20615_ goes back to placeBodies, which puts it in its failure message.
        var entity = type.m_20615_(level);
        if (entity == null) {
            return null;
        }
        // The added 0.5 puts the body in the middle of its block, standing at SITE_FLOOR_Y on top
        // of the floor layer.
        entity.m_7678_(centre.m_123341_() + dx + .5, SITE_FLOOR_Y, centre.m_123343_() + dz + .5, 0f, 0f);
        if (entity instanceof Mob mob) {
            mob.m_21530_();
        }
        level.m_7967_(entity);
        return entity;
    }

    /**
     * getDeclaredMethods lists the methods of this class alone, at any access level, so a name
     * inherited from a superclass is not found.
     */
    private static boolean declares(Class<?> type, String name) {
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A body that is none of the three classes is not swung, and the probe later reports it as
     * never having swung.
     */
    private static void swingMainHand(LivingEntity body) {
        if (body instanceof HumanCombatantEntity human) {
            human.swingMainHand();
        } else if (body instanceof SweatlordSteveEntity sweatlord) {
            sweatlord.swingMainHand();
        } else if (body instanceof InfestedSteveEntity brood) {
            brood.swingMainHand();
        }
    }

    /**
     * A body that is none of the three classes answers false, which fails the pose test for it.
     */
    private static boolean isDrawingBow(LivingEntity body) {
        if (body instanceof HumanCombatantEntity human) {
            return human.isDrawingBow();
        }
        if (body instanceof SweatlordSteveEntity sweatlord) {
            return sweatlord.isDrawingBow();
        }
        if (body instanceof InfestedSteveEntity brood) {
            return brood.isDrawingBow();
        }
        return false;
    }

    /**
     * Uses the same dispatch as isDrawingBow, with the same false default for any other class.
     */
    private static boolean isShieldGuardUp(LivingEntity body) {
        if (body instanceof HumanCombatantEntity human) {
            return human.isShieldGuardUp();
        }
        if (body instanceof SweatlordSteveEntity sweatlord) {
            return sweatlord.isShieldGuardUp();
        }
        if (body instanceof InfestedSteveEntity brood) {
            return brood.isShieldGuardUp();
        }
        return false;
    }
}
