/*
 * Runs server game tests that check how the queen's brood takes food from a player's hand. Each
 * test makes a fake survival player as queen and builds spider entities with that player's UUID as
 * owner. It sets their health to 5.0, calls m_6071_ with a stack in the main hand, and then checks
 * the healed health and the stack count. Checks go through expect, and each test ends with
 * helper.m_177412_() once every check has run. One test also calls BroodFood.nutritionOf directly,
 * which gives an item's nutrition only for meat or brood_food-tagged items and 0 otherwise.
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
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.RegistryObject;

import fensator.registry.HungryCraftEntities;

/** Füttert die Königin ihre Brut wirklich? */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class BroodFeedingGameTest {

  /**
   * Tick limit shared by every test below through its GameTest annotation.
   */
  private static final int TIMEOUT_TICKS = 40;
  /** Verrottetes Fleisch: vier Hungerpunkte, wie im Spiel. */
  private static final int ROTTEN_FLESH_NUTRITION = 4;
  /** Gebratenes Rindfleisch: acht Hungerpunkte. */
  private static final int COOKED_BEEF_NUTRITION = 8;

  private BroodFeedingGameTest() {}

  @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "brood_feeding", m_177042_ = TIMEOUT_TICKS)
  public static void thequeenfeedsherownspiderwithmeat(GameTestHelper helper) {
    ServerPlayer queen = fakePlayer(helper, "brood_feeding_queen");

    // The spider's owner is the queen's UUID, so this feeding passes the owner rule that the
    // second test probes.
    ImpSpiderEntity imp = spider(helper, HungryCraftEntities.IMP_SPIDER, queen.m_20148_());
    // Starting from 5.0 makes the expected health 5.0 + 4 = 9.0 for rotten flesh.
    imp.m_21153_(5.0F);
    // Two pieces: the first bite leaves one, which is checked below, and the second bite empties
    // the stack.
    ItemStack flesh = new ItemStack(Items.f_42583_, 2);
    // The checks read counts from this same ItemStack object, so they rely on feeding shrinking
    // the stack held in the hand.
    queen.m_21008_(InteractionHand.MAIN_HAND, flesh);
    InteractionResult result =
        imp.m_6071_(queen, InteractionHand.MAIN_HAND);
    expect(helper, "feeding is an interaction the game accepts", result.m_19077_());
    expect(
        helper,
        "rotten flesh heals the four hunger it would have fed a player",
        imp.m_21223_() == 5.0F + ROTTEN_FLESH_NUTRITION);
    expect(helper, "a bite costs exactly one piece of the stack", flesh.m_41613_() == 1);

    // Health is reset to 5.0 so the second bite again expects 9.0 rather than 13.0.
    imp.m_21153_(5.0F);
    imp.m_6071_(queen, InteractionHand.MAIN_HAND);
    expect(helper, "the next bite repeats the same rule", imp.m_21223_() == 5.0F + ROTTEN_FLESH_NUTRITION);
    expect(helper, "the last piece of the stack leaves the hand", flesh.m_41619_());

    // Eine andere Art, dieselbe Regel, diesmal mit gebratenem Fleisch.
    BroodSpiderEntity brood = spider(helper, HungryCraftEntities.BROOD_SPIDER, queen.m_20148_());
    brood.m_21153_(5.0F);
    // A single steak, so one bite gives 5.0 + 8 = 13.0 and leaves the stack empty.
    ItemStack steak = new ItemStack(Items.f_42580_, 1);
    queen.m_21008_(InteractionHand.MAIN_HAND, steak);
    brood.m_6071_(queen, InteractionHand.MAIN_HAND);
    expect(
        helper,
        "a cooked cut heals its own hunger (eight)",
        brood.m_21223_() == 5.0F + COOKED_BEEF_NUTRITION);
    expect(helper, "the cooked cut is spent as well", steak.m_41619_());

    helper.m_177412_();
  }

  @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "brood_feeding", m_177042_ = TIMEOUT_TICKS)
  public static void onlytherealownermayfeed(GameTestHelper helper) {
    ServerPlayer queen = fakePlayer(helper, "brood_feeding_owner");
    ServerPlayer stranger = fakePlayer(helper, "brood_feeding_stranger");
    // Auch im Kreativmodus darf ein Fremder keine fremde Spinne füttern.
    stranger.m_143403_(GameType.CREATIVE);

    ImpSpiderEntity spider = spider(helper, HungryCraftEntities.IMP_SPIDER, queen.m_20148_());
    spider.m_21153_(5.0F);
    // Three pieces, and the count must still be 3 after both refused feedings.
    ItemStack flesh = new ItemStack(Items.f_42583_, 3);
    stranger.m_21008_(InteractionHand.MAIN_HAND, flesh);
    spider.m_6071_(stranger, InteractionHand.MAIN_HAND);
    expect(
        helper,
        "a stranger never heals a spider that is not theirs, not even in creative",
        spider.m_21223_() == 5.0F);
    expect(helper, "a stranger never spends a piece of meat on somebody else's spider", flesh.m_41613_() == 3);

    // Genauso wenig eine Spinne ohne Königin.
    ImpSpiderEntity ownerless = spider(helper, HungryCraftEntities.IMP_SPIDER, null);
    ownerless.m_21153_(5.0F);
    // The same three-piece stack moves to the queen's hand, so the ownerless case is tested with a
    // real owner holding real meat.
    queen.m_21008_(InteractionHand.MAIN_HAND, flesh);
    ownerless.m_6071_(queen, InteractionHand.MAIN_HAND);
    expect(helper, "a spider without a queen is fed by nobody", ownerless.m_21223_() == 5.0F);
    expect(helper, "and nobody spends food on it either", flesh.m_41613_() == 3);

    helper.m_177412_();
  }

  @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "brood_feeding", m_177042_ = TIMEOUT_TICKS)
  public static void afullspiderkeepsthefood(GameTestHelper helper) {
    ServerPlayer queen = fakePlayer(helper, "brood_feeding_full_queen");
    ImpSpiderEntity spider = spider(helper, HungryCraftEntities.IMP_SPIDER, queen.m_20148_());
    // Health is set to the m_21233_ value, so a feeding that healed would change nothing visible,
    // but it must also leave the single piece unspent.
    spider.m_21153_(spider.m_21233_());

    ItemStack flesh = new ItemStack(Items.f_42583_, 1);
    queen.m_21008_(InteractionHand.MAIN_HAND, flesh);
    spider.m_6071_(queen, InteractionHand.MAIN_HAND);

    expect(helper, "an unhurt spider heals nothing", spider.m_21223_() == spider.m_21233_());
    expect(helper, "an unhurt spider keeps the piece of its queen", flesh.m_41613_() == 1);
    helper.m_177412_();
  }

  @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "brood_feeding", m_177042_ = TIMEOUT_TICKS)
  public static void nonmeatisnotfoodofthebrood(GameTestHelper helper) {
    ServerPlayer queen = fakePlayer(helper, "brood_feeding_bread_queen");
    ImpSpiderEntity spider = spider(helper, HungryCraftEntities.IMP_SPIDER, queen.m_20148_());
    spider.m_21153_(5.0F);

    // Brot nährt einen Menschen, nicht eine Spinne.
    ItemStack bread = new ItemStack(Items.f_42406_, 2);
    queen.m_21008_(InteractionHand.MAIN_HAND, bread);
    spider.m_6071_(queen, InteractionHand.MAIN_HAND);

    expect(helper, "bread heals nothing", spider.m_21223_() == 5.0F);
    expect(helper, "bread is not spent", bread.m_41613_() == 2);

    // Die Regel selbst, ohne Umweg über einen Klick.
    expect(
        helper,
        "rotten flesh is read as the four hunger of the game",
        BroodFood.nutritionOf(new ItemStack(Items.f_42583_), spider) == ROTTEN_FLESH_NUTRITION);
    // The spider is passed as eater because nutritionOf asks the stack for food properties
    // relative to that entity.
    expect(
        helper,
        "a cooked cut is read as its own eight hunger",
        BroodFood.nutritionOf(new ItemStack(Items.f_42580_), spider) == COOKED_BEEF_NUTRITION);
    // Bread passes the food and positive-nutrition checks in nutritionOf but is neither meat nor
    // in the brood_food tag, so the last step yields 0.
    expect(
        helper,
        "bread is food, but not meat, and therefore not food of the brood",
        BroodFood.nutritionOf(new ItemStack(Items.f_42406_), spider) == 0);
    expect(
        helper,
        "a stone is not food at all",
        BroodFood.nutritionOf(new ItemStack(Items.f_41905_), spider) == 0);
    // An empty stack returns 0 from nutritionOf's first check, before any food lookup.
    expect(helper, "an empty hand is not food either", BroodFood.nutritionOf(ItemStack.f_41583_, spider) == 0);
    helper.m_177412_();
  }

  @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "brood_feeding", m_177042_ = TIMEOUT_TICKS)
  public static void thebadbrotheriseedbythesamerule(GameTestHelper helper) {
    ServerPlayer queen = fakePlayer(helper, "brood_feeding_steve_queen");
    InfestedSteveEntity steve =
        spider(helper, HungryCraftEntities.INFESTED_STEVE, queen.m_20148_());
    steve.m_21153_(5.0F);

    ItemStack flesh = new ItemStack(Items.f_42583_, 1);
    queen.m_21008_(InteractionHand.MAIN_HAND, flesh);
    steve.m_6071_(queen, InteractionHand.MAIN_HAND);

    expect(
        helper,
        "the bad brother heals by the hunger of the meat",
        steve.m_21223_() == 5.0F + ROTTEN_FLESH_NUTRITION);
    expect(helper, "and the piece is spent", flesh.m_41619_());
    helper.m_177412_();
  }

  /** Jede Art der Brut folgt derselben Regel. */
  @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "brood_feeding", m_177042_ = TIMEOUT_TICKS)
  public static void everyspeciesofthebroodknowstherule(GameTestHelper helper) {
    ServerPlayer queen = fakePlayer(helper, "brood_feeding_all_queen");
    // The types are already resolved with get(), so the loop calls build directly instead of
    // spider.
    List<EntityType<? extends SpiderMinionEntity>> species =
        List.of(
            HungryCraftEntities.IMP_SPIDER.get(),
            HungryCraftEntities.BROOD_SPIDER.get(),
            HungryCraftEntities.ZOMBIE_SPIDER.get(),
            HungryCraftEntities.SKELETON_SPIDER.get(),
            HungryCraftEntities.CHRONO_SPIDER.get(),
            HungryCraftEntities.STRAY_SPIDER.get(),
            HungryCraftEntities.HUSK_SPIDER.get(),
            HungryCraftEntities.DROWNED_SPIDER.get(),
            HungryCraftEntities.CREEPER_SPIDER.get(),
            HungryCraftEntities.INFESTED_STEVE.get());

    for (EntityType<? extends SpiderMinionEntity> type : species) {
      // A fresh spider per species, so health and ownership from one iteration never leak into the
      // next.
      SpiderMinionEntity spider = build(type, queen.m_20148_(), helper);
      spider.m_21153_(5.0F);
      // A fresh one-piece stack each round, so the emptiness check judges only this species' bite.
      ItemStack flesh = new ItemStack(Items.f_42583_, 1);
      queen.m_21008_(InteractionHand.MAIN_HAND, flesh);
      spider.m_6071_(queen, InteractionHand.MAIN_HAND);
      expect(
          helper,
          EntityType.m_20613_(type) + " heals by the hunger of the meat",
          spider.m_21223_() == 5.0F + ROTTEN_FLESH_NUTRITION);
      expect(helper, EntityType.m_20613_(type) + " pays one piece for that meal", flesh.m_41619_());
    }
    helper.m_177412_();
  }

  /**
   * Each call uses a new random UUID, so owners and strangers never share an identity even if
   * names repeated.
   */
  private static ServerPlayer fakePlayer(GameTestHelper helper, String name) {
    ServerLevel level = helper.m_177100_();
    BlockPos pos = helper.m_177449_(new BlockPos(0, 1, 0));
    ServerPlayer player =
        FakePlayerFactory.get(
            level, new GameProfile(UUID.randomUUID(), name));
    // Adding 0.5 to x and z centres the player on the block that m_177449_ gives for (0, 1, 0).
    player.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
    // Survival is set last so every player starts in survival; callers needing another mode must
    // change it afterwards.
    player.m_143403_(GameType.SURVIVAL);
    return player;
  }

  private static <T extends SpiderMinionEntity> T spider(
      GameTestHelper helper,
      RegistryObject<EntityType<T>> type,
      @Nullable UUID owner) {
    // Resolves the registry entry and hands off to build, keeping the concrete spider type for the
    // caller.
    return build(type.get(), owner, helper);
  }

  private static <T extends SpiderMinionEntity> T build(
      EntityType<T> type, @Nullable UUID owner, GameTestHelper helper) {
    // m_20615_ may return null; the exception names the type so a setup failure is not mistaken
    // for a feeding failure.
    T spider = type.m_20615_(helper.m_177100_());
    if (spider == null) {
      throw new IllegalStateException("the game refused to build " + EntityType.m_20613_(type));
    }
    // A null owner is allowed and makes the ownerless spider of the second test.
    spider.setOwnerUUID(owner);
    return spider;
  }

  /**
   * Does nothing when the condition holds; otherwise passes the message, prefixed with
   * "BROOD-FEEDING: ", to m_177284_.
   */
  private static void expect(GameTestHelper helper, String what, boolean condition) {
    if (!condition) {
      helper.m_177284_("BROOD-FEEDING: " + what);
    }
  }
}
