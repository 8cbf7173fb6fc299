package fensator.ability;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.FensaTor;
import fensator.player.QueenDataCapability;

/**
 * PrefixGameTestTemplate(false) makes the template names read as written, with no class-name
 * prefix.
 */
@GameTestHolder(FensaTor.MODID)
@PrefixGameTestTemplate(false)
public final class QueenInherentArmorGameTest
{
    private QueenInherentArmorGameTest() {}

    /**
     * Every check runs in one go within the first tick, so the timeout only bounds a hang.
     */
    private static final int TIMEOUT_TICKS = 40;

    // Armor points of the queen's own body.
    private static final int INHERENT = 7;

    // Armor points of a full diamond set.
    private static final double DIAMOND_SET = 20.0D;

    // Fixed, so the test's own modifier can be removed again.
    private static final UUID TEST_ARMOR_ID = UUID.fromString("2f6a1c58-6f31-4a6b-9f2d-2b7c4a1d9e42");

    // HUNGRYCRAFT: a queen always has her inherent armor, and whatever she puts on adds to it.
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "queen_inherent_armor", m_177042_ = TIMEOUT_TICKS)
    public static void theinherentarmorisalwaysinplace(GameTestHelper helper)
    {
        ServerPlayer queen = placeQueen(helper);

        // The first call on a fresh queen must add the inherent armor.
        QueenPhysiology.updateArmor(queen);

        expect(helper, "a queen without a single armor piece has the seven points of her own body", queen.m_21230_() == INHERENT);

        // Nothing may stack.
        QueenPhysiology.updateArmor(queen);
        expect(helper, "checking again never stacks a second copy of the inherent armor", queen.m_21230_() == INHERENT);

        // One piece of armor must not take the inherent armor away.
        queen.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42407_));
        // The expected total stays exactly INHERENT, so this step checks only that the inherent
        // part survives a worn piece.
        QueenPhysiology.updateArmor(queen);
        expect(helper, "a queen who wears a helmet keeps the armor of her own body", queen.m_21230_() == INHERENT);

        // A full suit does not replace the inherent armor either. Both of them stand.
        AttributeInstance armor = queen.m_21051_(Attributes.f_22284_);
        // Worn armor is simulated as a modifier rather than items, so the expected total is exact:
        // 7 + 20 = 27.
        armor.m_22118_(new AttributeModifier(TEST_ARMOR_ID, "test_worn_armor", DIAMOND_SET, AttributeModifier.Operation.ADDITION));
        QueenPhysiology.updateArmor(queen);
        expect(helper, "a full set of armor worn over the body of a queen adds to it and does not replace it",
            queen.m_21230_() == INHERENT + (int) DIAMOND_SET);

        // And when the armor is gone, the body still stands.
        armor.m_22120_(TEST_ARMOR_ID);
        QueenPhysiology.updateArmor(queen);
        expect(helper, "the inherent armor is still there after the worn armor is gone", queen.m_21230_() == INHERENT);

        // Stripping the role removes the inherent armor at once.
        QueenDataCapability.setQueen(queen, false);
        // The role is cleared first, so clear acts on a player who is no longer the queen.
        QueenPhysiology.clear(queen);
        expect(helper, "a player who is not the queen keeps no inherent armor", queen.m_21230_() == 0);

        helper.m_177412_();
    }

    private static ServerPlayer placeQueen(GameTestHelper helper)
    {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = helper.m_177449_(new BlockPos(0, 1, 0));
        // A random UUID gives each run its own fake player, not one left over from an earlier run.
        ServerPlayer queen = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "inherent_armor_test"));
        queen.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, 0.0F, 0.0F);
        queen.m_143403_(GameType.SURVIVAL);
        QueenDataCapability.setQueen(queen, true);
        return queen;
    }

    /**
     * The prefix lets failures from this test be picked out in the log.
     */
    private static void expect(GameTestHelper helper, String what, boolean condition)
    {
        if (!condition)
        {
            helper.m_177284_("QUEEN-INHERENT-ARMOR: " + what);
        }
    }
}
