package fensator.sweatlord;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.FensaTor;
import fensator.entity.SweatlordSteveEntity;
import fensator.human.spawn.HumanSpawnFactory;
import fensator.human.spawn.HumanSpawnOrigin;
import fensator.player.QueenDataCapability;
import fensator.registry.HungryCraftEntities;

/**
 * Engagement scenarios of the Sweatlord.
 *
 * <p>The scenarios choose their enemy the way a player does - by hitting the body once. The test
 * then checks that the fight is still running long after that single hit.
 */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class SweatlordEngagementGameTest {
    private static final int SITE_FLOOR_Y = 70;
    private static final int SITE_HALF_WIDTH = 40;
    /** The site lies far away from the world spawn. */
    private static final int SITE_X = 4352;
    private static final int SITE_Z = 512;
    private static final double PLAYER_DISTANCE = 12.0;

    /** Tick of the one scripted hit by the player. */
    private static final int PROVOKE_TICK = 20;
    /**
     * Judged 500 ticks after the single hit at tick 20 (520 - 20 = 500), so the fight must outlast
     * the 400-tick grudge memory by 100 ticks, inside the 700-tick limit of the scenario.
     */
    private static final int JUDGE_TICK = 520;

    private SweatlordEngagementGameTest() {
    }

    /**
     * A plain player hits the Sweatlord once. The body has to take that player as its enemy and
     * keep fighting it, with its own skills, well past the grudge memory of 400 ticks.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "sweatlord_engagement", m_177042_ = 700)
    public static void aFightWithANormalPlayerOutlivesTheGrudgeMemory(GameTestHelper helper) {
        // The offset shifts the site along z.
        Site site = openSite(helper, 0);
        SweatlordSteveEntity sweatlord = spawnSweatlord(site, helper);
        // The helper has already been failed; no probe is registered.
        if (sweatlord == null) {
            return;
        }
        ServerPlayer player = placePlayer(site, helper);
        // The helper has already been failed; no probe is registered.
        if (player == null) {
            return;
        }

        EngagementProbe probe = new EngagementProbe(helper, sweatlord, player);
        helper.m_177423_(() -> {
            try {
                probe.tick();
            } finally {
                if (probe.judged) {
                    releaseSite(site);
                }
            }
        });
    }

    /** Lets go of the 5 by 5 square of chunks that openSite forced around the centre. */
    private static void releaseSite(Site site) {
        for (int cx = -2; cx <= 2; cx++) {
            for (int cz = -2; cz <= 2; cz++) {
                site.level().m_8602_((site.centre().m_123341_() >> 4) + cx,
                        (site.centre().m_123343_() >> 4) + cz, false);
            }
        }
    }

    /** One open area dedicated to the scenarios. The Sweatlord stands here without any fight yet. */
    private record Site(ServerLevel level, BlockPos centre) {
    }

    private static Site openSite(GameTestHelper helper, int offsetZ) {
        ServerLevel level = helper.m_177100_();
        BlockPos spawn = level.m_220360_();
        BlockPos centre = new BlockPos(spawn.m_123341_() + SITE_X, SITE_FLOOR_Y,
                spawn.m_123343_() + SITE_Z + offsetZ);

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int cx = -2; cx <= 2; cx++) {
            for (int cz = -2; cz <= 2; cz++) {
                // The shift by 4 turns block coordinates into chunk coordinates (block x 4360 lies
                // in chunk 272), giving a 5 by 5 square of chunks around the centre's chunk.
                level.m_8602_((centre.m_123341_() >> 4) + cx, (centre.m_123343_() >> 4) + cz, true);
            }
        }
        for (int dx = -SITE_HALF_WIDTH; dx <= SITE_HALF_WIDTH; dx++) {
            for (int dz = -SITE_HALF_WIDTH; dz <= SITE_HALF_WIDTH; dz++) {
                // The floor is one layer below SITE_FLOOR_Y; the six layers from the floor height
                // upward are cleared to air over 81 by 81 blocks.
                level.m_7731_(cursor.m_122178_(centre.m_123341_() + dx, SITE_FLOOR_Y - 1, centre.m_123343_() + dz),
                        Blocks.f_50069_.m_49966_(), 2);
                for (int dy = 0; dy <= 5; dy++) {
                    level.m_7731_(cursor.m_122178_(centre.m_123341_() + dx, SITE_FLOOR_Y + dy, centre.m_123343_() + dz),
                            Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
        return new Site(level, centre);
    }

    @Nullable
    private static SweatlordSteveEntity spawnSweatlord(Site site, GameTestHelper helper) {
        Mob placed = HumanSpawnFactory.spawn(HungryCraftEntities.SWEATLORD_STEVE.get(), site.level(),
                new BlockPos(site.centre().m_123341_(), SITE_FLOOR_Y, site.centre().m_123343_()),
                MobSpawnType.COMMAND, HumanSpawnOrigin.COMMAND);
        if (placed instanceof SweatlordSteveEntity sweatlord) {
            return sweatlord;
        }
        releaseSite(site);
        helper.m_177284_("the Sweatlord could not be placed: " + placed);
        return null;
    }

    /**
     * A plain survival player stands a few blocks in front of the body. It is a FakePlayer, which
     * gives the combat pipeline a real {@link ServerPlayer} without a network connection.
     */
    @Nullable
    private static ServerPlayer placePlayer(Site site, GameTestHelper helper) {
        ServerPlayer player;
        try {
            player = FakePlayerFactory.get(site.level(),
                    new GameProfile(UUID.randomUUID(), "sweatlord_duelist"));
        } catch (RuntimeException error) {
            // A player that cannot be created fails the scenario instead of being skipped.
            releaseSite(site);
            helper.m_177284_("the player of the scenario could not be created: " + error);
            return null;
        }
        player.m_143403_(GameType.SURVIVAL);
        // Yaw 180 turns the player toward the body, which stands PLAYER_DISTANCE blocks away along
        // z.
        player.m_7678_(site.centre().m_123341_() + 0.5, SITE_FLOOR_Y, site.centre().m_123343_()
                + PLAYER_DISTANCE + 0.5, 180.0F, 0.0F);
        // Keeps the same player from being added to the level twice.
        if (!site.level().m_6907_().contains(player)) {
            site.level().m_8834_(player);
        }
        // The player must not count as a queen, so it is a legal enemy only through the grudge.
        QueenDataCapability.setQueen(player, false);
        return player;
    }

    /**
     * Watches one fight tick by tick.
     *
     * <p>The scripted player hits exactly once at {@link #PROVOKE_TICK} and never again; after that
     * the body has to keep the fight going by itself.
     */
    private static final class EngagementProbe {
        /** Minimum number of ticks the player has to be the target for the scenario to count as a fight. */
        private static final int PREMISE_TICKS = 30;
        /**
         * Longest stretch without an own skill that still counts as a running fight; a body that
         * keeps its target but stays idle longer is stuck in front of the player.
         */
        private static final int IDLE_TOLERANCE_TICKS = 120;

        private final GameTestHelper helper;
        private final SweatlordSteveEntity mob;
        private final ServerPlayer player;
        private final Vec3 post;
        private int ticks;
        private int targetTicks;
        private int skillTicks;
        private int lastSkillTick = -1;
        private int lastTargetTick = -1;
        /** Whether the scripted hit was accepted as damage. */
        private boolean provoked;
        private boolean judged;

        EngagementProbe(GameTestHelper helper, SweatlordSteveEntity mob, ServerPlayer player) {
            this.helper = helper;
            this.mob = mob;
            this.player = player;
            // The post is the spot where the body was spawned.
            this.post = mob.m_20182_();
        }

        void tick() {
            // Once judged, later ticks do nothing, so the helper gets exactly one verdict.
            if (judged) {
                return;
            }
            ticks++;
            // Clearing and re-posting run every tick before the hit and the counters, so each tick
            // is measured with the body alone on its post.
            clearThePad();
            holdPost();

            if (ticks == PROVOKE_TICK) {
                // Through the ordinary damage gate - exactly what a hit by the player does.
                provoked = mob.m_6469_(player.m_269291_().m_269075_(player), 1.0F);
            }

            // Targeting is only counted a few ticks after the hit.
            if (ticks > 25 && mob.m_5448_() == player) {
                targetTicks++;
                lastTargetTick = ticks;
            }
            String skill = mob.debugSkill();
            // Only skills other than "none" and "projectile_defense" count as the body acting on
            // its own.
            if (!"none".equals(skill) && !"projectile_defense".equals(skill)) {
                skillTicks++;
                lastSkillTick = ticks;
            }

            if (ticks >= JUDGE_TICK) {
                judge();
            }
        }

        /**
         * Removes other living entities near the body that it would treat as enemies, so only this
         * duel is measured.
         */
        private void clearThePad() {
            List<LivingEntity> packs =
                    mob.m_9236_().m_45976_(LivingEntity.class, mob.m_20191_().m_82400_(40.0));
            for (LivingEntity stray : packs) {
                // Only entities the body would fight are removed; the body and the scripted player
                // always stay.
                if (stray != mob && stray != player && CombatContext.isValidEnemy(mob, stray)) {
                    stray.m_146870_();
                }
            }
        }

        /**
         * Puts the body back onto its post and stops its motion, so knockback from the fight cannot
         * move it off the pad.
         */
        private void holdPost() {
            // The body is only moved back once it has drifted from its post; its rotation is kept.
            if (mob.m_20182_().m_82557_(post) > 0.0001) {
                mob.m_7678_(post.f_82479_, post.f_82480_, post.f_82481_, mob.m_146908_(), mob.m_146909_());
                mob.m_20256_(Vec3.f_82478_);
            }
        }

        private void judge() {
            // Set before any outcome, so a verdict that returns early still ends the probe.
            judged = true;
            if (!provoked) {
                fail("the player could not hurt the body at all, so the scenario never started a fight: "
                        + mob.getDebugState());
                return;
            }
            if (targetTicks < PREMISE_TICKS) {
                fail("the body never took the player that attacked it as its enemy, so this scenario is "
                        + "not measuring an ongoing fight at all: targetTicks=" + targetTicks
                        + " | " + mob.getDebugState());
                return;
            }
            if (mob.m_5448_() != player) {
                fail("the body forgot the player it was fighting: the target was lost "
                        + (ticks - lastTargetTick) + " ticks ago although that player is still standing in "
                        + "front of it, on flat ground, in line of sight - a normal player is only a legal "
                        + "enemy while the grudge memory of 400 ticks is running, so a PvP fight ends by "
                        + "itself in the middle of the field | " + mob.getDebugState());
                return;
            }
            int sinceSkill = ticks - lastSkillTick;
            // A body that never used a skill leaves lastSkillTick at -1 and fails here too.
            // Example: a last skill at tick 410 judged at 520 gives 110 idle ticks, which passes.
            if (lastSkillTick < 0 || sinceSkill > IDLE_TOLERANCE_TICKS) {
                fail("the body kept the enemy but did nothing of its own for " + sinceSkill
                        + " ticks, so the fight is not running any more | " + mob.getDebugState());
                return;
            }
            FensaTor.LOGGER.info("[Engagement] the fight with a normal player outlived the grudge "
                    + "memory: targetTicks={}, skillTicks={}, idleFor={} ticks | {}",
                    targetTicks, skillTicks, sinceSkill, mob.getDebugState());
            helper.m_177412_();
        }

        private void fail(String message) {
            judged = true;
            helper.m_177284_(message);
        }
    }
}
