/*
 * Builds a queen player and a vehicle in the test arena, then checks that mounting and the queen
 * beast form block each other. One test loops over five vehicle kinds. Each pass mounts, tries key
 * taps and a direct transform while seated, dismounts, transforms, tries a forced mount, and
 * leaves the form with one tap. The other test follows the transform tap counter across boarding
 * and dismounting, and tries both race orders. Both tests share the queen and vehicle helpers, and
 * each pass or test dismounts and removes its vehicle before the helper is told to succeed.
 */
package fensator.diagnostics;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.beast.QueenBeastController;
import fensator.beast.QueenBeastState;
import fensator.player.QueenDataCapability;
import fensator.progression.QueenSkills;
import fensator.registry.HungryCraftEntities;
import fensator.soulfire.SoulfireDragonEntity;

/** Checks that riding a vehicle and the queen's beast form exclude each other for each vehicle type. */
@GameTestHolder("queen_mount_mutex")
@PrefixGameTestTemplate(false)
public final class QueenMountMutualExclusionGameTest {
  /**
   * Creates a fresh driver in the helper's level at arena-relative position (20, 2, 20). It then
   * sets the queen flag, unlocks the beast skill and sets a food value of 20, all before any
   * transform is tried.
   */
  private static SoulfireGroundRidingGameTest.LocalDriver queen(GameTestHelper helper) {
    SoulfireGroundRidingGameTest.LocalDriver player =
        new SoulfireGroundRidingGameTest.LocalDriver(helper.m_177100_());
    player.m_146884_(helper.m_177227_(new Vec3(20.0, 2.0, 20.0)));
    QueenDataCapability.setQueen(player, true);
    QueenSkills.unlock(player, QueenSkills.QUEEN_BEAST);
    player.m_36324_().m_38705_(20);
    return player;
  }

  /**
   * Picks one of five entity types by index: 3 is the soulfire dragon, and any index outside 0 to
   * 3 falls to the default type. The entity is then placed at the player's position.
   */
  private static Entity vehicle(GameTestHelper helper, int type,
      SoulfireGroundRidingGameTest.LocalDriver player) {
    Entity entity = switch (type) {
      case 0 -> EntityType.f_20457_.m_20615_(helper.m_177100_());
      case 1 -> EntityType.f_20552_.m_20615_(helper.m_177100_());
      case 2 -> EntityType.f_20469_.m_20615_(helper.m_177100_());
      case 3 -> HungryCraftEntities.SOULFIRE_DRAGON.get().m_20615_(helper.m_177100_());
      default -> EntityType.f_20510_.m_20615_(helper.m_177100_());
    };
    entity.m_146884_(player.m_20182_());
    entity.m_6853_(true);
    // The dragon gets stage 3 and a contract for this player ending 2400 ticks past the level's
    // current time, so kind 3 goes through the same "ordinary form can mount" check as the other
    // kinds.
    if (entity instanceof SoulfireDragonEntity dragon) {
      dragon.setStage(3);
      dragon.beginContract(player.m_20148_(), helper.m_177100_().m_46467_() + 2400L);
    }
    return entity;
  }

  @GameTest(m_177046_ = "round9c_arena", m_177043_ = "mutex_all_mounts")
  public static void bidirectionalAllStandardVehicles(GameTestHelper helper) {
    // Each pass makes a new player and vehicle, so taps or form state from one kind cannot leak
    // into the next.
    for (int kind = 0; kind < 5; kind++) {
      SoulfireGroundRidingGameTest.LocalDriver player = queen(helper);
      Entity vehicle = vehicle(helper, kind, player);
      QueenBeastState state = QueenBeastState.of(player).orElseThrow();
      helper.m_246336_(player.m_20329_(vehicle), "ordinary form can mount type " + kind);
      // Three taps plus a direct transform while seated must leave the form off and the tap count
      // at 0. Taps are therefore dropped while riding, not stored.
      for (int i = 0; i < 3; i++) QueenBeastController.onTransformKeyPressed(player);
      QueenBeastController.transform(player);
      helper.m_246336_(player.m_20202_() == vehicle && !state.isTransformed()
          && state.getTransformTapCount() == 0,
          "key and direct transform entry rejected while mounted");
      player.m_8127_();
      helper.m_246336_(!player.m_20159_(), "normal dismount not cancelled");
      QueenBeastController.transform(player);
      helper.m_246336_(state.isTransformed(), "ordinary transformation still works");
      // With the form active, even a forced mount must return false and leave the player
      // unmounted.
      helper.m_246336_(!player.m_7998_(vehicle, true) && !player.m_20159_()
          && state.isTransformed(), "force=true still fires Forge mount veto");
      // A single tap while transformed must end the form, unlike the three taps needed to enter
      // it.
      QueenBeastController.onTransformKeyPressed(player);
      helper.m_246336_(!state.isTransformed(), "one tap exits form normally");
      helper.m_246336_(player.m_7998_(vehicle, true), "after exit ordinary mount recovers");
      player.m_8127_(); vehicle.m_146870_();
    }
    helper.m_177412_();
  }

  @GameTest(m_177046_ = "round9c_arena", m_177043_ = "mutex_tap_reset")
  public static void tapResetAndBothRaceOrders(GameTestHelper helper) {
    SoulfireGroundRidingGameTest.LocalDriver player = queen(helper);
    Entity vehicle = vehicle(helper, 1, player);
    QueenBeastState state = QueenBeastState.of(player).orElseThrow();
    // Two taps before boarding; boarding must zero them, so a tap after boarding cannot complete a
    // three-tap sequence.
    QueenBeastController.onTransformKeyPressed(player);
    QueenBeastController.onTransformKeyPressed(player);
    helper.m_246336_(state.getTransformTapCount() == 2, "set up two valid pre-mount taps");
    player.m_7998_(vehicle, true);
    helper.m_246336_(state.getTransformTapCount() == 0, "boarding clears previous taps");
    QueenBeastController.onTransformKeyPressed(player);
    helper.m_246336_(!state.isTransformed() && state.getTransformTapCount() == 0,
        "mount then delayed tap cannot transform");
    // After dismount the next tap counts as 1, not as a continuation of anything pressed while
    // mounted; two more taps, three in all, then transform.
    player.m_8127_();
    QueenBeastController.onTransformKeyPressed(player);
    helper.m_246336_(state.getTransformTapCount() == 1 && !state.isTransformed(),
        "dismount does not inherit mounted taps");
    QueenBeastController.onTransformKeyPressed(player);
    QueenBeastController.onTransformKeyPressed(player);
    // Transform first, then a forced mount on the same tick: the mount must be refused.
    helper.m_246336_(state.isTransformed() && !player.m_7998_(vehicle, true),
        "transform then mount is rejected in same server turn");
    // Reverse order: after untransforming, the forced mount succeeds, and the player ends mounted
    // but not transformed.
    QueenBeastController.untransform(player);
    player.m_7998_(vehicle, true);
    helper.m_246336_(player.m_20159_() && !state.isTransformed(), "final state never both");
    player.m_8127_(); vehicle.m_146870_();
    helper.m_177412_();
  }
}
