/*
 * Game tests that drive imp spiders through their order commands and targeting rules on a live
 * server level, checking each result with expect. Each test builds a fake queen with a fresh
 * random UUID and makes spiders owned by her. It then calls the command, cycle and targeting entry
 * points directly, reading the spider's order mode, anchors or forced target right after each
 * call. The first test replaces the hunt with every other order in turn. The second asks the
 * targeting predicates about creatures that are built but never added to the level. The third
 * presses the order cycle four times. Each test discards its entities before calling m_177412_.
 */
package fensator.brood;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.network.C2SBroodSelectionPacket;
import fensator.player.QueenDataCapability;
import fensator.registry.HungryCraftEntities;
import fensator.registry.HungryCraftItems;
import fensator.stomach.StomachCoreEntity;

/**
 * The hunt (free attack order): selected spiders get it from the key, spare what belongs
 * to their own side, and lose it as soon as any other order is given.
 */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class SpiderFreeAttackGameTest {

    private static final int TIMEOUT_TICKS = 40;

    /** Where the spider stands, relative to the test structure. */
    private static final BlockPos SPIDER_POS = new BlockPos(2, 1, 2);
    /** Where the victim waits and where the scout move points. */
    private static final BlockPos DESTINATION = new BlockPos(4, 1, 4);

    /**
     * Only static tests and helpers live here, so no instance is ever needed.
     */
    private SpiderFreeAttackGameTest() {
    }

    // ---- Order and cancellation ----

    /**
     * One spider, one queen: the hunt is taken from the spider as soon as the queen
     * gives it any other order. The order mode is read right after each order.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "spider_free_attack_order", m_177042_ = TIMEOUT_TICKS)
    public static void thehuntcanbeorderedandistakenawaybythenextcommand(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        ImpSpiderEntity spider = placeSpider(helper, queen);
        // The selection is stored before the hunt is ordered, because orderTheHunt sends its
        // packet with an empty id array and the spider is reached only through the queen's stored
        // selection.
        select(queen, spider);
        orderTheHunt(helper, queen);

        // The mode is read at once, with no ticks in between, so this checks what the packet path
        // itself set.
        expect(helper, "the hunt key really puts the selected spider on the free attack order",
                spider.getOrderMode() == SpiderOrderMode.FREE_ATTACK);
        expect(helper, "a hunting spider is given the place it stands on as its hunting ground",
                spider.getOrderAnchor() != null);
        expect(helper, "a hunting spider never walks with its queen",
                spider.getOrderMode() != SpiderOrderMode.FOLLOW);

        // First order with an enemy: the hunt is replaced.
        ArmorStand victim = placeVictim(helper);
        // The victim was only built and positioned, never added to the level; the check below
        // compares by identity with that exact object.
        SpiderCommand.attack(queen, victim);
        expect(helper, "an attack order really reached the spider", spider.getForcedTarget() == victim);
        expect(helper, "an attack order takes the hunt away from the spider it was given to",
                spider.getOrderMode() == SpiderOrderMode.FOLLOW);

        // Hunting again, this time with an order to a place: again the hunt is off.
        spider.freeAttackHere();
        // m_177449_ turns the structure-relative DESTINATION into an absolute position before it
        // is handed to the move order.
        SpiderCommand.moveTo(queen, helper.m_177449_(DESTINATION), 1);
        expect(helper, "a scout move is accepted by a hunting spider", spider.getMoveAnchor() != null);
        expect(helper, "a scout move takes the hunt away as well",
                spider.getOrderMode() == SpiderOrderMode.FOLLOW);

        // The other keys never inherit the hunt either.
        spider.freeAttackHere();
        SpiderCommand.holdHere(queen);
        expect(helper, "the stand-down key turns a hunting spider into a guard",
                spider.getOrderMode() == SpiderOrderMode.HOLD);
        spider.freeAttackHere();
        SpiderCommand.followHere(queen);
        expect(helper, "the soft rally turns a hunting spider into a follower",
                spider.getOrderMode() == SpiderOrderMode.FOLLOW);
        spider.freeAttackHere();
        SpiderCommand.rally(queen);
        expect(helper, "the hard rally turns a hunting spider into a follower as well",
                spider.getOrderMode() == SpiderOrderMode.FOLLOW);

        // Both entities are removed before the test finishes, so none is left behind in the
        // structure.
        discard(victim);
        discard(spider);
        helper.m_177412_();
    }

    // ---- Faction rules ----

    /**
     * The targeting rules, run against a live spider: one assertion per relation, for a
     * hunting spider and then for an ordinary follower.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "spider_free_attack_sides", m_177042_ = TIMEOUT_TICKS)
    public static void thehuntsparesitsownside(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        ServerPlayer stranger = placeStranger(helper);
        // Only the queen and the stranger stand in the level; every creature below is made in it
        // but never added.
        ServerLevel level = helper.m_177100_();

        // A hunting spider needs no placing in the world: the rules ask who stands
        // in front of it, not where anyone lies.
        ImpSpiderEntity spider = minion(level, queen.m_20148_());
        spider.freeAttackHere();

        // creature turns a null from m_20615_ into an exception naming this test, so a refused
        // build does not surface later as a null dereference inside a predicate.
        Zombie zombie = creature(EntityType.f_20501_.m_20615_(level));
        Villager villager = creature(EntityType.f_20492_.m_20615_(level));
        Creeper creeper = creature(EntityType.f_20558_.m_20615_(level));
        Wolf pet = creature(EntityType.f_20499_.m_20615_(level));
        Wolf strangerPet = creature(EntityType.f_20499_.m_20615_(level));
        ArmorStand display = creature(EntityType.f_20529_.m_20615_(level));
        StomachCoreEntity core = creature(HungryCraftEntities.STOMACH_CORE.get().m_20615_(level));

        // The sibling shares the queen's UUID and the stranger's spider carries the other UUID;
        // ownership is the only thing that separates them from the hunting spider.
        ImpSpiderEntity sibling = minion(level, queen.m_20148_());
        ImpSpiderEntity strangerSpider = minion(level, stranger.m_20148_());

        // One wolf gets the queen's UUID and the other the stranger's, so the two wolves differ
        // only by owner.
        pet.m_21816_(queen.m_20148_());
        strangerPet.m_21816_(stranger.m_20148_());

        // ---- What the hunt attacks ----
        expect(helper, "the hunt attacks a zombie, which the faction matrix calls neutral towards the queen",
                SpiderMinionTargeting.isFreeAttackEnemy(spider, zombie));
        expect(helper, "the hunt attacks a villager, which nature never hands to a spider",
                SpiderMinionTargeting.isFreeAttackEnemy(spider, villager));
        // The same villager is checked against isNaturalEnemy, so the pair of checks shows
        // FREE_ATTACK reaches further than the natural rule.
        expect(helper, "that villager is still no natural enemy of an ordinary spider",
                !SpiderMinionTargeting.isNaturalEnemy(spider, villager));
        expect(helper, "the hunt attacks the spiders of another queen",
                SpiderMinionTargeting.isFreeAttackEnemy(spider, strangerSpider));
        expect(helper, "the hunt attacks the pets of another player",
                SpiderMinionTargeting.isFreeAttackEnemy(spider, strangerPet));

        // ---- What the hunt leaves alone ----
        expect(helper, "the hunt never attacks the spiders of the same queen",
                !SpiderMinionTargeting.isFreeAttackEnemy(spider, sibling));
        expect(helper, "the hunt never attacks what the queen has tamed",
                !SpiderMinionTargeting.isFreeAttackEnemy(spider, pet));
        expect(helper, "the hunt never attacks a creeper",
                !SpiderMinionTargeting.isFreeAttackEnemy(spider, creeper));
        expect(helper, "the hunt never attacks the queen herself",
                !SpiderMinionTargeting.isFreeAttackEnemy(spider, queen));
        expect(helper, "the hunt never attacks a prop, such as the armour stand of the queen",
                !SpiderMinionTargeting.isFreeAttackEnemy(spider, display));
        expect(helper, "the hunt never attacks the stomach core of a queen, which no crosshair can even pick",
                !SpiderMinionTargeting.isFreeAttackEnemy(spider, core));

        // ---- What an ordinary order does not give away at all ----
        spider.setOrderMode(SpiderOrderMode.FOLLOW);
        // After the switch to FOLLOW the checks use isEnemy instead of isFreeAttackEnemy, on the
        // same spider and the same creatures.
        expect(helper, "an ordinary spider leaves the zombie alone", !SpiderMinionTargeting.isEnemy(spider, zombie));
        expect(helper, "an ordinary spider leaves the villager alone too",
                !SpiderMinionTargeting.isEnemy(spider, villager));
        expect(helper, "an ordinary spider leaves the pet of another player alone as well, "
                        + "because a wolf is not in any faction at all",
                !SpiderMinionTargeting.isEnemy(spider, strangerPet));

        // Every creature made above is discarded, including the hunting spider itself, whether or
        // not it was ever added to the level.
        discard(zombie);
        discard(villager);
        discard(creeper);
        discard(pet);
        discard(strangerPet);
        discard(display);
        discard(core);
        discard(sibling);
        discard(strangerSpider);
        discard(spider);
        helper.m_177412_();
    }

    // ---- The third press ----

    /**
     * The group cycle walks through all four orders in turn and switches the hunt on at
     * the third press.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "spider_free_attack_cycle", m_177042_ = TIMEOUT_TICKS)
    public static void theordercyclewalksthefourorders(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        ImpSpiderEntity spider = placeSpider(helper, queen);
        // select stores only this spider's UUID, so cycleOrder acts on this spider alone.
        select(queen, spider);

        // The cycle is checked from a fresh spider's default mode, FOLLOW; the expected sequence
        // is HOLD, PATROL, FREE_ATTACK, then back to FOLLOW.
        expect(helper, "a fresh spider follows", spider.getOrderMode() == SpiderOrderMode.FOLLOW);
        // cycleOrder returns the new mode, which is compared directly; the spider's own mode is
        // read only through the anchor checks.
        expect(helper, "the first press of the order key posts the group",
                SpiderCommand.cycleOrder(queen) == SpiderOrderMode.HOLD);
        expect(helper, "the post of the group is the block the spider stands on",
                spider.getOrderAnchor() != null);
        expect(helper, "the second press makes the group patrol",
                SpiderCommand.cycleOrder(queen) == SpiderOrderMode.PATROL);
        expect(helper, "the third press switches the hunt on",
                SpiderCommand.cycleOrder(queen) == SpiderOrderMode.FREE_ATTACK);
        expect(helper, "the hunt keeps the post the group already had",
                spider.getOrderAnchor() != null);
        expect(helper, "the fourth press brings the group back to following",
                SpiderCommand.cycleOrder(queen) == SpiderOrderMode.FOLLOW);
        // After the fourth press the anchor is expected to be cleared, unlike the three presses
        // before it.
        expect(helper, "a follower has no post any more", spider.getOrderAnchor() == null);

        discard(spider);
        helper.m_177412_();
    }

    // ---- Helpers ----

    /** A fake queen on the test pad, holding the queen scepter. */
    private static ServerPlayer placeQueen(GameTestHelper helper) {
        // Both fake players stand on the same relative block (0, 1, 0); only the name and the
        // random UUID tell them apart.
        ServerPlayer queen = fakePlayer(helper, "spider_free_attack_test");
        queen.m_21008_(InteractionHand.MAIN_HAND,
                new ItemStack(HungryCraftItems.QUEEN_SCEPTER.get()));
        return queen;
    }

    private static ServerPlayer placeStranger(GameTestHelper helper) {
        return fakePlayer(helper, "spider_free_attack_stranger");
    }

    /**
     * Each call builds a new GameProfile with UUID.randomUUID(), so the queen and the stranger
     * never share an owner id, even across runs.
     */
    private static ServerPlayer fakePlayer(GameTestHelper helper, String name) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = helper.m_177449_(new BlockPos(0, 1, 0));
        ServerPlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), name));
        player.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, 0F, 0F);
        // The player is set to survival mode before it is returned.
        player.m_143403_(GameType.SURVIVAL);
        return player;
    }

    private static ImpSpiderEntity placeSpider(GameTestHelper helper, ServerPlayer queen) {
        ServerLevel level = helper.m_177100_();
        // SPIDER_POS is relative to the test structure, so it is converted to an absolute position
        // first, and the spider is centred on that block with the +0.5 offsets.
        BlockPos pos = helper.m_177449_(SPIDER_POS);
        ImpSpiderEntity spider = minion(level, queen.m_20148_());
        spider.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, 0F, 0F);
        // Unlike minion alone, this adds the spider to the level, which the order tests need for
        // the anchor checks.
        level.m_7967_(spider);
        return spider;
    }

    /**
     * Throwing here instead of returning null gives a failed build its own message, which the
     * callers rely on since none of them checks for null.
     */
    private static ImpSpiderEntity minion(ServerLevel level, @Nullable java.util.UUID owner) {
        ImpSpiderEntity spider = HungryCraftEntities.IMP_SPIDER.get().m_20615_(level);
        if (spider == null) {
            throw new IllegalStateException("the game refused to build the imp spider of the free attack test");
        }
        spider.setOwnerUUID(owner);
        return spider;
    }

    /** {@code m_20615_} may return null, so a failed build gets its own message. */
    private static <T extends LivingEntity> T creature(@Nullable T built) {
        if (built == null) {
            throw new IllegalStateException("the game refused to build a creature of the free attack test");
        }
        return built;
    }

    /** An armour stand at the destination, used as the target of an attack order. */
    private static ArmorStand placeVictim(GameTestHelper helper) {
        // The armour stand is positioned at DESTINATION but never added to the level; it serves
        // only as the object passed to the attack order.
        ArmorStand victim = creature(EntityType.f_20529_.m_20615_(helper.m_177100_()));
        BlockPos pos = helper.m_177449_(DESTINATION);
        victim.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, 0F, 0F);
        return victim;
    }

    private static void select(ServerPlayer queen, SpiderMinionEntity spider) {
        // ifPresent does nothing when the capability is missing, so no error is raised here and
        // the missing selection shows up only as a failed expectation later.
        QueenDataCapability.get(queen).ifPresent(data ->
                data.broodSelection().selectOnly(List.of(spider.m_20148_())));
    }

    /** Orders the hunt through the packet path, as the key does. */
    private static void orderTheHunt(GameTestHelper helper, ServerPlayer queen) {
        // The packet carries no entity ids (new int[0]), matching what the test expects the key to
        // send when the selection is already stored.
        BroodSelection.perform(queen, new C2SBroodSelectionPacket(
                C2SBroodSelectionPacket.Action.FREE_ATTACK, new int[0]));
    }

    /**
     * The null check lets any helper result be passed in without a guard at each call site.
     */
    private static void discard(@Nullable Entity entity) {
        if (entity != null) {
            entity.m_146870_();
        }
    }

    /**
     * Nothing happens when the condition holds; a false condition sends the message to m_177284_
     * with a fixed prefix naming this suite.
     */
    private static void expect(GameTestHelper helper, String what, boolean condition) {
        if (!condition) {
            helper.m_177284_("SPIDER-FREE-ATTACK: " + what);
        }
    }
}
