/*
 * Real-server game tests checking that the player appearance choice is purely cosmetic. It must
 * persist through NBT and respawn copies, be settable by a non-operator command, leave equipment,
 * attributes, dimensions and beast form untouched, and survive the packet encode/decode round
 * trip. It must also be free through the throne service, but only while a progression session is
 * open. Each test builds its own fake player through player() and fails with the given message
 * when a check is false.
 */
package fensator.appearance;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.netty.buffer.Unpooled;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.beast.AppearanceService;
import fensator.beast.QueenBeastController;
import fensator.beast.QueenBeastState;
import fensator.network.S2CPlayerAppearancePacket;
import fensator.player.QueenData;
import fensator.player.QueenDataCapability;
import fensator.progression.ProgressionFeedback;
import fensator.progression.ProgressionSessions;
import fensator.progression.QueenSkills;
import fensator.registry.HungryCraftBlocks;
import fensator.soul.Souls;

/** Real-server appearance contract tests. */
@GameTestHolder("player_appearance")
@PrefixGameTestTemplate(false)
public final class PlayerAppearanceGameTest {
    private static ServerPlayer player(GameTestHelper h, String name) {
        // A random UUID per call gives each test a distinct fake player and its own capability
        // data; relative block (2,2,2) is converted to absolute coordinates and the player is
        // centred on it.
        FakePlayer p = FakePlayerFactory.get(h.m_177100_(), new GameProfile(UUID.randomUUID(), name));
        BlockPos pos = h.m_177449_(new BlockPos(2, 2, 2));
        p.m_7678_(pos.m_123341_() + .5, pos.m_123342_(), pos.m_123343_() + .5, 0, 0);
        return p;
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "appearance", m_177042_ = 80)
    public static void persistenceAndLegacyDefault(GameTestHelper h) {
        // serializeNBT followed by deserializeNBT stands for a save and load, and copyFrom stands
        // for the data carried across a respawn.
        QueenData data = new QueenData();
        h.m_246336_(data.getPlayerAppearance() == PlayerAppearance.DEFAULT, "default player skin");
        data.setPlayerAppearance(PlayerAppearance.NEWBIE);
        QueenData reload = new QueenData();
        reload.deserializeNBT(data.serializeNBT());
        h.m_246336_(reload.getPlayerAppearance() == PlayerAppearance.NEWBIE, "saved choice");
        QueenData clone = new QueenData(); clone.copyFrom(reload);
        h.m_246336_(clone.getPlayerAppearance() == PlayerAppearance.NEWBIE, "respawn copy");
        // An empty tag models a save that has no appearance field; it must read back as DEFAULT
        // rather than keep the earlier NEWBIE.
        reload.deserializeNBT(new CompoundTag());
        h.m_246336_(reload.getPlayerAppearance() == PlayerAppearance.DEFAULT, "old saves default to player");
        // The check requires an out-of-range ID set directly on the data to read back as DEFAULT.
        reload.setPlayerAppearance(99);
        h.m_246336_(reload.getPlayerAppearance() == PlayerAppearance.DEFAULT, "invalid persisted IDs normalize");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "appearance", m_177042_ = 80)
    public static void realCommandsAllowAllChoicesWithoutOperator(GameTestHelper h) throws Exception {
        ServerPlayer p = player(h, "appearance_cmd");
        // Runs through the server's real command dispatcher with a source at permission level 0,
        // so the playerskin subcommand must accept non-operators; execute returns 1 on success.
        var commands = h.m_177100_().m_7654_().m_129892_().m_82094_();
        var source = p.m_20203_().m_81325_(0);
        h.m_246336_(commands.execute("hungrycraft queen playerskin 2", source) == 1
                && PlayerAppearance.selected(p) == PlayerAppearance.SPIDER_QUEEN, "non-op selects queen");
        h.m_246336_(commands.execute("hungrycraft queen playerskin 1", source) == 1
                && PlayerAppearance.selected(p) == PlayerAppearance.DEFAULT, "non-op restores player");
        h.m_246336_(commands.execute("hungrycraft queen playerskin 3", source) == 1
                && PlayerAppearance.selected(p) == PlayerAppearance.NEWBIE, "non-op selects newcomer");
        // ID 4 is outside CHOICES, so parsing must throw CommandSyntaxException and the earlier
        // NEWBIE choice must survive.
        boolean refused = false;
        try { commands.execute("hungrycraft queen playerskin 4", source); }
        catch (CommandSyntaxException expected) { refused = true; }
        h.m_246336_(refused && PlayerAppearance.selected(p) == PlayerAppearance.NEWBIE, "invalid command ID rejected");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "appearance", m_177042_ = 80)
    public static void selectionDoesNotChangeEquipmentAttributesOrDimensions(GameTestHelper h) {
        ServerPlayer p = player(h, "appearance_stats");
        ItemStack chest = new ItemStack(Items.f_42473_);
        // Damage 17 and an enchantment at level 3 give the inventory snapshot values that a
        // rebuilt or reset stack would change.
        chest.m_41721_(17);
        chest.m_41663_(Enchantments.f_44965_, 3);
        p.m_8061_(EquipmentSlot.CHEST, chest);
        // Inventory and attributes are captured as NBT lists, together with box, pose, eye height,
        // motion and one ability flag, for comparison after the switches.
        ListTag inventory = p.m_150109_().m_36026_(new ListTag());
        ListTag attributes = p.m_21204_().m_22180_();
        var box = p.m_20191_(); var pose = p.m_20089_();
        float eye = p.m_20192_(); Vec3 motion = p.m_20184_();
        boolean abilities = p.m_150110_().f_35935_;
        // (i % 3) + 1 cycles 1, 2, 3, so each ID is selected ten times, and i = 29 ends on 3.
        for (int i = 0; i < 30; i++) h.m_246336_(PlayerAppearance.select(p, (i % 3) + 1), "switch accepted");
        h.m_246336_(p.m_150109_().m_36026_(new ListTag()).equals(inventory),
                "equipment, enchantments and durability unchanged");
        h.m_246336_(p.m_21204_().m_22180_().equals(attributes), "all attributes unchanged");
        h.m_246336_(p.m_20191_().equals(box) && p.m_20089_() == pose && p.m_20192_() == eye,
                "box, pose and eye height unchanged");
        h.m_246336_(p.m_20184_().equals(motion) && p.m_150110_().f_35935_ == abilities,
                "motion and abilities unchanged");
        h.m_246336_(!QueenBeastState.isTransformed(p), "cosmetic does not enter beast form");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "appearance", m_177042_ = 80)
    public static void armorProtectionReadoutRemainsEquipped(GameTestHelper h) {
        ServerPlayer p = player(h, "appearance_armor");
        ItemStack armor = new ItemStack(Items.f_42473_);
        armor.m_41663_(Enchantments.f_44965_, 3); armor.m_41721_(19);
        p.m_8061_(EquipmentSlot.CHEST, armor);
        // Adds the item's chest-slot modifiers to the attribute map so that the armor value read
        // below is above zero, which the first check requires.
        p.m_21204_().m_22178_(armor.m_41638_(EquipmentSlot.CHEST));
        PlayerAppearance.select(p, PlayerAppearance.DEFAULT);
        // value is the armor total and protection is the enchantment protection of the armor slots
        // against a damage source taken from the level; both are measured under DEFAULT and
        // compared after switching to SPIDER_QUEEN.
        int value = p.m_21230_(); int protection = EnchantmentHelper.m_44856_(p.m_6168_(), h.m_177100_().m_269111_().m_269264_());
        PlayerAppearance.select(p, PlayerAppearance.SPIDER_QUEEN);
        h.m_246336_(value > 0 && p.m_21230_() == value, "armor points remain active");
        h.m_246336_(EnchantmentHelper.m_44856_(p.m_6168_(), h.m_177100_().m_269111_().m_269264_()) == protection,
                "enchantment protection remains active");
        // Compared with the 19 damage set above, so a selection that rebuilt the stack would fail
        // here.
        h.m_246336_(p.m_6844_(EquipmentSlot.CHEST).m_41773_() == 19, "switching does not reset durability");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "appearance", m_177042_ = 80)
    public static void giantBeastAndItsSkinRemainIndependent(GameTestHelper h) {
        ServerPlayer p = player(h, "appearance_beast");
        // The skill is unlocked first so that transform can succeed, and the cosmetic is set
        // before transforming, so the later switches run while in beast form.
        QueenSkills.unlock(p, QueenSkills.QUEEN_BEAST);
        PlayerAppearance.select(p, PlayerAppearance.SPIDER_QUEEN);
        QueenBeastController.transform(p);
        h.m_246336_(QueenBeastState.isTransformed(p), "existing beast enters");
        var before = p.m_21204_().m_22180_(); var box = p.m_20191_();
        // The beast skin, attribute list and box are captured in beast form; switching to DEFAULT
        // and back must leave all of them unchanged.
        QueenBeastState state = QueenBeastState.of(p).orElseThrow(); int skin = state.getBeastSkin();
        PlayerAppearance.select(p, PlayerAppearance.DEFAULT); PlayerAppearance.select(p, PlayerAppearance.SPIDER_QUEEN);
        h.m_246336_(QueenBeastState.isTransformed(p) && state.getBeastSkin() == skin, "beast form and skin survive cosmetic commands");
        h.m_246336_(before.equals(p.m_21204_().m_22180_()) && box.equals(p.m_20191_()),
                "beast attributes and dimensions remain its own");
        // After reverting, the cosmetic chosen before transforming must still be selected.
        QueenBeastController.untransform(p);
        h.m_246336_(!QueenBeastState.isTransformed(p)
                && PlayerAppearance.selected(p) == PlayerAppearance.SPIDER_QUEEN, "cosmetic remains selected after reverting");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "appearance", m_177042_ = 80)
    public static void networkCodecKeepsPlayerIdentityAndSelection(GameTestHelper h) {
        UUID id = UUID.randomUUID();
        // Encodes into a heap buffer and decodes with the buffer constructor; the check depends on
        // the packet's equality over UUID and ID, and finally releases the buffer even if a check
        // throws.
        var data = new S2CPlayerAppearancePacket(id, PlayerAppearance.NEWBIE);
        var buffer = new FriendlyByteBuf(Unpooled.buffer());
        try { data.encode(buffer);
            h.m_246336_(data.equals(new S2CPlayerAppearancePacket(buffer)), "UUID and ID round trip");
        } finally { buffer.release(); }
        h.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "appearance", m_177042_ = 80)
    public static void throneAllPlayerChoicesAreFreeAndIndependent(GameTestHelper h) {
        ServerPlayer p = player(h, "free_player_skins");
        // The player is made queen, a territory core is placed one block below the player's spot
        // and a session is opened at it; souls are set to 0 so that any cost would show up as a
        // failure or a balance change.
        QueenDataCapability.setQueen(p, true);
        BlockPos core = h.m_177449_(new BlockPos(2, 1, 2));
        h.m_177100_().m_7731_(core, HungryCraftBlocks.TERRITORY_CORE.get().m_49966_(), 3);
        p.m_6027_(core.m_123341_() + .5, core.m_123342_() + 1, core.m_123343_() + .5);
        ProgressionSessions.open(p, core);
        Souls.setSouls(p, 0L);
        QueenBeastState beast = QueenBeastState.of(p).orElseThrow();
        // The mask is captured to prove that player appearance purchases leave the beast skin mask
        // alone; the beast skin is expected to stay at 1.
        int mask = beast.skinMask();
        // CHOICES iterates 1, 2, 3, so the loop ends with NEWBIE selected, which the
        // invalid-request check below relies on.
        for (int id : PlayerAppearance.CHOICES) {
            h.m_246336_(AppearanceService.selectPlayer(p, core, id) == ProgressionFeedback.PURCHASE_OK,
                    "fresh zero-soul player selects " + id);
            h.m_246336_(PlayerAppearance.selected(p) == id && Souls.getSouls(p) == 0L, "free selection synchronized");
            h.m_246336_(beast.getBeastSkin() == 1 && beast.skinMask() == mask && !beast.isTransformed(),
                    "beast choices unchanged");
        }
        h.m_246336_(AppearanceService.selectPlayer(p, core, 99) == ProgressionFeedback.DENIED,
                "unknown player appearance refused");
        h.m_246336_(PlayerAppearance.selected(p) == PlayerAppearance.NEWBIE, "invalid request preserves current");
        // Closing the session by UUID must turn even a valid DEFAULT request into DENIED, so the
        // throne service only works inside an open session.
        ProgressionSessions.close(p.m_20148_());
        h.m_246336_(AppearanceService.selectPlayer(p, core, PlayerAppearance.DEFAULT)
                == ProgressionFeedback.DENIED, "session required");
        h.m_177412_();
    }
}
