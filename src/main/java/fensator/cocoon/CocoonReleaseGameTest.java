/*
 * Checks the cocoon release path from start to end. It builds a zombie with distinctive state,
 * captures that state into CocoonData, discards the zombie and places a cocoon holding the data
 * beside a fake survival player. The player then uses fresh shears on the cocoon. Afterwards the
 * test searches around the cocoon for a zombie and compares each stored value. Because the state
 * travels only through CocoonData, every check also covers the NBT round trip done by
 * CocoonRelease.rebuild.
 */
package fensator.cocoon;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.FensaTor;
import fensator.player.QueenDataCapability;

/** Whether a cocoon cut open with shears gives back the mob it caught, with its state intact. */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class CocoonReleaseGameTest {
    /**
     * Used as the GameTest timeout, so the test must succeed within 40 ticks.
     */
    private static final int TIMEOUT_TICKS = 40;
    private static final String PREY_NAME = "Cocoon Release Test Prey";
    private static final String PREY_TAG = "cocoon_release_test_prey";
    /** Arbitrary on purpose: a mob that came back healed would not match this wound. */
    private static final float PREY_HEALTH = 7.5f;
    /**
     * The captured values are compared in assertPrey. Fire and air use exact equality, which works
     * because the cut and the check run in the same call, with no tick between them.
     */
    private static final float PREY_ABSORPTION = 4.0f;
    private static final int PREY_FIRE_TICKS = 100;
    private static final int PREY_AIR = 200;
    private static final int PREY_EFFECT_AMPLIFIER = 1;
    /** Long enough to still be running at the assertion point. */
    private static final int PREY_EFFECT_TICKS = 1200;
    /**
     * This is only passed to CocoonData.capture and is never asserted.
     */
    private static final int PREY_NUTRITION = 5;
    /**
     * The search box is the cocoon's single block grown by 4 on each side, a 9 by 9 by 9 area.
     * That also covers a prey that CocoonRelease.place lifted up to 3 blocks.
     */
    private static final double SEARCH_RADIUS = 4.0;
    /** Cutting a cocoon open costs the shears exactly one point. */
    private static final int CUT_OPEN_SHEARS_DAMAGE = 1;

    private CocoonReleaseGameTest() {}

    /**
     * The structure template and batch names come from the annotation.
     * PrefixGameTestTemplate(false) keeps the template name without the class prefix.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "cocoon_release", m_177042_ = TIMEOUT_TICKS)
    public static void shearsCutACocoonOpenAndThePreyComesBackAsItself(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ServerPlayer player = placePlayer(level);
        QueenDataCapability.setQueen(player, false);
        Zombie prey = buildPrey(level, player);
        // Capture has to run after buildPrey has set every value, because later changes to the
        // zombie never reach the data.
        CocoonData data = CocoonData.capture(prey, PREY_NUTRITION);
        UUID preyId = prey.m_20148_();
        // The state comes from the NBT, the original entity has to leave the world.
        prey.m_146870_();
        // The cocoon sits exactly at the player's position, while the prey was built one block
        // further along x.
        CocoonEntity cocoon = placeCocoon(level, player, data);
        FensaTor.LOGGER.info("[CocoonRelease] cut open a cocoon of {} holding {} at {}",
                data.getEntityTypeId(), PREY_NAME, cocoon.m_20182_());
        // The stack is new and starts with damage 0, so after the cut its damage value equals the
        // points it paid: 0 plus 1 gives 1.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42574_));
        InteractionResult result = cocoon.m_6096_(player, InteractionHand.MAIN_HAND);
        expect(helper, "the click with the shears was taken by the cocoon", result.m_19077_());
        expect(helper, "the cut destroyed the cocoon", cocoon.m_213877_());
        ItemStack shears = player.m_21120_(InteractionHand.MAIN_HAND);
        expect(helper, "the shears paid " + CUT_OPEN_SHEARS_DAMAGE + " point of durability, not " + shears.m_41773_(),
                shears.m_41773_() == CUT_OPEN_SHEARS_DAMAGE);
        // The zombie is looked up around the cocoon's position, which is read after the cocoon was
        // destroyed.
        assertPrey(helper, released(level, cocoon), preyId);
    }

    private static void assertPrey(GameTestHelper helper, @Nullable Zombie released, UUID preyId) {
        // The early return protects the later checks, which all dereference released.
        expect(helper, "the prey stands in the world again", released != null);
        if (released == null) {
            return;
        }
        MobEffectInstance effect = released.m_21124_(MobEffects.f_19596_);
        expect(helper, "the name of the prey survived, name=" + released.m_7770_(),
                released.m_7770_() != null && PREY_NAME.equals(released.m_7770_().getString()));
        expect(helper, "the wound of the prey survived, health=" + released.m_21223_(),
                Math.abs(released.m_21223_() - PREY_HEALTH) < 0.01f);
        expect(helper, "the absorption hearts survived, absorption=" + released.m_6103_(),
                Math.abs(released.m_6103_() - PREY_ABSORPTION) < 0.01f);
        expect(helper, "the potion effect survived, amplifier="
                        + (effect == null ? "none" : effect.m_19564_()),
                effect != null && effect.m_19564_() == PREY_EFFECT_AMPLIFIER);
        expect(helper, "the helmet survived, helmet=" + released.m_6844_(EquipmentSlot.HEAD),
                released.m_6844_(EquipmentSlot.HEAD).m_150930_(Items.f_42472_));
        expect(helper, "the scoreboard tag survived, tags=" + released.m_19880_(),
                released.m_19880_().contains(PREY_TAG));
        expect(helper, "the fire of the prey survived, fire=" + released.m_20094_(),
                released.m_20094_() == PREY_FIRE_TICKS);
        expect(helper, "the breath of the prey survived, air=" + released.m_20146_(),
                released.m_20146_() == PREY_AIR);
        // The original UUID was recorded before the discard, and the released zombie must not
        // carry it.
        expect(helper, "the prey came back as a new identity on purpose, uuid=" + released.m_20148_(),
                !released.m_20148_().equals(preyId));
        FensaTor.LOGGER.info("[CocoonRelease] RESULT released uuid={} name={} health={} absorption={}"
                        + " effect={} helmet={} tags={} fire={} air={}",
                released.m_20148_(), released.m_7770_(), released.m_21223_(), released.m_6103_(),
                effect == null ? "none" : effect.m_19564_(),
                released.m_6844_(EquipmentSlot.HEAD),
                released.m_19880_(), released.m_20094_(), released.m_20146_());
        // This is the only success point, so a test that stops before it ends by timeout.
        helper.m_177412_();
    }

    /**
     * The zombie is positioned and configured but never spawned here. It exists only long enough
     * to be captured.
     */
    private static Zombie buildPrey(ServerLevel level, ServerPlayer player) {
        Zombie prey = EntityType.f_20501_.m_20615_(level);
        if (prey == null) {
            throw new IllegalStateException("the game refused to build the zombie of the cocoon release test");
        }
        prey.m_7678_(player.m_20185_() + 1.0, player.m_20186_(), player.m_20189_(), player.m_146908_(), 0.0f);
        prey.m_6593_(Component.m_237113_(PREY_NAME));
        prey.m_21153_(PREY_HEALTH);
        prey.m_7911_(PREY_ABSORPTION);
        prey.m_7311_(PREY_FIRE_TICKS);
        prey.m_20301_(PREY_AIR);
        prey.m_20049_(PREY_TAG);
        prey.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42472_));
        prey.m_7292_(new MobEffectInstance(MobEffects.f_19596_, PREY_EFFECT_TICKS, PREY_EFFECT_AMPLIFIER));
        return prey;
    }

    private static CocoonEntity placeCocoon(ServerLevel level, ServerPlayer player, CocoonData data) {
        CocoonEntity cocoon = new CocoonEntity(level);
        cocoon.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), 0.0f);
        cocoon.setCocoonData(data);
        level.m_7967_(cocoon);
        return cocoon;
    }

    /** The first zombie within the search radius around the cocoon, or null. */
    @Nullable
    private static Zombie released(ServerLevel level, CocoonEntity cocoon) {
        // Returns the first match. This relies on the discarded original no longer being in the
        // level.
        List<Zombie> found = level.m_45976_(Zombie.class, new AABB(cocoon.m_20183_()).m_82400_(SEARCH_RADIUS));
        return found.isEmpty() ? null : found.get(0);
    }

    private static ServerPlayer placePlayer(ServerLevel level) {
        // Each call uses a new random UUID for the fake player's profile.
        ServerPlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(),
                "cocoon_test_player"));
        // The ground height is read from the heightmap instead of being assumed.
        BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, player.m_20183_());
        // The +0.5 offsets centre the player on the surface block's x and z. Y is the heightmap's
        // first free height.
        player.m_7678_(surface.m_123341_() + 0.5, surface.m_123342_(), surface.m_123343_() + 0.5, 0.0f, 0.0f);
        player.m_143403_(GameType.SURVIVAL);
        // Adds the fake player to the level unless it is already there.
        if (!level.m_6907_().contains(player)) {
            level.m_8834_(player);
        }
        return player;
    }

    /**
     * Reports a failure with a fixed prefix when a condition is false. A true condition does
     * nothing.
     */
    private static void expect(GameTestHelper helper, String what, boolean condition) {
        if (!condition) {
            helper.m_177284_("COCOON-RELEASE: " + what);
        }
    }
}
