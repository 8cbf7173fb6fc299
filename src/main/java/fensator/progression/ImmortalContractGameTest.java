/*
 * Game tests for the immortal contract skill and the two soul-shop products it gates. player
 * creates a fake player with a random id, places a territory core at relative (2, 1, 2), moves the
 * player just above it and opens a progression session there. core returns the same absolute
 * position for service calls, and each test closes the session before succeeding. check fails the
 * test with the given message when a condition is false.
 */
package fensator.progression;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.compat.iceandfire.IceAndFireSupport;
import fensator.player.QueenData;
import fensator.player.QueenDataCapability;
import fensator.registry.HungryCraftBlocks;
import fensator.soul.Souls;

@GameTestHolder("spiderqueen_hungrycraft_round9g")
@PrefixGameTestTemplate(false)
public final class ImmortalContractGameTest {
    private static ResourceLocation id(String s) {
        return ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", s);
    }

    private static ServerPlayer player(GameTestHelper h) {
        FakePlayer p = FakePlayerFactory.get(h.m_177100_(),
                new GameProfile(UUID.randomUUID(), "immortal_test"));
        h.m_177245_(new BlockPos(2, 1, 2), HungryCraftBlocks.TERRITORY_CORE.get());
        BlockPos pos = h.m_177449_(new BlockPos(2, 1, 2));
        p.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5, 0.0F, 0.0F);
        ProgressionSessions.open(p, pos);
        return p;
    }

    private static BlockPos core(GameTestHelper h) {
        return h.m_177449_(new BlockPos(2, 1, 2));
    }

    private static void check(GameTestHelper h, boolean b, String msg) {
        if (!b) {
            h.m_177284_(msg);
        }
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "immortal_shop", m_177042_ = 60)
    public static void prerequisitefreeunlockandpersistentonelevel(GameTestHelper h) {
        ServerPlayer p = player(h);
        var node = SkillNodes.find(QueenSkills.IMMORTAL_CONTRACT).orElseThrow();
        // The skill must cost 0 souls and have NECROMANCY_IV as its only parent.
        check(h, node.soulCost() == 0L && node.parents().equals(List.of(QueenSkills.NECROMANCY_IV)), "real data prerequisite and price");
        QueenSkills.unlock(p, id("necromancy_iii"));
        // Owning only necromancy_iii is not enough, so the unlock must return SKILL_LOCKED.
        check(h, ProgressionService.unlockSkill(p, core(h), node.id())
                == ProgressionFeedback.SKILL_LOCKED, "III must not unlock");
        QueenSkills.unlock(p, QueenSkills.NECROMANCY_IV);
        Souls.setSouls(p, 37L);
        check(h, ProgressionService.unlockSkill(p, core(h), node.id())
                == ProgressionFeedback.SKILL_OK, "IV unlock");
        // An unchanged balance of 37 shows that the unlock charged nothing.
        check(h, Souls.getSouls(p) == 37L, "free unlock");
        check(h, ProgressionService.unlockSkill(p, core(h), node.id())
                == ProgressionFeedback.ALREADY_UNLOCKED, "one level only");
        // Serializing the capability and loading it into a fresh QueenData checks that the unlock
        // survives a save round trip.
        CompoundTag saved = QueenDataCapability.get(p).orElseThrow().serializeNBT();
        QueenData restored = new QueenData();
        restored.deserializeNBT(saved);
        check(h, restored.unlockedSkills().contains(node.id()), "capability persistence");
        ProgressionSessions.close(p.m_20148_());
        h.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "immortal_shop", m_177042_ = 60)
    public static void servervalidatesbothproductsandnoiapreservesmoney(GameTestHelper h) {
        ServerPlayer p = player(h);
        Souls.setSouls(p, 30000L);
        for (String name : List.of("contract_sigil", "soulfire_orb")) {
            var entry = SoulShop.find(id(name)).orElseThrow();
            check(h, entry.price() == (name.equals("contract_sigil")
                    ? 10000 : 5000) && entry.count() == 1, "server price/count");
            // Without the skill, each product must be refused as UNKNOWN_PRODUCT, and the balance
            // must stay at 30000.
            check(h, SoulShopService.purchase(p, core(h), entry.id())
                    == ProgressionFeedback.UNKNOWN_PRODUCT, "forged locked purchase");
            check(h, Souls.getSouls(p) == 30000L, "locked balance");
        }

        QueenSkills.unlock(p, QueenSkills.IMMORTAL_CONTRACT);
        for (String name : List.of("contract_sigil", "soulfire_orb")) {
            var entry = SoulShop.find(id(name)).orElseThrow();
            ProgressionFeedback result = SoulShopService.purchase(p, core(h), entry.id());
            check(h, result == (IceAndFireSupport.present()
                    ? ProgressionFeedback.PURCHASE_OK : ProgressionFeedback.MISSING_ICE_AND_FIRE),
                    "real dependency delivery decision");
        }
        // With the dependency present both purchases succeed, so 30000 - 10000 - 5000 = 15000
        // remain. Without it both are refused and the full 30000 stays.
        check(h, Souls.getSouls(p) == (IceAndFireSupport.present()
                ? 15000 : 30000), "exact price or zero charge without dependency");
        if (IceAndFireSupport.present()) {
            // One soul is far below the sigil's price of 10000.
            Souls.setSouls(p, 1L);
            check(h, SoulShopService.purchase(p, core(h), id("contract_sigil"))
                    == ProgressionFeedback.INSUFFICIENT_SOULS, "insufficient");
            Souls.setSouls(p, 20000L);
            p.m_150109_().m_6211_();
            // Filling slots 0 to 35 with full stacks leaves no room, so the orb purchase must
            // report INVENTORY_FULL and leave the 20000 balance untouched.
            for (int i = 0; i < 36; i++) {
                p.m_150109_().m_6836_(i, new ItemStack(Items.f_41905_, 64));
            }
            check(h, SoulShopService.purchase(p, core(h), id("soulfire_orb"))
                    == ProgressionFeedback.INVENTORY_FULL, "full inventory");
            check(h, Souls.getSouls(p) == 20000L,
                    "full inventory no charge");
        }
        ProgressionSessions.close(p.m_20148_());
        h.m_177412_();
    }
}
