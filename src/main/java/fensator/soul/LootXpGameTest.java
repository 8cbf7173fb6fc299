/*
 * Server game tests on the humanspawn_flat template that check how soul stacks land in containers
 * filled from loot tables, and how much experience contract units, human combatants and vanilla
 * mobs give. The loot tests build small tables from pool and apply them to fresh 27-slot
 * SimpleContainers under the LootParams from params. They repeat over fixed seeds so every checked
 * case can be reproduced, and one test uses the server's built-in table f_78742_ instead. The
 * reward tests compare m_213860_ against seeded baselines, or kill spawned units and then look for
 * nearby ExperienceOrbs after a delay.
 */
package fensator.soul;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.util.RandomSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.RegistryObject;

import fensator.contract.ContractRegistry;
import fensator.contract.ContractRiderEntity;
import fensator.contract.ContractSkeletonEntity;
import fensator.contract.ContractWarHorse;
import fensator.entity.ChadSteveEntity;
import fensator.entity.HumanCombatantEntity;
import fensator.entity.SweatlordSteveEntity;
import fensator.registry.HungryCraftEntities;
import fensator.registry.HungryCraftItems;

/** Server game tests for soul-loot placement and combat reward rules. */
@GameTestHolder("spiderqueen_hungrycraft_loot_xp")
@PrefixGameTestTemplate(false)
public final class LootXpGameTest {

    /**
     * Builds a one-entry pool with ConstantValue 1.0 passed to m_165133_ and a
     * SetItemCountFunction fixed at count, so the entry's stack always holds exactly count items;
     * pool(soul, 4) gives a stack of four.
     */
    private static LootPool.Builder pool(final Item item, final int count) {
        return LootPool.m_79043_()
            .m_165133_(ConstantValue.m_165692_(1.0F))
            .m_79076_(LootItem.m_79579_(item)
                .m_79078_(SetItemCountFunction.m_165412_(ConstantValue.m_165692_(count))));
    }

    /**
     * Places block f_50087_ at relative (2,1,2) and builds LootParams whose f_81460_ value is
     * m_82512_ of that block's absolute position. The param set f_81411_ matches the set that the
     * hand-built tables declare through m_79165_.
     */
    private static LootParams params(final GameTestHelper helper) {
        helper.m_177245_(new BlockPos(2, 1, 2), Blocks.f_50087_);
        return new LootParams.Builder(helper.m_177100_())
            .m_287286_(LootContextParams.f_81460_,
                Vec3.m_82512_(helper.m_177449_(new BlockPos(2, 1, 2))))
            .m_287235_(LootContextParamSets.f_81411_);
    }

    /**
     * For seeds 1 to 80, a four-soul entry must never be split: the chest may hold exactly one
     * SoulItem slot, that slot must contain all 4, and exactly one f_42415_ must also be present.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177042_ = 60)
    public static void fillkeepsfoursoulstogetherinoneslot(final GameTestHelper helper) {
        final LootTable table = LootTable.m_79147_().m_79165_(LootContextParamSets.f_81411_)
            .m_79161_(pool(Items.f_42415_, 1))
            .m_79161_(pool(HungryCraftItems.HERO_SOUL.get(), 4))
            .m_79167_();
        final LootParams params = params(helper);
        for (int seed = 1; seed <= 80; seed++) {
            // A fresh container for each seed keeps one seed's items out of the next seed's
            // counts.
            final SimpleContainer chest = new SimpleContainer(27);
            table.m_287188_(chest, params, seed);
            int soulSlots = 0;
            for (int slot = 0; slot < chest.m_6643_(); slot++) {
                if (chest.m_8020_(slot).m_41720_() instanceof SoulItem) {
                    soulSlots++;
                    helper.m_246336_(chest.m_8020_(slot).m_41613_() == 4,
                        "original stack quantity survives vanilla fill");
                }
            }
            helper.m_246336_(soulSlots == 1 && chest.m_18947_(Items.f_42415_) == 1,
                "one whole soul stack and original treasure");
        }
        helper.m_177412_();
    }

    /**
     * With 26 of the 27 slots pre-filled by single f_42616_ items, only one slot is free. For
     * every seed the treasure must be present, all 26 fillers must remain and no HERO_SOUL may
     * appear, so the souls give way when space runs out.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177042_ = 60)
    public static void fullchestkeepsoriginaltreasureinsteadofbonussouls(final GameTestHelper helper) {
        final LootTable table = LootTable.m_79147_().m_79165_(LootContextParamSets.f_81411_)
            .m_79161_(pool(Items.f_42415_, 1))
            .m_79161_(pool(HungryCraftItems.HERO_SOUL.get(), 4))
            .m_79167_();
        final LootParams params = params(helper);
        for (int seed = 1; seed <= 80; seed++) {
            final SimpleContainer chest = new SimpleContainer(27);
            for (int slot = 0; slot < 26; slot++) {
                chest.m_6836_(slot, new ItemStack(Items.f_42616_));
            }
            table.m_287188_(chest, params, seed);
            helper.m_246336_(chest.m_18947_(Items.f_42415_) == 1 && chest.m_18947_(Items.f_42616_) == 26,
                "all existing items and original treasure retained when only one free slot remains");
            helper.m_246336_(chest.m_18947_(HungryCraftItems.HERO_SOUL.get()) == 0,
                "bonus souls never displace treasure");
        }
        helper.m_177412_();
    }

    /**
     * Three four-soul pools sit beside the treasure and are applied once with seed 42. Exactly two
     * SoulItem slots of 4 each must result, which is SoulContainerPlacement.MAX_SOUL_SLOTS, so one
     * of the three stacks must be absent rather than split.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177042_ = 60)
    public static void extratableinjectionsstilluseatmosttwosoulslots(final GameTestHelper helper) {
        final LootTable table = LootTable.m_79147_().m_79165_(LootContextParamSets.f_81411_)
            .m_79161_(pool(Items.f_42415_, 1))
            .m_79161_(pool(HungryCraftItems.HERO_SOUL.get(), 4))
            .m_79161_(pool(HungryCraftItems.TYRANT_SOUL.get(), 4))
            .m_79161_(pool(HungryCraftItems.BENEVOLENT_SOUL.get(), 4))
            .m_79167_();
        final SimpleContainer chest = new SimpleContainer(27);
        table.m_287188_(chest, params(helper), 42L);
        int count = 0;
        for (int slot = 0; slot < 27; slot++) {
            if (chest.m_8020_(slot).m_41720_() instanceof SoulItem) {
                count++;
                helper.m_246336_(chest.m_8020_(slot).m_41613_() == 4, "individual quantities unchanged");
            }
        }
        helper.m_246336_(count == 2 && chest.m_18947_(Items.f_42415_) == 1,
            "hard cap of two stacks, with treasure preserved");
        helper.m_177412_();
    }

    /**
     * Runs the server's own table f_78742_ over seeds 1 to 100. No chest may hold more than one
     * SoulItem stack or a stack above 4. paid counts the chests that got souls, so the test also
     * fails if no seed produced any.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177042_ = 60)
    public static void realdungeonfilldoesnotscatterthesouls(final GameTestHelper helper) {
        final LootParams params = params(helper);
        final LootTable table = helper.m_177100_().m_7654_().m_278653_()
            .m_278676_(BuiltInLootTables.f_78742_);
        int paid = 0;
        for (int seed = 1; seed <= 100; seed++) {
            final SimpleContainer chest = new SimpleContainer(27);
            table.m_287188_(chest, params, seed);
            int stacks = 0;
            for (int slot = 0; slot < 27; slot++) {
                if (chest.m_8020_(slot).m_41720_() instanceof SoulItem) {
                    stacks++;
                    helper.m_246336_(chest.m_8020_(slot).m_41613_() <= 4, "quantity rule still enforced");
                }
            }
            helper.m_246336_(stacks <= 1, "real modifier adds at most one unbroken stack per chest half");
            if (stacks > 0) paid++;
        }
        helper.m_246336_(paid > 0, "real dungeon loot modifier still pays souls");
        helper.m_177412_();
    }

    /**
     * Kills the three contract units at one shared position and a control f_20524_ at relative
     * (14,2,14). After 25 ticks there must be no orbs near the units and some near the control.
     * The boxes cannot overlap: pos inflated by 3 spans relative 0 to 7 on each axis, and the
     * control box spans 9 to 20.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177042_ = 80)
    public static void contractsandcavalrydropnoexperienceorbs(final GameTestHelper helper) {
        final FakePlayer player =
            FakePlayerFactory.get(helper.m_177100_(),
                new GameProfile(UUID.randomUUID(), "contract_xp_qa"));
        final var soldier = ((EntityType<ContractSkeletonEntity>)
            ContractRegistry.CONTRACT_SKELETON.get()).m_20615_(helper.m_177100_());
        final var knight = ((EntityType<ContractRiderEntity>)
            ContractRegistry.CONTRACT_RIDER.get()).m_20615_(helper.m_177100_());
        final var horse = ((EntityType<ContractWarHorse>)
            ContractRegistry.CONTRACT_STEED.get()).m_20615_(helper.m_177100_());
        final BlockPos pos = helper.m_177449_(new BlockPos(3, 2, 3));
        for (final Mob unit : new Mob[]{soldier, knight, horse}) {
            helper.m_246336_(unit.m_213860_() == 0, "no XP even when captured or digested");
            unit.m_6027_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            unit.m_21557_(true);
            helper.m_177100_().m_7967_(unit);
            // The damage source given to m_6667_ is built from the fake player, as is the
            // control's m_6469_ source, so both sides die with the same player attribution and
            // only the entity types differ.
            unit.m_6598_(player);
            unit.m_21153_(0.0F);
            unit.m_6667_(helper.m_177100_().m_269111_().m_269075_(player));
        }
        final Skeleton control = EntityType.f_20524_.m_20615_(helper.m_177100_());
        final BlockPos controlPos = helper.m_177449_(new BlockPos(14, 2, 14));
        control.m_6027_(controlPos.m_123341_(), controlPos.m_123342_(), controlPos.m_123343_());
        control.m_21557_(true);
        helper.m_177100_().m_7967_(control);
        control.m_6469_(helper.m_177100_().m_269111_().m_269075_(player), 1000.0F);
        // The orb checks, the removal of orbs and units, and m_177412_ all run inside this delayed
        // callback, so the test cannot pass before the deaths have had time to release orbs.
        helper.m_177306_(25L, () -> {
            helper.m_246336_(helper.m_177100_().m_45976_(ExperienceOrb.class,
                    new AABB(pos).m_82400_(3.0)).isEmpty(), "real player-credited deaths spawn no XP orbs");
            final List<ExperienceOrb> orbs = helper.m_177100_().m_45976_(ExperienceOrb.class,
                new AABB(controlPos).m_82400_(5.0));
            helper.m_246336_(!orbs.isEmpty(), "ordinary skeleton still releases XP after its death animation");
            orbs.forEach(Entity::m_146870_);
            for (final Mob unit : new Mob[]{soldier, knight, horse}) {
                unit.m_146870_();
            }
            helper.m_177412_();
        });
    }

    /**
     * For every HUMAN_TYPES entry, the entity's random and a separate RandomSource both start from
     * seed 1234. Each of 50 m_213860_ calls must equal 3 * (3 + the baseline's next m_188503_(3)),
     * so a draw of 1 requires 12. This holds only if each call uses the same single draw as the
     * baseline; otherwise the two sequences drift apart.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177042_ = 60)
    public static void ordinaryhumansgetexactlythreetimestheoldroll(final GameTestHelper helper) {
        for (final RegistryObject<EntityType<HumanCombatantEntity>> type
                : HungryCraftEntities.HUMAN_TYPES) {
            final HumanCombatantEntity human = type.get().m_20615_(helper.m_177100_());
            human.m_217043_().m_188584_(1234L);
            final RandomSource baseline = RandomSource.m_216335_(1234L);
            for (int sample = 0; sample < 50; sample++) {
                helper.m_246336_(human.m_213860_() == 3 * (3 + baseline.m_188503_(3)),
                    "every ordinary Steve roll tripled");
            }
        }
        helper.m_177412_();
    }

    /**
     * The baseline is a zombie that is never added to the level, wearing m_41777_ copies of every
     * equipment slot of SWEATLORD_STEVE. For seeds 1 to 39 both randoms are reseeded identically
     * before each comparison, so the equipment-aware reward must be exactly tripled. CHAD_STEVE
     * must report 0, and tripling 0 leaves 0.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177042_ = 60)
    public static void specialstevetriplesvanillarewardwithoutaffectingzombies(final GameTestHelper helper) {
        final SweatlordSteveEntity steve = HungryCraftEntities.SWEATLORD_STEVE.get().m_20615_(helper.m_177100_());
        final Zombie baseline = EntityType.f_20501_.m_20615_(helper.m_177100_());
        for (final EquipmentSlot slot : EquipmentSlot.values()) {
            baseline.m_8061_(slot, steve.m_6844_(slot).m_41777_());
        }
        for (int seed = 1; seed < 40; seed++) {
            baseline.m_217043_().m_188584_(seed);
            steve.m_217043_().m_188584_(seed);
            helper.m_246336_(steve.m_213860_() == 3 * baseline.m_213860_(),
                "special Steve's full equipment-aware reward tripled");
        }
        final ChadSteveEntity chad = HungryCraftEntities.CHAD_STEVE.get().m_20615_(helper.m_177100_());
        helper.m_246336_(chad.m_213860_() == 0, "zero original Chad base reward is not invented or multiplied twice");
        helper.m_177412_();
    }
}
