package fensator.soul;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.RegistryObject;

import fensator.registry.HungryCraftItems;

/**
 * The soul items themselves, put in a hand and spent.
 *
 * <p>The item's use is called directly on the stack rather than through a block
 * right-click.
 */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class SoulItemGameTest {
    private static final int TIMEOUT_TICKS = 40;

    /** Where the fake players are put, relative to the test structure. */
    private static final BlockPos GROUND = new BlockPos(2, 1, 2);

    /**
     * What each soul is worth, in {@link Souls}, in the order of
     * {@link HungryCraftItems#soulsInWorthOrder()}.
     *
     * <p>Written out rather than read back from {@link SoulItem#soulValue()}, so that
     * the check compares against an independent number.
     */
    private static final long[] WORTH = { 100, 150, 250, 500, 800, 1000, 3000 };

    private SoulItemGameTest() {
    }

    /**
     * Every soul exists, is registered in this mod's namespace, is a {@link SoulItem}
     * with the expected value, and stacks to sixty four.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soul_items", m_177042_ = TIMEOUT_TICKS)
    public static void thesevensoulsexistandareworthwhattheysay(GameTestHelper helper) {
        List<RegistryObject<Item>> souls = HungryCraftItems.soulsInWorthOrder();
        // If the count is wrong the test stops here, before WORTH[rung] could run out of bounds.
        expect(helper, "there are seven souls", souls.size() == WORTH.length);

        for (int rung = 0; rung < souls.size(); rung++) {
            ItemStack soul = new ItemStack(souls.get(rung).get());

            expect(helper, "soul " + rung + " is an item of the game", !soul.m_41619_());
            expect(helper, "soul " + rung + " is registered under its own name",
                    BuiltInRegistries.f_257033_.m_7981_(soul.m_41720_()).m_135827_().equals("spiderqueen_hungrycraft"));
            expect(helper, "soul " + rung + " is a soul item", soul.m_41720_() instanceof SoulItem);
            expect(helper, "soul " + rung + " is worth " + WORTH[rung] + " souls",
                    ((SoulItem) soul.m_41720_()).soulValue() == WORTH[rung]);
            expect(helper, "soul " + rung + " stacks to sixty four", soul.m_41741_() == 64);
        }
        helper.m_177412_();
    }

    /**
     * One click pays the player the soul's worth and costs one piece of the stack,
     * not the whole stack.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soul_items", m_177042_ = TIMEOUT_TICKS)
    public static void oneclickpaysandtakesonepiece(GameTestHelper helper) {
        ServerPlayer player = fakePlayer(helper, "soul_item_survival");
        ItemStack souls = new ItemStack(HungryCraftItems.HERO_SOUL.get(), 64);
        // The worth is read from the item here, because this test checks payment rather than the
        // value itself.
        long worth = ((SoulItem) souls.m_41720_()).soulValue();

        player.m_21008_(InteractionHand.MAIN_HAND, souls);
        // The balance is zeroed first so each check can compare against an exact multiple of the
        // worth, whatever the fake player held before.
        Souls.setSouls(player, 0);

        souls.m_41682_(helper.m_177100_(), player, InteractionHand.MAIN_HAND);
        expect(helper, "one click pays the worth of a hero soul", Souls.getSouls(player) == worth);
        // A full stack of sixty four is used so that losing one piece (63) is told apart from
        // losing the whole stack.
        expect(helper, "one click costs one piece of a stack of sixty four", souls.m_41613_() == 63);

        souls.m_41682_(helper.m_177100_(), player, InteractionHand.MAIN_HAND);
        // Both pay and cost are checked again to show the first click left the stack usable, and
        // that a second click adds to the balance rather than replacing it.
        expect(helper, "the second click pays again", Souls.getSouls(player) == 2 * worth);
        expect(helper, "the second click costs one piece again", souls.m_41613_() == 62);
        helper.m_177412_();
    }

    /**
     * In creative mode a click still pays, but the stack keeps every piece.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soul_items", m_177042_ = TIMEOUT_TICKS)
    public static void thecreativehandkeepsitssoul(GameTestHelper helper) {
        ServerPlayer player = fakePlayer(helper, "soul_item_creative");
        ItemStack souls = new ItemStack(HungryCraftItems.TYRANT_SOUL.get(), 5);
        long worth = ((SoulItem) souls.m_41720_()).soulValue();

        // Creative mode is set before the click, since only the click's outcome is checked.
        player.m_143403_(GameType.CREATIVE);
        player.m_21008_(InteractionHand.MAIN_HAND, souls);
        Souls.setSouls(player, 0);

        souls.m_41682_(helper.m_177100_(), player, InteractionHand.MAIN_HAND);
        expect(helper, "a creative click still pays", Souls.getSouls(player) == worth);
        expect(helper, "a creative click keeps every piece", souls.m_41613_() == 5);
        helper.m_177412_();
    }

    /**
     * No recipe known to the level's recipe manager has a soul as its result.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soul_items", m_177042_ = TIMEOUT_TICKS)
    public static void norecipeevermakesasoul(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();

        // With no recipes loaded, this loop checks nothing and the test passes.
        for (Recipe<?> recipe : level.m_7465_().m_44051_()) {
            Item output = recipe.m_8043_(level.m_9598_()).m_41720_();
            expect(helper, "no recipe makes " + BuiltInRegistries.f_257033_.m_7981_(output),
                    !(output instanceof SoulItem));
        }
        helper.m_177412_();
    }

    /** A fake player standing over {@link #GROUND}. */
    private static ServerPlayer fakePlayer(GameTestHelper helper, String name) {
        ServerLevel level = helper.m_177100_();
        BlockPos ground = helper.m_177449_(GROUND);

        // A fresh random UUID means no two calls share a profile, even with the same name.
        ServerPlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), name));
        // Adding half a block puts the player in the middle of the block rather than on its
        // corner.
        player.m_7678_(ground.m_123341_() + 0.5, ground.m_123342_(), ground.m_123343_() + 0.5, 0.0F, 0.0F);
        return player;
    }

    /**
     * The thrown error ends the test at the first failed check, with the message as its reason.
     */
    private static void expect(GameTestHelper helper, String what, boolean condition) {
        if (!condition) {
            throw new AssertionError(what);
        }
    }
}
