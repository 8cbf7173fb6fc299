/*
 * Game tests for the aim assist in QueenCommandRay. A fake player is turned to look at a point
 * just beside a cow, and the ray must pick the cow on a near miss, return ground on a clear miss,
 * stop at a wall, and widen its tolerance with distance only up to a cap. player places the
 * viewer, aim sets its yaw and pitch toward a point, and side computes a point a given gap past
 * the target's maximum-x edge at half its height. SpiderAbilityContext is checked to carry the
 * same pick as the ray.
 */
package fensator.brood;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.brood.ability.SpiderAbilityContext;

@GameTestHolder("command_aim")
@PrefixGameTestTemplate(false)
public class CommandAimGameTest {
    /**
     * Viewer stands at relative (6, 1, 2), facing targets placed along +z at z 12 or z 42.
     */
    private static ServerPlayer player(GameTestHelper helper) {
        FakePlayer queen = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.randomUUID(), "AimTester"));
        queen.m_146884_(helper.m_177227_(new Vec3(6.0D, 1.0D, 2.0D)));
        return queen;
    }

    /** Turns the player so that their eyes look straight at the given point. */
    private static void aim(ServerPlayer queen, Vec3 eye) {
        // Yaw is atan2(dz, dx) in degrees minus 90, so a target straight along +z gives 90 - 90 =
        // 0; pitch is the negated elevation angle, so looking up gives a negative value.
        Vec3 look = eye.m_82546_(queen.m_146892_());
        queen.m_146922_((float) (Math.toDegrees(
                Math.atan2(look.f_82481_, look.f_82479_)) - 90.0D));
        queen.m_146926_((float) -Math.toDegrees(Math.atan2(
                look.f_82480_, look.m_165924_())));
        // Head rotation and the previous-tick rotation fields are set to the same values, so any
        // look vector taken from this player, interpolated or not, points at the chosen spot.
        queen.m_5616_(queen.m_146908_());
        queen.f_19859_ = queen.m_146908_();
        queen.f_19860_ = queen.m_146909_();
        queen.f_20886_ = queen.m_146908_();
    }

    /**
     * Point lies gap blocks beyond the box's maximum x at mid-height and the target's z, so gap is
     * the size of the miss measured from the body's edge.
     */
    private static Vec3 side(LivingEntity target, double gap) {
        return new Vec3(target.m_20191_().f_82291_ + gap,
                target.m_20186_() + target.m_20206_() * 0.5D, target.m_20189_());
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "near_aim", m_177042_ = 20)
    public static void nearMissSelectsBodyAndSkillContextInsteadOfGround(GameTestHelper helper) {
        ServerPlayer queen = player(helper);
        Cow target = helper.m_177176_(EntityType.f_20557_, new BlockPos(6, 1, 12));
        target.m_21557_(true);
        // A gap of 0.18 at about 10 blocks must count as a near miss.
        aim(queen, side(target, 0.18D));

        QueenCommandRay.Hit hit = QueenCommandRay.cast(queen);
        helper.m_246336_(hit.entity() == target, "near miss selects creature: hit=" + hit
                + " eyes=" + queen.m_146892_() + " look=" + queen.m_20252_(1.0F)
                + " target=" + target.m_20182_() + " pickable=" + target.m_6087_());
        SpiderAbilityContext context = SpiderAbilityContext.of(queen);
        // Context must carry the entity and its exact position, not the ground point the ray would
        // otherwise hit behind it.
        helper.m_246336_(context.targetEntity() == target
                        && context.targetPosition().equals(target.m_20182_()),
                "skills receive selected entity instead of raw ground point");

        // A full-block gap at the same distance must yield no entity, so ground orders stay
        // possible.
        aim(queen, side(target, 1.0D));
        helper.m_246336_(!QueenCommandRay.cast(queen).hasEntity(),
                "clear miss preserves ground command");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "wall_aim", m_177042_ = 20)
    public static void assistedAimCannotSelectThroughWall(GameTestHelper helper) {
        ServerPlayer queen = player(helper);
        Cow target = helper.m_177176_(EntityType.f_20557_, new BlockPos(6, 1, 12));
        target.m_21557_(true);
        // Wall spans x 4 to 9 at z 7, between viewer and cow, so the same near-miss aim must end
        // on the block.
        for (int x = 4; x <= 9; ++x) for (int y = 1; y <= 4; ++y) {
            helper.m_177245_(new BlockPos(x, y, 7), Blocks.f_50069_);
        }
        aim(queen, side(target, 0.18D));

        helper.m_246336_(QueenCommandRay.cast(queen).hasBlock(),
                "wall blocks assisted target");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "ground_aim", m_177042_ = 20)
    public static void NearbyGroundRemainsAvailable(GameTestHelper helper) {
        ServerPlayer queen = player(helper);
        Cow target = helper.m_177176_(EntityType.f_20557_, new BlockPos(6, 1, 12));
        target.m_21557_(true);
        // Aim point is about 1.5 blocks to the side of the cow on the floor, outside the assist,
        // so the ray must hit the block.
        aim(queen, helper.m_177227_(new Vec3(8.5D, 1.0D, 12.5D)));
        helper.m_246336_(QueenCommandRay.cast(queen).hasBlock(),
                "ground beside creature stays clickable");

        // Aiming at the box centre must still return the cow.
        aim(queen, target.m_20191_().m_82399_());
        helper.m_246336_(QueenCommandRay.cast(queen).entity() == target,
                "direct aiming still selects body: " + QueenCommandRay.cast(queen)
                        + " look=" + queen.m_20252_(1.0F));
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "far_aim", m_177042_ = 20)
    public static void FarAimGetsHelpfulButBoundedMargin(GameTestHelper helper) {
        ServerPlayer queen = player(helper);
        // Clear a long corridor so the target at forty blocks is in plain sight.
        for (int z = 15; z <= 44; ++z) for (int x = 4; x <= 9; ++x) for (int y = 1; y <= 4; ++y) {
            helper.m_177245_(new BlockPos(x, y, z), Blocks.f_50016_);
        }
        // Two ticks pass before spawning, so the cleared blocks are in place.
        helper.m_177306_(2L, () -> {
            // Cows already within 3 blocks of the spawn point are discarded so only one cow can be
            // picked.
            List<Cow> leftovers = helper.m_177100_().m_45976_(Cow.class,
                    new AABB(helper.m_177449_(new BlockPos(6, 1, 42))).m_82400_(3.0D));
            for (Cow old : leftovers) {
                old.m_146870_();
            }
            Cow target = helper.m_177176_(EntityType.f_20557_, new BlockPos(6, 1, 42));
            target.m_21557_(true);
            // Cow is discarded in finally even when an assertion throws.
            try {
                // At 40 blocks, misses of 0.5 and 1.0 must be assisted while 1.8 must not,
                // bounding how far the margin grows.
                aim(queen, side(target, 0.5D));
                helper.m_246336_(QueenCommandRay.cast(queen).entity() == target,
                        "half-block miss at forty blocks is assisted");
                aim(queen, side(target, 1.0D));
                helper.m_246336_(QueenCommandRay.cast(queen).entity() == target,
                        "doubled margin accepts a one-block miss at forty blocks");
                aim(queen, side(target, 1.8D));
                helper.m_246336_(!QueenCommandRay.cast(queen).hasEntity(),
                        "clear miss remains outside doubled cap");
            } finally {
                target.m_146870_();
            }
            helper.m_177412_();
        });
    }
}
