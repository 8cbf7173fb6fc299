package fensator.soulfire.burning;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * The gametests of the creature burn.
 *
 * <p>They run under a namespace of their own, {@code spiderqueen_hungrycraft_soulfire10a1}.
 */
@GameTestHolder("spiderqueen_hungrycraft_soulfire10a1")
@PrefixGameTestTemplate(false)
public final class SoulfireBurningGameTest {

  /**
   * Six hundred ticks leaves room past the longest wait in these tests, the 130 ticks of
   * AFTER_A_FULL_BURN.
   */
  private static final int TIMEOUT_TICKS = 600;

  /**
   * With PrefixGameTestTemplate(false) this name is used as it stands, without the class name
   * before it.
   */
  private static final String ARENA = "soulfire_arena";

  /** The delay after which a burn of the default duration is surely over. */
  private static final int AFTER_A_FULL_BURN = SoulfireBurning.DEFAULT_DURATION_TICKS + 30;

  private static final BlockPos SUBJECT = new BlockPos(2, 1, 2);

  /**
   * Five blocks along x from SUBJECT, so two dummies in one test never share a cell.
   */
  private static final BlockPos SECOND = new BlockPos(7, 1, 2);

  private SoulfireBurningGameTest() {
  }

  /**
   * A zombie burns with soul fire.
   *
   * <p>The burn has to start, has to last the ticks asked for, must not light ordinary
   * fire, and at the end five points of health must be missing.
   */
  @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS)
  public static void azombieburnswithsoulfire(final GameTestHelper helper) {
    // Armour is stripped so the whole burn lands: 100 / 20 ticks × 1.0 = five points.
    final Mob zombie = clean(helper, SUBJECT);
    expect(helper, "a fresh creature is not burning with soul fire",
        !SoulfireBurning.isActive(zombie));
    expect(helper, "a fresh creature is not alight with ordinary fire either", !zombie.m_6060_());

    expect(helper, "the burn of this mod started",
        SoulfireBurning.apply(zombie, SoulfireBurning.DEFAULT_DURATION_TICKS));
    expect(helper, "the creature is burning with soul fire", SoulfireBurning.isActive(zombie));
    // The state must keep exactly the requested duration at the moment it starts.
    expect(helper, "the burn lasts the hundred ticks that were asked for",
        SoulfireBurning.remainingTicks(zombie) == SoulfireBurning.DEFAULT_DURATION_TICKS);
    expect(helper, "the soul fire never sets the creature on ordinary fire", !zombie.m_6060_());
    expect(helper, "the ordinary fire timer of the game was not written",
        zombie.m_20094_() <= 0);

    // A second application while the burn is running is a refresh and not a second
    // burn. The observable consequence: the damage does not grow, which is checked
    // further down against the expectations.
    expect(helper, "a second application is a refresh and not a second burn",
        !SoulfireBurning.apply(zombie, SoulfireBurning.DEFAULT_DURATION_TICKS));

    // 130 ticks: the 100-tick burn plus 30 ticks of margin.
    helper.m_177306_(AFTER_A_FULL_BURN, () -> {
      expect(helper, "the burn ran out on its own", !SoulfireBurning.isActive(zombie));
      // place() sets full health, 20 for a zombie, and five whole hits leave exactly 15.0, so an
      // exact float compare holds.
      expect(helper, "a full burn is worth five points of health",
          zombie.m_21223_() == 15.0F);
      expect(helper, "the creature never caught the ordinary fire of the game",
          !zombie.m_6060_());
      helper.m_177412_();
    });
  }

  @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS)
  public static void aplayerandaskeletoncatchit(final GameTestHelper helper) {
    final Player player = helper.m_246554_();
    expect(helper, "a player catches soul fire",
        SoulfireBurning.apply(player, SoulfireBurning.DEFAULT_DURATION_TICKS));
    expect(helper, "the player really counts as burning", SoulfireBurning.isActive(player));
    expect(helper, "the burn of a player is a hundred ticks long",
        SoulfireBurning.remainingTicks(player) == SoulfireBurning.DEFAULT_DURATION_TICKS);

    // The player's burn is put out at once; only the skeleton's runs its course.
    SoulfireBurning.extinguish(player);
    expect(helper, "the burn of a player can be put out again", !SoulfireBurning.isActive(player));

    final Mob skeleton = clean(helper, SECOND, EntityType.f_20524_);
    expect(helper, "a skeleton catches soul fire",
        SoulfireBurning.apply(skeleton, SoulfireBurning.DEFAULT_DURATION_TICKS));

    helper.m_177306_(AFTER_A_FULL_BURN, () -> {
      expect(helper, "the skeleton lost five points to the burn", skeleton.m_21223_() == 15.0F);
      helper.m_177412_();
    });
  }

  /** A blaze in vanilla is fire-immune. The soul fire burn has to hurt it anyway. */
  @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS)
  public static void ablazereallyloseshealth(final GameTestHelper helper) {
    final Mob blaze = clean(helper, SUBJECT, EntityType.f_20551_);
    // Checks first that the dummy really has the immunity, so a later loss of health proves soul
    // fire got past it.
    expect(helper, "a blaze is genuinely immune to the fire of the game", blaze.m_5825_());
    // The same source the vanilla burn protects the blaze from, so that a failure here
    // is about the soul fire and not about the dummy.
    expect(helper, "the ordinary fire of the game does nothing to a blaze",
        !blaze.m_6469_(blaze.m_269291_().m_269387_(), 4.0F));

    expect(helper, "a blaze catches soul fire like anything else",
        SoulfireBurning.apply(blaze, SoulfireBurning.DEFAULT_DURATION_TICKS));
    helper.m_177306_(AFTER_A_FULL_BURN, () -> {
      expect(helper, "a blaze really lost five points to the soul fire",
          blaze.m_21223_() == 15.0F);
      helper.m_177412_();
    });
  }

  /**
   * A creature with fire resistance still burns with soul fire, and loses just as much
   * health as one without.
   */
  @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS)
  public static void fireresistancedoesnotstopit(final GameTestHelper helper) {
    final Mob zombie = clean(helper, SUBJECT);
    // 2400 ticks, far longer than the test runs, so the effect is still active when the burn ends.
    zombie.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 2400, 0, false, false));
    expect(helper, "the creature really carries the fire resistance effect",
        zombie.m_21023_(MobEffects.f_19607_));
    // And indeed it refuses ordinary fire, the proof that the effect is really in play.
    expect(helper, "fire resistance still refuses ordinary fire damage",
        !zombie.m_6469_(zombie.m_269291_().m_269387_(), 4.0F));
    // Health still at 20 here means any later loss comes from the soul fire alone.
    expect(helper, "the refused ordinary fire did not wound the creature at all",
        zombie.m_21223_() == 20.0F);

    expect(helper, "a creature behind fire resistance catches soul fire all the same",
        SoulfireBurning.apply(zombie, SoulfireBurning.DEFAULT_DURATION_TICKS));
    helper.m_177306_(AFTER_A_FULL_BURN, () -> {
      expect(helper, "fire resistance did not save one single point of the soul fire burn",
          zombie.m_21223_() == 15.0F);
      helper.m_177412_();
    });
  }

  /**
   * Ordinary fire and soul fire at the same time on one entity: both fires run, and the
   * ordinary fire is not touched by the soul fire. The creature with both loses more
   * health.
   */
  @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS)
  public static void ordinaryfireandsoulfirecoexist(final GameTestHelper helper) {
    final Mob onlySoul = clean(helper, SUBJECT);
    final Mob both = clean(helper, SECOND);
    both.m_20254_(8);
    // Baseline for the later checks: unchanged right after the soul fire starts, lower by tick 60.
    final int fireTicksOfBoth = both.m_20094_();
    expect(helper, "the ordinary fire of the game really caught", fireTicksOfBoth > 0);

    SoulfireBurning.apply(onlySoul, SoulfireBurning.DEFAULT_DURATION_TICKS);
    SoulfireBurning.apply(both, SoulfireBurning.DEFAULT_DURATION_TICKS);

    expect(helper, "catching soul fire never writes the ordinary fire timer",
        both.m_20094_() == fireTicksOfBoth);
    expect(helper, "both creatures burn with soul fire",
        SoulfireBurning.isActive(onlySoul) && SoulfireBurning.isActive(both));
    expect(helper, "the soul fire never lights a creature with ordinary fire", !onlySoul.m_6060_());
    expect(helper, "the ordinary fire timer of that creature was left alone",
        onlySoul.m_20094_() <= 0);

    // Midway: the soul fire is still running, the ordinary fire too.
    helper.m_177306_(60L, () -> {
      // At tick 60 the 100-tick soul fire still has about 40 ticks left.
      expect(helper, "the soul fire is still running halfway", SoulfireBurning.isActive(both));
      expect(helper, "the ordinary fire is still running beside it", both.m_20094_() > 0);
      expect(helper, "the ordinary fire really kept counting down",
          both.m_20094_() < fireTicksOfBoth);
    });

    helper.m_177306_(AFTER_A_FULL_BURN, () -> {
      expect(helper, "the soul fire ended", !SoulfireBurning.isActive(both));
      expect(helper, "the ordinary fire outlived the soul fire and is still burning",
          both.m_20094_() > 0);
      expect(helper, "the soul fire alone is worth five points", onlySoul.m_21223_() == 15.0F);
      // Only a relative check, since the ordinary fire's damage is not a fixed number here.
      expect(helper, "the two fires both took health, so the creature with two lost more",
          both.m_21223_() < onlySoul.m_21223_());
      helper.m_177412_();
    });
  }

  /**
   * Putting the soul fire out never touches a single point of ordinary fire.
   */
  @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS)
  public static void endingitdoesnottouchordinaryfire(final GameTestHelper helper) {
    final Mob zombie = clean(helper, SUBJECT);
    zombie.m_20254_(8);
    SoulfireBurning.apply(zombie, SoulfireBurning.DEFAULT_DURATION_TICKS);
    // Read after the soul fire started, and extinguish follows in the same tick, so no countdown
    // can change it in between.
    final int fireTicks = zombie.m_20094_();
    expect(helper, "the creature burns with both", fireTicks > 0 && SoulfireBurning.isActive(zombie));

    SoulfireBurning.extinguish(zombie);
    expect(helper, "the soul fire is out", !SoulfireBurning.isActive(zombie));
    expect(helper, "the ordinary fire of the same creature was not touched by it",
        zombie.m_20094_() == fireTicks);
    helper.m_177412_();
  }

  /**
   * Water puts the soul fire out.
   */
  @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS)
  public static void waterendsit(final GameTestHelper helper) {
    final Mob zombie = clean(helper, SUBJECT);
    // 400 ticks, so the burn would still run at tick 60 on its own; its end there can only come
    // from the water.
    SoulfireBurning.apply(zombie, 400);
    expect(helper, "the creature burns with soul fire", SoulfireBurning.isActive(zombie));

    final BlockPos feet = helper.m_177449_(SUBJECT);
    // Water fills the feet and the block above at tick 5, after the burn has started.
    helper.m_177306_(5L, () -> {
      helper.m_177100_().m_46597_(feet, Blocks.f_49990_.m_49966_());
      helper.m_177100_().m_46597_(feet.m_7494_(), Blocks.f_49990_.m_49966_());
    });
    helper.m_177306_(60L, () -> {
      expect(helper, "the creature is really standing in water", zombie.m_20072_());
      expect(helper, "water put the soul fire out", !SoulfireBurning.isActive(zombie));
      helper.m_177412_();
    });
  }

  /**
   * An attack is an attack, not a touch of soul fire: nothing a burning creature hits
   * catches fire from it.
   */
  @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS)
  public static void anattackneverspreadsit(final GameTestHelper helper) {
    final Mob attacker = clean(helper, SUBJECT);
    final Mob victim = clean(helper, SECOND);

    SoulfireBurning.apply(attacker, SoulfireBurning.DEFAULT_DURATION_TICKS);
    expect(helper, "the attacker really burns with soul fire", SoulfireBurning.isActive(attacker));
    attacker.m_7327_(victim);

    // Checked in the same tick as the blow, before any tick could spread anything.
    expect(helper, "the creature that was hit did not catch soul fire from the blow",
        !SoulfireBurning.isActive(victim));
    expect(helper, "the creature that was hit did not catch ordinary fire either",
        !victim.m_6060_());
    expect(helper, "the ordinary fire timer of the victim was not written",
        victim.m_20094_() <= 0);
    helper.m_177412_();
  }

  /**
   * Twenty applications while the burn is running do not add up to two thousand ticks
   * and not to twenty times the damage either.
   */
  @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS)
  public static void repeatedapplicationneverstacks(final GameTestHelper helper) {
    final Mob zombie = clean(helper, SUBJECT);
    // Twenty attempts at once, the rhythm of a button that is held down.
    for (int i = 0; i < 20; i++) {
      SoulfireBurning.apply(zombie, SoulfireBurning.DEFAULT_DURATION_TICKS);
    }
    // Stacking would give 20 × 100 = 2000 ticks; one burn never exceeds 100.
    expect(helper, "twenty applications do not add up to two thousand ticks",
        SoulfireBurning.remainingTicks(zombie) <= SoulfireBurning.DEFAULT_DURATION_TICKS);
    expect(helper, "the burn is still running", SoulfireBurning.isActive(zombie));

    helper.m_177306_(AFTER_A_FULL_BURN, () -> {
      // Stacked damage would take far more than five points; exactly 15.0 means one burn.
      expect(helper, "twenty applications are worth exactly one burn of five points",
          zombie.m_21223_() == 15.0F);
      helper.m_177412_();
    });
  }

  /**
   * Soul fire is not the fire type of the game, and its damage type carries none of the
   * bypass tags: armour, resistance, enchantments, shield, potion effects,
   * invulnerability and the immunity frames all still apply.
   */
  @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS)
  public static void thedamagetypeisnotafiretype(final GameTestHelper helper) {
    final Mob zombie = clean(helper, SUBJECT);
    // A burn without a source is enough to inspect the tags.
    final DamageSource source = SoulfireDamageTypes.burning(zombie, null);

    expect(helper, "soul fire is not the fire type of the game, so fire immunity can not see it",
        !source.m_269533_(DamageTypeTags.f_268745_));
    expect(helper, "soul fire does not walk past armour", !source.m_269533_(DamageTypeTags.f_268490_));
    expect(helper, "soul fire does not walk past resistance",
        !source.m_269533_(DamageTypeTags.f_268630_));
    expect(helper, "soul fire does not walk past enchantments",
        !source.m_269533_(DamageTypeTags.f_268413_));
    expect(helper, "soul fire does not walk past a shield",
        !source.m_269533_(DamageTypeTags.f_276146_));
    expect(helper, "soul fire does not walk past the potion effects of the game",
        !source.m_269533_(DamageTypeTags.f_268437_));
    expect(helper, "soul fire does not walk past invulnerability, so creative mode still protects",
        !source.m_269533_(DamageTypeTags.f_268738_));
    expect(helper, "soul fire does not force its way through the immunity frames of the game",
        !source.m_269533_(DamageTypeTags.f_273918_));
    expect(helper, "the damage type is the one of this mod",
        source.m_276093_(SoulfireDamageTypes.SOULFIRE_BURNING));
    helper.m_177412_();
  }

  /**
   * Soul fire does not walk past armour: a zombie with its innate armour loses less
   * than five points, but still loses health.
   */
  @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS)
  public static void armourstillreducesit(final GameTestHelper helper) {
    // place() rather than clean(), so the innate armour stays on.
    final Mob zombie = place(helper, SUBJECT, EntityType.f_20501_);
    expect(helper, "a zombie really carries its two innate armour points",
        zombie.m_21230_() == 2);
    SoulfireBurning.apply(zombie, SoulfireBurning.DEFAULT_DURATION_TICKS);
    helper.m_177306_(AFTER_A_FULL_BURN, () -> {
      expect(helper, "armour did not stop the burn", zombie.m_21223_() < 20.0F);
      // Strictly between 15 and 20: reduced, but not to nothing.
      expect(helper, "armour really reduced the burn, it did not ignore it",
          zombie.m_21223_() > 15.0F);
      helper.m_177412_();
    });
  }

  /**
   * A creature standing in a vanilla soul fire block burns with soul fire, and the
   * ordinary fire contact of that block is still there beside it.
   */
  @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS)
  public static void thevanillasoulfireburnstoo(final GameTestHelper helper) {
    // A cell like the one place() builds, but with its own floor block and the fire block at the
    // feet.
    helper.m_177245_(SUBJECT.m_7495_(), Blocks.f_50135_);
    helper.m_177245_(SUBJECT, Blocks.f_50084_);
    helper.m_177245_(SUBJECT.m_7494_(), Blocks.f_50016_);
    helper.m_177245_(SUBJECT.m_6630_(2), Blocks.f_50069_);

    // Spawned directly, not through place(), so AI, health and armour stay as spawned.
    final Mob zombie = helper.m_177329_(EntityType.f_20501_, SUBJECT);
    expect(helper, "the vanilla blue fire of the game really stands there",
        helper.m_177100_().m_8055_(helper.m_177449_(SUBJECT)).m_60713_(Blocks.f_50084_));
    helper.m_177306_(10L, () -> {
      expect(helper, "a creature standing in the vanilla soul fire burns with soul fire",
          SoulfireBurning.isActive(zombie));
      expect(helper, "the ordinary fire contact of that vanilla block is still there beside it",
          zombie.m_6060_());
      helper.m_177412_();
    });
  }

  // ---------------------------------------------------------------------------
  // Positioning
  // ---------------------------------------------------------------------------

  private static Mob clean(final GameTestHelper helper, final BlockPos where) {
    return clean(helper, where, EntityType.f_20501_);
  }

  /**
   * Places a dummy like {@link #place} and strips the innate armour of its type.
   */
  private static Mob clean(
      final GameTestHelper helper, final BlockPos where, final EntityType<? extends Mob> type) {
    final Mob mob = place(helper, where, type);
    // A type without the armour attribute gives null; then nothing is stripped.
    final AttributeInstance armour = mob.m_21051_(Attributes.f_22284_);
    if (armour != null) {
      // Zero base armour makes each hit worth the full DAMAGE_PER_HIT, which the exact 15.0 checks
      // depend on.
      armour.m_22100_(0.0D);
    }
    return mob;
  }

  /**
   * Spawns a dummy without AI between a stone floor and a stone ceiling, on full health.
   */
  private static Mob place(
      final GameTestHelper helper, final BlockPos where, final EntityType<? extends Mob> type) {
    // Floor, two free blocks and a ceiling are set every time, whatever the structure holds at
    // that spot.
    helper.m_177245_(where.m_7495_(), Blocks.f_50069_);
    helper.m_177245_(where, Blocks.f_50016_);
    helper.m_177245_(where.m_7494_(), Blocks.f_50016_);
    helper.m_177245_(where.m_6630_(2), Blocks.f_50069_);

    final Mob mob = helper.m_177329_(type, where);
    mob.m_21557_(true);
    // Full health, so every check starts from the type's maximum.
    mob.m_21153_(mob.m_21233_());
    return mob;
  }

  private static void expect(
      final GameTestHelper helper, final String what, final boolean condition) {
    if (!condition) {
      // The prefix marks failures of this feature among other gametests.
      helper.m_177284_("ROUND10A1-SOULFIRE-BURN: " + what);
    }
  }
}
