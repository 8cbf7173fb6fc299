/*
 * Game tests checking that each kind of commandable unit drops a fight when ordered away, and that
 * the matriarch's melee bite respects reach and walls. body builds one unit of a chosen species
 * owned by a fake queen, and withdrawal sets it fighting a cow that cannot move or die. After 20
 * ticks it issues a move, rally or follow order, and after 65 ticks it checks that the unit has
 * walked toward the queen without re-locking onto the cow. Each annotated test only picks a
 * species index and order kind, while the bite test drives BroodMeleeAttackGoal ticks by hand.
 */
package fensator.brood;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.brood.goal.BroodMeleeAttackGoal;
import fensator.registry.HungryCraftEntities;

/** Command contracts shared by every member of the controllable-unit family. */
@GameTestHolder("combat_orders")
@PrefixGameTestTemplate(false)
public class CombatOrdersGameTest {
    /** Spawns one unit of the given species, owned by the queen. */
    private static Mob body(GameTestHelper helper, ServerPlayer queen, int species) {
        // Species index selects the unit; 7 and any other unmatched value fall to the default
        // HeiChuixiang branch.
        Mob body = switch (species) {
            // Anonymous subclasses override getOwnerPlayer so ownership resolves straight to the
            // fake queen, without a lookup through the server's player list.
            case 0 -> new SpiderMatriarchEntity(HungryCraftEntities.SPIDER_MATRIARCH.get(), helper.m_177100_()) {
                @Override public Player getOwnerPlayer() { return queen; }
            };
            case 1 -> new InfestedIronGolemEntity(HungryCraftEntities.INFESTED_IRON_GOLEM.get(), helper.m_177100_()) {
                @Override public Player getOwnerPlayer() { return queen; }
            };
            case 2 -> new BroodSpiderEntity(HungryCraftEntities.BROOD_SPIDER.get(), helper.m_177100_()) {
                @Override public Player getOwnerPlayer() { return queen; }
            };
            case 3 -> new SkeletonSpiderEntity(HungryCraftEntities.SKELETON_SPIDER.get(), helper.m_177100_()) {
                @Override public Player getOwnerPlayer() { return queen; }
            };
            // Indices 4 to 6 are created from their entity types with no owner override, so for
            // them ownership rests only on the UUID assignment below, and only if the created
            // entity is a SpiderMinionEntity.
            case 4 -> HungryCraftEntities.HUSK_SPIDER.get().m_20615_(helper.m_177100_());
            case 5 -> HungryCraftEntities.IMP_SPIDER.get().m_20615_(helper.m_177100_());
            case 6 -> HungryCraftEntities.DROWNED_SPIDER.get().m_20615_(helper.m_177100_());
            default -> new HeiChuixiangEntity(HungryCraftEntities.HEI_CHUIXIANG.get(), helper.m_177100_()) {
                @Override public Player getOwnerPlayer() { return queen; }
            };
        };
        // Owner UUID is stored as well as overridden, so code that checks ownership by UUID agrees
        // with getOwnerPlayer.
        if (body instanceof SpiderMinionEntity spider) spider.setOwnerUUID(queen.m_20148_());
        if (body instanceof InfestedIronGolemEntity golem) golem.setOwnerUUID(queen.m_20148_());
        // Unit starts at relative x 10, between the queen at x 2 and the enemy at x 12, so a
        // withdrawal must move it toward lower x.
        body.m_146884_(helper.m_177227_(new Vec3(10.0D, 1.0D, 8.0D)));
        helper.m_177100_().m_7967_(body);
        return body;
    }

    /**
     * Plain move or rally variant with startingHold off.
     */
    private static void withdrawal(GameTestHelper helper, int species, boolean usesRally) {
        withdrawal(helper, species, usesRally, false);
    }

    /**
     * Shared scenario behind all move, rally and soft-rally tests; startingHold is checked before
     * usesRally, so when it is true the order is followQueen and usesRally has no effect.
     */
    private static void withdrawal(
            GameTestHelper helper, int species, boolean usesRally, boolean startingHold) {
        FakePlayer queen = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.randomUUID(), "OrderTester"));
        queen.m_146884_(helper.m_177227_(new Vec3(2.0D, 1.0D, 8.0D)));
        Mob body = body(helper, queen, species);
        CommandableMinion unit = (CommandableMinion) body;
        // Cow is spawned two blocks past the unit with its AI off, so it stays in place as a
        // target that never walks into the unit's path.
        Cow enemy = helper.m_177176_(EntityType.f_20557_, new BlockPos(12, 1, 8));
        enemy.m_21557_(true);
        // Max health and current health are both raised to 1000 so the unit cannot kill the cow in
        // the first 20 ticks, keeping it a live enemy when the order arrives.
        enemy.m_21051_(Attributes.f_22276_).m_22100_(1000.0D);
        enemy.m_21153_(1000.0F);
        // Enemy is set up three ways, as last attacker, forced target and current target, so an
        // order must clear every route by which the unit could keep or regain the fight.
        body.m_6703_(enemy);
        unit.setForcedTarget(enemy);
        body.m_6710_(enemy);

        // Order comes after 20 ticks so the unit is already engaged when it is told to leave.
        helper.m_177306_(20L, () -> {
            if (startingHold) unit.followQueen();
            else if (usesRally) unit.rally();
            else unit.setMoveTo(helper.m_177449_(new BlockPos(2, 1, 8)), 17);
            // All three order kinds must leave both the mob target and the forced target null
            // right away.
            helper.m_246336_(body.m_5448_() == null && unit.getForcedTarget() == null,
                    "explicit travel drops previous fight");
            // Only the explicit move branch starts an errand, so the errand and re-targeting
            // checks apply to it alone.
            if (!usesRally && !startingHold) {
                helper.m_246336_(unit.isMovingToPost(),
                        "shared RTS interface must report the spider's move errand");
                // Re-targeting the cow directly simulates automatic acquisition; during a move
                // errand the unit must refuse it and keep a null target.
                body.m_6710_(enemy);
                helper.m_246336_(body.m_5448_() == null,
                        "automatic reacquisition must not override explicit movement");
            }
        });
        // Check runs 45 ticks after the order, well inside the 100-tick timeout.
        helper.m_177306_(65L, () -> {
            // Unit must end below relative x 8, at least two blocks closer to the queen than its
            // spawn at x 10; the message dumps position, target and errand flags to help diagnose
            // a failure.
            helper.m_246336_(body.m_20185_() < helper.m_177227_(new Vec3(8.0D, 1.0D, 8.0D)).f_82479_,
                    "unit must walk away from live enemy after command: pos="
                            + body.m_20182_() + " target=" + body.m_5448_()
                            + " suppressed=" + unit.isCombatSuppressed()
                            + " moving=" + unit.isMovingToPost());
            helper.m_246336_(body.m_5448_() != enemy,
                    "old attacker must not immediately capture movement again: pos="
                            + body.m_20182_() + " suppressed=" + unit.isCombatSuppressed());
            helper.m_177412_();
        });
    }

    /**
     * Each test names its species index and order kind; the "knight_arena" template gives all of
     * them the same room.
     */
    @GameTest(m_177046_ = "knight_arena", m_177043_ = "move_matriarch", m_177042_ = 100)
    public static void matriarchObeysMoveDuringCombat(GameTestHelper helper) {
        withdrawal(helper, 0, false);
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "move_golem", m_177042_ = 100)
    public static void golemObeysMoveDuringCombat(GameTestHelper helper) {
        withdrawal(helper, 1, false);
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "move_brood", m_177042_ = 100)
    public static void ordinarySpiderObeysMoveDuringCombat(GameTestHelper helper) {
        withdrawal(helper, 2, false);
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "move_skeleton", m_177042_ = 100)
    public static void skeletonSpiderObeysMoveDuringCombat(GameTestHelper helper) {
        withdrawal(helper, 3, false);
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "move_husk", m_177042_ = 100)
    public static void huskSpiderObeysMoveDuringCombat(GameTestHelper helper) {
        withdrawal(helper, 4, false);
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "move_imp", m_177042_ = 100)
    public static void impSpiderObeysMoveDuringCombat(GameTestHelper helper) {
        withdrawal(helper, 5, false);
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "move_drowned", m_177042_ = 100)
    public static void drownedSpiderObeysMoveDuringCombat(GameTestHelper helper) {
        withdrawal(helper, 6, false);
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "move_hei", m_177042_ = 100)
    public static void heiChuixiangObeysMoveDuringCombat(GameTestHelper helper) {
        withdrawal(helper, 7, false);
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "rally_hei", m_177042_ = 100)
    public static void heiChuixiangObeysRallyDuringCombat(GameTestHelper helper) {
        withdrawal(helper, 7, true);
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "rally_matriarch", m_177042_ = 100)
    public static void matriarchObeysRallyDuringCombat(GameTestHelper helper) {
        withdrawal(helper, 0, true);
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "rally_golem", m_177042_ = 100)
    public static void golemObeysRallyDuringCombat(GameTestHelper helper) {
        withdrawal(helper, 1, true);
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "rally_brood", m_177042_ = 100)
    public static void ordinarySpiderObeysRallyDuringCombat(GameTestHelper helper) {
        withdrawal(helper, 2, true);
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "rally_skeleton", m_177042_ = 100)
    public static void skeletonSpiderObeysRallyDuringCombat(GameTestHelper helper) {
        withdrawal(helper, 3, true);
    }

    /**
     * Soft variants pass startingHold, so the order is followQueen and the errand checks are
     * skipped.
     */
    @GameTest(m_177046_ = "knight_arena", m_177043_ = "soft_matriarch", m_177042_ = 100)
    public static void matriarchObeysSoftRallyDuringCombat(GameTestHelper helper) {
        withdrawal(helper, 0, true, true);
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "soft_golem", m_177042_ = 100)
    public static void golemObeysSoftRallyDuringCombat(GameTestHelper helper) {
        withdrawal(helper, 1, true, true);
    }

    /**
     * Shorter 40-tick timeout suffices because every step here runs within the first tick.
     */
    @GameTest(m_177046_ = "knight_arena", m_177043_ = "matriarch_bite", m_177042_ = 40)
    public static void matriarchBitesWideTargetAtDiagonalContact(GameTestHelper helper) {
        SpiderMatriarchEntity matriarch = HungryCraftEntities.SPIDER_MATRIARCH.get()
                .m_20615_(helper.m_177100_());
        matriarch.m_146884_(helper.m_177227_(new Vec3(5.0D, 1.0D, 5.0D)));
        // AI is off on both bodies, so only the hand-driven goal ticks below act and nothing moves
        // between checks.
        matriarch.m_21557_(true);
        helper.m_177100_().m_7967_(matriarch);

        IronGolem wideTarget = helper.m_177176_(EntityType.f_20460_, new BlockPos(7, 1, 7));
        wideTarget.m_21557_(true);
        // Golem is placed 2 blocks along both x and z, a diagonal of about 2.83, to test that
        // reach counts the wide body rather than centre distance alone.
        wideTarget.m_146884_(matriarch.m_20182_().m_82520_(2.0D, 0.0D, 2.0D));
        matriarch.setForcedTarget(wideTarget);
        matriarch.m_6710_(wideTarget);
        BroodMeleeAttackGoal bite = new BroodMeleeAttackGoal(matriarch);
        // Goal is ticked directly without being started; a single tick must land a bite.
        bite.m_8037_();
        // Iron golem health starts at 100, so any damage drops it below that.
        helper.m_246336_(wideTarget.m_21223_() < 100.0F,
                "diagonal contact must deal damage to wide target");

        // Hurt cooldown is cleared, so a later hit would register and the unchanged-health checks
        // really prove no bite landed.
        wideTarget.f_19802_ = 0;
        float healthAfterNearBite = wideTarget.m_21223_();
        // 5 blocks straight along x is beyond body-based reach.
        wideTarget.m_146884_(matriarch.m_20182_().m_82520_(5.0D, 0.0D, 0.0D));
        // A fresh goal is used each time, so no state from the earlier goal instance carries into
        // this check.
        BroodMeleeAttackGoal outOfRange = new BroodMeleeAttackGoal(matriarch);
        outOfRange.m_8037_();
        helper.m_246336_(wideTarget.m_21223_() == healthAfterNearBite,
                "body-based reach does not hit distant target");

        // Target returns to 2 blocks along x, in reach, so the only thing that can stop the bite
        // is the wall built next.
        wideTarget.m_146884_(matriarch.m_20182_().m_82520_(2.0D, 0.0D, 0.0D));
        // Wall fills relative x 6, from z 3 to 7 and y 1 to 4, between the matriarch at x 5 and
        // the golem at x 7.
        for (int z = 3; z <= 7; ++z) for (int y = 1; y <= 4; ++y) {
            helper.m_177245_(new BlockPos(6, y, z), Blocks.f_50069_);
        }
        new BroodMeleeAttackGoal(matriarch).m_8037_();
        helper.m_246336_(wideTarget.m_21223_() == healthAfterNearBite,
                "bite cannot damage through wall");
        helper.m_177412_();
    }

}
