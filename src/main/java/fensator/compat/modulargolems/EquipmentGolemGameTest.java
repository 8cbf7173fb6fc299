/*
 * Game tests that drive a colony body's gear menu and gear container and check that weapon, armor,
 * shield, bow and golden-apple stock stay in step between slots and the entity. Two more tests
 * cover Modular Golems relations. A vanilla iron golem must stay hostile to owned brood. When the
 * mod is loaded, each of three real golem types must treat its owner's whole colony as friendly in
 * both directions and turn hostile once it is given another owner. Every test builds its own body
 * through brother(h).
 */
package fensator.compat.modulargolems;

import com.mojang.authlib.GameProfile;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import fensator.brood.ImpSpiderEntity;
import fensator.brood.InfestedSteveEntity;
import fensator.brood.InfestedSteveGear;
import fensator.brood.InfestedSteveMenu;
import fensator.contract.ContractRegistry;
import fensator.contract.ContractSkeletonEntity;
import fensator.faction.FactionTargetGoal;
import fensator.faction.FactionTargeting;
import fensator.faction.QueenAllyUnits;
import fensator.faction.QueenOwnerProtection;
import fensator.player.QueenDataCapability;
import fensator.registry.HungryCraftEntities;
import fensator.soulfire.SoulfireDragonEntity;
import fensator.soulfire.SoulfireTargeting;

/** Live gear-menu and golem behavior in Minecraft's test server. */
@GameTestHolder("spiderqueen_hungrycraft_equipment_golems")
@PrefixGameTestTemplate(false)
public final class EquipmentGolemGameTest {
    /**
     * Each call makes a profile with a fresh random UUID, so two calls within one test give
     * distinct players; the golem test relies on this to keep owner and ordinary apart.
     */
    private static FakePlayer player(GameTestHelper h) {
        return FakePlayerFactory.get(h.m_177100_(),
                new GameProfile(UUID.randomUUID(), "gear_golem_qa"));
    }

    /**
     * Every test starts from one body created here at the structure offset (2, 2, 2).
     */
    private static InfestedSteveEntity brother(GameTestHelper h) {
        InfestedSteveEntity body =
                HungryCraftEntities.INFESTED_STEVE.get().m_20615_(h.m_177100_());
        BlockPos pos = h.m_177449_(new BlockPos(2, 2, 2));
        body.m_6027_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        body.m_21557_(true);
        h.m_177100_().m_7967_(body);
        return body;
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177042_ = 60)
    public static void clicksupdatehandwithoutreleasingcarrier(GameTestHelper h) {
        InfestedSteveEntity body = brother(h);
        FakePlayer p = player(h);
        InfestedSteveMenu menu = new InfestedSteveMenu(1, p.m_150109_(), body);
        p.m_150109_().m_6836_(9, new ItemStack(Items.f_42388_));

        menu.m_150399_(8, 0, ClickType.PICKUP, p);
        menu.m_150399_(5, 0, ClickType.PICKUP, p);
        h.m_246336_(body.m_21205_().m_150930_(Items.f_42388_),
                "first weapon is drawn immediately");
        menu.m_150399_(5, 0, ClickType.PICKUP, p);
        h.m_246336_(body.getMeleeWeapon().m_41619_() && body.m_21205_().m_41619_(),
                "pickup clears belt and visible hand");
        h.m_246336_(menu.m_142621_().m_150930_(Items.f_42388_),
                "exactly one sword returned to cursor");
        body.m_146870_();
        h.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177042_ = 60)
    public static void shiftclickanddirectremovalclearthehand(GameTestHelper h) {
        InfestedSteveEntity body = brother(h);
        FakePlayer p = player(h);
        InfestedSteveMenu menu = new InfestedSteveMenu(1, p.m_150109_(), body);
        menu.gear().m_6836_(5, new ItemStack(Items.f_42383_));
        menu.m_7648_(p, 5);
        h.m_246336_(body.m_21205_().m_41619_() && body.getMeleeWeapon().m_41619_(),
                "shift take clears hand");
        menu.gear().m_6836_(5, new ItemStack(Items.f_42388_));
        ItemStack taken = menu.gear().m_7407_(5, 1);
        h.m_246336_(taken.m_150930_(Items.f_42388_) && body.m_21205_().m_41619_(),
                "container removal clears hand");
        body.m_146870_();
        h.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177042_ = 60)
    public static void armorandshieldupdateonthelivingentity(GameTestHelper h) {
        InfestedSteveEntity body = brother(h);
        InfestedSteveGear gear = new InfestedSteveGear(body);
        double unarmored = body.m_21133_(Attributes.f_22284_);
        gear.m_6836_(1, new ItemStack(Items.f_42473_));
        gear.m_6836_(4, new ItemStack(Items.f_42740_));
        h.m_177306_(3L, () -> {
            h.m_246336_(body.m_21133_(Attributes.f_22284_) > unarmored,
                    "armor stats applied without reload");
            h.m_246336_(body.hasShield(), "shield immediately usable");
            gear.m_7407_(1, 1);
            gear.m_7407_(4, 1);
            h.m_177306_(3L, () -> {
                h.m_246336_(body.m_21133_(Attributes.f_22284_) == unarmored,
                        "armor stats removed without reload");
                h.m_246336_(!body.hasShield(), "shield removed immediately");
                body.m_146870_();
                h.m_177412_();
            });
        });
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177042_ = 60)
    public static void applesmergeandconsumptiondoesnotrestoreoldstock(GameTestHelper h) {
        InfestedSteveEntity body = brother(h);
        FakePlayer p = player(h);
        InfestedSteveMenu menu = new InfestedSteveMenu(1, p.m_150109_(), body);
        menu.gear().m_6836_(7, new ItemStack(Items.f_42436_, 3));
        p.m_150109_().m_6836_(9, new ItemStack(Items.f_42436_, 5));
        menu.m_7648_(p, 8);
        h.m_246336_(body.getGoldenAppleStock() == 8 && p.m_150109_().m_8020_(9).m_41619_(),
                "shift merge preserves all apples");
        body.setGoldenAppleStock(7);
        menu.gear().m_6596_();
        h.m_246336_(body.getGoldenAppleStock() == 7,
                "another slot changing cannot restore a consumed apple");
        menu.m_7648_(p, 7);
        h.m_246336_(body.getGoldenAppleStock() == 0, "shift take empties medicine stock");
        h.m_246336_(p.m_150109_().m_18947_(Items.f_42436_) == 7,
                "no lost or duplicated medicine");
        body.m_146870_();
        h.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177042_ = 60)
    public static void changingdrawnbowupdatesandcancelsolditemuse(GameTestHelper h) {
        InfestedSteveEntity body = brother(h);
        InfestedSteveGear gear = new InfestedSteveGear(body);
        gear.m_6836_(6, new ItemStack(Items.f_42411_));
        body.equipBow();
        body.m_6672_(InteractionHand.MAIN_HAND);
        gear.m_7407_(6, 1);
        h.m_246336_(!body.m_6117_() && body.m_21205_().m_41619_() && !body.hasBow(),
                "removed bow cannot keep drawing");
        body.m_146870_();
        h.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177042_ = 80)
    public static void villagegolemsremainhostile(GameTestHelper h) {
        InfestedSteveEntity body = brother(h);
        body.setOwnerUUID(UUID.randomUUID());
        IronGolem golem = EntityType.f_20460_.m_20615_(h.m_177100_());
        h.m_246336_(!ModularGolemsCompat.isGolem(golem),
                "vanilla iron golem is not a modular golem");
        h.m_246336_(FactionTargeting.shouldFactionGoalAttack(golem, body),
                "village golem still hunts owned brood");
        h.m_246336_(QueenOwnerProtection.mayAttack(body, golem),
                "brood may retaliate against village golem");
        body.m_146870_();
        h.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177042_ = 100)
    public static void realmodulargolemsrespectownersinbothdirections(GameTestHelper h) {
        // Without the mod the three golem types cannot be looked up, so the test ends here with no
        // checks.
        if (!ModList.get().isLoaded("modulargolems")) {
            h.m_177412_();
            return;
        }
        FakePlayer owner = player(h);
        // The two players differ in queen status as well as UUID, which lets the ordinary player
        // check at the end of the loop tell queen rules apart from the golem's own default.
        QueenDataCapability.get(owner).ifPresent(data -> data.setQueen(true));
        FakePlayer ordinary = player(h);
        QueenDataCapability.setQueen(ordinary, false);
        InfestedSteveEntity body = brother(h);
        body.setOwnerUUID(owner.m_20148_());
        ContractSkeletonEntity skeleton =
                ContractRegistry.CONTRACT_SKELETON.get().m_20615_(h.m_177100_());
        skeleton.setQueenOwner(owner.m_20148_());
        SoulfireDragonEntity dragon =
                HungryCraftEntities.SOULFIRE_DRAGON.get().m_20615_(h.m_177100_());
        // Body, skeleton, dragon and spider are each tied to the owner's UUID through their own
        // mechanism, so the loop covers every kind of colony member. The dragon's contract length
        // is a large value.
        dragon.beginContract(owner.m_20148_(), 100000L);
        ImpSpiderEntity spider =
                HungryCraftEntities.IMP_SPIDER.get().m_20615_(h.m_177100_());
        spider.setOwnerUUID(owner.m_20148_());

        // For each type, the golem is first owned by owner and checked against every ally. It is
        // then given a random owner and checked for hostility. Finally it is added to the level
        // next to the body to test the injected targeting goal.
        for (String id : new String[] {"metal_golem", "humanoid_golem", "dog_golem"}) {
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(
                    new ResourceLocation("modulargolems", id));
            h.m_246336_(type != null, "real golem registered: " + id);
            Mob golem = (Mob) type.m_20615_(h.m_177100_());
            try {
                // The owner is set by reflection because this test has no compile-time view of the
                // golem class.
                golem.getClass().getMethod("setOwnerUUID", UUID.class).invoke(golem, owner.m_20148_());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            h.m_246336_(ModularGolemsCompat.isGolem(golem), "recognize real golem " + id);
            for (LivingEntity ally : new LivingEntity[] {owner, body, spider, skeleton, dragon}) {
                h.m_246336_(ModularGolemsCompat.isFriendlyPair(golem, ally),
                        "same owner friendship " + id);
                h.m_246336_(!FactionTargeting.shouldFactionGoalAttack(golem, ally),
                        "golem never hunts own colony");
                // The owner is exempt here, so only the colony units themselves are required to
                // hold back from their golem.
                h.m_246336_(ally == owner || !QueenOwnerProtection.mayAttack(ally, golem),
                        "colony never targets own golem");
                golem.m_6710_(ally);
                h.m_246336_(golem.m_5448_() == null,
                        "third party target event clears friendly target");
                float health = ally.m_21223_();
                // A hit of 3 sourced from the golem must leave health unchanged;
                // ModularGolemsCompat.onAttack cancels attacks between friendly pairs.
                ally.m_6469_(h.m_177100_().m_269111_().m_269333_(golem), 3f);
                h.m_246336_(ally.m_21223_() == health, "golem cannot damage own colony");
            }
            h.m_246336_(SoulfireTargeting.isFriendOf(dragon, golem),
                    "breath protects own golem");
            h.m_246336_(QueenAllyUnits.isAllyOf(body, golem),
                    "brood projectile passes through own golem");
            float health = golem.m_21223_();
            golem.m_6469_(h.m_177100_().m_269111_().m_269333_(body), 3f);
            h.m_246336_(golem.m_21223_() == health, "brood cannot damage own golem");
            try {
                // A fresh random owner breaks the shared UUID, so every friendly relation checked
                // above must now invert.
                golem.getClass().getMethod("setOwnerUUID", UUID.class)
                        .invoke(golem, UUID.randomUUID());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            h.m_246336_(!ModularGolemsCompat.isFriendlyPair(golem, body),
                    "other owners stay distinct");
            h.m_246336_(FactionTargeting.shouldFactionGoalAttack(golem, body),
                    "other player's golem hunts brood");
            h.m_246336_(FactionTargeting.shouldFactionGoalAttack(golem, owner),
                    "other player's golem hunts queen");
            h.m_246336_(QueenOwnerProtection.mayAttack(body, golem),
                    "retaliation against other golem allowed");

            golem.m_6710_(body);
            h.m_246336_(golem.m_5448_() == body,
                    "real golem accepts another owner's brood as target");
            golem.m_6710_(owner);
            h.m_246336_(golem.m_5448_() == owner,
                    "real golem accepts another queen as target");

            // An ordinary player, even as last attacker, stays untargetable.
            golem.m_6710_(null);
            // Recording the ordinary player as last attacker must still not make it a target,
            // because it is neither queen-side nor contracted. The attacker is cleared afterwards
            // so it cannot carry into the checks that follow.
            golem.m_6703_(ordinary);
            golem.m_6710_(ordinary);
            h.m_246336_(golem.m_5448_() == null,
                    "ordinary players retain Modular Golems' friendly default");
            golem.m_6703_(null);

            // The golem is placed at an x offset of 1 from the body, so the colony body is within
            // reach of the injected goal.
            Vec3 pos = body.m_20182_().m_82520_(1d, 0d, 0d);
            golem.m_6027_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            golem.m_21557_(true);
            h.m_177100_().m_7967_(golem);

            // The test never adds a FactionTargetGoal itself, so finding one proves it was
            // attached to the golem automatically.
            Optional<Goal> injected = golem.f_21346_.m_148105_().stream()
                    .map(WrappedGoal::m_26015_)
                    .filter(goal -> goal instanceof FactionTargetGoal)
                    .findFirst();
            h.m_246336_(injected.isPresent(),
                    "real golem receives automatic queen-side targeting");
            boolean acquired = false;
            // The goal's boolean check is retried up to 100 times because a single attempt may not
            // succeed. The goal is then started, and the target it chose must not be a friendly
            // pair with the golem.
            for (int attempt = 0; attempt < 100 && !acquired; attempt++) {
                acquired = injected.get().m_8036_();
            }
            h.m_246336_(acquired, "injected goal finds an enemy without being provoked");
            injected.get().m_8056_();
            h.m_246336_(golem.m_5448_() != null
                            && !ModularGolemsCompat.isFriendlyPair(golem, golem.m_5448_()),
                    "automatic target is hostile");
            golem.m_146870_();
        }
        body.m_146870_();
        h.m_177412_();
    }
}
