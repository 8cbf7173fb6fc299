/*
 * Checks, only when Ice and Fire support reports absent, that the soulfire items and related
 * commands refuse without side effects. The first test gives a creative fake player each item in
 * turn and tries every use path. It then compares the item's saved data with a snapshot and checks
 * that the dragon's permanent flag is still off. The second test runs the debug and contract
 * commands from a source built by the server and expects result 0 from each. When support is
 * present, both tests end at once as passed.
 */
package fensator.soulfire;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.RegistryObject;

import fensator.compat.iceandfire.IceAndFireSupport;
import fensator.registry.HungryCraftEntities;
import fensator.registry.HungryCraftItems;

/**
 * Public item and command boundary used only when Ice and Fire is absent.
 */
@GameTestHolder("spiderqueen_hungrycraft_round9g")
@PrefixGameTestTemplate(false)
public final class SoulfireNoIafGameTest {
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "noiaf", m_177042_ = 60)
    public static void absentdependencyrefusesitemswithoutchangingnbt(GameTestHelper helper) {
        // Both tests sit in the noiaf batch and check nothing when support is present, so they
        // pass immediately and the batch succeeds in either setup.
        if (IceAndFireSupport.present()) {
            helper.m_177412_();
            return;
        }

        // A fresh random UUID on each run gives this test its own fake player profile.
        FakePlayer player = FakePlayerFactory.get(helper.m_177100_(),
                new GameProfile(UUID.randomUUID(), "noiaf_items"));
        player.m_143403_(GameType.CREATIVE);

        SoulfireDragonEntity dragon = HungryCraftEntities.SOULFIRE_DRAGON.get().m_20615_(helper.m_177100_());
        // Starting a contract with this player gives the entity path a dragon to refuse on; the
        // later isPermanent check shows that neither item turned it into a permanent unit.
        dragon.beginContract(player.m_20148_(), 10_000L);
        for (Item item : List.of(HungryCraftItems.CONTRACT_SIGIL.get(), HungryCraftItems.SOULFIRE_ORB.get())) {
            ItemStack stack = new ItemStack(item);
            // The marker key gives the stack a tag, so any clearing or rewriting of NBT by a
            // refused use would change the snapshot taken next.
            stack.m_41784_().m_128359_("PreservedIdentity", "unchanged");
            player.m_21008_(InteractionHand.MAIN_HAND, stack);
            // The snapshot holds the whole saved stack (item, count and tag), and every use below
            // is compared against it.
            CompoundTag before = stack.m_41739_(new CompoundTag());

            helper.m_246336_(item.m_7203_(helper.m_177100_(), player, InteractionHand.MAIN_HAND).m_19089_()
                    == InteractionResult.FAIL, "air refuses");
            helper.m_246336_(item.m_6880_(stack, player, dragon, InteractionHand.MAIN_HAND)
                    == InteractionResult.FAIL, "direct item refusal");
            // The player-level interaction tries the entity first and then the item; when both
            // refuse, vanilla reports PASS rather than FAIL, so PASS is the expected value here.
            helper.m_246336_(player.m_36157_(dragon, InteractionHand.MAIN_HAND) == InteractionResult.PASS,
                    "vanilla returns PASS after both entity and item refuse");
            // A fixed hit on the up face at the origin is enough, because the check only needs the
            // result to be FAIL.
            UseOnContext context = new UseOnContext(player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.f_82478_, Direction.UP, BlockPos.f_121853_, false));
            helper.m_246336_(item.m_6225_(context) == InteractionResult.FAIL, "block refuses");
            helper.m_246336_(before.equals(stack.m_41739_(new CompoundTag())) && !dragon.isPermanent(),
                    "no NBT clear or sigil consumption");
        }
        // Each staged bone dragon item must refuse use in the air and stay in the hand with a
        // count of 1, so a refusal never consumes it.
        for (RegistryObject<Item> entry : HungryCraftItems.STAGED_BONE_DRAGONS) {
            ItemStack stack = new ItemStack(entry.get());
            player.m_21008_(InteractionHand.MAIN_HAND, stack);
            helper.m_246336_(entry.get().m_7203_(helper.m_177100_(), player, InteractionHand.MAIN_HAND).m_19089_()
                    == InteractionResult.FAIL, "stage item refuses");
            helper.m_246336_(stack.m_41613_() == 1, "stage item retained");
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "noiaf", m_177042_ = 60)
    public static void absentdependencycommandsworkfromdedicatedconsole(GameTestHelper helper) {
        if (IceAndFireSupport.present()) {
            helper.m_177412_();
            return;
        }
        MinecraftServer server = helper.m_177100_().m_7654_();
        // The source is built from the server itself with permission 4, so a missing player or
        // missing permission is not the reason a command fails.
        CommandSourceStack source = server.m_129893_().m_81325_(4).m_81324_();
        // The random UUIDs name contracts that do not exist, and each debug subcommand needs the
        // missing dependency, so every line should be refused.
        for (String command : List.of(
                "hungrycraft debug iaf spawn_bone_dragon fire",
                "hungrycraft debug iaf spawn_soulfire_dragon",
                "hungrycraft debug iaf inspect",
                "hungrycraft debug iaf revive",
                "hungrycraft debug iaf recall",
                "hungrycraft contract recover " + UUID.randomUUID(),
                "hungrycraft contract terminate " + UUID.randomUUID())) {
            // A dispatcher result of 0 is taken as the refusal signal, and the message names the
            // command that broke the rule.
            helper.m_246336_(server.m_129892_().m_230957_(source, command) == 0,
                    "unavailable command refuses safely: " + command);
        }
        helper.m_177412_();
    }
}
