/*
 * Runs an Ice and Fire bone dragon from awakening through elite growth, death and rebirth. A fire
 * bone dragon corpse is spawned near a fake player, and the nearest one is raised into a soulfire
 * dragon. The dragon is bound with a contract sigil used on its first part, then given kill
 * experience until it reaches ELITE. Its contract id, max health, armor, breath damage and
 * original bone id are recorded before it is killed, and its remains are looked up by that bone
 * id. A stranger's raise must fail, while the owner's raise must return a dragon with the same
 * recorded values.
 */
package fensator.soulfire;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.brood.SpiderRank;
import fensator.compat.iceandfire.IceAndFireSupport;
import fensator.registry.HungryCraftItems;

/** Ice and Fire bone-dragon awakening, elite growth, death and owner-only rebirth with inherited stats. */
@GameTestHolder("spiderqueen_hungrycraft_round9g")
@PrefixGameTestTemplate(false)
public final class SoulfireNativeGrowthGameTest {
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "native_growth",
            m_177042_ = 100)
    public static void realiafdeathandownerrebirthretainelite(GameTestHelper helper) {
        // Without Ice and Fire loaded, the test passes at once, since no bone dragon can be
        // spawned.
        if (!IceAndFireSupport.present()) {
            helper.m_177412_();
            return;
        }
        ServerLevel level = helper.m_177100_();
        FakePlayer player =
                FakePlayerFactory.get(level,
                        new GameProfile(UUID.randomUUID(), "native_growth"));
        BlockPos pos = helper.m_177449_(new BlockPos(2, 1, 2));
        player.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, 0.0F, 0.0F);

        var spawn = IceAndFireSupport
                .spawnBoneDragon(player, "fire", 75);
        helper.m_246336_(spawn.ok(), "real IAF corpse spawn");
        ArrayList<Entity> bones = new ArrayList<>();
        // Scans every entity in the level but keeps only bone dragons near the player, then takes
        // the nearest, so the corpse just spawned is the one raised. If none is found, orElseThrow
        // fails the test.
        for (Entity entity : level.m_8583_()) {
            if (IceAndFireSupport
                    .isBoneDragon(entity) && entity.m_20280_(player) < 256.0D) {
                bones.add(entity);
            }
        }
        Entity source = bones.stream()
                .min(Comparator.comparingDouble(bone -> bone.m_20280_(player)))
                .orElseThrow();
        SoulfireDragonEntity dragon = SoulfireRising.raise(player, source).dragon();
        helper.m_246336_(dragon != null, "native awakening");
        dragon.m_21557_(true);
        player.m_21008_(InteractionHand.MAIN_HAND,
                new ItemStack(
                        HungryCraftItems.CONTRACT_SIGIL.get()));
        // The sigil is used on part 0 rather than on the dragon itself, so the contract must reach
        // the dragon through its hit region for isPermanent to become true.
        player.m_36157_(dragon.getParts()[0], InteractionHand.MAIN_HAND);
        helper.m_246336_(dragon.isPermanent(), "real multipart sigil");

        // Six times the base health in kill experience is given so the dragon crosses the elite
        // threshold.
        dragon.addKillExperience(dragon.growth.baseHealth() * 6);
        helper.m_246336_(dragon.getRank() == SpiderRank.ELITE, "existing rank threshold");
        UUID identity = dragon.getContractId();
        double max = dragon.m_21233_();
        double armor = dragon.m_21133_(
                Attributes.f_22284_);
        float breath = dragon.getBreathDamage();
        UUID original = dragon.getOriginalBoneUuid();

        // The dragon's death is expected from this single 100000 hit. The assertion below then
        // requires remains under the original bone id read before death.
        dragon.m_6469_(level.m_269111_().m_287172_(), 100000.0F);
        Entity corpse = level.m_8791_(original);
        helper.m_246336_(corpse != null && IceAndFireSupport.isBoneDragon(corpse), "real native death remains");
        FakePlayer stranger =
                FakePlayerFactory.get(level,
                        new GameProfile(UUID.randomUUID(), "native_stranger"));
        helper.m_246336_(SoulfireRising.raise(stranger, corpse).dragon() == null,
                "nonowner refused");
        SoulfireDragonEntity risen = SoulfireRising.raise(player, corpse).dragon();
        helper.m_246336_(risen != null, "owner rebirth");
        helper.m_246336_(identity.equals(risen.getContractId())
                && risen.getRank() == SpiderRank.ELITE, "rank and identity inherited");
        helper.m_246336_(Math.abs(risen.m_21233_() - max) < 0.001D
                        && Math.abs(risen.m_21133_(
                Attributes.f_22284_) - armor) < 0.001D
                        && risen.getBreathDamage() == breath, "real inherited stats match");
        // Drops the rebirth record through forgetWithoutRemains, then removes the risen dragon.
        SoulfireRising.forgetWithoutRemains(risen);
        risen.m_146870_();
        helper.m_177412_();
    }
}
