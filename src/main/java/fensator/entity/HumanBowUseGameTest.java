/*
 * Checks in a game test that a human combatant with a bow holds a draw before its arrow appears.
 * The test method builds a floored arena offset from the world spawn, with the nine chunks around
 * it forced loaded, and places a spectator fake player at its centre. It then spawns the human and
 * a zombie 12 blocks along x, makes the zombie the target and hands Probe.tick to
 * helper.m_177423_. Probe counts its calls in elapsed, records the call on which isDrawingBow
 * turns true, and passes or fails when an arrow owned by the human appears or a limit runs out.
 * The failure and success paths release the forced chunks before reporting.
 */
package fensator.entity;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.FensaTor;
import fensator.faction.FactionId;
import fensator.faction.FactionResolver;
import fensator.human.HumanArchetype;
import fensator.human.HumanEntityTypes;
import fensator.human.spawn.HumanSpawnFactory;
import fensator.human.spawn.HumanSpawnOrigin;
import fensator.registry.HungryCraftEntities;

/**
 * An ordinary human with a bow has to draw it as a real item use for a minimum number of ticks; the arrow must
 * leave after the draw and nothing before it.
 */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class HumanBowUseGameTest {
    private HumanBowUseGameTest() {
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "human_bow", m_177042_ = 540)
    public static void ordinaryHuman_drawsTheBowBeforeTheArrowLeaves(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos site = buildSite(level);
        placeAnchor(level, site);

        Mob placed = HumanSpawnFactory.spawn((EntityType) HungryCraftEntities.HUMAN_COMBATANT.get(), level, site,
                MobSpawnType.COMMAND, HumanSpawnOrigin.COMMAND);
        if (!(placed instanceof HumanCombatantEntity human)) {
            releaseSite(level);
            helper.m_177284_("the human combatant could not be placed: " + placed);
            return;
        }
        if (FactionResolver.getFaction(human) != FactionId.HUMAN) {
            releaseSite(level);
            helper.m_177284_("the ordinary human left the human faction: " + FactionResolver.getFaction(human));
        }
        if (HumanEntityTypes.archetypeOf(human) != HumanArchetype.STANDARD) {
            releaseSite(level);
            helper.m_177284_("the ordinary human is not set up as a standard human: "
                    + HumanEntityTypes.archetypeOf(human));
        }
        if (!human.hasBow()) {
            releaseSite(level);
            helper.m_177284_("the human was placed without a bow, the fight has nothing to draw");
            return;
        }

        Zombie victim = EntityType.f_20501_.m_20615_(level);
        if (victim == null) {
            releaseSite(level);
            helper.m_177284_("the monster of this test could not be created");
            return;
        }
        BlockPos victimPos = site.m_7918_(TARGET_DISTANCE, 0, 0);
        victim.m_7678_(victimPos.m_123341_() + 0.5D, victimPos.m_123342_(), victimPos.m_123343_() + 0.5D, 180.0F, 0.0F);
        victim.m_21530_();
        level.m_7967_(victim);
        // This is checked before m_6710_, so a targeting rule that ignores the zombie fails at
        // once with a stated cause.
        if (!HumanCombatantTargeting.isAttackableTarget(human, victim)) {
            releaseSite(level);
            helper.m_177284_("the human does not consider the monster a target - is human_combatant_ignores_monsters on?");
            return;
        }
        human.m_6710_(victim);
        FensaTor.LOGGER.info(
                "[BowTest] human at {} with bow={}, blade={}, drawTime={}t against {} at distance {}",
                human.m_20183_(), human.hasBow(), human.hasMeleeWeapon(),
                20, victim.m_6095_().m_147048_(), TARGET_DISTANCE);

        Probe probe = new Probe(helper, level, human, victim);
        helper.m_177423_(probe::tick);
    }

    /**
     * Creates a fake player with a fixed name-based UUID, switches it to spectator and moves it to
     * the site centre; a second add is skipped when the level's player list already holds it.
     */
    private static ServerPlayer placeAnchor(ServerLevel level, BlockPos site) {
        ServerPlayer anchor = FakePlayerFactory.get(level,
                new GameProfile(UUID.nameUUIDFromBytes("bow_test_anchor".getBytes(StandardCharsets.UTF_8)), "bow_test_anchor"));
        anchor.m_143403_(GameType.SPECTATOR);
        anchor.m_7678_(site.m_123341_() + 0.5D, site.m_123342_(), site.m_123343_() + 0.5D, 0.0F, 0.0F);
        if (!level.m_6907_().contains(anchor)) {
            level.m_8834_(anchor);
        }
        return anchor;
    }

    private static BlockPos buildSite(ServerLevel level) {
        BlockPos spawn = level.m_220360_();
        BlockPos centre = new BlockPos(spawn.m_123341_() + SITE_OFFSET_X, SITE_FLOOR_Y, spawn.m_123343_() + SITE_OFFSET_Z);
        // The shift rounds down, so x 200 gives chunk 12 and x -5 gives chunk -1; since the half
        // width of 14 is below 16, the arena always stays inside the nine chunks forced around
        // that one.
        int chunkX = centre.m_123341_() >> 4;
        int chunkZ = centre.m_123343_() >> 4;
        for (int cx = -1; cx <= 1; ++cx) {
            for (int cz = -1; cz <= 1; ++cz) {
                level.m_8602_(chunkX + cx, chunkZ + cz, true);
            }
        }

        // A solid floor with five blocks of air above it
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // The floor lies at SITE_FLOOR_Y - 1 = 69 and the cleared layers at 70 to 74, across 29 by
        // 29 columns, from -14 to 14 on each axis.
        for (int dx = -SITE_HALF_WIDTH; dx <= SITE_HALF_WIDTH; ++dx) {
            for (int dz = -SITE_HALF_WIDTH; dz <= SITE_HALF_WIDTH; ++dz) {
                level.m_7731_(cursor.m_122178_(centre.m_123341_() + dx, SITE_FLOOR_Y - 1, centre.m_123343_() + dz),
                        Blocks.f_50069_.m_49966_(), 2);
                for (int dy = 0; dy <= 4; ++dy) {
                    level.m_7731_(cursor.m_122178_(centre.m_123341_() + dx, SITE_FLOOR_Y + dy, centre.m_123343_() + dz),
                            Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
        return centre;
    }

    /** Lets go of the chunks that buildSite forced around the site. */
    private static void releaseSite(ServerLevel level) {
        // The chunk coordinates are recomputed from the spawn with the same offsets as buildSite,
        // so both touch the same chunks only while the world spawn stays put.
        BlockPos spawn = level.m_220360_();
        int chunkX = (spawn.m_123341_() + SITE_OFFSET_X) >> 4;
        int chunkZ = (spawn.m_123343_() + SITE_OFFSET_Z) >> 4;
        for (int cx = -1; cx <= 1; ++cx) {
            for (int cz = -1; cz <= 1; ++cz) {
                level.m_8602_(chunkX + cx, chunkZ + cz, false);
            }
        }
    }

    private static final class Probe {
        private final GameTestHelper helper;
        private final ServerLevel level;
        private final HumanCombatantEntity human;
        private final Zombie victim;
        /**
         * This box is built once from the human's bounding box at construction and widened by 24
         * on each side; it does not follow the human when it moves.
         */
        private final AABB search;
        private int elapsed;
        /**
         * -1 means no draw is in progress; otherwise it holds the elapsed value of the first
         * drawing call of the current draw.
         */
        private int drawStartedAt = -1;
        /**
         * fail and finish set this, so later calls return at once and the helper is told the
         * outcome only once.
         */
        private boolean finished;

        Probe(GameTestHelper helper, ServerLevel level, HumanCombatantEntity human, Zombie victim) {
            this.helper = helper;
            this.level = level;
            this.human = human;
            this.victim = victim;
            this.search = human.m_20191_().m_82400_(24.0D);
        }

        void tick() {
            if (finished) {
                return;
            }
            ++elapsed;
            if (elapsed % 60 == 0) {
                FensaTor.LOGGER.info(
                        "[BowTest] t+{} humanTick={} pos={} target={} brain={} using={} zombie={} zombieTick={}",
                        elapsed, human.f_19797_, human.m_20183_(), human.m_5448_(),
                        human.brain().state().id(), human.m_6117_(), victim.m_20183_(),
                        victim.f_19797_);
            }

            // Any item use must show up as a bow draw; using something while isDrawingBow is false
            // fails at once.
            if (human.m_6117_() && !human.isDrawingBow()) {
                fail("the human uses an item while the bow pose question is false: used=" + human.m_21211_()
                        + ", hand=" + human.m_7655_() + ", mainHand=" + human.m_21205_()
                        + ", brain=" + human.brain().state().id() + ", t+" + elapsed);
                return;
            }

            // The arrow is sought before drawStartedAt is reset below, so a draw that ended on
            // this call still counts. An arrow first found one call after a non-drawing call meets
            // drawStartedAt = -1 and fails in finish.
            AbstractArrow arrow = findArrow();
            if (arrow != null) {
                finish(arrow);
                return;
            }

            if (human.isDrawingBow()) {
                if (drawStartedAt < 0) {
                    drawStartedAt = elapsed;
                    FensaTor.LOGGER.info(
                            "[BowTest] the draw started at +{}t (mainHand={}, brain={})",
                            elapsed, human.m_21205_(), human.brain().state().id());
                }
                // Example: a draw first seen at elapsed 50 fails at elapsed 81, the first value
                // more than 30 past it.
                if (elapsed - drawStartedAt > MAX_HELD_TICKS) {
                    fail("the draw is held for more than " + MAX_HELD_TICKS + " ticks without an arrow");
                }
                return;
            }
            // Reached only when not drawing, so the next draw is timed from its own first call.
            drawStartedAt = -1;

            // Only a call without a draw in progress reaches this check, so it fails once more
            // than 240 calls have passed with no draw under way.
            if (elapsed > DRAW_DEADLINE) {
                fail("no bow was drawn within " + DRAW_DEADLINE + " ticks: brain="
                        + human.brain().state().id() + ", bow=" + human.hasBow()
                        + ", target=" + human.m_5448_() + ", distance="
                        + (human.m_5448_() == null ? "none" : human.m_20270_(human.m_5448_())));
            }
        }

        private void finish(AbstractArrow arrow) {
            finished = true;
            if (drawStartedAt < 0) {
                fail("an arrow left the bow without a single tick of drawing before it");
                return;
            }
            // Example: a draw first seen at 50 and an arrow found at 70 give a held time of 20,
            // which passes; an arrow at 60 gives 10, below 16, and fails.
            int held = elapsed - drawStartedAt;
            if (held < MIN_HELD_TICKS) {
                fail("the arrow left after only " + held + " ticks of drawing, the charge time changed");
                return;
            }
            // After the shot, neither the use flag nor the draw flag may remain set.
            if (human.isDrawingBow() || human.m_6117_()) {
                fail("the use state of the human did not end with the shot: using=" + human.m_6117_()
                        + ", drawing=" + human.isDrawingBow());
                return;
            }
            if (arrow.m_19749_() != human) {
                fail("the arrow of this test belongs to somebody else: " + arrow.m_19749_());
                return;
            }
            FensaTor.LOGGER.info(
                    "[BowTest] RESULT draw at +{}t, arrow at +{}t, held {}t (expected {}t), using={}, drawing={}, arrowCrit={}, arrowVelocity={}",
                    drawStartedAt, elapsed, held, 20,
                    human.m_6117_(), human.isDrawingBow(), arrow.m_36792_(),
                    arrow.m_20184_().m_82553_());
            releaseSite(level);
            helper.m_177412_();
        }

        @Nullable
        private AbstractArrow findArrow() {
            // Returns the first arrow in the search box whose m_19749_ is the human, so arrows
            // from any other shooter are ignored.
            for (AbstractArrow arrow : level.m_6443_(AbstractArrow.class, search,
                    candidate -> candidate.m_19749_() == human)) {
                return arrow;
            }
            return null;
        }

        /**
         * Shared failure exit: it marks the probe finished and releases the chunks before
         * reporting.
         */
        private void fail(String message) {
            finished = true;
            releaseSite(level);
            helper.m_177284_(message);
        }
    }

    private static final int SITE_HALF_WIDTH = 14;
    private static final int SITE_OFFSET_X = 192;
    private static final int SITE_OFFSET_Z = 0;
    private static final int SITE_FLOOR_Y = 70;
    private static final int TARGET_DISTANCE = 12;
    private static final int DRAW_DEADLINE = 240;
    private static final int ARROW_DEADLINE = 300;
    /** A release after fewer ticks of drawing than this fails the test. */
    private static final int MIN_HELD_TICKS = 16;
    /** A draw may only be held this long before the arrow is there. */
    private static final int MAX_HELD_TICKS = 30;
    private static final int ARROW_SEARCH_RADIUS = 24;
}
