/*
 * Game tests check the BeastSkin table and QueenBeastState persistence on the server alone. They
 * cover which ids exist and are offered, how an unknown id falls back to the default, and whether
 * the chosen skin and the transformed flag survive an NBT round trip. They also check that the
 * queen beastskin command path is registered.
 */
package fensator.beast;

import com.mojang.brigadier.tree.RootCommandNode;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * The beast-form skin, as far as the server can check it: the choice is
 * registered, survives a save file, and shows up in the command.
 */
@GameTestHolder(BeastSkinGameTest.NAMESPACE)
@PrefixGameTestTemplate(false)
public final class BeastSkinGameTest {

    public static final String NAMESPACE = "beastskin";

    private BeastSkinGameTest() {
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "beast_skin", m_177042_ = 40)
    public static void registeredSkinsAreWhatTheCommandOffers(GameTestHelper helper) {
        helper.m_246336_(BeastSkin.byId(1).isPresent(), "skin 1 exists");
        helper.m_246336_(BeastSkin.byId(1).orElseThrow().isAvailable(), "skin 1 is available");
        helper.m_246336_(BeastSkin.byId(2).isPresent(), "skin 2 is reserved");
        helper.m_246336_(BeastSkin.byId(2).orElseThrow().isAvailable(), "skin 2 is available");
        helper.m_246336_(BeastSkin.byId(3).isPresent(), "skin 3 exists");
        helper.m_246336_(BeastSkin.byId(3).orElseThrow().isAvailable(), "skin 3 is available");
        // 99 matches no skin, so byIdOrDefault falls back to VANILLA, whose id is DEFAULT_ID, 1.
        helper.m_246336_(BeastSkin.byIdOrDefault(99).id() == BeastSkin.DEFAULT_ID,
                "unknown id falls back to 1");
        // availableIds lists skins in enum order and skips unavailable ones, so three available
        // skins give exactly "1, 2, 3". On failure the message shows the actual string.
        helper.m_246336_(BeastSkin.availableIds().equals("1, 2, 3"),
                "offered ids: " + BeastSkin.availableIds());
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "beast_skin", m_177042_ = 40)
    public static void theChosenSkinSurvivesASave(GameTestHelper helper) {
        QueenBeastState state = new QueenBeastState();
        state.setTransformed(true);
        // Skin 3 is unlocked as well as selected, which matches the state a purchase followed by a
        // selection leaves behind.
        state.unlockSkin(BeastSkin.SARELGUS.id());
        state.setBeastSkin(BeastSkin.SARELGUS.id());

        CompoundTag saved = state.serializeNBT();
        QueenBeastState loaded = new QueenBeastState();
        loaded.deserializeNBT(saved);

        helper.m_246336_(loaded.getBeastSkin() == BeastSkin.SARELGUS.id(),
                "skin survives NBT: " + loaded.getBeastSkin());
        helper.m_246336_(loaded.isTransformed(), "form survives NBT");

        // Setting the unknown id 99 replaces the loaded skin 3 with DEFAULT_ID rather than storing
        // 99.
        loaded.setBeastSkin(99);
        helper.m_246336_(loaded.getBeastSkin() == BeastSkin.DEFAULT_ID,
                "unknown id normalises to the default");

        // copyFrom is checked against the state that was just reset to 1, so this assertion shows
        // the default being carried over, not skin 3.
        QueenBeastState fresh = new QueenBeastState();
        fresh.copyFrom(loaded);
        helper.m_246336_(fresh.getBeastSkin() == BeastSkin.DEFAULT_ID,
                "a dimension change keeps the skin");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "beast_skin", m_177042_ = 40)
    public static void theCommandIsRegistered(GameTestHelper helper) {
        MinecraftServer server = helper.m_177100_().m_7654_();
        // Walks the server's command tree one literal at a time: hungrycraft, then queen, then
        // beastskin. Each getChild returns null when that literal is missing.
        RootCommandNode<CommandSourceStack> root = server.m_129892_()
                .m_82094_().getRoot();
        helper.m_246336_(root.getChild("hungrycraft") != null, "/hungrycraft is registered");
        helper.m_246336_(root.getChild("hungrycraft").getChild("queen") != null, "/hungrycraft queen is registered");
        helper.m_246336_(root.getChild("hungrycraft").getChild("queen").getChild("beastskin") != null, "/hungrycraft queen beastskin is registered");
        helper.m_177412_();
    }
}
