/*
 * Exercises Soulfire order handling and the queen scepter's feedback messages. The move tests
 * issue a far MOVE and wait for a grounded arrival, then check that the dragon holds that post for
 * 200 ticks. In the follow variant, they also check that a later followHere clears the post and
 * brings the dragon back to the owner. The priority test applies MOVE, FREE_ATTACK and a forced
 * attack in turn and checks which order replaces which. The feedback tests spawn a recording fake
 * player with a spider and a contracted dragon, run one command on each, and compare the captured
 * translatable messages.
 */
package fensator.diagnostics;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.brood.BroodSelection;
import fensator.brood.ImpSpiderEntity;
import fensator.brood.QueenScepterCommands;
import fensator.brood.SpiderMinionEntity;
import fensator.brood.SpiderOrderMode;
import fensator.player.QueenDataCapability;
import fensator.registry.HungryCraftEntities;
import fensator.soulfire.SoulfireDragonEntity;
import fensator.soulfire.SoulfireOrders;

/** Selected post and shared order-feedback diagnostics. */
@GameTestHolder("soulfire_9d3")
@PrefixGameTestTemplate(false)
public final class Soulfire9D3GameTest {
    /**
     * Puts the owner at x=2 and the MOVE target 40 blocks further along x, then drives the session
     * from a callback. The follow flag decides whether the test ends after the 200-tick dwell or
     * goes on with a FOLLOW order.
     */
    private static void move(GameTestHelper h, boolean follow) {
        Soulfire9CExperiment.Session s = Soulfire9CExperiment.startNavigationProbe(
                h.m_177100_(), h.m_177449_(BlockPos.f_121853_), follow ? "d3_move_follow" : "d3_move_station");
        s.owner.m_146884_(s.point(2.0, 1.0, 24.0));
        s.owner.m_6853_(true);
        BlockPos target = BlockPos.m_274446_(s.point(42.0, 1.0, 24.0));
        h.m_246336_(SoulfireOrders.moveTo(s.owner, target, 9301) == 1,
                "real selected MOVE accepted");
        // arrival holds the first qualifying tick, or -1 until then. maxDeparture is the farthest
        // the dragon strays from the target once it has arrived.
        int[] arrival = {-1};
        double[] maxDeparture = {0.0};
        h.m_177423_(() -> {
            s.step();
            double distance = s.dragon.m_20182_().m_82554_(Vec3.m_82539_(target));
            // Arrival needs both ground contact and a distance of at most 3.0, so a dragon that is
            // not on the ground near the target does not count.
            if (arrival[0] < 0 && s.dragon.m_20096_() && distance <= 3.0) arrival[0] = s.tick;
            if (arrival[0] >= 0) maxDeparture[0] = Math.max(maxDeparture[0], distance);
            if (s.tick == 300 && arrival[0] < 0) {
                s.finish("gametest9d3");
                h.m_177284_("far MOVE never arrived");
                return;
            }
            // Example: an arrival at tick 150 triggers this check at tick 350. The check requires
            // that the move target is still set and that no departure went beyond 4.0 over those
            // ticks, so the 3.0 arrival radius leaves one block of drift.
            if (arrival[0] >= 0 && s.tick == arrival[0] + 200) {
                boolean stationed = s.dragon.getMoveTarget() != null && maxDeparture[0] <= 4.0;
                System.out.println("[ROUND9D3] MOVE arrival=" + arrival[0]
                        + " dwell=200 maxDeparture=" + maxDeparture[0]
                        + " retained=" + (s.dragon.getMoveTarget() != null));
                if (!stationed) {
                    s.finish("gametest9d3");
                    h.m_177284_("MOVE must retain its post for 200 ticks");
                    return;
                }
                // Holding the post must leave the standing order mode at FOLLOW.
                h.m_246336_(s.dragon.getOrderMode() == SpiderOrderMode.FOLLOW,
                        "MOVE does not replace the standing mode with HOLD");
                if (!follow) {
                    s.finish("gametest9d3");
                    h.m_177412_();
                    return;
                }
                // In the follow variant, followHere must be accepted and must drop the move target
                // on the same tick that the dwell check passes.
                h.m_246336_(SoulfireOrders.followHere(s.owner) == 1
                        && s.dragon.getMoveTarget() == null,
                        "new FOLLOW replaces the MOVE post");
            }
            // Another 200 ticks later (tick 550 in the example above), the dragon must be within
            // 24 blocks of the owner.
            if (follow && arrival[0] >= 0 && s.tick == arrival[0] + 400) {
                boolean close = s.dragon.m_20270_(s.owner) < 24.0f;
                s.finish("gametest9d3");
                h.m_246336_(close, "FOLLOW actually returns to owner after the 200-tick post");
                h.m_177412_();
            }
        });
    }

    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "d3_move_station", m_177042_ = 650)
    public static void moveStation(GameTestHelper h) { move(h, false); }
    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "d3_move_follow", m_177042_ = 750)
    public static void moveFollow(GameTestHelper h) { move(h, true); }

    /**
     * Runs with no tick callback: each order is issued and checked at once. The sequence shows
     * that FREE_ATTACK clears a MOVE post, that a new MOVE overrides FREE_ATTACK, and that a
     * forced attack on the husk clears the post and sets the forced target.
     */
    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "d3_priority", m_177042_ = 80)
    public static void priority(GameTestHelper h) {
        Soulfire9CExperiment.Session s = Soulfire9CExperiment.startNavigationProbe(
                h.m_177100_(), h.m_177449_(BlockPos.f_121853_), "d3_priority");
        BlockPos target = BlockPos.m_274446_(s.point(42.0, 1.0, 24.0));
        SoulfireOrders.moveTo(s.owner, target, 9302);
        h.m_246336_(SoulfireOrders.freeAttack(s.owner) == 1
                && s.dragon.getOrderMode() == SpiderOrderMode.FREE_ATTACK
                && s.dragon.getMoveTarget() == null, "FREE_ATTACK replaces MOVE");
        SoulfireOrders.moveTo(s.owner, target, 9303);
        h.m_246336_(s.dragon.getOrderMode() != SpiderOrderMode.FREE_ATTACK
                && s.dragon.getMoveTarget() != null, "MOVE outranks FREE_ATTACK");
        Husk victim = EntityType.f_20458_.m_20615_(h.m_177100_());
        victim.m_146884_(s.point(35.0, 1.0, 24.0));
        victim.m_21557_(true);
        h.m_177100_().m_7967_(victim);
        h.m_246336_(SoulfireOrders.attack(s.owner, victim) == 1
                && s.dragon.getMoveTarget() == null
                && s.dragon.getForcedTarget() == victim, "forced attack replaces MOVE");
        victim.m_146870_();
        s.finish("gametest9d3");
        h.m_177412_();
    }

    /**
     * A fake player that records each message sent through the overridden method and keeps the
     * overlay flag of the latest one, so that feedback can count lines and check that they went to
     * the action bar.
     */
    private static final class RecordingQueen extends FakePlayer {
        final List<Component> messages = new ArrayList<>();
        boolean actionBar;

        RecordingQueen(ServerLevel level) {
            super(level, new GameProfile(
                    UUID.randomUUID(), "R9D3_feedback"));
        }

        @Override
        public void m_5661_(Component message,
                boolean overlay) {
            messages.add(message.m_6881_());
            this.actionBar = overlay;
        }
    }

    /**
     * Selects only the given unit in the queen's capability data and runs one command. It then
     * asserts exactly one overlay message, checks the translation arguments, and returns the
     * message so the caller can compare keys and styles.
     */
    private static Component feedback(
            GameTestHelper h, RecordingQueen queen, Entity unit,
            String command) {
        QueenDataCapability.get(queen)
                .orElseThrow().broodSelection().selectOnly(List.of(unit.m_20148_()));
        // The list is cleared only by callers, so it is emptied here, before the command, so that
        // the count covers this command alone.
        queen.messages.clear();
        try {
            if (command.equals("select")) {
                // Dragons and spiders use different selection calls. A unit that is neither a
                // dragon nor a SpiderMinionEntity would fail the cast.
                if (unit instanceof SoulfireDragonEntity) {
                    BroodSelection
                            .selectSingleDragon(queen, unit);
                } else {
                    BroodSelection
                            .selectSingle(queen, (SpiderMinionEntity) unit);
                }
            } else if (command.equals("move")) {
                // Calls the private static move method reflectively with access forced on, aimed
                // at block (8, 0, 8) relative to the test with the upward face.
                Method method = QueenScepterCommands.class.getDeclaredMethod("move",
                        ServerPlayer.class,
                        ServerLevel.class,
                        BlockPos.class,
                        Direction.class);
                method.setAccessible(true);
                method.invoke(null, queen, h.m_177100_(),
                        h.m_177449_(new BlockPos(8, 0, 8)), Direction.UP);
            } else {
                // Any command other than select or move ends up here. An armor stand at (10, 1, 8)
                // is the entity target for useOnEntity.
                ArmorStand target =
                        EntityType.f_20529_.m_20615_(h.m_177100_());
                target.m_146884_(h.m_177449_(new BlockPos(10, 1, 8)).m_252807_());
                h.m_177100_().m_7967_(target);
                Method method = QueenScepterCommands.class.getDeclaredMethod("useOnEntity",
                        ServerPlayer.class,
                        ServerLevel.class,
                        LivingEntity.class);
                method.setAccessible(true);
                method.invoke(null, queen, h.m_177100_(), target);
                target.m_146870_();
            }
        } catch (ReflectiveOperationException ex) {
            // Reflection failures, such as a changed method signature, are rethrown unchecked so
            // the test errors out rather than checking an empty message list.
            throw new IllegalStateException(ex);
        }
        h.m_246336_(queen.messages.size() == 1 && queen.actionBar,
                "one coherent action-bar feedback line");
        Component message = queen.messages.get(0);
        Object[] args = ((TranslatableContents)
                message.m_214077_()).m_237523_();
        if (command.equals("select")) {
            h.m_246336_(args.length == 1 && args[0].equals(unit.m_5446_()),
                    "selection uses the actual localized entity display name");
        } else {
            // Move feedback carries one argument and attack feedback carries two. In both cases
            // the last argument must equal the Integer 1, the number of accepted units.
            h.m_246336_(args.length == (command.equals("move") ? 1 : 2)
                    && args[args.length - 1].equals(1),
                    "accepted unit count is one");
        }
        return message;
    }

    /**
     * Builds one queen, one spider and one dragon, and runs the per-unit feedback on the spider
     * first and then the dragon. Both must yield the same translation key and style.
     */
    private static void feedback(GameTestHelper h, String command) {
        ServerLevel level = h.m_177100_();
        RecordingQueen queen = new RecordingQueen(level);
        queen.m_146884_(h.m_177449_(new BlockPos(2, 1, 2)).m_252807_());
        level.m_7967_(queen);
        ImpSpiderEntity spider = HungryCraftEntities.IMP_SPIDER
                .get().m_20615_(level);
        spider.setOwnerUUID(queen.m_20148_());
        spider.m_146884_(h.m_177449_(new BlockPos(4, 1, 2)).m_252807_());
        level.m_7967_(spider);
        SoulfireDragonEntity dragon = HungryCraftEntities.SOULFIRE_DRAGON
                .get().m_20615_(level);
        // The dragon gets stage 2 and a contract with the queen that ends 2400 ticks after the
        // current game time, so scepter commands can reach it alongside the owned spider.
        dragon.setStage(2);
        dragon.beginContract(queen.m_20148_(), level.m_46467_() + 2400L);
        dragon.m_146884_(h.m_177449_(new BlockPos(6, 1, 2)).m_252807_());
        level.m_7967_(dragon);

        Component spiderMessage = feedback(h, queen, spider, command);
        Component dragonMessage = feedback(h, queen, dragon, command);
        String spiderKey = ((TranslatableContents)
                spiderMessage.m_214077_()).m_237508_();
        String dragonKey = ((TranslatableContents)
                dragonMessage.m_214077_()).m_237508_();
        System.out.println("[ROUND9D3] feedback=" + command + " spider=" + spiderKey
                + " dragon=" + dragonKey);
        // Only the move variant also checks a mixed selection: a single move over both units must
        // produce exactly one message whose first argument is 2.
        if (command.equals("move")) {
            QueenDataCapability.get(queen)
                    .orElseThrow().broodSelection().selectOnly(List.of(
                            spider.m_20148_(), dragon.m_20148_()));
            queen.messages.clear();
            try {
                Method method = QueenScepterCommands.class.getDeclaredMethod("move",
                        ServerPlayer.class,
                        ServerLevel.class,
                        BlockPos.class, Direction.class);
                method.setAccessible(true);
                method.invoke(null, queen, level, h.m_177449_(new BlockPos(8, 0, 8)),
                        Direction.UP);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
            h.m_246336_(queen.messages.size() == 1 && ((
                    TranslatableContents) queen.messages
                    .get(0).m_214077_()).m_237523_()[0].equals(2),
                    "mixed spider/Soulfire group has one message with total two");
        }
        // The three entities are removed before the final check, which compares only the messages
        // already captured.
        spider.m_146870_();
        dragon.m_146870_();
        queen.m_146870_();
        h.m_246336_(spiderKey.equals(dragonKey)
                && spiderMessage.m_7383_().equals(dragonMessage.m_7383_()),
                "same feedback key and style for spider and Soulfire");
        h.m_177412_();
    }

    /**
     * These tests use the humanspawn_flat template and differ only in the command string. Any
     * string other than select or move takes the entity-target path.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "d3_feedback_move", m_177042_ = 80)
    public static void feedbackMove(GameTestHelper h) { feedback(h, "move"); }
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "d3_feedback_select", m_177042_ = 80)
    public static void feedbackSelect(GameTestHelper h) { feedback(h, "select"); }
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "d3_feedback_attack", m_177042_ = 80)
    public static void feedbackAttack(GameTestHelper h) { feedback(h, "attack"); }
}
