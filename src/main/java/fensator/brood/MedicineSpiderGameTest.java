/*
 * Forge game tests for the medicine spider and its bottle, each built in the "knight_arena"
 * template. medic() and patient() spawn a medic at relative (6,1,4) and wounded brood spiders that
 * share the medic's queen. Tests with AI off call throwHealingPotion, shouldHeal or the bottle's
 * m_6532_ directly, while AI-on tests check health at fixed ticks scheduled with m_177306_.
 * Together they cover stats, passivity, heal amount and rate limit, ally rules, target priority,
 * command overrides, cooldown persistence and line of sight.
 */
package fensator.brood;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.contract.ContractRegistry;
import fensator.contract.ContractSkeletonEntity;
import fensator.registry.HungryCraftEntities;

@GameTestHolder("medicine_spider")
@PrefixGameTestTemplate(false)
public class MedicineSpiderGameTest {
    /**
     * Passes !ai to m_21557_, so ai=false means m_21557_(true), the same call used on every
     * patient and dummy here.
     */
    private static MedicineSpiderEntity medic(GameTestHelper h, boolean ai) {
        MedicineSpiderEntity s = HungryCraftEntities.MEDICINE_SPIDER.get().m_20615_(h.m_177100_());
        s.setOwnerUUID(UUID.randomUUID()); s.m_21557_(!ai);
        s.m_146884_(h.m_177227_(new Vec3(6, 1, 4))); s.holdAt(s.m_20183_());
        h.m_177100_().m_7967_(s);
        return s;
    }

    /**
     * The owner is set from medic.getQueenOwnerUUID(), so the patient shares the queen UUID that
     * isHealingAlly compares against; health is set after positioning and before spawning.
     */
    private static BroodSpiderEntity patient(GameTestHelper h, MedicineSpiderEntity medic, Vec3 at, float health) {
        BroodSpiderEntity s = HungryCraftEntities.BROOD_SPIDER.get().m_20615_(h.m_177100_());
        s.m_21557_(true); s.setOwnerUUID(medic.getQueenOwnerUUID()); s.m_146884_(h.m_177227_(at)); s.m_21153_(health);
        h.m_177100_().m_7967_(s);
        return s;
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "medicine_stats", m_177042_ = 20)
    public static void supportStatsAndNoActiveSkill(GameTestHelper h) {
        MedicineSpiderEntity s = medic(h, false);
        // Mirrors m_33815_: createMinionAttributes(20.0, 3.0), then f_22284_ forced to 0.
        h.m_246336_(s.m_21233_() == 20 && s.m_21133_(Attributes.f_22281_) == 3
                && s.m_21133_(Attributes.f_22284_) == 0, "requested support stats");
        h.m_246336_(s.getAbility() == null && Math.abs(s.m_20205_() - 1.4D) < 0.01D,
                "vanilla-sized spider without active skill");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "medicine_passive", m_177042_ = 70)
    public static void noProactiveHuntingOrQueenAssist(GameTestHelper h) {
        var p = FakePlayerFactory.get(h.m_177100_(), new GameProfile(UUID.randomUUID(), "MedicOwner"));
        MedicineSpiderEntity s = new MedicineSpiderEntity(HungryCraftEntities.MEDICINE_SPIDER.get(), h.m_177100_()) {
            @Override public Player getOwnerPlayer() { return p; }
        };
        s.setOwnerUUID(p.m_20148_()); s.m_146884_(h.m_177227_(new Vec3(6, 1, 6))); s.freeAttackHere();
        h.m_177100_().m_7967_(s);
        Cow enemy = h.m_177176_(EntityType.f_20557_, new BlockPos(8, 1, 6));
        // With the faction-target and owner-assist goals removed in m_8099_, linking the owner to
        // the cow must not give the medic a target; the cow's full health after 45 ticks shows no
        // attack happened.
        enemy.m_21557_(true); p.m_21335_(enemy);
        h.m_177306_(45L, () -> { h.m_246336_(s.m_5448_() == null && enemy.m_21223_() == enemy.m_21233_(),
                "support does not hunt or join owner's attack automatically"); h.m_177412_(); });
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "medicine_auto_heal", m_177042_ = 110)
    public static void autonomouslyThrowsHealingPotionWithRateLimit(GameTestHelper h) {
        MedicineSpiderEntity s = medic(h, true);
        BroodSpiderEntity friend = patient(h, s, new Vec3(6, 1, 9), 5F);
        // Tick timeline: a direct hit gives exactly 4 (5 to 9) by tick 30; the 60-tick interval
        // keeps it at 9 at tick 50; a later throw brings it to at least 13 by tick 90.
        h.m_177306_(30L, () -> h.m_246336_(friend.m_21223_() == 9F && s.m_5448_() == null,
                "physical bottle heals ally by four without treating it as attack target"));
        h.m_177306_(50L, () -> h.m_246336_(friend.m_21223_() == 9F, "three-second rate limit prevents spam"));
        h.m_177306_(90L, () -> { h.m_246336_(friend.m_21223_() >= 13F, "continued autonomous treatment of wounded ally"); h.m_177412_(); });
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "medicine_undead", m_177042_ = 20)
    public static void alliedUndeadHealAndEnemiesAreUnaffected(GameTestHelper h) {
        MedicineSpiderEntity s = medic(h, false);
        SkeletonSpiderEntity friend = HungryCraftEntities.SKELETON_SPIDER.get().m_20615_(h.m_177100_());
        friend.m_21557_(true); friend.setOwnerUUID(s.getQueenOwnerUUID());
        friend.m_146884_(h.m_177227_(new Vec3(6, 1, 8))); friend.m_21153_(10F); h.m_177100_().m_7967_(friend);
        ContractSkeletonEntity contract = ContractRegistry.CONTRACT_SKELETON.get().m_20615_(h.m_177100_());
        contract.m_21557_(true); contract.setQueenOwner(s.getQueenOwnerUUID());
        // Placed on the friend's position, so the bottle landing on the contract also splashes the
        // friend at near-zero distance.
        contract.m_146884_(friend.m_20182_()); contract.m_21153_(10F);
        contract.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42407_)); h.m_177100_().m_7967_(contract);
        Zombie enemy = h.m_177176_(EntityType.f_20501_, new BlockPos(7, 1, 8));
        enemy.m_21557_(true); enemy.m_21153_(10F); enemy.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42407_));
        h.m_177306_(2L, () -> {
            MedicinePotionEntity potion = HungryCraftEntities.MEDICINE_POTION.get().m_20615_(h.m_177100_());
            potion.prepare(s); potion.m_146884_(contract.m_20182_());
            // Calling m_6532_ directly skips the throw guards and tests only impact handling; a
            // direct hit is worth 4, so 10 becomes 14.
            potion.m_6532_(new EntityHitResult(contract, contract.m_20182_()));
            h.m_246336_(contract.m_21222_() && contract.m_21223_() == 14F,
                    "true allied undead receives healing rather than magic damage: health=" + contract.m_21223_());
            // The zombie stands about a block away, inside the 4-block radius, but fails
            // isHealingAlly, so it keeps 10.
            h.m_246336_(friend.m_21223_() > 10F && enemy.m_21223_() == 10F,
                    "friendly splash heals surrounding allies and leaves enemy untouched"); h.m_177412_();
        });
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "medicine_friend_policy", m_177042_ = 20)
    public static void recognizesOwnerAndTamesButNotOtherColony(GameTestHelper h) {
        MedicineSpiderEntity s = medic(h, false);
        FakePlayer owner = FakePlayerFactory.get(h.m_177100_(), new GameProfile(s.getQueenOwnerUUID(), "MedicineQueen"));
        owner.m_21153_(10F);
        Wolf wolf = h.m_177176_(EntityType.f_20499_, new BlockPos(6, 1, 8));
        wolf.m_7105_(true); wolf.m_21816_(s.getQueenOwnerUUID()); wolf.m_21153_(4F);
        // A random owner UUID set after spawning makes this brood spider belong to another queen.
        BroodSpiderEntity other = patient(h, s, new Vec3(8, 1, 8), 5F); other.setOwnerUUID(UUID.randomUUID());
        // The owner passes the Player branch of isHealingAlly, and the wolf, owned via m_21816_,
        // the OwnableEntity branch.
        h.m_246336_(s.shouldHeal(owner) && s.shouldHeal(wolf) && !s.shouldHeal(other),
                "owner and owner's pet qualify, another queen's minion does not");
        wolf.m_21153_(wolf.m_21233_());
        // Full health fails the 0.01 margin in shouldHeal, and the medic itself fails candidate !=
        // this.
        h.m_246336_(!s.shouldHeal(wolf) && !s.shouldHeal(s), "no full-health patient or deliberate self-targeting"); h.m_177412_();
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "medicine_priority", m_177042_ = 50)
    public static void prioritizesMostWoundedFriendly(GameTestHelper h) {
        MedicineSpiderEntity s = medic(h, true);
        // The 18-health patient is closer, yet by tick 25 the 2-health one must have gained a full
        // direct 4, so the choice follows health ratio rather than distance.
        patient(h, s, new Vec3(6, 1, 7), 18F);
        BroodSpiderEntity critical = patient(h, s, new Vec3(9, 1, 4), 2F);
        h.m_177306_(25L, () -> { h.m_246336_(critical.m_21223_() >= 6F,
                "worst health ratio gets the first direct healing bottle"); h.m_177412_(); });
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "medicine_move", m_177042_ = 60)
    public static void explicitMovementInterruptsHealing(GameTestHelper h) {
        MedicineSpiderEntity s = medic(h, true);
        BroodSpiderEntity friend = patient(h, s, new Vec3(6, 1, 9), 1F);
        s.setMoveTo(h.m_177449_(new BlockPos(13, 1, 4)), 1);
        // setMoveTo makes isCombatSuppressed true at once, which the first guard of
        // throwHealingPotion rejects even for a 1-health ally.
        h.m_246336_(s.isCombatSuppressed() && !s.throwHealingPotion(friend), "movement blocks support throws");
        // The medic must get past relative x 8 toward the commanded block at x 13 with no target
        // set.
        h.m_177361_(() -> h.m_246336_(s.m_20185_() > h.m_177227_(new Vec3(8, 1, 4)).f_82479_ && s.m_5448_() == null,
                "support moves toward command instead of pursuing patient: pos=" + String.valueOf(s.m_20182_())
                        + " moving=" + s.isMovingToPost()));
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "medicine_attack", m_177042_ = 80)
    public static void explicitAttackStillTakesPriority(GameTestHelper h) {
        MedicineSpiderEntity s = medic(h, true);
        BroodSpiderEntity friend = patient(h, s, new Vec3(4, 1, 4), 5F);
        Cow enemy = h.m_177176_(EntityType.f_20557_, new BlockPos(7, 1, 4));
        // A forced target makes throwHealingPotion refuse, so the friend stays at 5 while the cow
        // must lose health by tick 35.
        enemy.m_21557_(true); s.setForcedTarget(enemy);
        h.m_177306_(35L, () -> { h.m_246336_(enemy.m_21223_() < enemy.m_21233_() && friend.m_21223_() == 5F,
                "manual attack works and suspends support"); h.m_177412_(); });
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "medicine_cooldown", m_177042_ = 20)
    public static void cooldownSurvivesSaveAndPickup(GameTestHelper h) {
        MedicineSpiderEntity s = medic(h, false);
        BroodSpiderEntity friend = patient(h, s, new Vec3(6, 1, 9), 5F);
        // The first throw sets nextPotionAt 60 ticks ahead, so the immediate second call fails on
        // canThrowHealingPotion.
        h.m_246336_(s.throwHealingPotion(friend) && !s.throwHealingPotion(friend), "successful throw starts cooldown");
        CompoundTag saved = new CompoundTag(); s.m_7380_(saved);
        MedicineSpiderEntity restored = HungryCraftEntities.MEDICINE_SPIDER.get().m_20615_(h.m_177100_());
        // A fresh entity would otherwise be ready, since its nextPotionAt starts at 0; only the
        // loaded remaining ticks make it wait.
        restored.m_7378_(saved); h.m_246336_(!restored.canThrowHealingPotion(), "cooldown survives world reload");
        CompoundTag gear = new CompoundTag(); s.writeCarriedGear(gear);
        MedicineSpiderEntity carried = HungryCraftEntities.MEDICINE_SPIDER.get().m_20615_(h.m_177100_());
        // Same check through the carried-gear path, which writes and reads the same
        // "MedicinePotionRest" key.
        carried.readCarriedGear(gear); h.m_246336_(!carried.canThrowHealingPotion(), "carrier cannot reset support cooldown"); h.m_177412_();
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "medicine_wall", m_177042_ = 20)
    public static void noThrowAtEnemyOrThroughWall(GameTestHelper h) {
        MedicineSpiderEntity s = medic(h, false);
        BroodSpiderEntity friend = patient(h, s, new Vec3(6, 1, 10), 5F);
        Cow enemy = h.m_177176_(EntityType.f_20557_, new BlockPos(7, 1, 4));
        // A damaged cow fails isHealingAlly, so shouldHeal rejects it before any distance or sight
        // check.
        enemy.m_21153_(5F); h.m_246336_(!s.throwHealingPotion(enemy), "never intentionally heals enemy");
        // Builds a 5-wide, 3-high wall at z 7, between the medic at z 4 and the friend at z 10.
        for (int x = 4; x <= 8; x++) for (int y = 1; y <= 3; y++) h.m_177245_(new BlockPos(x, y, 7), Blocks.f_50069_);
        // This is the first throw at the friend, made only after the wall is placed; m_142582_ is
        // the guard that can see the wall.
        h.m_246336_(!s.throwHealingPotion(friend), "wall prevents a deliberate throw at patient"); h.m_177412_();
    }
}
