/*
 * Checks what happens to a soulfire dragon's standing orders when its rider climbs on and off.
 * Each test builds a stage-3 dragon contracted to a fake owner standing at its position, and loads
 * it with orders. It then boards through a helper that asserts the attach, and runs a shared check
 * that move, forced and retaliation targets, breath, bite, flight and anchor are gone and the mode
 * is FOLLOW. That check is repeated after dismount, and in one test after a save and load round
 * trip. A command counter read before boarding proves that boarding bumps it exactly once and that
 * later commands survive dismount.
 */
package fensator.soulfire;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.brood.SpiderOrderMode;
import fensator.registry.HungryCraftEntities;

/**
 * Rider-orders checks for {@link SoulfireDragonEntity}:
 *
 * <ul><li>owner boarding clears move, attack, all anchor postures, breath,
 *     bite and flight;</li>
 * <li>failed and foreign boarding attempts leave an already-issued order
 *     intact;</li>
 * <li>a command issued while riding survives dismount;</li>
 * <li>the cleared state survives saving and loading.</li></ul>
 */
@GameTestHolder("soulfire_mount_orders")
@PrefixGameTestTemplate(false)
public final class SoulfireMountOrdersGameTest {
    /**
     * Pairs the dragon with the player who holds its contract, so helpers can pass both around
     * together.
     */
    private record Fixture(SoulfireDragonEntity dragon, ServerPlayer owner) {
    }

    private static Fixture fixture(GameTestHelper helper) {
        FakePlayer owner = FakePlayerFactory.get(helper.m_177100_(),
                new GameProfile(UUID.randomUUID(), "mount_orders"));
        SoulfireDragonEntity dragon = HungryCraftEntities.SOULFIRE_DRAGON.get()
                .m_20615_(helper.m_177100_());
        // Stage 3 and a contract bound to the owner's id are set before any order, so this player
        // is the owner whose boarding should clear orders.
        dragon.setStage(3);
        dragon.beginContract(owner.m_20148_(),
                helper.m_177100_().m_46467_() + 12_000L);
        // The owner is placed at the dragon's own position, so both start at the same point.
        dragon.m_146884_(Vec3.m_82539_(helper.m_177449_(new BlockPos(3, 3, 2))));
        owner.m_146884_(dragon.m_20182_());
        return new Fixture(dragon, owner);
    }

    /**
     * The second argument true is the forced attach. Both the attach result and the vehicle check
     * must pass, so a boarding that reports success without really seating the owner still fails.
     */
    private static void board(GameTestHelper helper, Fixture fixture) {
        helper.m_246336_(fixture.owner.m_7998_(fixture.dragon, true),
                "fixture owner successfully boards");
        helper.m_246336_(fixture.owner.m_20202_() == fixture.dragon,
                "owner is actually attached");
    }

    /**
     * The checks are split into four messages, so a failure names which family of orders survived.
     */
    private static void clear(GameTestHelper helper, SoulfireDragonEntity dragon) {
        helper.m_246336_(dragon.getMoveTarget() == null && dragon.getForcedTarget() == null
                        && !dragon.hasBreathOrder(),
                "all old active orders cleared");
        helper.m_246336_(dragon.m_5448_() == null && dragon.getRetaliationTarget() == null
                        && !dragon.isBiting() && !dragon.isBreathing(),
                "old combat, revenge and pending bite cleared");
        helper.m_246336_(!dragon.isFlightActive() && dragon.getAnchor() == null,
                "old flight route and post cleared");
        helper.m_246336_(dragon.getOrderMode() == SpiderOrderMode.FOLLOW
                        && dragon.getInspectTask() == SoulfireDragonEntity.InspectTask.NONE,
                "default follow and empty task HUD");
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "mount_orders")
    public static void ownerBoardingDropsMoveAndDoesNotRestoreItAfterDismount(
            GameTestHelper helper) {
        Fixture fixture = fixture(helper);
        SoulfireDragonEntity dragon = fixture.dragon;
        // Gives the dragon an anchor, then a move, then a flight route stamped with the current
        // command version, so three kinds of order are live before boarding.
        dragon.holdAt(helper.m_177449_(new BlockPos(1, 3, 1)));
        dragon.setMoveTo(helper.m_177449_(new BlockPos(9, 3, 2)), 42);
        int oldVersion = dragon.getCommandVersion();
        dragon.flyTo(dragon.m_20182_().m_82520_(30.0D, 8.0D, 0.0D), oldVersion);
        helper.m_246336_(dragon.getMoveTarget() != null && dragon.isFlightActive(),
                "fixture has unfinished move and flight");

        board(helper, fixture);
        clear(helper, dragon);
        // Worked example: if the counter reads 7 before boarding, it must read 8 after, not 9 or
        // more, even though several orders were dropped.
        helper.m_246336_(dragon.getCommandVersion() == oldVersion + 1,
                "boarding replaces order exactly once");
        // The route is cleared, but the airborne flag is kept.
        helper.m_246336_(dragon.isFlying(), "boarding keeps existing airborne riding flag");

        // A flight order carrying the version from before boarding must be ignored.
        dragon.flyTo(dragon.m_20182_().m_82520_(99.0D, 0.0D, 0.0D), oldVersion);
        helper.m_246336_(!dragon.isFlightActive(),
                "stale version cannot restore pre-ride route");

        // The dragon is moved 200 blocks before dismount, so dismount happens far from where every
        // earlier order pointed.
        dragon.m_146884_(dragon.m_20182_().m_82520_(200.0D, 0.0D, 0.0D));
        fixture.owner.m_8127_();
        clear(helper, dragon);

        // Writes the dragon to a tag and reads it into a second, freshly created dragon, which
        // must pass the same checks.
        CompoundTag saved = new CompoundTag();
        dragon.m_7380_(saved);
        SoulfireDragonEntity loaded = HungryCraftEntities.SOULFIRE_DRAGON.get()
                .m_20615_(helper.m_177100_());
        loaded.m_7378_(saved);
        clear(helper, loaded);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "mount_orders")
    public static void ownerBoardingDropsForcedAttackRevengeAndPendingBite(
            GameTestHelper helper) {
        Fixture fixture = fixture(helper);
        SoulfireDragonEntity dragon = fixture.dragon;
        // The target is spawned into the level two blocks to the dragon's side.
        Mob explicitTarget = (Mob) EntityType.f_20557_.m_20615_(helper.m_177100_());
        explicitTarget.m_146884_(dragon.m_20182_().m_82520_(0.0D, 0.0D, 2.0D));
        explicitTarget.m_21557_(true);
        helper.m_177100_().m_7967_(explicitTarget);
        dragon.setForcedTarget(explicitTarget);
        // Hurting the dragon with damage attributed to the target is what gives it a retaliation
        // target, as the fixture assertion below confirms.
        dragon.m_6469_(helper.m_177100_().m_269111_().m_269333_(explicitTarget), 1.0F);
        dragon.startBite(explicitTarget);
        helper.m_246336_(dragon.getForcedTarget() == explicitTarget
                        && dragon.getRetaliationTarget() == explicitTarget
                        && dragon.isBiting(),
                "fixture has forced attack, revenge and bite");

        board(helper, fixture);
        clear(helper, dragon);
        fixture.owner.m_8127_();
        clear(helper, dragon);

        // Removes the target, so it does not outlive the test.
        explicitTarget.m_146870_();
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "mount_orders")
    public static void boardingClearsBreathAndEveryOldStandingPost(GameTestHelper helper) {
        Fixture fixture = fixture(helper);
        SoulfireDragonEntity dragon = fixture.dragon;
        // Every order mode gets its own board and dismount cycle. Each pass re-arms anchor, mode
        // and breath, because the previous pass cleared them.
        for (SpiderOrderMode mode : SpiderOrderMode.values()) {
            dragon.holdAt(helper.m_177449_(new BlockPos(1, 3, 1)));
            dragon.setOrderMode(mode);
            dragon.breatheAt(helper.m_177449_(new BlockPos(8, 3, 2)));
            helper.m_246336_(dragon.hasBreathOrder() && dragon.getAnchor() != null,
                    "fixture carries old breath and post");
            board(helper, fixture);
            clear(helper, dragon);
            fixture.owner.m_8127_();
            clear(helper, dragon);
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "mount_orders")
    public static void failedOrForeignBoardingDoesNotCancelOrdersAndLaterCommandsRemain(
            GameTestHelper helper) {
        Fixture fixture = fixture(helper);
        SoulfireDragonEntity dragon = fixture.dragon;
        // Issues a move and captures the counter. Both the refused and the forced stranger attach
        // must leave the counter and the move unchanged, so only the owner's boarding clears
        // orders.
        dragon.setMoveTo(helper.m_177449_(new BlockPos(9, 3, 2)), 1);
        int version = dragon.getCommandVersion();
        FakePlayer stranger = FakePlayerFactory.get(helper.m_177100_(),
                new GameProfile(UUID.randomUUID(), "mount_stranger"));
        // An ordinary boarding attempt must be refused; the forced one models another
        // mechanic attaching the same passenger anyway.
        helper.m_246336_(!stranger.m_20329_(dragon),
                "ordinary foreign boarding is rejected");
        helper.m_246336_(dragon.getCommandVersion() == version
                        && dragon.getMoveTarget() != null,
                "failed attempt preserves order");
        helper.m_246336_(stranger.m_7998_(dragon, true),
                "fixture forced foreign attachment succeeds");
        helper.m_246336_(dragon.getCommandVersion() == version
                        && dragon.getMoveTarget() != null,
                "foreign passenger cannot cancel owner's order");
        // The stranger dismounts before the owner boards.
        stranger.m_8127_();

        board(helper, fixture);
        clear(helper, dragon);
        // A move issued while the owner rides; dismount must keep both the move and the counter
        // value it produced.
        dragon.setMoveTo(helper.m_177449_(new BlockPos(7, 3, 2)), 2);
        int newVersion = dragon.getCommandVersion();
        fixture.owner.m_8127_();
        helper.m_246336_(dragon.getMoveTarget() != null
                        && dragon.getCommandVersion() == newVersion,
                "dismount does not erase a newly issued command");
        // Boarding again clears that newer move, so every boarding clears orders, not only the
        // first.
        board(helper, fixture);
        clear(helper, dragon);
        fixture.owner.m_8127_();
        helper.m_177412_();
    }
}
