/*
 * Tests the queen's sniff in a running game world. A fake survival player with full food stands
 * one block from an armor stand, and QueenSniff.cast is called three times in the same tick: fed
 * and off cooldown, fed inside the cooldown, then starving. After each cast the test checks the
 * food level and the glow effect on the stand. The second and third casts depend on the cooldown
 * that the first cast stored for this player, since game time does not advance between calls.
 */
package fensator.ability;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Real-engine proof of the queen's sniff: it outlines every creature in its radius
 * and charges its price in hunger, it costs nothing while on cooldown, a starving
 * queen cannot cast at all.
 */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class QueenSniffGameTest {

    private static final int TIMEOUT_TICKS = 40;

    private static final BlockPos QUEEN_POS = new BlockPos(2, 1, 2);
    private static final BlockPos CREATURE_POS = new BlockPos(3, 1, 2); // one block away

    private static final int FULL_FOOD = 20;
    private static final int STARVING_FOOD = 4; // below QueenSniff.MIN_FOOD_LEVEL

    private QueenSniffGameTest() {}

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "queen_sniff", m_177042_ = TIMEOUT_TICKS)
    public static void sniffoutlinesandchargeshunger(GameTestHelper helper) {
        final var queen = placeQueen(helper, FULL_FOOD);

        // an armor stand: a living entity that can glow
        final var creature = placeCreature(helper);
        // If the stand was not built, the test fails here, and the later null branches only keep
        // the remaining checks from throwing.
        expect(helper, "the creature of this test was really built", creature != null);

        // first cast: it costs, and outlines what is around
        QueenSniff.cast(queen);
        // The cast is charged in survival, so the food drops from 20 to 15.
        expect(helper, "a sniff costs five points of hunger", queen.m_36324_().m_38702_() == FULL_FOOD - QueenSniff.HUNGER_COST);
        expect(helper, "a sniff outlines the creature next to the queen",
                creature != null && creature.m_21023_(MobEffects.f_19619_));

        // a fed cast that lands inside the cooldown costs nothing - and outlines nothing
        removeEffect(creature);
        QueenSniff.cast(queen);
        // The food stays at 15 because cast sees the stored ready time, which is now plus 200, and
        // returns before taking any hunger.
        expect(helper, "a sniff inside its cooldown costs nothing", queen.m_36324_().m_38702_() == FULL_FOOD - QueenSniff.HUNGER_COST);
        expect(helper, "a sniff inside its cooldown does not outline anything",
                creature == null || !creature.m_21023_(MobEffects.f_19619_));

        // a starving queen cannot cast at all - and outlines nothing
        queen.m_36324_().m_38705_(STARVING_FOOD);
        removeEffect(creature);
        QueenSniff.cast(queen);
        expect(helper, "a starving queen can not sniff", queen.m_36324_().m_38702_() == STARVING_FOOD);
        expect(helper, "a starving sniff outlines nothing", creature == null || !creature.m_21023_(MobEffects.f_19619_));

        discard(creature);
        helper.m_177412_();
    }

    private static ServerPlayer placeQueen(GameTestHelper helper, int food) {
        final ServerLevel level = helper.m_177100_();
        final BlockPos pos = helper.m_177449_(QUEEN_POS);
        // A random UUID gives a fresh profile, so the cooldown map holds no entry for this queen
        // from an earlier run.
        final var queen = FakePlayerFactory.get(level,
                new GameProfile(UUID.randomUUID(), "queen_sniff_test"));
        queen.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        // Survival is required because in creative cast skips both the hunger check and the cost.
        queen.m_143403_(GameType.SURVIVAL);
        queen.m_36324_().m_38705_(food);
        return queen;
    }

    @Nullable
    private static ArmorStand placeCreature(GameTestHelper helper) {
        final ServerLevel level = helper.m_177100_();
        final BlockPos pos = helper.m_177449_(CREATURE_POS);
        // The factory can yield null, which is passed on to the caller rather than thrown.
        final ArmorStand creature = EntityType.f_20529_.m_20615_(level);
        if (creature == null) {
            return null;
        }
        // Adding 0.5 centres the stand on its block, one block from the queen and well within
        // RADIUS.
        creature.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        level.m_7967_(creature);
        return creature;
    }

    private static void removeEffect(@Nullable LivingEntity creature) {
        if (creature != null) {
            creature.m_21195_(MobEffects.f_19619_);
        }
    }

    private static void discard(@Nullable LivingEntity creature) {
        if (creature != null) {
            creature.m_146870_();
        }
    }

    private static void expect(GameTestHelper helper, String what, boolean condition) {
        if (!condition) {
            helper.m_177284_("QUEEN-SNIFF: " + what);
        }
    }
}
