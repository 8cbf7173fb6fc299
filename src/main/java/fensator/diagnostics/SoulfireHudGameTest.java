/*
 * Game tests check the task a dragon reports after each kind of command and after a save and
 * reload, and how a command ray cast from the owner resolves a wing part to its parent dragon.
 * Both tests start from a navigation probe that provides the dragon, its owner, an origin and a
 * helper for relative points. The task test runs every step synchronously in one call. The ray
 * test waits 12 ticks and then moves the owner to test a direct hit, a blocking wall, range and a
 * dead parent.
 */
package fensator.diagnostics;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.brood.QueenCommandRay;
import fensator.registry.HungryCraftEntities;
import fensator.soulfire.SoulfireDragonEntity;
import fensator.soulfire.SoulfireDragonPart;

@GameTestHolder("soulfire_hud")
@PrefixGameTestTemplate(false)
public final class SoulfireHudGameTest {
    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "hud_tasks", m_177042_ = 40)
    public static void taskTransitionsAndReload(GameTestHelper h) {
        var s = Soulfire9CExperiment.startNavigationProbe(h.m_177100_(), h.m_177449_(BlockPos.f_121853_), "hud_tasks");
        var d = s.dragon;
        d.m_21557_(true);
        h.m_246336_(d.getInspectTask() == SoulfireDragonEntity.InspectTask.NONE, "FOLLOW has no temporary task");
        // MOVE must be reported at once, before any movement or arrival.
        d.setMoveTo(s.origin.m_7918_(35, 1, 24), 1);
        h.m_246336_(d.getInspectTask() == SoulfireDragonEntity.InspectTask.MOVE, "MOVE is visible immediately");
        d.reportMoveArrival();
        h.m_246336_(d.getInspectTask() == SoulfireDragonEntity.InspectTask.MOVE, "arrival retains the MOVE post");
        // The dragon is written to a tag and read into a new entity, so the task on the copy can
        // only come from the saved data.
        CompoundTag saved = new CompoundTag();
        d.m_7380_(saved);
        var copy = HungryCraftEntities.SOULFIRE_DRAGON.get().m_20615_(h.m_177100_());
        copy.m_7378_(saved);
        h.m_246336_(copy.getInspectTask() == SoulfireDragonEntity.InspectTask.MOVE, "reload rebuilds the summary from existing NBT");
        h.m_246336_(copy.m_21805_().equals(s.owner.m_20148_()), "vanilla synchronized owner matches the contract");
        Husk victim = EntityType.f_20458_.m_20615_(h.m_177100_());
        victim.m_146884_(s.point(38, 1, 24));
        h.m_177100_().m_7967_(victim);
        // Each later command replaces the shown task in turn: ATTACK replaces MOVE, BOMBARD
        // replaces ATTACK, and stopping breath leaves NONE.
        h.m_246336_(d.setForcedTarget(victim), "hostile target accepted");
        h.m_246336_(d.getInspectTask() == SoulfireDragonEntity.InspectTask.ATTACK, "forced attack replaces MOVE");
        d.breatheAt(s.origin.m_7918_(35, 1, 24));
        h.m_246336_(d.getInspectTask() == SoulfireDragonEntity.InspectTask.BOMBARD && d.isBreathing(), "breath task and active flag");
        d.stopBreathOrder();
        h.m_246336_(d.getInspectTask() == SoulfireDragonEntity.InspectTask.NONE && !d.isBreathing(), "stop clears the display");
        // MOVE is set first so FOLLOW has a temporary task to clear.
        d.setMoveTo(s.origin.m_7918_(35, 1, 24), 2);
        d.followOrder();
        h.m_246336_(d.getInspectTask() == SoulfireDragonEntity.InspectTask.NONE, "new FOLLOW clears MOVE");
        // Breath is started again to give clearTemporaryCommand a task to remove.
        d.breatheAt(s.origin.m_7918_(35, 1, 24));
        d.clearTemporaryCommand();
        h.m_246336_(d.getInspectTask() == SoulfireDragonEntity.InspectTask.NONE, "clear resets task");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "hud_ray", m_177042_ = 80)
    public static void wingRayOcclusionAndDeath(GameTestHelper h) {
        var s = Soulfire9CExperiment.startNavigationProbe(h.m_177100_(), h.m_177449_(BlockPos.f_121853_), "hud_ray");
        s.dragon.setStage(4);
        s.dragon.m_21557_(true);
        s.dragon.m_146884_(s.point(24, 1, 24));
        // The checks run 12 ticks later instead of right after placing the dragon, and only then
        // read the wing part's box.
        h.m_177127_(12L, () -> {
            PartEntity<?> part = Arrays.stream(s.dragon.getParts()).filter(p -> ((SoulfireDragonPart) p).getPartName().equals("left_wing")).findFirst().orElseThrow();
            Vec3 target = part.m_20191_().m_82399_();
            // The owner's eyes are set level with the wing's centre, 15 blocks back along z, and
            // yaw and pitch 0 make it look along positive z toward the wing.
            s.owner.m_6034_(target.f_82479_, target.f_82480_ - s.owner.m_20192_(), target.f_82481_ - 15.0);
            s.owner.m_146922_(0.0F);
            s.owner.m_146926_(0.0F);
            h.m_246336_(QueenCommandRay.cast(s.owner).entity() == s.dragon, "wing hit resolves to parent dragon");
            // The wall block sits 5 blocks ahead of the eyes along the ray and is cleared again
            // before the range check.
            BlockPos wall = BlockPos.m_274446_(s.owner.m_146892_().m_82520_(0.0, 0.0, 5.0));
            h.m_177100_().m_7731_(wall, Blocks.f_50069_.m_49966_(), 3);
            h.m_246336_(QueenCommandRay.cast(s.owner).entity() != s.dragon, "wall occludes multipart target");
            h.m_177100_().m_7731_(wall, Blocks.f_50016_.m_49966_(), 3);
            // 70 blocks back is beyond the 64-block range named in the check below.
            s.owner.m_6034_(target.f_82479_, target.f_82480_ - s.owner.m_20192_(), target.f_82481_ - 70.0);
            h.m_246336_(QueenCommandRay.cast(s.owner).entity() != s.dragon, "outside the existing 64 block range is hidden");
            s.owner.m_6034_(target.f_82479_, target.f_82480_ - s.owner.m_20192_(), target.f_82481_ - 15.0);
            // The owner returns to 15 blocks so that only the zero health can explain a miss.
            s.dragon.m_21153_(0.0F);
            h.m_246336_(QueenCommandRay.cast(s.owner).entity() != s.dragon, "dead parent cannot be inspected via its parts");
            h.m_177412_();
        });
    }
}
