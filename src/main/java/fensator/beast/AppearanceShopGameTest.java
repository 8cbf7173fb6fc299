/*
 * Game tests run AppearanceService, QueenBeastController, the queen beastskin command, QueenData
 * persistence and the appearance packet codecs against a fake queen. The shared helper places a
 * territory core, opens a progression session on it and gives the player 10,000 souls. Each test
 * checks the returned ProgressionFeedback and also the soul balance and ownership set that result.
 * This is how the tests show that refused requests leave nothing behind.
 */
package fensator.beast;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.network.C2SAppearancePacket;
import fensator.network.S2CAppearancePacket;
import fensator.player.QueenData;
import fensator.player.QueenDataCapability;
import fensator.progression.ProgressionFeedback;
import fensator.progression.ProgressionSessions;
import fensator.registry.HungryCraftBlocks;
import fensator.soul.Souls;

/** Integration coverage for ownership, prices, atomic transactions, access and persistence. */
@GameTestHolder("appearance_shop")
@PrefixGameTestTemplate(false)
public final class AppearanceShopGameTest {
    /**
     * Refers to the same relative spot (2,1,2) where queen places the core block, so sessions,
     * purchases and packets all point at that block.
     */
    private static BlockPos core(GameTestHelper h) {
        return h.m_177449_(new BlockPos(2,1,2));
    }

    /**
     * The core block is placed before the session is opened against it. The random UUID gives each
     * call its own profile, so fake players and their souls and skins are not shared between
     * tests.
     */
    private static net.minecraft.server.level.ServerPlayer queen(GameTestHelper h) {
        h.m_177245_(new BlockPos(2,1,2), HungryCraftBlocks.TERRITORY_CORE.get());
        FakePlayer p=FakePlayerFactory.get(h.m_177100_(),new GameProfile(UUID.randomUUID(),"appearance_qa"));
        QueenDataCapability.setQueen(p,true);
        BlockPos pos=core(h);
        // Puts the player one block off the core in x and z, inside the session's range. The
        // distance test later moves the player 30 blocks from here.
        p.m_6027_(pos.m_123341_()+1,pos.m_123342_(),pos.m_123343_()+1);
        ProgressionSessions.open(p,pos);
        Souls.setSouls(p,10_000L);
        return p;
    }

    @GameTest(m_177046_="humanspawn_flat",m_177042_=60)
    public static void onlythedefaultisownedandpricesarefixed(GameTestHelper h){
        QueenBeastState state=new QueenBeastState();
        h.m_246336_(state.hasSkin(1) && !state.hasSkin(2) && !state.hasSkin(3),
                "only black spider owned initially");
        h.m_246336_(state.getBeastSkin()==1,"default selected");
        // Prices come from BeastSkin: 1,000 souls for skin 2 and 5,000 for skin 3, the amounts the
        // purchase tests expect to be deducted.
        h.m_246336_(BeastSkin.byId(2).orElseThrow().isAvailable()
                && BeastSkin.byId(2).orElseThrow().price()==1_000L,"cave skin available for 1000");
        h.m_246336_(BeastSkin.byId(3).orElseThrow().price()==5_000L,"Sarelgaz costs 5000");
        h.m_177412_();
    }

    @GameTest(m_177046_="humanspawn_flat",m_177042_=60)
    public static void purchaseunlockswithoutautoequippingandusecostsnothing(GameTestHelper h){
        net.minecraft.server.level.ServerPlayer p=queen(h);
        QueenBeastState state=QueenBeastState.of(p).orElseThrow();

        h.m_246336_(AppearanceService.purchase(p,core(h),2)==ProgressionFeedback.PURCHASE_OK,
                "cave purchase succeeds");
        h.m_246336_(Souls.getSouls(p)==9_000L && state.hasSkin(2),
                "exactly 1000 deducted and skin unlocked");
        // Buying only adds the skin to the owned set. The selection stays at skin 1 until a
        // separate select call.
        h.m_246336_(state.getBeastSkin()==1,"purchase does not silently select");

        // A successful selection is reported with PURCHASE_OK, the same value a successful
        // purchase returns.
        h.m_246336_(AppearanceService.select(p,core(h),2)==ProgressionFeedback.PURCHASE_OK,
                "select owned skin");
        h.m_246336_(state.getBeastSkin()==2 && Souls.getSouls(p)==9_000L,
                "selection free and authoritative");
        h.m_246336_(AppearanceService.select(p,core(h),1)==ProgressionFeedback.PURCHASE_OK,
                "default remains selectable");
        h.m_177412_();
    }

    @GameTest(m_177046_="humanspawn_flat",m_177042_=60)
    public static void insufficientfundsandduplicatepurchasesareatomic(GameTestHelper h){
        net.minecraft.server.level.ServerPlayer p=queen(h);
        QueenBeastState state=QueenBeastState.of(p).orElseThrow();
        // 999 souls is one short of the 1,000 price, so spendSouls refuses and the service returns
        // before unlockSkin.
        Souls.setSouls(p,999L);

        h.m_246336_(AppearanceService.purchase(p,core(h),2)==ProgressionFeedback.INSUFFICIENT_SOULS,
                "existing insufficient-soul result");
        h.m_246336_(Souls.getSouls(p)==999L && !state.hasSkin(2),
                "refusal preserves money and ownership");

        // Exactly 5,000 souls buys skin 3 and leaves a balance of 0, which shows that a balance
        // equal to the price is accepted.
        Souls.setSouls(p,5_000L);
        h.m_246336_(AppearanceService.purchase(p,core(h),3)==ProgressionFeedback.PURCHASE_OK,
                "exact price succeeds");
        h.m_246336_(Souls.getSouls(p)==0L && state.hasSkin(3),
                "Sarelgaz deducted exactly once");

        // With the balance at 0, a second purchase of skin 3 still reports ALREADY_UNLOCKED rather
        // than INSUFFICIENT_SOULS, because ownership is checked before any charge.
        h.m_246336_(AppearanceService.purchase(p,core(h),3)==ProgressionFeedback.ALREADY_UNLOCKED,
                "duplicate ignored before charging");
        h.m_246336_(Souls.getSouls(p)==0L,"duplicate cannot deduct again");
        h.m_177412_();
    }

    @GameTest(m_177046_="humanspawn_flat",m_177042_=60)
    public static void purchasesrequiresessiondistanceandvalidskin(GameTestHelper h){
        net.minecraft.server.level.ServerPlayer p=queen(h);
        // Id 99 matches no BeastSkin, so the request is denied before any souls are spent.
        h.m_246336_(AppearanceService.purchase(p,core(h),99)==ProgressionFeedback.DENIED,
                "unknown skin refused");
        // Closing the session makes valid fail. Reopening it and then moving the player 30 blocks
        // on x shows that distance is checked as well as whether a session exists.
        ProgressionSessions.close(p.m_20148_());
        h.m_246336_(AppearanceService.purchase(p,core(h),2)==ProgressionFeedback.DENIED,
                "no session refused");
        ProgressionSessions.open(p,core(h));
        p.m_6034_(p.m_20185_()+30.0,p.m_20186_(),p.m_20189_());
        h.m_246336_(AppearanceService.purchase(p,core(h),3)==ProgressionFeedback.DENIED,
                "distant core refused");
        h.m_246336_(Souls.getSouls(p)==10_000L && !QueenBeastState.of(p).orElseThrow().hasSkin(3),
                "invalid requests change nothing");
        h.m_177412_();
    }

    @GameTest(m_177046_="humanspawn_flat",m_177042_=60)
    public static void commandandforgeduserequestcannotbypassownership(GameTestHelper h){
        net.minecraft.server.level.ServerPlayer p=queen(h);
        // The controller refuses a skin the player doesn't own. AppearanceService.select relies on
        // that check, so it denies the unbought skin 2.
        h.m_246336_(!QueenBeastController.setSkin(p,3),"controller guards locked skins");
        h.m_246336_(AppearanceService.select(p,core(h),2)==ProgressionFeedback.DENIED,
                "forged equip request refused");

        // Run as the player, the queen beastskin command returns 0 and leaves skin 1 while skin 3
        // is locked. After the purchase the same command returns 1 and selects skin 3.
        int result=h.m_177100_().m_7654_().m_129892_().m_230957_(p.m_20203_(),
                "hungrycraft queen beastskin 3");
        h.m_246336_(result==0 && QueenBeastState.skinOf(p)==1,
                "old command cannot bypass the shop");

        AppearanceService.purchase(p,core(h),3);
        result=h.m_177100_().m_7654_().m_129892_().m_230957_(p.m_20203_(),
                "hungrycraft queen beastskin 3");
        h.m_246336_(result==1 && QueenBeastState.skinOf(p)==3,
                "old command works after purchase");
        h.m_177412_();
    }

    @GameTest(m_177046_="humanspawn_flat",m_177042_=60)
    public static void unlocksandselectionsurvivesaveanddeathwithoutrevivingbeast(GameTestHelper h){
        // Builds state on QueenData directly, then checks two copies: an NBT round trip for saving
        // and copyFrom for the clone made on respawn.
        QueenData old=new QueenData();
        old.beast().unlockSkin(2);
        old.beast().unlockSkin(3);
        old.beast().setBeastSkin(3);
        old.beast().setTransformed(true);
        QueenData loaded=new QueenData();
        loaded.deserializeNBT(old.serializeNBT());
        h.m_246336_(loaded.beast().hasSkin(2) && loaded.beast().hasSkin(3)
                && loaded.beast().getBeastSkin()==3,"persistent ownership and selection");

        QueenData respawn=new QueenData();
        respawn.copyFrom(old);
        h.m_246336_(respawn.beast().hasSkin(3) && respawn.beast().getBeastSkin()==3,
                "cosmetics survive death cloning");
        // copyFrom carries over the unlocks and the chosen skin but not the transformed flag, so a
        // respawned queen starts in normal form.
        h.m_246336_(!respawn.beast().isTransformed(),"death does not restore transformed body");
        h.m_177412_();
    }

    @GameTest(m_177046_="humanspawn_flat",m_177042_=60)
    public static void legacyselectiondoesnotgrantpaidunlockandpacketsroundtrip(GameTestHelper h){
        // A tag that holds only a selected skin 3 and no ownership data loads as skin 1 with
        // nothing unlocked. A stored selection alone grants neither the skin nor the selection.
        CompoundTag tag=new CompoundTag();
        tag.m_128405_("BeastSkin",3);
        QueenBeastState state=new QueenBeastState();
        state.deserializeNBT(tag);
        h.m_246336_(state.getBeastSkin()==1 && !state.hasSkin(3),
                "old command selection is not a purchase");

        // Each packet is encoded, decoded back from the same buffer and compared with equals, so
        // encode and the decoding constructor must write and read fields in the same order.
        FriendlyByteBuf buffer=new FriendlyByteBuf(Unpooled.buffer());
        try{
            C2SAppearancePacket request=new C2SAppearancePacket(core(h),1,3);
            request.encode(buffer);
            h.m_246336_(request.equals(new C2SAppearancePacket(buffer)),"request codecs agree");
            // clear resets the read and write positions, so the reply is written from the start of
            // the buffer.
            buffer.clear();
            S2CAppearancePacket reply=new S2CAppearancePacket(core(h),3,10,2_500L,3);
            reply.encode(buffer);
            h.m_246336_(reply.equals(new S2CAppearancePacket(buffer)),"private state codecs agree");
        }finally{buffer.release();}
        h.m_177412_();
    }
}
